/*
 * Robolectric UI tests that drive the merchant's landing screen, its Tracks list, track details,
 * notes, and the add and edit forms. Most tests start from landing(), which signs in as the shop
 * merchant and waits for the first page of rows, and then act through clicks, typed text and menu
 * items. The static helpers read results without real scrolling: they bind list rows into fresh
 * view holders, find the newest showing alert or snackbar text, and pop started intents. Steps
 * within a test share stored preferences, the static ApiConstants.pendingItems list and JVM-wide
 * system properties, so the order of steps inside a test matters.
 */
package com.ixdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.LandingPagerAdapter;
import app.adapters.TrackAdapter;
import app.adapters.TrackListAdapter;
import app.balance.OrdersFragment;
import app.balance.TrackFragment;
import app.util.ApiConstants;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test runs with the English language preference and real spinner selection set by
 * english(); spinnersAsBefore() undoes the spinner property afterwards.
 */
public class TrackJobsTest extends AppTest {

    /**
     * Each test starts in English as the splash screen would have stored it; spinners select as the
     * framework does (on layout), not through Robolectric's shortcut.
     */
    @Before
    public void english() {
        prefs().putString("LANGUAGE_ID", "en");
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnersAsBefore() {
        // System properties are JVM-wide, so clearing this one keeps the real spinner selection
        // from carrying into test classes that run later in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Signs in as the shop merchant and waits until the Tracks tab has loaded its first page. */
    static LandingPageActivity landing() {
        LandingPageActivity landing = (LandingPageActivity) signIn("shop@example.com", "secret123");
        TrackFragment tracks = tracks(landing);
        // This waits on the same isLoading flag that settle() waits on, and also needs at least
        // one row, so a test never starts against an empty first page.
        await(() -> tracks.isLoading && tracks.mAdapter.getItemCount() > 0);
        return landing;
    }

    static TrackFragment tracks(LandingPageActivity landing) {
        // The first pager page's view must exist before the fragment is used, because the tests
        // read its adapter and recycler view right away.
        await(() -> ((LandingPagerAdapter) landing.pager.getAdapter()).getItem(0).getView() != null);
        return (TrackFragment) ((LandingPagerAdapter) landing.pager.getAdapter()).getItem(0);
    }

    /** Waits for the running list request of the Tracks tab. */
    static void settle(TrackFragment tracks) {
        await(() -> tracks.isLoading);
    }

    /** Lets the frames run (layout of lists, delayed posts). */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The track numbers of the list rows, as the rows show them. */
    static List<String> numbers(TrackFragment tracks) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < tracks.mAdapter.getItemCount(); i++) {
            // Every non-digit is stripped from the row label, so any text around the number drops
            // out and only the digits are compared. Digits elsewhere in the label would join the
            // number.
            numbers.add(bound(tracks, i).trackNumberText.getText().toString().replaceAll("\\D", ""));
        }
        return numbers;
    }

    static TrackListAdapter.TrackViewHolder bound(TrackFragment tracks, int position) {
        // A fresh holder of view type 0 is created and bound directly, without attaching it to the
        // RecyclerView. Any position can be read this way without scrolling or layout, but clicks
        // on it do not go through the list.
        TrackListAdapter.TrackViewHolder holder = (TrackListAdapter.TrackViewHolder) tracks.mAdapter.createViewHolder(tracks.mRecyclerView, 0);
        tracks.mAdapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The list row of this track, scrolled into view. */
    static TrackListAdapter.TrackViewHolder row(TrackFragment tracks, String number) {
        // If the number is not among the rows, indexOf gives -1, and that -1 is passed on to
        // holder().
        return (TrackListAdapter.TrackViewHolder) holder(tracks.mRecyclerView, numbers(tracks).indexOf(number));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the alert dialog shown last. */
    static String alert() {
        // The shown dialogs are walked from newest to oldest. Dismissed dialogs and dialogs
        // without a standard message view, such as the date picker, are skipped. The result is
        // null when no showing dialog has a message.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView message = dialogs.get(i).findViewById(android.R.id.message);
            if (message != null && dialogs.get(i).isShowing()) {
                return message.getText().toString();
            }
        }
        return null;
    }

    /** The text of the snackbar shown last in the activity. */
    static String snackbar(Activity activity) {
        // Idling first lets a snackbar posted for later get added to the view tree before the tree
        // is searched.
        frames();
        return ended(lastSnackbar(activity.getWindow().getDecorView()));
    }

    static String lastSnackbar(View view) {
        // The search is depth-first in child order, and a later match replaces an earlier one. The
        // result is the snackbar text that comes last in tree order, or null if there is none.
        String last = view.getId() == R.id.snackbar_text ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            String found = lastSnackbar(((android.view.ViewGroup) view).getChildAt(i));
            last = found != null ? found : last;
        }
        return last;
    }

    static void selectTab(LandingPageActivity landing, String key) {
        // The key must be one of tabKeys. Otherwise indexOf gives -1, getTabAt returns null, and
        // select() throws.
        landing.tabLayout.getTabAt(landing.tabKeys.indexOf(key)).select();
        frames();
    }

    static String nextScreen(Activity from) {
        // Each call takes the next started intent off the activity's queue, so a second call sees
        // the intent after it. The result is null once the queue is empty.
        Intent started = shadowOf(from).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    static TrackDetailsActivity openTrack(LandingPageActivity landing, String number) {
        row(tracks(landing), number).container.performClick();
        return (TrackDetailsActivity) next(landing);
    }

    // ---- landing page -------------------------------------------------------------------------

    @Test
    public void landingShowsTheTabsOfTheStoredFlagsAndTheSelectedTabsTitle() {
        LandingPageActivity landing = landing();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < landing.tabLayout.getTabCount(); i++) {
            titles.add(landing.tabLayout.getTabAt(i).getText().toString());
        }
        // The tab order follows the tab keys "track", "balance", "map" and "addtrack", and the
        // title shows the first tab's heading.
        assertEquals(Arrays.asList("Tracks", "Balance", "Map", "Add Tracks"), titles);
        assertEquals(landing.getString(R.string.track_all), text(landing, R.id.textview_activity_title));

        // The title and the add icon follow the selected tab. Of the tabs checked here, only the
        // add-track tab shows the add icon.
        selectTab(landing, "addtrack");
        assertTrue(((LandingPagerAdapter) landing.pager.getAdapter()).getItem(3) instanceof OrdersFragment);
        assertEquals(landing.getString(R.string.pending_approval_list), text(landing, R.id.textview_activity_title));
        assertEquals(View.VISIBLE, landing.addIcon.getVisibility());
        selectTab(landing, "balance");
        assertEquals(landing.getString(R.string.statistics_and_balance), text(landing, R.id.textview_activity_title));
        assertEquals(View.GONE, landing.addIcon.getVisibility());

        // With both flags stored as 0, a newly launched landing screen is expected to keep only
        // the map and add-track tabs. Its title then comes from the first remaining tab, Map.
        prefs().putInt("show_trackmangment", 0);
        prefs().putInt("show_dashboard", 0);
        LandingPageActivity bare = launch(LandingPageActivity.class, new Intent());
        assertEquals(Arrays.asList("map", "addtrack"), bare.tabKeys);
        assertEquals("Map", bare.tabLayout.getTabAt(0).getText().toString());
        assertEquals(landing.getString(R.string.map), text(bare, R.id.textview_activity_title));
    }

    @Test
    public void drawerShowsTheUserWithBadgesAndOpensItsScreens() {
        LandingPageActivity landing = landing();
        View header = landing.navigationView.getHeaderView(0);
        assertEquals("Al-Noor Shop", ((TextView) header.findViewById(R.id.textview_user_name)).getText().toString());
        // One second of main-looper time passes before the header picture is checked, so work
        // posted for later on the main thread gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.shop_pic, shadowOf(landing.userPictureView.getDrawable()).getCreatedFromResId());

        NavigationView nav = landing.navigationView;
        assertEquals("2", ((TextView) nav.getMenu().findItem(R.id.nav_shipping_waiting).getActionView()).getText().toString());
        assertEquals("2", ((TextView) nav.getMenu().findItem(R.id.nav_confirm_return).getActionView()).getText().toString());
        // The items and the screens are paired by index, so both arrays must keep the same length
        // and order. Because nextScreen pops one intent per item, each loop pass checks only the
        // screen opened by that item.
        int[] items = {R.id.nav_shipping_waiting, R.id.nav_confirm_return, R.id.nav_delivery_price, R.id.nav_settings};
        Class<?>[] screens = {ShippingWaitingList.class, ReturnConfirmActivity.class, DeliveryPriceActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextScreen(landing));
        }
    }

    @Test
    public void drawerSwitchesTheLanguage() {
        LandingPageActivity landing = landing();
        // The language item's title ends with the language now in use. After the switch the stored
        // id becomes "ar", the current landing screen finishes, and a new one carries the escaped
        // suffix.
        assertTrue(landing.navigationView.getMenu().findItem(R.id.nav_changeLanguage).getTitle().toString().endsWith("(Eng)"));
        landing.navigationView.getMenu().performIdentifierAction(R.id.nav_changeLanguage, 0);
        assertEquals("ar", prefs().getString("LANGUAGE_ID"));
        LandingPageActivity arabic = (LandingPageActivity) next(landing);
        assertTrue(landing.isFinishing());
        assertTrue(arabic.navigationView.getMenu().findItem(R.id.nav_changeLanguage).getTitle().toString().endsWith("(\u0639\u0631\u0628\u0649)"));
    }

    @Test
    public void addIconAndStaffNoteOpenTheirScreensOrWarn() {
        LandingPageActivity landing = landing();
        // The staff badge is expected to show 1 and be visible for this merchant, and the
        // staff-note action opens the note list.
        assertEquals("1", landing.staffBadgeView.getText().toString());
        assertEquals(View.VISIBLE, landing.staffBadgeView.getVisibility());
        shadowOf(landing).clickMenuItem(R.id.action_staffnote);
        assertEquals(StaffNoteListActivity.class.getName(), nextScreen(landing));

        selectTab(landing, "addtrack");
        landing.addIcon.performClick();
        assertEquals(ApplyTrackActivity.class.getName(), nextScreen(landing));
        // Stored preferences persist across the following clicks. A merchant status of "0" brings
        // the invalid-merchant alert. Status "1" together with approval "1" brings the track
        // warning. Under those same values the staff-note action shows its own alert instead of
        // opening the list.
        prefs().putString("MERCHANT_STATUS", "0");
        landing.addIcon.performClick();
        assertEquals(landing.getString(R.string.merchant_invalid_message), alert());
        prefs().putString("MERCHANT_STATUS", "1");
        prefs().putString("USERAPPROVAL", "1");
        landing.addIcon.performClick();
        assertEquals(landing.getString(R.string.track_warning__message), alert());
        shadowOf(landing).clickMenuItem(R.id.action_staffnote);
        assertEquals(landing.getString(R.string.staff_note_message), alert());
    }

    // ---- tracks tab ---------------------------------------------------------------------------

    @Test
    public void trackListFiltersByStateAndSearchesByText() {
        LandingPageActivity landing = landing();
        TrackFragment tracks = tracks(landing);
        assertTrue(numbers(tracks).containsAll(Arrays.asList("100001", "100004", "100008")));

        // The received filter reloads the list, and every bound row must then show the Received
        // status.
        landing.findViewById(R.id.rl_received).performClick();
        settle(tracks);
        assertTrue(numbers(tracks).contains("100007"));
        for (int i = 0; i < tracks.mAdapter.getItemCount(); i++) {
            assertEquals("Received", bound(tracks, i).statusText.getText().toString());
        }

        // Searching with the keyboard's search action and searching with the search icon are both
        // checked. Each narrows the list to a single track.
        type(landing, R.id.et_search, "Yusuf");
        tracks.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(tracks);
        assertEquals(Arrays.asList("100007"), numbers(tracks));

        landing.findViewById(R.id.rl_all).performClick();
        settle(tracks);
        type(landing, R.id.et_search, "100004");
        landing.findViewById(R.id.iv_search).performClick();
        settle(tracks);
        assertEquals(Arrays.asList("100004"), numbers(tracks));

        // Only the field is cleared here, with no action pressed, so clearing the text alone is
        // expected to reload the full list.
        type(landing, R.id.et_search, "");
        settle(tracks);
        assertTrue(numbers(tracks).containsAll(Arrays.asList("100001", "100004", "100008")));
    }

    @Test
    public void trackListPicksDatesAndCityPagesOnScrollAndRefreshes() throws Exception {
        LandingPageActivity landing = landing();
        TrackFragment tracks = tracks(landing);
        // The server time's first ten characters are parsed as an ISO year-month-day date, and the
        // picked range runs from ten days before it up to that day.
        LocalDate today = LocalDate.parse(prefs().getString("SERVERTIME").substring(0, 10));

        landing.findViewById(R.id.ll_fromDate).performClick();
        LocalDate from = today.minusDays(10);
        pickDate(from);
        settle(tracks);
        // The date label is expected as day-month-year, with the day and month padded to two
        // digits and the year unpadded.
        String fromText = String.format("%02d-%02d-%d", from.getDayOfMonth(), from.getMonthValue(), from.getYear());
        assertEquals(fromText, text(landing, R.id.tv_fromDate));
        landing.findViewById(R.id.ll_toDate).performClick();
        pickDate(today);
        settle(tracks);
        assertEquals(10, tracks.mAdapter.getItemCount());

        // Up to five rounds of scrolling up and then far down are tried, and the loop stops as
        // soon as the count leaves 10. Track 100012 then has to be present, which shows that a
        // page after the first ten rows was loaded.
        for (int i = 0; i < 5 && tracks.mAdapter.getItemCount() == 10; i++) {
            tracks.mRecyclerView.scrollBy(0, -500);
            tracks.mRecyclerView.scrollBy(0, 5000);
            frames();
            settle(tracks);
        }
        assertTrue(numbers(tracks).contains("100012"));

        SwipeRefreshLayout swipe = landing.findViewById(R.id.swipe_container);
        // The private listener field is read so onRefresh runs as a pull gesture would run it. A
        // refresh goes back to a single page of 10 rows.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle(tracks);
        assertEquals(10, tracks.mAdapter.getItemCount());

        // The list's city items must number 4 before the city dialog is opened. Position 1 of the
        // dialog list is bound and clicked, and the assertions expect that position to be Basra.
        await(() -> tracks.cityItems.size() == 4);
        landing.findViewById(R.id.ll_cityList).performClick();
        RecyclerView cities = tracks.dialog.findViewById(R.id.rl_cityList);
        assertEquals(4, cities.getAdapter().getItemCount());
        RecyclerView.ViewHolder basra = cities.getAdapter().createViewHolder(cities, 0);
        cities.getAdapter().bindViewHolder(basra, 1);
        basra.itemView.performClick();
        settle(tracks);
        assertEquals("Basra", text(landing, R.id.tv_cityName));
        assertTrue(numbers(tracks).contains("100001"));
        // After a city is picked, every row's destination text must match that city.
        for (int i = 0; i < tracks.mAdapter.getItemCount(); i++) {
            assertEquals("Basra", bound(tracks, i).toText.getText().toString());
        }
    }

    @Test
    public void tappingATabWhileTheListIsScrolledShowsTheNewTabsRows() {
        LandingPageActivity landing = landing();
        TrackFragment tracks = tracks(landing);
        landing.findViewById(R.id.rl_received).performClick();
        // The scroll comes right after the tab tap, while that tab's list request may still be
        // running. The rows shown afterwards must belong to the received tab.
        tracks.mRecyclerView.scrollBy(0, 3000);
        requestsAnswered();
        assertTrue(numbers(tracks).contains("100007"));
    }

    @Test
    public void aScreenOpenedAfterAFailedSearchLoadsTheFirstPageOnce() throws Exception {
        LandingPageActivity landing = landing();
        List<String> before = numbers(tracks(landing));
        // The list endpoint is set to answer with a failure body, and then a search is started
        // against it.
        answer("get_trackaccount_list_new", "{\"success\":\"0\",\"msg\":\"Try again later.\"}");
        landing.findViewById(R.id.iv_search).performClick();
        requestsAnswered();
        // After replies.clear(), the screen rebuilt by the language switch is expected to show
        // exactly the rows seen before the failure, in the same order.
        replies.clear();
        landing.navigationView.getMenu().performIdentifierAction(R.id.nav_changeLanguage, 0);
        TrackFragment again = tracks((LandingPageActivity) next(landing));
        requestsAnswered();
        assertEquals(before, numbers(again));
    }

    static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the one-based month of LocalDate is lowered by
        // one. Clicking the positive button then delivers the date to the screen's listener.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void trackRowCopiesItsLinkAndTheMessengerButtonOpensMessenger() {
        LandingPageActivity landing = landing();
        // Tapping a row's link text copies the tracking link to the clipboard and shows the copied
        // toast.
        row(tracks(landing), "100004").linkText.performClick();
        ClipboardManager clipboard = (ClipboardManager) landing.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals("https://tracking.example/", clipboard.getText().toString());
        assertEquals(landing.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());

        // The message button is expected to start an intent whose data is the messenger user
        // address shown.
        landing.findViewById(R.id.fab_message).performClick();
        assertEquals("fb-messenger://user/000000000000000", shadowOf(landing).getNextStartedActivity().getDataString());
    }

    @Test
    public void trackRowsShowTheNotReceivedDateAndInArabicFromAndTo() {
        LandingPageActivity landing = landing();
        TrackListAdapter.TrackViewHolder row = row(tracks(landing), "100008");
        // Track 100008 shows a third date line labelled as not received. After the language
        // switch, its from and to texts change to the escaped strings.
        assertEquals(View.VISIBLE, row.dateThreeText.getVisibility());
        assertTrue(row.dateThreeText.getText().toString().startsWith(landing.getString(R.string.notreceived) + " : "));
        assertEquals("Baghdad", row.fromText.getText().toString());
        landing.navigationView.getMenu().performIdentifierAction(R.id.nav_changeLanguage, 0);
        LandingPageActivity arabic = (LandingPageActivity) next(landing);
        row = row(tracks(arabic), "100008");
        assertEquals("\u0628\u063a\u062f\u0627\u062f", row.fromText.getText().toString());
        assertEquals("\u0627\u0644\u0628\u0635\u0631\u0629", row.toText.getText().toString());
    }

    // ---- track details ------------------------------------------------------------------------

    @Test
    public void tappingATrackShowsThatTrackAndBackLeaves() {
        LandingPageActivity landing = landing();
        TrackDetailsActivity details = openTrack(landing, "100004");
        // The details screen shows the fields of the tapped track, with the amounts followed by
        // the IQD suffix under the default currency.
        assertEquals(landing.getString(R.string.track_num) + " 100004", text(details, R.id.tv_tracknumber));
        assertEquals("Shipped", text(details, R.id.tv_trackstatus));
        assertEquals("30000 IQD", text(details, R.id.tv_price));
        assertEquals("7000 IQD", text(details, R.id.tv_shippingamount));
        assertEquals("Najaf", text(details, R.id.tv_customercity));
        assertEquals("Kufa", text(details, R.id.tv_customerprovince));
        assertEquals("Baghdad", text(details, R.id.tv_customeraddress));
        assertEquals("Omar Jasim", text(details, R.id.tv_shippedName));
        assertEquals("07755555555", text(details, R.id.tv_shippedPhno));
        assertEquals("Near the hospital", text(details, R.id.tv_customerAddress_on_details));
        assertEquals("Shoes, size 42", text(details, R.id.tv_note));
        assertTrue(text(details, R.id.textview_track_date_two).startsWith(landing.getString(R.string.shipped) + " : "));
        details.onBackPressed();
        assertTrue(details.isFinishing());

        // With currency id "2", the price is expected as "$ 30000" instead of "30000 IQD". The
        // launch uses an empty Intent, yet the track's values are still expected, so the screen is
        // expected to show the track opened earlier.
        prefs().putString("CURRENCY_ID", "2");
        TrackDetailsActivity dollars = launch(TrackDetailsActivity.class, new Intent());
        assertEquals("$ 30000", text(dollars, R.id.tv_price));
        shadowOf(dollars).clickMenuItem(android.R.id.home);
        assertTrue(dollars.isFinishing());
    }

    @Test
    public void detailsSwitchTurnsNotificationsOff() {
        LandingPageActivity landing = landing();
        TrackFragment tracks = tracks(landing);
        TrackDetailsActivity details = openTrack(landing, "100004");
        // Turning the switch off hides the bell on the details screen and on the list row. The
        // rows are then reloaded through the shipped filter.
        assertTrue(details.notifySwitch.isChecked());
        details.notifySwitch.performClick();
        await(() -> details.notiBell.getVisibility() == View.GONE);
        assertEquals(View.GONE, bound(tracks, numbers(tracks).indexOf("100004")).bellIcon.getVisibility());

        // what the server now holds, seen through the list
        landing.findViewById(R.id.rl_shipped).performClick();
        settle(tracks);
        assertEquals(View.GONE, row(tracks, "100004").bellIcon.getVisibility());
    }

    @Test
    public void notesListTheTracksNotesAndSendOne() {
        LandingPageActivity landing = landing();
        TrackDetailsActivity details = openTrack(landing, "100004");
        // The badge count on the details screen must equal the number of notes the chat loads. A
        // sent note is expected at index count, which is the end of the list.
        int count = Integer.parseInt(details.cartBadge.getText().toString());
        shadowOf(details).clickMenuItem(R.id.message_count);
        TrackDetailChat chat = (TrackDetailChat) next(details);
        await(() -> chat.notes.size() == count);
        assertEquals("Please call the customer before delivery.", chat.notes.get(0).text);
        assertTrue(text(chat, R.id.tv_tracknumber).endsWith("100004"));

        // Sending an empty comment shows the missing-field snackbar. A successful send adds the
        // note and clears the field.
        click(chat, R.id.btn_send);
        assertEquals(chat.getString(R.string.missing_field), snackbar(chat));
        type(chat, R.id.comment, "Deliver after 5 pm.");
        click(chat, R.id.btn_send);
        await(() -> chat.notes.size() == count + 1);
        assertEquals("Deliver after 5 pm.", chat.notes.get(count).text);
        assertEquals("", text(chat, R.id.comment));
        // Once the notes have been viewed, resuming the details screen hides its badge.
        details.onResume();
        assertEquals(View.GONE, details.cartBadge.getVisibility());
    }

    @Test
    public void aNoteThatCannotBeSentStaysTypedAndSaysSo() {
        LandingPageActivity landing = landing();
        TrackDetailsActivity details = openTrack(landing, "100004");
        shadowOf(details).clickMenuItem(R.id.message_count);
        TrackDetailChat chat = (TrackDetailChat) next(details);
        // The API base changes only after the chat's first requests are answered. So only the send
        // is affected, and the assertions expect it to fail, keeping the typed text and showing
        // the generic error.
        requestsAnswered();
        System.setProperty("api.base", "http://127.0.0.1:1");
        type(chat, R.id.comment, "Deliver after 5 pm.");
        click(chat, R.id.btn_send);
        requestsAnswered();
        assertEquals("Deliver after 5 pm.", text(chat, R.id.comment));
        assertEquals(chat.getString(R.string.something_wrong), snackbar(chat));
    }

    @Test
    public void globalSearchScreenShowsTheHeldTrack() {
        LandingPageActivity landing = landing();
        // Opening and then closing track 100002 leaves it as the track the global search screen
        // shows. That screen is launched with an empty Intent.
        openTrack(landing, "100002").finish();
        GlobalSearchActivity search = launch(GlobalSearchActivity.class, new Intent());
        assertEquals("100002", text(search, R.id.tv_tracknumber));
        assertEquals("Pending", text(search, R.id.tv_trackstatus));
        assertEquals(search.getString(R.string.price) + " : 40000", text(search, R.id.tv_price));
        assertEquals(search.getString(R.string.shipped_name) + " : Sara Kareem", text(search, R.id.tv_shippedName));
        // A pending track shows only its first date line, beginning with its status and a line
        // break. The second date line stays hidden.
        assertEquals(View.VISIBLE, search.dateOne.getVisibility());
        assertTrue(text(search, R.id.textview_track_date_one).startsWith("Pending\n"));
        assertEquals(View.GONE, search.dateTwo.getVisibility());
    }

    // ---- add and edit -------------------------------------------------------------------------

    @Test
    public void addTrackChecksTheFormAndTheNewTrackShowsAsPending() {
        LandingPageActivity landing = landing();
        selectTab(landing, "addtrack");
        landing.addIcon.performClick();
        ApplyTrackActivity apply = (ApplyTrackActivity) next(landing);
        await(() -> apply.citiesList.size() == 5);

        // The form is checked one field at a time, and each failure shows its own snackbar. First
        // comes a missing price, then a price of 900 below the minimum, then a missing city once
        // the price is 16000. A short phone "0771" fails next, and only after that is the send
        // tried.
        click(apply, R.id.btn_send);
        assertEquals(apply.getString(R.string.enter_package_price), snackbar(apply));
        type(apply, R.id.et_pricepackage, "900");
        click(apply, R.id.btn_send);
        assertEquals(apply.getString(R.string.package_price_minimum), snackbar(apply));
        type(apply, R.id.et_pricepackage, "16000");
        type(apply, R.id.et_packagedetails, "Blue scarf");
        type(apply, R.id.et_cusname, "Dana Majid");
        click(apply, R.id.btn_send);
        assertEquals(apply.getString(R.string.select_customer_city), snackbar(apply));

        // Real spinner selection takes effect on layout, which is why frames() runs after each
        // setSelection. Choosing city index 2 loads that city's 3 provinces.
        apply.citySpinner.setSelection(2);
        frames();
        await(() -> apply.provinceList.size() == 3);
        apply.provinceSpinner.setSelection(2);
        frames();
        type(apply, R.id.et_addressreceived, "Zubair market");
        type(apply, R.id.et_cusphone, "0771");
        click(apply, R.id.btn_send);
        assertEquals(apply.getString(R.string.phoneValid), snackbar(apply));
        type(apply, R.id.et_cusphone, "07719191919");
        type(apply, R.id.et_aditionalphone, "0770");
        click(apply, R.id.btn_send);
        // The 11-digit message for the extra phone comes from the server's reply rather than from
        // a string resource, so the test waits for it.
        await(() -> "The phone number must have 11 digits.".equals(snackbar(apply)));
        type(apply, R.id.et_aditionalphone, "");
        click(apply, R.id.btn_send);
        await(apply::isFinishing);

        // Leaving the add-track tab and coming back is what reloads the pending orders. The new
        // track is expected first in the static pendingItems list.
        selectTab(landing, "track");
        selectTab(landing, "addtrack");
        OrdersFragment orders = (OrdersFragment) ((LandingPagerAdapter) landing.pager.getAdapter()).getItem(3);
        await(() -> orders.loadFinished);
        TrackAdapter.TrackViewHolder first = orders.recyclerAdapter.createViewHolder(orders.recyclerView, 0);
        orders.recyclerAdapter.bindViewHolder(first, 0);
        String number = ApiConstants.pendingItems.get(0).packageNumber;
        assertEquals(landing.getString(R.string.track_num) + " " + number, first.trackNumberText.getText().toString());
        assertEquals("Dana Majid", ApiConstants.pendingItems.get(0).customerName);
        assertEquals("Zubair", ApiConstants.pendingItems.get(0).provinceEng);
    }

    @Test
    public void addTrackSaysSoWhenTheCitiesCannotBeLoaded() {
        LandingPageActivity landing = landing();
        selectTab(landing, "addtrack");
        // The base is changed before the form opens, so its city request is the call expected to
        // fail.
        System.setProperty("api.base", "http://127.0.0.1:1");
        landing.addIcon.performClick();
        ApplyTrackActivity apply = (ApplyTrackActivity) next(landing);
        requestsAnswered();
        assertEquals(apply.getString(R.string.something_wrong), snackbar(apply));
    }

    @Test
    public void editPendingTrackPrefillsThePickedOneAndShowsTheChange() {
        LandingPageActivity landing = landing();
        selectTab(landing, "addtrack");
        OrdersFragment orders = (OrdersFragment) ((LandingPagerAdapter) landing.pager.getAdapter()).getItem(3);
        await(() -> orders.loadFinished && orders.recyclerAdapter.getItemCount() > 0);
        int position = -1;
        // The loop keeps the last index whose package number is 100001. If none matches, the
        // position stays at -1.
        for (int i = 0; i < ApiConstants.pendingItems.size(); i++) {
            if (ApiConstants.pendingItems.get(i).packageNumber.equals("100001")) position = i;
        }
        TrackAdapter.TrackViewHolder row = orders.recyclerAdapter.createViewHolder(orders.recyclerView, position);
        orders.recyclerAdapter.bindViewHolder(row, position);
        row.itemView.performClick();
        // The pending screen is built from the started intent through a controller so that the
        // test can pause and resume it later.
        ActivityController<PendingDetailsActivity> pending =
                Robolectric.buildActivity(PendingDetailsActivity.class, shadowOf(landing).getNextStartedActivity()).setup();
        assertTrue(text(pending.get(), R.id.tv_tracknumber).endsWith("100001"));

        shadowOf(pending.get()).clickMenuItem(R.id.action_edit);
        ApplyTrackActivity edit = (ApplyTrackActivity) next(pending.get());
        // Each check runs frames() first, so the prefilled city and province spinners can settle.
        // Province index 1 among 3 items is the prefilled choice the test waits for.
        await(() -> {
            frames();
            return edit.provinceList.size() == 3 && edit.provinceSpinner.getSelectedItemPosition() == 1;
        });
        assertEquals(edit.getString(R.string.edit_track), text(edit, R.id.textview_activity_title));
        assertEquals("Ali Hassan", text(edit, R.id.et_cusname));
        assertEquals("25000", text(edit, R.id.et_pricepackage));
        assertEquals("Basra", edit.citySpinner.getSelectedItem());
        type(edit, R.id.et_cusname, "Ali H. Hassan");
        click(edit, R.id.btn_send);
        await(edit::isFinishing);

        // Pausing and resuming the pending screen is expected to refresh it with the edited name.
        pending.pause().resume();
        assertEquals("Ali H. Hassan", text(pending.get(), R.id.tv_cusname));
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------

    @Test
    public void unapprovedMerchantIsWarnedInsteadOfGettingTracks() {
        // The merchant signed in here gets the approval alert and all four tabs, but no rows. The
        // date filter is also expected not to open a picker.
        LandingPageActivity landing = (LandingPageActivity) signIn("books@example.com", "secret123");
        TrackFragment tracks = tracks(landing);
        assertEquals(landing.getString(R.string.approve_message), alert());
        assertEquals(Arrays.asList("track", "balance", "map", "addtrack"), landing.tabKeys);
        assertEquals(0, tracks.mAdapter.getItemCount());
        landing.findViewById(R.id.ll_fromDate).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void anEndedSessionSignsOutFromTheTrackList() {
        LandingPageActivity landing = landing();
        // With a token stored as "ended", the next list request is expected to sign the user out.
        // That request returns to the sign-in screen and empties the stored user id.
        prefs().putString("ACCESSTOKEN", "ended");
        landing.findViewById(R.id.rl_pending).performClick();
        assertTrue(next(landing) instanceof MainActivity);
        assertEquals("", prefs().getString("USERID"));
    }
}
