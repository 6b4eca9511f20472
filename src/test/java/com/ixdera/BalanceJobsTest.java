package com.ixdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.LandingPagerAdapter;
import app.balance.OrdersFragment;
import app.balance.PaymentFragment;
import app.util.ActivityLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The balance tab, the balance statements and the pending orders, run against the stand-in server. */
public class BalanceJobsTest extends AppTest {
    static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());

    LandingPageActivity landing;

    /** Each test starts from the server's seed data, signed in as the approved IQD merchant. */
    @Before
    public void signInToFreshServer() throws Exception {
        stopServer();
        startServer();
        landing = (LandingPageActivity) signIn("shop@example.com", "secret123");
    }

    <T> T tab(String key) {
        @SuppressWarnings("unchecked")
        T fragment = (T) ((LandingPagerAdapter) landing.pager.getAdapter()).fragments.get(landing.tabKeys.indexOf(key));
        landing.pager.setCurrentItem(landing.tabKeys.indexOf(key));
        return fragment;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean loaderClosed() {
        return ActivityLoader.dialog == null || !ActivityLoader.dialog.isShowing();
    }

    PaymentFragment balanceTab() {
        PaymentFragment tab = tab("balance");
        await(() -> tab.getView() != null && !text(tab.getView(), R.id.textview_total_number_value).isEmpty() && loaderClosed());
        return tab;
    }

    /** Picks a date in the picker the view opens, as the user does. */
    static void pick(View dateView, String ddMMyyyy) {
        dateView.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] d = ddMMyyyy.split("-");
        picker.updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static View row(RecyclerView list, int position) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static ViewGroup rows(Activity statement, int count) {
        ViewGroup rows = statement.findViewById(R.id.ll_container);
        await(() -> rows.getChildCount() == count && loaderClosed());
        return rows;
    }

    static void pickMonth(Activity statement, int position) {
        statement.findViewById(R.id.ll_selectMonth).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        row(sheet.findViewById(R.id.rcv_month), position).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void balanceTabShowsTheTotalsOfTheRange() {
        View view = balanceTab().getView();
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
}
