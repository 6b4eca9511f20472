/*
 * Runs return confirmation, the list of shipments waiting for a merchant reply with its driver
 * chat, and the notification switches, through the app's activities against the local server.
 * Before each test, freshServerWithSecondPages restarts the server on an enlarged copy of its seed
 * data, built once per run, so every test starts from the same data and both lists have a second
 * page. The helpers open screens after sign-in and settle them by waiting for answered requests
 * plus a tenth of a second of frames. They read rows either by binding fresh holders or from the
 * laid-out children.
 */
package com.ixdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.ActivityLoader;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.ixdera.utils.AnyOrientationCaptureActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Confirming returns, the shipments waiting for a reply, and the notification settings. */
public class ReturnsJobsTest extends AppTest {
    /**
     * The path of the enlarged data file; it is static, so the file is built for the first test
     * only and reused by the rest.
     */
    static String data;

    /**
     * Each test starts from the seed data plus ten more returns (300101..300110) and ten more
     * waiting shipments (400101..400110), so both lists have a second page.
     */
    @Before
    public void freshServerWithSecondPages() throws Exception {
        if (data == null) {
            // The seed is read from stubs/server/data.json, relative to the working directory.
            JSONObject seed = new JSONObject(Files.readString(Paths.get("stubs/server/data.json")));
            JSONArray tracks = seed.getJSONArray("tracks");
            JSONObject returned = null, waiting = null;
            for (int i = 0; i < tracks.length(); i++) {
                // Tracks 100009 and 100013 are the templates for the extra returns and waiting
                // shipments; both must be in the seed, or the copying below throws.
                if (tracks.getJSONObject(i).getString("package_number").equals("100009")) returned = tracks.getJSONObject(i);
                if (tracks.getJSONObject(i).getString("package_number").equals("100013")) waiting = tracks.getJSONObject(i);
            }
            for (int n = 1; n <= 10; n++) {
                // Copying through toString gives an independent object, so the template is
                // untouched; n = 1 adds a return with id "1001" and number "300101" and a waiting
                // shipment with id "2001" and number "400101".
                tracks.put(new JSONObject(returned.toString()).put("id", "" + (1000 + n)).put("package_number", "" + (300100 + n)));
                tracks.put(new JSONObject(waiting.toString()).put("id", "" + (2000 + n)).put("package_number", "" + (400100 + n)));
            }
            Path file = Files.createTempFile("returns", ".json");
            Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
            // The temporary file is deleted when the JVM exits.
            file.toFile().deleteOnExit();
            data = file.toString();
        }
        // The server is restarted on every test so that changes made by an earlier test do not
        // carry over.
        stopServer();
        System.setProperty("standin.data", data);
        startServer();
        // The property is set only around startServer, so any later server start without it is not
        // pointed at this file.
        System.clearProperty("standin.data");
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Signs in and opens the screen with the intent the drawer (or the Settings row) uses. */
    static <T extends Activity> T open(String email, Class<T> screen) {
        signIn(email, "secret123");
        T activity = launch(screen, new Intent());
        // settle runs after launch so the screen's first load is already shown when it is
        // returned.
        settle();
        return activity;
    }

    /** Waits until the running requests are answered and lets the frames run. */
    static void settle() {
        requestsAnswered();
        // A tenth of a second of frames lets layouts and posted updates run after the answers
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String snackbar(Activity activity) {
        // Unlike the snackbar helper in NotesJobsTest, this runs no frames and expects the
        // snackbar view to be there already.
        return ended(text(activity.getWindow().getDecorView(), R.id.snackbar_text));
    }

    static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** The rows' track numbers as they show them. */
    static List<String> numbers(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // View type 0 is used for every row, so the list is assumed to have a single row type.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            // Everything but digits is stripped, so a row reading "No. 100008" counts as "100008".
            out.add(text(holder.itemView, R.id.textview_track_number).replaceAll("\\D", ""));
        }
        return out;
    }

    /** The text of a chat bubble as its row shows it. */
    static String bubble(RecyclerView chat, int position, int id) {
        RecyclerView.Adapter adapter = chat.getAdapter();
        // The holder is made for the position's own view type, since chat rows differ between the
        // two sides.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(chat, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return text(holder.itemView, id);
    }

    static View row(RecyclerView list, int position) {
        return holder(list, position).itemView;
    }

    /** Scrolls to the bottom and drags on, as the user does to see more. */
    static void scrollToEnd(RecyclerView list) {
        // Jumping to the last row, then dragging up and back down by a pixel, gives the list a
        // real scroll at the bottom, which is what asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        settle();
    }

    static void pull(Activity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
        // called as a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
    }

    // ---- confirm returns ----------------------------------------------------------------------

    @Test
    public void returnListPagesSearchesAndRefreshes() throws Exception {
        ReturnConfirmActivity screen = open("shop@example.com", ReturnConfirmActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview_confirmreturn);
        // The screen's title text is set to "Confirm Return".
        assertEquals("Confirm Return", text(screen.getWindow().getDecorView(), R.id.textview_activity_title));
        List<String> first = numbers(list);
        assertEquals(10, first.size());
        assertEquals("100008", first.get(0));
        View top = row(list, 0);
        // A row carrying dates shows its second date line starting with "Not received at:".
        assertTrue(text(top, R.id.textview_track_date_two).startsWith("Not received at:"));

        scrollToEnd(list);
        // Scrolling to the end adds the second page's 2 rows to the first 10.
        assertEquals(12, list.getAdapter().getItemCount());
        // Return 100009 only appears once the second page is added.
        assertTrue(numbers(list).contains("100009"));

        type(screen, R.id.et_search, "100009");
        click(screen, R.id.iv_search);
        settle();
        // Searching by a full number leaves only that return.
        assertEquals(List.of("100009"), numbers(list));
        type(screen, R.id.et_search, "");
        settle();
        // Clearing the field restores exactly the first page seen at the start.
        assertEquals(first, numbers(list));

        type(screen, R.id.et_search, "3001");
        ((EditText) screen.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        scrollToEnd(list);
        // Only the ten returns added in setup match "3001"; scrolling to the end asks for more,
        // yet the count stays at 10.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(numbers(list).stream().allMatch(n -> n.startsWith("3001")));

        CompoundButton tick = row(list, 0).findViewById(R.id.cb_confirm);
        tick.performClick();
        // Ticking any row brings up the confirm button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_confirmbutton).getVisibility());
        pull(screen);
        assertFalse(((CompoundButton) row(list, 0).findViewById(R.id.cb_confirm)).isChecked());
        // A refresh drops the ticks and hides the button again.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_confirmbutton).getVisibility());
    }

    @Test
    public void returnsAreConfirmedByTickTypedNumberAndScan() {
        ReturnConfirmActivity screen = open("shop@example.com", ReturnConfirmActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview_confirmreturn);

        ((CompoundButton) row(list, 0).findViewById(R.id.cb_confirm)).performClick();
        // Confirming a ticked row reports its track number in a snackbar.
        click(screen, R.id.btn_confirmbutton);
        settle();
        assertEquals("Return confirmed for 100008.", snackbar(screen));

        type(screen, R.id.edit_bar_code, "300105");
        click(screen, R.id.tv_send_bar_code);
        settle();
        assertEquals("Return confirmed for 300105.", snackbar(screen));
        // A typed number is confirmed the same way, and the field is emptied afterwards.
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.edit_bar_code));

        // The first scan asks for the camera; once granted, the scanner opens (a camera app is there).
        ShadowActivity shadow = shadowOf(screen);
        click(screen, R.id.iv_open_barcode_scanner);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // The camera request uses request code 5, the same code handed back to
        // onRequestPermissionsResult below.
        assertEquals(5, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // An activity is registered for ACTION_IMAGE_CAPTURE so an image-capture intent resolves;
        // after the grant the scanner opens.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        screen.onRequestPermissionsResult(5, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult scanner = shadow.getNextStartedActivityForResult();
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // The scanner is started for a result with IntentIntegrator's request code, so its answer
        // comes back through onActivityResult.
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        // With the permission held, a tap opens the scanner at once.
        click(screen, R.id.iv_open_barcode_scanner);
        scanner = shadow.getNextStartedActivityForResult();
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // Delivering a scan result with a track number confirms that return like a typed one.
        shadow.receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "100009"));
        settle();
        assertEquals("Return confirmed for 100009.", snackbar(screen));

        List<String> left = numbers(list);
        assertEquals(9, left.size());
        // None of the three confirmed numbers is still in the list.
        assertFalse(left.contains("100008") || left.contains("300105") || left.contains("100009"));
    }

    @Test
    public void returnRepliesWithoutRowsOrDatesAreShownPlainly() throws Exception {
        // A successful reply with no data key leaves the list with no rows rather than failing.
        answer("notreceivedconfirmlist", "{\"success\":\"1\"}");
        ReturnConfirmActivity screen = open("shop@example.com", ReturnConfirmActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview_confirmreturn);
        assertEquals(0, list.getAdapter().getItemCount());

        // Setting the canned reply directly takes effect on the next fetch; a row without date
        // fields hides its second date line.
        replies.put("notreceivedconfirmlist", "{\"success\":\"1\",\"data\":[{\"package_number\":\"100008\"}]}");
        pull(screen);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.textview_track_date_two).getVisibility());
        // Once the canned reply is removed, the server answers again and its rows, with dates,
        // show the line.
        replies.remove("notreceivedconfirmlist");
        pull(screen);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.textview_track_date_two).getVisibility());
    }

    @Test
    public void suspendedMerchantIsWarnedAndUnapprovedCannotSearch() {
        signIn("market@example.com", "secret123");
        // Sign-in stores MERCHANT_STATUS "0" for this account; the test waits for that before
        // opening the screen.
        await(() -> prefs().getString("MERCHANT_STATUS").equals("0"));
        ReturnConfirmActivity screen = launch(ReturnConfirmActivity.class, new Intent());
        settle();
        type(screen, R.id.edit_bar_code, "100008");
        click(screen, R.id.tv_send_bar_code);
        // A suspended merchant's typed confirm is stopped with the merchant_invalid_message
        // dialog.
        assertEquals(screen.getString(R.string.merchant_invalid_message), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // The scan-result path is checked too, by calling onActivityResult straight away with a
        // scanned number.
        screen.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "100008"));
        assertEquals(screen.getString(R.string.merchant_invalid_message), dialogMessage());

        ReturnConfirmActivity waiting = open("books@example.com", ReturnConfirmActivity.class);
        type(waiting, R.id.et_search, "100");
        click(waiting, R.id.iv_search);
        // For an account awaiting approval, the search shows no loading dialog, so no request was
        // started.
        assertTrue(ActivityLoader.dialog == null || !ActivityLoader.dialog.isShowing());
    }

    // ---- shipments waiting --------------------------------------------------------------------

    @Test
    public void waitingListShowsReplyCountdownSearchesAndPages() throws Exception {
        ShippingWaitingList screen = open("shop@example.com", ShippingWaitingList.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview_shipping_waiting_list);
        assertEquals(10, list.getAdapter().getItemCount());
        View awaited = row(list, 0);
        // The first row is shipment 100005, and its timer reads as two pairs of digits.
        assertTrue(text(awaited, R.id.textview_track_number).endsWith("100005"));
        assertTrue(text(awaited, R.id.tv_timer).matches("\\d\\d:\\d\\d"));
        assertEquals("Time left to respond", text(awaited, R.id.content));
        // A shipment without a running countdown hides its timer.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_timer).getVisibility());

        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getItemCount());
        // Pulling to refresh drops the second page, leaving 10 rows.
        pull(screen);
        assertEquals(10, list.getAdapter().getItemCount());

        type(screen, R.id.et_search, "Zainab");
        click(screen, R.id.iv_search);
        settle();
        // Searching by the customer's name finds the one matching shipment.
        assertEquals(List.of("100005"), numbers(list));
        type(screen, R.id.et_search, "4001");
        ((EditText) screen.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        scrollToEnd(list);
        // Only the ten added shipments match "4001"; scrolling asks for more, yet the count stays
        // at 10.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void searchedRowsWithoutCountdownKeepNoOldTimer() {
        ShippingWaitingList screen = open("shop@example.com", ShippingWaitingList.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview_shipping_waiting_list);
        assertTrue(text(row(list, 0), R.id.tv_timer).matches("\\d\\d:\\d\\d"));
        type(screen, R.id.et_search, "4001");
        click(screen, R.id.iv_search);
        settle();
        // Timers are read from the laid-out children, not from fresh holders, because the check is
        // about what recycled row views keep.
        Supplier<List<String>> timers = () -> IntStream.range(0, list.getChildCount())
                .mapToObj(i -> text(list.getChildAt(i), R.id.tv_timer)).collect(Collectors.toList());
        List<String> shown = timers.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds later the texts have not changed, so no countdown left over from a row
        // shown before the search is still ticking in a reused view.
        assertEquals(shown, timers.get());
    }

    @Test
    public void waitingReplyWithoutArraysLeavesThePushedPageOpen() throws Exception {
        // The details reply carries success alone, with none of the expected arrays.
        answer("viewnotification", "{\"success\":\"1\"}");
        signIn("shop@example.com", "secret123");
        ShippingWaitingDetailsPage pushed = launch(ShippingWaitingDetailsPage.class,
                new Intent().putExtra("FROM_WHERE", "1").putExtra("FROM_PUSH", "100005"));
        settle();
        // The pushed page stays open instead of finishing, and the customer name stays empty.
        assertFalse(pushed.isFinishing());
        assertEquals("", text(pushed.getWindow().getDecorView(), R.id.text_customer_name));
    }

    @Test
    public void waitingDetailsShowTheDriverChatAndTakeAReply() {
        ShippingWaitingList screen = open("shop@example.com", ShippingWaitingList.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview_shipping_waiting_list);
        // Opening a row's details finishes the list screen.
        row(list, 0).performClick();
        ShippingWaitingDetailsPage details = (ShippingWaitingDetailsPage) next(screen);
        assertTrue(screen.isFinishing());
        settle();
        View page = details.getWindow().getDecorView();
        assertEquals("Tracking Number:100005", text(page, R.id.txt_track_no));
        assertEquals("Zainab Ahmed", text(page, R.id.text_customer_name));
        RecyclerView chat = details.findViewById(R.id.recycler_view);
        // The driver's message at position 0 is drawn in user_bubble1; the merchant's reply
        // appears later in user_bubble.
        assertEquals("The customer does not answer the phone.", bubble(chat, 0, R.id.user_bubble1));
        assertEquals(View.VISIBLE, details.findViewById(R.id.timer).getVisibility());

        type(details, R.id.comment, "Please try again in the evening.");
        click(details, R.id.btn_send);
        settle();
        assertEquals("Please try again in the evening.", bubble(chat, 1, R.id.user_bubble));
        assertEquals(View.GONE, details.findViewById(R.id.timer).getVisibility());
        // Once a reply is sent, the timer and its caption are hidden.
        assertEquals(View.GONE, details.findViewById(R.id.content1).getVisibility());

        // The push for the same shipment opens the page from the server alone.
        ShippingWaitingDetailsPage pushed = launch(ShippingWaitingDetailsPage.class,
                new Intent().putExtra("FROM_WHERE", "1").putExtra("FROM_PUSH", "100005"));
        settle();
        View pushedPage = pushed.getWindow().getDecorView();
        assertEquals("Zainab Ahmed", text(pushedPage, R.id.text_customer_name));
        RecyclerView pushedChat = pushed.findViewById(R.id.recycler_view);
        // The pushed page shows both the driver's message and the stored reply.
        assertEquals(2, pushedChat.getAdapter().getItemCount());
        assertEquals("Please try again in the evening.", bubble(pushedChat, 1, R.id.user_bubble));
        assertEquals(View.GONE, pushed.findViewById(R.id.timer).getVisibility());
    }

    // ---- notification settings ----------------------------------------------------------------

    @Test
    public void notificationSwitchesLoadAndSave() {
        SettingsActivity settings = open("shop@example.com", SettingsActivity.class);
        click(settings, R.id.ll_notification);
        ControlNotificationActivity screen = (ControlNotificationActivity) next(settings);
        settle();
        int[] on = {R.id.swtch_pending, R.id.swtch_shipping, R.id.swtch_received, R.id.swtch_payback};
        // On first load every switch is on except the one for not-received.
        for (int id : on) assertTrue(((CompoundButton) screen.findViewById(id)).isChecked());
        assertFalse(((CompoundButton) screen.findViewById(R.id.swtch_notreceived)).isChecked());

        click(screen, R.id.swtch_notreceived);
        click(screen, R.id.swtch_payback);
        // settle waits for the two changes to be saved before the screen is opened again.
        settle();
        // The relaunched screen loads from the server, so the flipped states come from what was
        // saved.
        ControlNotificationActivity again = launch(ControlNotificationActivity.class, new Intent());
        settle();
        assertTrue(((CompoundButton) again.findViewById(R.id.swtch_notreceived)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.swtch_payback)).isChecked());
    }

    @Test
    public void notificationChangeThatFailsSaysSo() {
        ControlNotificationActivity screen = open("shop@example.com", ControlNotificationActivity.class);
        // With api.base pointed at port 1 on loopback, saving the change fails to connect and the
        // something_wrong snackbar is shown.
        System.setProperty("api.base", "http://127.0.0.1:1");
        click(screen, R.id.swtch_payback);
        settle();
        assertEquals(screen.getString(R.string.something_wrong), snackbar(screen));
    }

    @Test
    public void unapprovedMerchantGetsTheApprovalAlertAgainAndAgain() {
        ControlNotificationActivity screen = open("books@example.com", ControlNotificationActivity.class);
        View received = screen.findViewById(R.id.swtch_received);
        // For an account awaiting approval, pressing a switch shows the approve_message alert, and
        // the switch keeps its checked state.
        received.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.approve_message), dialogMessage());
        assertTrue(((CompoundButton) received).isChecked());
        alert.dismiss();
        // A touch-up alone opens no new alert, so the latest dialog is still the same one.
        screen.findViewById(R.id.swtch_notreceived).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertSame(alert, ShadowDialog.getLatestDialog());
        // The flag allowing the alert is set again after a while; only then does the next press
        // show it.
        await(() -> screen.approvalDialogEnabled);
        screen.findViewById(R.id.swtch_notreceived).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A fresh alert appears, so the warning repeats on every later press rather than only
        // once.
        assertNotSame(alert, ShadowDialog.getLatestDialog());
        assertEquals(screen.getString(R.string.approve_message), dialogMessage());
    }
}
