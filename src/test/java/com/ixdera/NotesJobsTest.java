/*
 * Runs the staff-reply list and thread screens, the delivery-price city pickers, the invoice print
 * and the map screens end to end through the app's activities and the server that answers their
 * requests. The helpers sign in and open a screen. They then poll with await until its loaded
 * flag, adapter or map is set, and read rows by creating and binding view holders directly. Three
 * Robolectric shadows at the bottom replace Geocoder lookups, PrintManager.print and WebView
 * loading and printing. PrintService keeps the last job in static fields, so the before-each
 * method clears the field the print test waits on.
 */
package com.ixdera;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.LandingPagerAdapter;
import app.adapters.StaffNoteAdapter;
import app.adapters.StaffNoteListAdapter;
import app.balance.SearchMapFragment;
import app.util.ApiConstants;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Staff replies, the delivery-price picker, the invoice print and the maps, run against the
 * stand-in server. The device's geocoder and print service and the WebView's renderer are the
 * shadows at the end.
 */
@Config(shadows = {NotesJobsTest.DeviceGeocoder.class, NotesJobsTest.PrintService.class, NotesJobsTest.Renderer.class})
public class NotesJobsTest extends AppTest {

    /** Each test starts with no print job. */
    @Before
    public void noPrintJob() {
        // Only jobName is cleared: each print call sets all three fields together, and the print
        // test reads adapter and attributes only after a fresh call has set jobName.
        PrintService.jobName = null;
    }

    /** Signs in and opens the staff replies from the landing page's staff-note item. */
    static StaffNoteListActivity staffList() {
        Activity landing = signIn("shop@example.com", "secret123");
        shadowOf(landing).clickMenuItem(R.id.action_staffnote);
        StaffNoteListActivity list = (StaffNoteListActivity) next(landing);
        // Waits on both the loaded flag and a non-empty adapter, so callers can read row 0
        // straight away.
        await(() -> list.loaded && list.adapter.getItemCount() > 0);
        return list;
    }

    /** Lets the frames run (layout, animations), so the rows are laid out. */
    static void frames(long millis) {
        // With Robolectric's paused looper this advances the main looper's clock by the given
        // time, running posted tasks and delayed ones that fall due inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The thread's note at the position, as its row shows it (the header leaves the list little room). */
    static String note(StaffNoteDetailsActivity details, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = details.adapter;
        // A fresh holder of the position's view type is created and bound, rather than taken from
        // the laid-out list, so notes outside the visible area can still be read.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(details.recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // Sent and received notes are told apart only by the holder class the adapter makes for
        // the view type; any other holder class makes the cast throw.
        return holder instanceof StaffNoteAdapter.SentViewHolder ? "sent: " + ((StaffNoteAdapter.SentViewHolder) holder).messageText.getText()
                : "received: " + ((StaffNoteAdapter.ReceivedViewHolder) holder).messageText.getText();
    }

    static StaffNoteListAdapter.StaffNoteViewHolder row(StaffNoteListActivity list, int position) {
        // Binding through the shared helper is also what makes the list ask for more: binding row
        // 9 of a 10-row page starts the next page load in the first test.
        return (StaffNoteListAdapter.StaffNoteViewHolder) holder(list.recyclerView, position);
    }

    /** The staff thread of a track, opened by its push intent once signed in. */
    static StaffNoteDetailsActivity thread(String trackId) {
        // FROM_WHERE "1" plus FROM_PUSH holding the track id is the push entry, so the activity
        // fetches the thread by id without going through the list.
        StaffNoteDetailsActivity details = launch(StaffNoteDetailsActivity.class,
                new Intent().putExtra("FROM_WHERE", "1").putExtra("FROM_PUSH", trackId));
        // A non-null adapter is the sign that the fetched thread has been shown and its notes can
        // be read.
        await(() -> details.adapter != null);
        return details;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar the screen shows now (an earlier one has had time to leave). */
    static String snackbar(Activity activity) {
        // A second of frames first lets an earlier snackbar be replaced and this one laid out;
        // when no snackbar view is attached, null is passed on.
        frames(1000);
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return ended(text == null ? null : text.getText().toString());
    }

    static String countdownText(Activity activity, String time) {
        // The expected caption is reply1, a space, the timer text, a space, then reply2; a timer
        // reading "23:59:41" gives reply1 + " 23:59:41 " + reply2.
        return activity.getString(R.string.staff_note_reply1) + " " + time + " " + activity.getString(R.string.staff_note_reply2);
    }

    @Test
    public void staffRepliesListPagesOnScrollSearchesAndRefreshes() {
        StaffNoteListActivity list = staffList();
        // The first page holds 10 rows.
        assertEquals(10, list.adapter.getItemCount());
        StaffNoteListAdapter.StaffNoteViewHolder first = row(list, 0);
        assertEquals(list.getString(R.string.track_num) + " 100007", first.trackNumberText.getText().toString());
        assertEquals("Baghdad", first.fromText.getText().toString());
        assertEquals("Erbil", first.toText.getText().toString());
        String left = first.timerText.getText().toString();
        // The remaining time depends on the clock, so only its shape is checked: two-digit hours,
        // then minutes and seconds below 60, and not yet at zero.
        assertTrue(left, left.matches("\\d\\d:[0-5]\\d:[0-5]\\d") && !left.equals("00:00:00"));
        // The caption must embed the very timer value read just above.
        assertEquals(countdownText(list, left), first.contentText.getText().toString());

        // Binding the last row of the page starts the next page; the count going from 10 to 11
        // shows the second page held one row.
        row(list, 9);
        await(() -> list.loaded && list.adapter.getItemCount() == 11);
        assertEquals(list.getString(R.string.track_num) + " 100012", row(list, 10).trackNumberText.getText().toString());

        row(list, 0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.swipeRefresh, "mListener")).onRefresh();
        // After the refresh, the extra paged row is dropped and only the first page of 10 is shown
        // again.
        await(() -> list.loaded && list.adapter.getItemCount() == 10);

        type(list, R.id.et_search, "Yusuf");
        click(list, R.id.iv_search);
        // The search narrows the list to the single matching row.
        await(() -> list.loaded && list.adapter.getItemCount() == 1);
        // Its only row reaches the end of the list: the next page asked is the search's, which is empty.
        assertEquals(list.getString(R.string.track_num) + " 100007", row(list, 0).trackNumberText.getText().toString());
        await(() -> list.loaded);
        assertEquals(1, list.adapter.getItemCount());

        // Emptying the search field alone, without tapping the search icon, brings the full first
        // page back.
        type(list, R.id.et_search, "");
        await(() -> list.loaded && list.adapter.getItemCount() == 10);
    }

    @Test
    public void threadOpensFromARowOrAPushWithItsNotesAndReplyCountdown() {
        StaffNoteListActivity list = staffList();
        // Tapping a row opens the thread and, as asserted next, finishes the list screen.
        row(list, 0).itemView.performClick();
        StaffNoteDetailsActivity details = (StaffNoteDetailsActivity) next(list);
        assertTrue(list.isFinishing());
        await(() -> details.adapter != null);
        // The header joins track_num1 and the number with a colon and no space.
        assertEquals(details.getString(R.string.track_num1) + ":100007", text(details, R.id.txt_track_no));
        assertEquals("Yusuf Nabil", text(details, R.id.text_customer_name));
        assertEquals("received: The customer paid 30000 only. Please confirm the price.", note(details, 0));
        String left = text(details, R.id.timer);
        assertTrue(left, left.matches("\\d\\d:[0-5]\\d:[0-5]\\d") && !left.equals("00:00:00"));
        assertEquals(countdownText(details, left), text(details, R.id.content1));

        // Track 6 is opened straight from its push intent, with no list in between.
        StaffNoteDetailsActivity pushed = thread("6");
        assertEquals(pushed.getString(R.string.track_num1) + ":100006", text(pushed, R.id.txt_track_no));
        assertEquals("received: The customer paid the full price.", note(pushed, 0));
        assertEquals("sent: Thank you.", note(pushed, 1));
        // A thread that already holds a sent reply gets no countdown timer at all.
        assertNull(pushed.countDownTimer);
    }

    @Test
    public void replyShowsInTheThreadStopsTheCountdownAndTheServerKeepsIt() {
        signIn("shop@example.com", "secret123");
        StaffNoteDetailsActivity details = thread("7");
        // The reply is typed with spaces around it; the stored note expected below is trimmed.
        type(details, R.id.comment, " I confirm 30000. ");
        click(details, R.id.btn_send);
        // Waits until the thread holds its original note plus the new reply.
        await(() -> details.notes.size() == 2);
        assertEquals("sent: I confirm 30000.", note(details, 1));
        assertEquals("", text(details, R.id.comment));
        // After a reply, both the timer and its caption are hidden.
        assertEquals(View.GONE, details.findViewById(R.id.timer).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.content1).getVisibility());

        // Reopening the thread fetches it again, so the reply and the missing timer now come from
        // what the server stored.
        StaffNoteDetailsActivity again = thread("7");
        assertEquals("sent: I confirm 30000.", note(again, 1));
        assertNull(again.countDownTimer);
    }

    @Test
    public void replyIsRefusedWhenEmptyForASuspendedMerchantOrByTheServer() {
        signIn("shop@example.com", "secret123");
        StaffNoteDetailsActivity details = thread("7");
        // An empty field is refused locally with the missing_field snackbar.
        click(details, R.id.btn_send);
        assertEquals(details.getString(R.string.missing_field), snackbar(details));

        // Spaces alone get past the empty check; the refusal then arrives later with a different
        // message, which is why await polls the snackbar for it.
        type(details, R.id.comment, "   ");
        click(details, R.id.btn_send);
        await(() -> "Please fill in merchant replay note.".equals(snackbar(details)));

        // MERCHANT_STATUS "0" marks the merchant as suspended: sending then shows the
        // merchant_invalid_message dialog instead of posting.
        prefs().putString("MERCHANT_STATUS", "0");
        type(details, R.id.comment, "Hello");
        click(details, R.id.btn_send);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(details.getString(R.string.merchant_invalid_message), message.getText().toString());
        // The thread still holds only its original note, so nothing was sent.
        assertEquals(1, details.notes.size());
    }

    @Test
    public void staffListWarnsOnAnEmptySearchAndLogsOutOnAnEndedSession() {
        StaffNoteListActivity list = staffList();
        // Tapping search with an empty field gives the missing_field snackbar.
        click(list, R.id.iv_search);
        assertEquals(list.getString(R.string.missing_field), snackbar(list));

        // With an ended access token, opening the list leads back to MainActivity and the stored
        // USERID is cleared.
        prefs().putString("ACCESSTOKEN", "ended");
        StaffNoteListActivity ended = launch(StaffNoteListActivity.class, new Intent());
        assertTrue(next(ended) instanceof MainActivity);
        assertEquals("", prefs().getString("USERID"));
    }

    /** Opens the city sheet of a label and taps the city at the row. */
    static void pick(DeliveryPriceActivity prices, int label, int city) {
        // Tapping a label opens a dialog sheet whose rcv_month list holds the cities.
        click(prices, label);
        Dialog sheet = ShadowDialog.getLatestDialog();
        holder(sheet.findViewById(R.id.rcv_month), city).itemView.performClick();
        // A tenth of a second of frames lets the sheet's dismissal run before it is checked as
        // closed.
        frames(100);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void deliveryPriceFillsTheCityPickers() {
        LandingPageActivity landing = (LandingPageActivity) signIn("shop@example.com", "secret123");
        landing.navigationView.getMenu().performIdentifierAction(R.id.nav_delivery_price, 0);
        DeliveryPriceActivity prices = (DeliveryPriceActivity) next(landing);
        // The city list is filled once four cities have arrived.
        await(() -> prices.cities.size() == 4);
        pick(prices, R.id.ll_fromCity, 1);
        // Row 1 of the from-sheet and row 2 of the to-sheet are the cities checked just below.
        pick(prices, R.id.ll_toCity, 2);
        assertEquals("Basra", text(prices, R.id.tv_fromCity));
        assertEquals("Erbil", text(prices, R.id.tv_toCity));

        // Changing the qualifiers to "ar" makes the next activity launched use Arabic resources;
        // row 2 must then show the escaped string below instead of the English name.
        RuntimeEnvironment.setQualifiers("ar");
        DeliveryPriceActivity arabic = launch(DeliveryPriceActivity.class, new Intent());
        await(() -> arabic.cities.size() == 4);
        pick(arabic, R.id.ll_toCity, 2);
        assertEquals("\u0623\u0631\u0628\u064a\u0644", text(arabic, R.id.tv_toCity));
    }

    @Test
    public void deliveryPriceSaysSoWhenItsCitiesCannotBeLoaded() {
        LandingPageActivity landing = (LandingPageActivity) signIn("shop@example.com", "secret123");
        // Pending sign-in requests are answered first, so none of them goes to the unreachable
        // base set next.
        requestsAnswered();
        // Pointing api.base at port 1 on loopback makes the cities request fail to connect, so the
        // screen reports something_wrong and keeps its city list empty.
        System.setProperty("api.base", "http://127.0.0.1:1");
        landing.navigationView.getMenu().performIdentifierAction(R.id.nav_delivery_price, 0);
        DeliveryPriceActivity prices = (DeliveryPriceActivity) next(landing);
        await(() -> prices.getString(R.string.something_wrong).equals(snackbar(prices)));
        assertTrue(prices.cities.isEmpty());
    }

    @Test
    public void printShowsTheTracksInvoiceAndHandsItToThePrintManager() {
        // Track 100004 is opened through the helpers of TrackJobsTest.
        TrackDetailsActivity details = TrackJobsTest.openTrack(TrackJobsTest.landing(), "100004");
        click(details, R.id.ll_print_invoice);
        PrintActivity print = (PrintActivity) next(details);
        // The html field is filled once the invoice has been fetched and built.
        await(() -> !print.html.isEmpty());
        // The shadow keeps the last loadData call; its data is decoded from Base64 as UTF-8 and
        // must equal the built html.
        String shown = new String(Base64.decode(shadowOf(print.webView).getLastLoadData().data, Base64.DEFAULT), UTF_8);
        assertEquals(print.html, shown);
        assertTrue(shown, shown.contains("Shipment invoice") && shown.contains("100004") && shown.contains("Omar Jasim"));

        // The print tap reaches PrintService, which records the job without printing.
        click(print, R.id.tv_print);
        await(() -> PrintService.jobName != null);
        // The job name is the app's name followed by " Document".
        assertEquals(print.getString(R.string.app_name) + " Document", PrintService.jobName);
        // Page takes its html from the last loadDataWithBaseURL, so equal html shows the printing
        // WebView was loaded with the invoice through that method.
        assertEquals(print.html, ((Renderer.Page) PrintService.adapter).html);
        assertEquals(PrintAttributes.MediaSize.ISO_A4, PrintService.attributes.getMediaSize());
    }

    /** Opens the track's details and, from their search icon, its map, once the map is there. */
    static MapActivity openMap(String packageNumber) {
        TrackDetailsActivity details = TrackJobsTest.openTrack(TrackJobsTest.landing(), packageNumber);
        // The track details' search menu item opens the map.
        shadowOf(details).clickMenuItem(R.id.action_search);
        MapActivity map = (MapActivity) next(details);
        // The map field is set once the map is ready.
        await(() -> map.map != null);
        return map;
    }

    @Test
    public void mapMarksTheTracksCityAndProvinceAndFitsTheCameraToThem() {
        MapActivity map = openMap("100004");
        List<MarkerOptions> markers = map.map.getMarkers();
        // Both of the track's places are known to DeviceGeocoder, so each gets a marker.
        assertEquals(2, markers.size());
        assertEquals("Najaf", markers.get(0).getSnippet());
        assertEquals(32.0, markers.get(0).getPosition().latitude, 0);
        assertEquals("Kufa", markers.get(1).getSnippet());
        assertEquals("Iraq", markers.get(1).getTitle());
        CameraUpdate camera = map.map.getCamera();
        assertEquals(60, camera.padding);
        // The camera bounds enclose both markers: southwest takes the smaller latitude and
        // longitude (32.0, 44.33) and northeast the larger (32.03, 44.4), with 60 px of padding.
        assertEquals(32.0, camera.bounds.southwest.latitude, 0);
        assertEquals(44.33, camera.bounds.southwest.longitude, 0);
        assertEquals(32.03, camera.bounds.northeast.latitude, 0);
        assertEquals(44.4, camera.bounds.northeast.longitude, 0);
    }

    @Test
    public void mapOfPlacesTheGeocoderCannotFindShowsNoMarkerAndLeavesTheCamera() {
        // Track 100002's places are not among DeviceGeocoder.PLACES, so every lookup returns an
        // empty list.
        MapActivity map = openMap("100002");
        // Running requests are answered first, so the empty checks are not made before the lookups
        // have had their chance.
        requestsAnswered();
        assertTrue(map.map.getMarkers().isEmpty());
        // With no place found, the camera is never moved.
        assertNull(map.map.getCamera());
    }

    @Test
    public void mapTabMarksTheDefaultPlaceAtZoom12AndForwardsTheLifecycle() {
        signIn("shop@example.com", "secret123");
        // A second landing page is built under a controller, so the test can drive its lifecycle
        // step by step.
        ActivityController<LandingPageActivity> page = Robolectric.buildActivity(LandingPageActivity.class, new Intent()).setup();
        LandingPageActivity landing = page.get();
        // The map tab's index is looked up by its key, not assumed.
        int tab = landing.tabKeys.indexOf("map");
        landing.tabLayout.getTabAt(tab).select();
        SearchMapFragment fragment = (SearchMapFragment) ((LandingPagerAdapter) landing.pager.getAdapter()).getItem(tab);
        await(() -> fragment.googleMap != null);
        List<MarkerOptions> markers = fragment.googleMap.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(ApiConstants.DEFAULT_LATITUDE, markers.get(0).getPosition().latitude, 0);
        assertEquals(ApiConstants.DEFAULT_LONGITUDE, markers.get(0).getPosition().longitude, 0);
        assertEquals("Customer location", markers.get(0).getSnippet());
        // The camera is centred on the single default marker.
        assertEquals(markers.get(0).getPosition(), fragment.googleMap.getCamera().position.target);
        assertEquals(12, fragment.googleMap.getCamera().position.zoom, 0);

        // The map view's state string follows the host's lifecycle, which is stepped through
        // below.
        assertEquals("resumed", fragment.mapView.getState());
        requestsAnswered(); // the page is destroyed below: a track-list answer after that would find no activity
        page.pause();
        assertEquals("paused", fragment.mapView.getState());
        page.resume();
        assertEquals("resumed", fragment.mapView.getState());
        // A full pause, stop and destroy must leave the map view destroyed.
        page.pause().stop().destroy();
        assertEquals("destroyed", fragment.mapView.getState());
    }

    // ---- the device's and the renderer's part --------------------------------------------------

    /** The device's geocoder: it knows the places of the seed tracks the tests show on the map. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Maps the two place names used by the seed tracks to latitude and longitude pairs; any
         * other name finds nothing.
         */
        static final Map<String, double[]> PLACES = Map.of("Najaf", new double[] {32.0, 44.33}, "Kufa", new double[] {32.03, 44.4});

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (PLACES.containsKey(name) && maxResults > 0) {
                Address place = new Address(Locale.ENGLISH);
                place.setLatitude(PLACES.get(name)[0]);
                place.setLongitude(PLACES.get(name)[1]);
                found.add(place);
            }
            return found;
        }
    }

    /** The device's print service: it takes the job handed to PrintManager. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * These are set by each print call and read by the tests; being static, they outlive a
         * test unless cleared.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
            jobName = name;
            adapter = documentAdapter;
            attributes = printAttributes;
            return null;
        }
    }

    /** The WebView's renderer: a page given as data finishes loading, and prints as that page. */
    @Implements(WebView.class)
    public static class Renderer extends ShadowWebView {
        @Override
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Runs the successful-load client callbacks at the call itself, then records the load
            // through ShadowWebView so getLastLoadDataWithBaseURL returns it.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter() {
            // The adapter prints whatever data was last loaded with a base URL; loads made with
            // plain loadData are not considered.
            return new Page(getLastLoadDataWithBaseURL().data);
        }

        /**
         * A print adapter whose document is the raw html string it was given.
         */
        static class Page extends PrintDocumentAdapter {
            final String html;

            Page(String html) {
                this.html = html;
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                    LayoutResultCallback callback, Bundle extras) {
                // Reports a finished layout, marked as changed, for a document named "page" with
                // no page count set.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder("page").build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel, WriteResultCallback callback) {
                // Writes the html as UTF-8 bytes to the destination and reports all pages written;
                // closing the stream also closes the descriptor it wraps, and an IOException is
                // reported as a failed write with its message.
                try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    out.write(html.getBytes(UTF_8));
                    callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }
        }
    }
}
