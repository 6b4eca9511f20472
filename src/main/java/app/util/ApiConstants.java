package app.util;

import app.models.PendingItem;

import java.util.ArrayList;

/**
 * Shared static state: the HTTP timeouts, the track opened from a list (copied here before its
 * details screen starts), the pending list with the selected index, and the totals and counts of
 * the last replies. Strings start as "", the two counts messageCount and staffNoteCount as "0",
 * because their readers compare them directly.
 */
public class ApiConstants {

    // OkHttp timeouts, in seconds.
    public static final long CONNECT_TIMEOUT = 30;
    public static final long READ_TIMEOUT = 30;
    public static final long WRITE_TIMEOUT = 30;

    // The selected track, written by TrackFragment / MainActivity and read by the details, chat,
    // print and map screens.
    public static String packageNumber = "";
    public static String numberOfPackage = "";
    public static String trackId = "";
    public static String trackStatus = "";
    public static String notificationEnabled = "";
    public static String city = "";
    public static String addressFromCustomer = "";
    public static String province = "";
    public static String createdDate = "";
    public static String shippedDate = "";
    public static String receivedDate = "";
    public static String notReceivedDate = "";
    public static String grossAmount = "";
    public static String quantity = "";
    public static String shippedName = "";
    public static String shippedPhone = "";
    public static String customerAddressDetails = "";
    public static String note = "";
    public static String shippingAmount = "";
    public static String messageCount = "0";
    public static String listStatus = "";

    // Index of the row opened last: into TrackFragment.trackItems or into pendingItems.
    public static int selectedIndex = 0;
    public static ArrayList<PendingItem> pendingItems = new ArrayList<>();

    // Totals of the last track-list reply.
    public static String driverTrackCount = "";
    public static String keyPriceCount = "";
    public static String cityPriceCount = "";
    public static String sellerPrice = "";
    public static String stateCount = "";

    public static String staffNoteCount = "0";
    public static String totalCount = "";

    // The track tab loads its data while this is set; a successful load clears it, a failed one
    // or a logout sets it.
    public static boolean reloadRequired = true;

    // Geocoded positions on the map screen: province and city.
    public static double provinceLatitude;
    public static double provinceLongitude;
    public static double cityLatitude;
    public static double cityLongitude;

    // Map centre of the search tab (Baghdad).
    public static final double DEFAULT_LATITUDE = 33.3152;
    public static final double DEFAULT_LONGITUDE = 44.3661;
}
