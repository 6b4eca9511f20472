package app.models;

/**
 * One track of the track list or of the tracking-number search, one field per JSON value (key in
 * the comment). province, provinceAr and noteCount are read only by TrackFragment.
 */
public class TrackItem {
    public String packageNumber = "";        // package_number
    public String status = "";               // track_state
    public String notificationStatus = "";   // get_notification, "Yes"/"No"
    public String city = "";                 // package_city
    public String cityAr = "";               // package_city_ar
    public String shippedAddressForm = "";   // package_shipped_address_form_customer
    public String shippedAddressFormAr = ""; // package_shipped_address_form_customer_ar
    public String createdAt = "";            // date_add
    public String receivedAt = "";           // date_received_add
    public String dateShipped = "";          // date_shipped
    public String notReceivedAt = "";        // date_notreceived
    public String grossAmount = "";          // gross_ammount
    public String numberOfPackage = "";      // number_of_package
    public String quantity = "";             // quantity_of_piece
    public String shippedName = "";          // package_shipped_name
    public String shippedPhone = "";         // package_shipped_phone_number
    public String shippedAddress = "";       // package_shipped_address
    public String note = "";                 // note
    public String shippingAmount = "";       // shipping_ammount
    public String province = "";             // province
    public String provinceAr = "";           // province_ar
    public String id = "";                   // id
    public String driverFlag = "";           // collected_track
    public String noteCount = "";            // note_count
}
