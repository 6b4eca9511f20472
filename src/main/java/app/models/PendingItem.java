package app.models;

/**
 * One pending (not yet approved) order, one field per JSON value (key in the comment).
 */
public class PendingItem {
    public String packageNumber = "";      // package_number
    public String packagePrice = "";       // gross_ammount (package_price in the edit reply)
    public String createdAt = "";          // date_add
    public String customerName = "";       // customer_name
    public String customerPhone = "";      // customer_phone_number
    public String additionalNumber = "";   // additional_number
    public String addressReceived = "";    // customer_address
    public String cityEng = "";            // package_city
    public String cityAr = "";             // package_city_ar
    public String provinceEng = "";        // province
    public String provinceAr = "";         // province_ar
    public String packageDetails = "";     // package_details
    public String addressSendFromEng = ""; // address_from
    public String addressSendFromAr = "";  // addresss_from_ar
    public String trackId = "";            // track_id
    public String editable = "";           // editable
}
