package app.models;

/**
 * One not-received track waiting for the merchant's return confirmation (JSON key in the
 * comment). selected is "1" while its row is ticked.
 */
public class ReturnItem {
    public String packageNumber = "";  // package_number
    public String createdAt = "";      // date_add
    public String notReceivedAt = "";  // date_notreceived
    public String shippedCity = "";    // package_shipped_city
    public String shippedCityAr = "";  // package_shipped_city_ar
    public String shippedTo = "";      // package_shipped_to
    public String shippedToAr = "";    // package_shipped_to_ar
    public String selected = "";
}
