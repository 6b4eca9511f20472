/*
 * Drives the landing page's balance and pending-order tabs and the two statement screens through
 * their own views, against a server started afresh for each test, and asserts the texts they show.
 * Each test signs in first and keeps the landing page's controller so it can pause, resume or
 * destroy the page, which is how tabs are made to reload. Waiting is done by polling the main
 * looper until view text, row counts or a closed loader show that the work has settled. Some tests
 * replace single API replies with answer, or change the server's data through post, before
 * triggering a reload.
 */
package com.ixdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.LandingPagerAdapter;
import app.balance.OrdersFragment;
import app.balance.PaymentFragment;
import app.util.ActivityLoader;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The balance tab, the balance statements and the pending orders, run against the stand-in server. */
public class BalanceJobsTest extends AppTest {
    /**
     * The device's date in the pickers' pattern; the server runs in the same JVM, so its date is
     * taken to be the same, which lets the default to-date be compared with it.
     */
    static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());

    /**
     * Kept so tests can drive the landing page's lifecycle; pause then resume is what makes the
     * tabs load again.
     */
    ActivityController<LandingPageActivity> landingPage;
    LandingPageActivity landing;

    /**
     * Each test starts signed in (as AppTest.signIn does) as the approved IQD merchant; the
     * landing page's controller is kept to bring it back to the front.
     */
    @Before
    public void signInToFreshServer() throws Exception {
        prefs().putString("DEVICE_ID", "test-device");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.et_email, "shop@example.com");
        type(login, R.id.et_password, "secret123");
        click(login, R.id.btn_signin);
        // The started intent is built directly instead of through next, which would not hand back
        // the controller this class needs.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        landingPage = Robolectric.buildActivity(LandingPageActivity.class, started[0]).setup();
        landing = landingPage.get();
    }

    <T> T tab(String key) {
        // The fragment is found by the key's position in tabKeys, used as the index into the pager
        // adapter's list; an unknown key gives -1 and fails in get.
        @SuppressWarnings("unchecked")
        T fragment = (T) ((LandingPagerAdapter) landing.pager.getAdapter()).fragments.get(landing.tabKeys.indexOf(key));
        // Selecting the page after the lookup makes this tab the shown one, as a tap on it would.
        landing.pager.setCurrentItem(landing.tabKeys.indexOf(key));
        return fragment;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Also true before any loader was created, while the static dialog is still null.
     */
    static boolean loaderClosed() {
        return ActivityLoader.dialog == null || !ActivityLoader.dialog.isShowing();
    }

    PaymentFragment balanceTab() {
        PaymentFragment tab = tab("balance");
        // A non-empty total count alone is not enough: the loader must also be gone, so the values
        // read afterwards come from the finished reply.
        await(() -> tab.getView() != null && !text(tab.getView(), R.id.textview_total_number_value).isEmpty() && loaderClosed());
        return tab;
    }

    /** Picks a date in the picker the view opens, as the user does. */
    static void pick(View dateView, String ddMMyyyy) {
        dateView.performClick();
        // The picker the click opened is the newest dialog; its month argument is zero-based, so a
        // MM of 03 goes in as 2.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] d = ddMMyyyy.split("-");
        picker.updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
        // Pressing OK, not only setting the date, is what delivers the chosen date to the screen's
        // listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static View row(RecyclerView list, int position) {
        return holder(list, position).itemView;
    }

    static ViewGroup rows(Activity statement, int count) {
        ViewGroup rows = statement.findViewById(R.id.ll_container);
        // Waits for exactly count rows, so a statement that renders more or fewer rows ends in a
        // timeout rather than in a wrong assertion later.
        await(() -> rows.getChildCount() == count && loaderClosed());
        return rows;
    }

    static void pickMonth(Activity statement, int position) {
        // Opens the month sheet, clicks the row at the position in its list and checks that the
        // pick closes the sheet; position 0 shows as All.
        statement.findViewById(R.id.ll_selectMonth).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        row(sheet.findViewById(R.id.rcv_month), position).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void balanceTabShowsTheTotalsOfTheRange() {
        View view = balanceTab().getView();
        // The to-date defaults to the server's date, which here equals the device date.
        assertEquals("To\n" + TODAY, text(view, R.id.tv_todate));
        assertTrue(text(view, R.id.textview_total_number_value).matches("\\d+"));
        assertTrue(text(view, R.id.textview_total_price_value).matches("\\d+ IQD"));
        assertTrue(text(view, R.id.textview_balance_value).matches("\\d+ IQD"));
    }

    @Test
    public void pickingTheDateRangeReloadsTheTotals() {
        View view = balanceTab().getView();
        pick(view.findViewById(R.id.tv_fromdate), TODAY);
        pick(view.findViewById(R.id.tv_todate), TODAY);
        // Nine of the merchant's tracks were added today; one of them was received (35000 - 8000 delivery).
        await(() -> text(view, R.id.textview_total_number_value).equals("9") && loaderClosed());
        assertEquals("From\n" + TODAY, text(view, R.id.tv_fromdate));
        assertEquals("217000 IQD", text(view, R.id.textview_total_price_value));
        assertEquals("65000 IQD", text(view, R.id.textview_shipping_cost_value));
        assertEquals("1", text(view, R.id.textview_total_execution_value));
        assertEquals("27000 IQD", text(view, R.id.textview_balance_value));
    }

    /** Another client of the same merchant (its other device) posts to the server. */
    static void post(String api, String form) throws Exception {
        // Goes straight to the server's own port rather than through api.base, so replies put in
        // place by answer never affect it, and signs with the token the sign-in stored.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/apitrackmarchantv7/" + api).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write((form + "&accesstoken=" + prefs().getString("ACCESSTOKEN")).getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"success\":\"1\""));
    }

    /**
     * Pull to refresh: Robolectric never ends the spinner's view animation, after which the
     * layout calls the listener the screen registered on it, so that listener is called here.
     */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // mListener is a private field of SwipeRefreshLayout, read by reflection; a library that
        // renames it breaks this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void pullToRefreshReloadsTheTotals() throws Exception {
        View view = balanceTab().getView();
        int count = Integer.parseInt(text(view, R.id.textview_total_number_value));
        // Track 1 is deleted outside the app, so only a reload can show a count one lower; a shown
        // 12, for example, must become 11.
        post("merchant_track_list_delete", "track_id=1");
        pullToRefresh(view.findViewById(R.id.swipe_container));
        await(() -> text(view, R.id.textview_total_number_value).equals(String.valueOf(count - 1)));
    }

    @Test
    public void balanceCardOpensTheMonthStatementByTab() {
        // A click on the fragment's balance card starts the statement screen from the landing
        // page.
        balanceTab().balanceContainer.performClick();
        Activity statement = next(landing);
        assertTrue(statement instanceof BalanceDetailsUpdatedActivity);
        await(() -> ((ViewGroup) statement.findViewById(R.id.ll_container)).getChildCount() > 0 && loaderClosed());
        // The statement first loads its default rows; the tab click then asks for the unconfirmed
        // entries and replaces rows and totals.
        statement.findViewById(R.id.unconfirmedTab).performClick();
        // This month's unconfirmed entries: the adjustment (type 3), then a delivery and a return fee (type 1).
        ViewGroup rows = rows(statement, 3);
        assertEquals("29500IQD", text(statement, R.id.tv_totalCreditValue));
        assertEquals("5000IQD", text(statement, R.id.tv_totalDebitValue));
        assertEquals("0IQD", text(statement, R.id.tv_totalCreditPaidValue));
        // The balance is credit less debit: 29500 - 5000 = 24500, with nothing paid yet.
        assertEquals("24500IQD", text(statement, R.id.tv_balanceValue));
        View adjustment = rows.getChildAt(0), delivery = rows.getChildAt(1);
        assertEquals("Adjustment", text(adjustment, R.id.tv_text));
        assertEquals(View.GONE, adjustment.findViewById(R.id.ll_details).getVisibility());
        // Clicking the amount row toggles the details: this click opens them, the second click
        // further down closes them again.
        adjustment.findViewById(R.id.ll_receivedAmount).performClick();
        assertEquals(View.VISIBLE, adjustment.findViewById(R.id.ll_details).getVisibility());
        assertEquals("Title", text(adjustment, R.id.tv_note));
        assertEquals("Compensation", text(adjustment, R.id.tv_note_value));
        assertEquals("Compensation for a damaged box", text(adjustment, R.id.tv_description_value));
        assertEquals("+2500IQD", text(adjustment, R.id.tv_creditDebit_value));
        adjustment.findViewById(R.id.ll_receivedAmount).performClick();
        assertEquals(View.GONE, adjustment.findViewById(R.id.ll_details).getVisibility());
        assertEquals("Track 100007 delivered", text(delivery, R.id.tv_text));
        assertEquals("+27000IQD", text(delivery, R.id.tv_creditDebit_value));
        assertEquals("Yusuf Nabil", text(delivery, R.id.tv_addedBy_value));
        // The delivery entry carries no note, so its note row is hidden rather than shown empty.
        assertEquals(View.GONE, delivery.findViewById(R.id.ll_note).getVisibility());
        assertEquals("-5000IQD", text(rows.getChildAt(2), R.id.tv_creditDebit_value));
    }

    @Test
    public void pickingAMonthReloadsTheStatement() {
        // Launched with an empty intent: the screen needs no extras and loads on its own.
        Activity statement = launch(BalanceDetailsUpdatedActivity.class, new Intent());
        await(() -> ((ViewGroup) statement.findViewById(R.id.ll_container)).getChildCount() > 0 && loaderClosed());
        pickMonth(statement, 0);
        // All confirmed entries: two deliveries, the payment (type 2) and a return fee.
        ViewGroup rows = rows(statement, 4);
        assertEquals("All", text(statement, R.id.tv_select_month));
        assertEquals("98000IQD", text(statement, R.id.tv_totalCreditValue));
        assertEquals("38000IQD", text(statement, R.id.tv_totalDebitValue));
        // Again credit less debit: 98000 - 38000 = 60000.
        assertEquals("60000IQD", text(statement, R.id.tv_balanceValue));
        View payment = rows.getChildAt(2);
        assertEquals("Payment to merchant", text(payment, R.id.tv_text));
        assertEquals("Paid in cash at the office", text(payment, R.id.tv_note_value));
        assertEquals("-30000IQD", text(payment, R.id.tv_creditDebit_value));
        // The payment has a note but no description, so only the description row is hidden.
        assertEquals(View.GONE, payment.findViewById(R.id.ll_description).getVisibility());
    }

    @Test
    public void oldStatementScreenFromItsIntent() {
        // The older statement screen is opened with FROM_WHERE "1", and its home button then leads
        // back to the landing page.
        Activity statement = launch(BalanceDetailsActivity.class, new Intent().putExtra("FROM_WHERE", "1"));
        await(() -> ((ViewGroup) statement.findViewById(R.id.ll_container)).getChildCount() >= 4 && loaderClosed());
        pickMonth(statement, 0);
        // All months give seven rows on this screen, against four on the newer one.
        rows(statement, 7);
        assertEquals("127500IQD", text(statement, R.id.tv_totalCreditValue));
        assertEquals("43000IQD", text(statement, R.id.tv_totalDebitValue));
        assertEquals("98000IQD", text(statement, R.id.tv_totalCreditPaidValue));
        assertEquals("38000IQD", text(statement, R.id.tv_totalDebitPaidValue));
        // Balance is total credit less total debit: 127500 - 43000 = 84500; the paid totals are
        // shown on their own lines.
        assertEquals("84500IQD", text(statement, R.id.tv_balanceValue));
        shadowOf(statement).clickMenuItem(android.R.id.home);
        // Home both starts the landing page and finishes the statement.
        assertTrue(next(statement) instanceof LandingPageActivity);
        assertTrue(statement.isFinishing());
    }

    OrdersFragment pendingTab() {
        OrdersFragment tab = tab("addtrack");
        // The signed-in merchant has two pending orders; waiting for that count and a closed
        // loader means the list reply is in.
        await(() -> tab.recyclerAdapter != null && tab.recyclerAdapter.getItemCount() == 2 && loaderClosed());
        return tab;
    }

    Activity openPending(OrdersFragment tab, int position) {
        // A row click starts the details screen from the landing page, hence next(landing).
        row(tab.recyclerView, position).performClick();
        return next(landing);
    }

    @Test
    public void pendingOrdersOpenTheirDetails() {
        OrdersFragment tab = pendingTab();
        // Newest first: 100001 (added 20 minutes ago), then 100002.
        assertEquals("Track No. 100001", text(row(tab.recyclerView, 0), R.id.tv_tracknumber));
        Activity details = openPending(tab, 1);
        assertTrue(details instanceof PendingDetailsActivity);
        assertEquals("Track No.   :   100002", text(details, R.id.tv_tracknumber));
        assertEquals("Sara Kareem", text(details, R.id.tv_cusname));
        assertEquals("40000 IQD", text(details, R.id.tv_packageprice));
        assertEquals("Erbil", text(details, R.id.tv_cuscity));
        assertEquals("07733333333", text(details, R.id.tv_additionalnumber));
    }

    @Test
    public void pendingOrderEditAndDelete() {
        OrdersFragment tab = pendingTab();
        Activity details = openPending(tab, 0);
        shadowOf(details).clickMenuItem(R.id.action_edit);
        Activity editor = next(details);
        assertTrue(editor instanceof ApplyTrackActivity);
        // The edit form is opened with mode "edit" and fills its fields after its own load, hence
        // the wait for the customer name.
        assertEquals("edit", editor.getIntent().getStringExtra("mode"));
        await(() -> text(editor, R.id.et_cusname).equals("Ali Hassan"));
        // The delete is done on the details screen, still open below the editor; OK in its confirm
        // dialog sends it and finishes that screen.
        shadowOf(details).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(details::isFinishing);
        // Pause then resume makes the tab ask the server again, after which one order is left.
        landingPage.pause().resume();
        await(() -> tab.recyclerAdapter.getItemCount() == 1 && loaderClosed());
        assertEquals("Track No. 100002", text(row(tab.recyclerView, 0), R.id.tv_tracknumber));
    }

    @Test
    public void suspendedMerchantMayNotEditOrDelete() {
        Activity details = openPending(pendingTab(), 0);
        // What the server's status says once the merchant is suspended.
        prefs().putString("MERCHANT_STATUS", "0");
        // Both menu items must be refused the same way: an alert with the invalid-merchant
        // message, closed with OK.
        for (int item : new int[] {R.id.action_edit, R.id.action_delete}) {
            shadowOf(details).clickMenuItem(item);
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals(details.getString(R.string.merchant_invalid_message), text(alert.getWindow().getDecorView(), android.R.id.message));
            ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Neither the editor nor a delete went through: no screen was started and the details stay
        // open.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertFalse(details.isFinishing());
    }

    @Test
    public void loaderClosesWhenTheServerTimeCallFails() {
        View view = balanceTab().getView();
        // Nothing is expected to listen on port 1, so every following request fails to connect.
        System.setProperty("api.base", "http://127.0.0.1:1");
        pick(view.findViewById(R.id.tv_fromdate), TODAY);
        // The failed server-time call must still close the loader and then report the generic
        // error in a snackbar.
        await(BalanceJobsTest::loaderClosed);
        await(() -> landing.findViewById(R.id.snackbar_text) != null);
        assertEquals(landing.getString(R.string.something_wrong), text(landing, R.id.snackbar_text));
    }

    @Test
    public void leavingTheBalanceTabBeforeTheServerTimeReply() throws Exception {
        View view = balanceTab().getView();
        // AsyncTask.execute(Runnable) uses the serial executor, so tasks the app starts with
        // execute() queue behind this one until the latch opens.
        CountDownLatch held = new CountDownLatch(1);
        // Holds the app's tasks back until the screen is gone.
        AsyncTask.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        pick(view.findViewById(R.id.tv_fromdate), TODAY);
        shadowOf(Looper.getMainLooper()).idle();
        // The landing page is torn down while its request is held, so the reply arrives for a
        // destroyed screen.
        landingPage.pause().stop().destroy();
        held.countDown();
        // The test passes if handling that late reply throws nothing on the main looper.
        requestsAnswered();
    }

    @Test
    public void statementsLeaveOutEntriesOfUnknownType() throws Exception {
        // One entry of type 4 and one of type 1; only the type 1 entry may become a row.
        String reply = "{\"success\":\"1\",\"data\":[{\"type\":\"4\"},{\"type\":\"1\",\"account_statement\":{\"statement_eng\":\"Track delivered\"}}]}";
        // Each statement screen asks a different API, so both get the same reply.
        answer("payingmerchant_confirmed_details_list", reply);
        answer("payingmerchant_details_list", reply);
        for (Class<? extends Activity> screen : List.of(BalanceDetailsUpdatedActivity.class, BalanceDetailsActivity.class)) {
            Activity statement = launch(screen, new Intent());
            assertEquals("Track delivered", text(rows(statement, 1).getChildAt(0), R.id.tv_text));
        }
    }

    @Test
    public void pendingListEmptiesWhenTheReplyHasNoData() throws Exception {
        OrdersFragment tab = pendingTab();
        // A success reply that has no data array at all.
        answer("get_track_pending_list", "{\"success\":\"1\",\"status\":\"1\"}");
        landingPage.pause().resume();
        await(() -> {
            // Moves the looper's clock on in steps, so delayed work on the list runs before its
            // rows are counted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return loaderClosed() && tab.recyclerView.getChildCount() == 0;
        });
    }
}
