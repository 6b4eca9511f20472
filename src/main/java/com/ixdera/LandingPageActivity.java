/*
 * Builds the main screen after login: a navigation drawer showing the stored user name and a
 * picture chosen by user type, plus a tabbed pager whose tabs depend on stored preference flags.
 * The tabKeys list holds one key per tab, in the same order as the adapter's fragments and titles.
 * The icon loop, the tab-selection listener and the options menu all look up a tab's behaviour by
 * its key at a pager position, so the three lists must always be appended together. The add icon
 * and the staff-note menu item open other screens or show warning dialogs, depending on stored
 * approval and merchant status strings. LogoutTask posts a logout form off the main thread and, on
 * success, clears session state and restarts at MainActivity, while setLanguage stores a language
 * choice and restarts the activity.
 */
package com.ixdera;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.listeners.LandingPageNavigationListener;
import app.listeners.MerchantInvalidDialogListener;
import app.listeners.StaffNoteDialogListener;
import app.listeners.TrackWarningDialogListener;
import app.adapters.LandingPagerAdapter;
import app.balance.OrdersFragment;
import app.balance.PaymentFragment;
import app.balance.SearchMapFragment;
import app.balance.TrackFragment;
import app.common.AppUtils;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.DialogHelper;
import app.util.Prefs;
import app.util.SnackbarHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingPageActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager pager;
    public MenuItem addItem;
    public MenuItem staffNoteItem;
    public TextView addIcon;
    public Prefs preferences;
    public TextView titleView;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public View navHeaderView;
    public TextView userNameView;
    public ImageView userPictureView;
    /**
     * Keys of the tabs in page order, drawn from "track", "balance", "map" and "addtrack"; shared
     * by reference with the adapter, so it must be indexed by pager position.
     */
    public ArrayList<String> tabKeys;
    public ActivityLoader progress;
    public AppCompatImageView menuIcon;
    public AppCompatImageView staffNoteIcon;
    /**
     * Null until onCreateOptionsMenu runs, which is why updateStaffBadge checks it before use.
     */
    public TextView staffBadgeView;
    /**
     * Indexed by tab key, not tab position: track, balance, map, addtrack in that order.
     */
    public int tabIcons[] = {R.drawable.file, R.drawable.money, R.drawable.search, R.drawable.truck};
    /**
     * Read once here; LogoutTask uses it later to pick the message language for its snackbar.
     */
    public boolean isArabic = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isArabic = ApiHelper.isArabicLocale(this);

        setContentView(R.layout.drawer_body);
        View decorView = getWindow().getDecorView();
        // Forces left-to-right layout even for Arabic, so mirrored spacing is adjusted by hand
        // instead, as with the menu icon margin below.
        decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The built-in title is blanked because titleView carries the screen title and changes
        // with the selected tab.
        getSupportActionBar().setTitle("");

        preferences = new Prefs(this);
        progress = new ActivityLoader(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navHeaderView = navigationView.getHeaderView(0);
        userNameView = navHeaderView.findViewById(R.id.textview_user_name);
        userNameView.setText(preferences.prefs.getString("USERNAME", ""));

        menuIcon = findViewById(R.id.appcompatimageview_menu_icon);
        titleView = findViewById(R.id.textview_activity_title);

        userPictureView = navHeaderView.findViewById(R.id.circular_imageview_user_picture);
        addIcon = findViewById(R.id.appcompatimageview_add_icon);
        staffNoteIcon = findViewById(R.id.appcompatimageview_staffnote);

        // Default title for the track tab; it is overwritten below when the track tab is absent
        // and another tab comes first.
        titleView.setText(getResources().getString(R.string.track_all));

        Menu menu = navigationView.getMenu();
        MenuItem languageItem = menu.findItem(R.id.nav_changeLanguage);
        // Only the non-Arabic branch zeroes the menu icon's start margin; Arabic keeps the margin
        // set in the layout.
        if (isArabic) {
            languageItem.setTitle(getResources().getString(R.string.changeLang) + " : (\u0639\u0631\u0628\u0649)");
        } else {
            languageItem.setTitle(getResources().getString(R.string.changeLang) + " : (Eng)");
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)
                    menuIcon.getLayoutParams();
            marginLayoutParams.setMarginStart(0);
        }

        navigationView.setNavigationItemSelectedListener(new LandingPageNavigationListener(this));

        pager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tab_layout);
        // Tabs are rebuilt from the pager's adapter, so tabs exist only once setAdapter has been
        // called further down.
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabKeys = new ArrayList<>();

        // The adapter gets tabKeys before it is filled; fragments and titles are appended
        // afterwards but before setAdapter, so the pager sees the complete lists.
        final LandingPagerAdapter adapter = new LandingPagerAdapter(getSupportFragmentManager(), 0, this, preferences, tabKeys);
        // Tabs are added in a fixed order: track, balance, map (always), addtrack. For example,
        // show_trackmangment 0, show_dashboard 1 and add_track 1 give keys [balance, map,
        // addtrack] at positions 0, 1 and 2.
        if (preferences.prefs.getInt("show_trackmangment", 0) == 1) {
            tabKeys.add("track");
            TrackFragment trackFragment = new TrackFragment();
            String title = getResources().getString(R.string.Tracks);
            adapter.fragments.add(trackFragment);
            adapter.tabTitles.add(title);
        }
        if (preferences.prefs.getInt("show_dashboard", 0) == 1) {
            tabKeys.add("balance");
            PaymentFragment paymentFragment = new PaymentFragment();
            String title = getResources().getString(R.string.Balance);
            adapter.fragments.add(paymentFragment);
            adapter.tabTitles.add(title);
        }
        // The map tab is unconditional, so tabKeys always has at least one entry and
        // tabKeys.get(pager.getCurrentItem()) in onCreateOptionsMenu always has an index to read.
        tabKeys.add("map");
        SearchMapFragment mapFragment = new SearchMapFragment();
        String title = getResources().getString(R.string.Map);
        adapter.fragments.add(mapFragment);
        adapter.tabTitles.add(title);

        if (preferences.prefs.getInt("add_track", 0) == 1) {
            tabKeys.add("addtrack");
            OrdersFragment ordersFragment = new OrdersFragment();
            String addTitle = getResources().getString(R.string.Add_Tracks);
            adapter.fragments.add(ordersFragment);
            adapter.tabTitles.add(addTitle);
        }

        pager.setAdapter(adapter);

        // Runs after setAdapter so getTabAt(i) returns a real tab; the icon is picked by the key
        // at position i, so with keys [map, addtrack] tab 0 gets tabIcons[2] and tab 1 gets
        // tabIcons[3].
        for (int i = 0; i < tabKeys.size(); i++) {
            if (tabKeys.get(i).equals("track")) {
                tabLayout.getTabAt(i).setIcon(tabIcons[0]);
            }
            if (tabKeys.get(i).equals("balance")) {
                tabLayout.getTabAt(i).setIcon(tabIcons[1]);
            }
            if (tabKeys.get(i).equals("map")) {
                tabLayout.getTabAt(i).setIcon(tabIcons[2]);
            }
            if (tabKeys.get(i).equals("addtrack")) {
                tabLayout.getTabAt(i).setIcon(tabIcons[3]);
            }
        }

        // Sets the title for whichever tab is now first. Without the track tab the first tab is
        // balance; when both flags are 0 the next check replaces this with the map title.
        if (preferences.prefs.getInt("show_trackmangment", 0) == 0) {
            addIcon.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.statistics_and_balance));
        }

        if ((preferences.prefs.getInt("show_trackmangment", 0) == 0) && (preferences.prefs.getInt("show_dashboard", 0) == 0)) {
            addIcon.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.map));
        }

        // Moves the pager, hides both menu items, then shows only what the chosen tab needs: the
        // staff-note item on track, the add icon on addtrack. The add menu item stays hidden on
        // every tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                // Reads the position back from the pager, so tabKeys is indexed by the page
                // actually shown.
                int tabSelectedPosition = pager.getCurrentItem();

                addItem.setVisible(false);
                staffNoteItem.setVisible(false);

                if (tabKeys.get(tabSelectedPosition).equals("track")) {
                    addIcon.setVisibility(View.GONE);
                    titleView.setText(getResources().getString(R.string.track_all));
                    staffNoteItem.setVisible(true);
                }
                if (tabKeys.get(tabSelectedPosition).equals("balance")) {
                    addIcon.setVisibility(View.GONE);
                    titleView.setText(getResources().getString(R.string.statistics_and_balance));
                }
                if (tabKeys.get(tabSelectedPosition).equals("map")) {
                    addIcon.setVisibility(View.GONE);
                    titleView.setText(getResources().getString(R.string.map));
                }
                if (tabKeys.get(tabSelectedPosition).equals("addtrack")) {
                    addIcon.setVisibility(View.VISIBLE);
                    titleView.setText(getResources().getString(R.string.pending_approval_list));

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle the navigation drawer
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });


        // After a one-second delay the drawer picture is set from USERTYPE: "1", "2" and "3" each
        // choose a drawable, and any other value leaves the picture from the layout.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (preferences.getString("USERTYPE").equals("1")) {
                    userPictureView.setImageDrawable(getResources().getDrawable(
                            R.drawable.user_pic, null
                    ));
                } else if (preferences.getString("USERTYPE").equals("2")) {
                    userPictureView.setImageDrawable(getResources().getDrawable(
                            R.drawable.shop_pic, null
                    ));
                } else if (preferences.getString("USERTYPE").equals("3")) {
                    userPictureView.setImageDrawable(getResources().getDrawable(
                            R.drawable.merchant_pic, null
                    ));
                }
            }
        }, 1000);

        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Approval "0" with merchant "1" opens ApplyTrackActivity; approval "0" with
                // merchant "0" shows the merchant-invalid warning. Any other combination, such as
                // approval "1", shows the track warning. Comparisons ignore case.
                String approvalStatus = preferences.getString("USERAPPROVAL");
                String merchantStatus = preferences.getString("MERCHANT_STATUS");
                if (approvalStatus.equalsIgnoreCase("0") && merchantStatus.equalsIgnoreCase("1")) {
                    Intent applyTrackIntent = new Intent(LandingPageActivity.this, ApplyTrackActivity.class);
                    startActivity(applyTrackIntent);
                } else if (approvalStatus.equalsIgnoreCase("0") && merchantStatus.equalsIgnoreCase("0")) {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showOneButtonAlert(
                            LandingPageActivity.this,
                            getResources().getString(R.string.warning),
                            getResources().getString(R.string.merchant_invalid_message),
                            getResources().getString(R.string.ok),
                            new MerchantInvalidDialogListener(LandingPageActivity.this)
                    );
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showOneButtonAlert(
                            LandingPageActivity.this,
                            getResources().getString(R.string.warning),
                            getResources().getString(R.string.track_warning__message),
                            getResources().getString(R.string.ok),
                            new TrackWarningDialogListener(LandingPageActivity.this)
                    );
                }
            }
        });

        staffNoteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.landing_page_options, menu);
        // The item uses a custom action view holding the badge, so clicks on that view are
        // forwarded by hand to onOptionsItemSelected below.
        staffNoteItem = menu.findItem(R.id.action_staffnote);
        View staffView = staffNoteItem.getActionView();
        staffBadgeView = staffView.findViewById(R.id.stuff_badge);
        // The first chance to show the badge, since staffBadgeView was null when onResume ran
        // before the menu existed.
        updateStaffBadge();
        staffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(staffNoteItem);
            }
        });

        addItem = menu.findItem(R.id.action_add);
        staffNoteItem = menu.findItem(R.id.action_staffnote);
        addItem.setVisible(false);
        // Matches the tab shown when the menu is built, so the staff-note item appears only while
        // the track tab is current.
        staffNoteItem.setVisible(tabKeys.get(pager.getCurrentItem()).equals("track"));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {

        } else if (item.getItemId() == R.id.action_staffnote) {
            // Merchant status is checked before approval, so merchant "0" always gets the invalid
            // warning, even with approval "0". Otherwise approval "0" opens the staff note list
            // and any other approval shows the staff-note warning.
            if (preferences.getString("MERCHANT_STATUS").equalsIgnoreCase("0")) {
                DialogHelper dialog = new DialogHelper();
                dialog.showOneButtonAlert(this,
                        getResources().getString(R.string.warning),
                        getResources().getString(R.string.merchant_invalid_message),
                        getResources().getString(R.string.ok),
                        new DialogHelper.OnOkListener() {
                            @Override
                            public void onOk() {

                            }
                        });
            } else if (preferences.getString("USERAPPROVAL").equalsIgnoreCase("0")) {
                Intent staffIntent = new Intent(this, StaffNoteListActivity.class);
                startActivity(staffIntent);
            } else {
                DialogHelper dialog = new DialogHelper();
                dialog.showOneButtonAlert(
                        LandingPageActivity.this,
                        getResources().getString(R.string.warning),
                        getResources().getString(R.string.staff_note_message),
                        getResources().getString(R.string.ok),
                        new StaffNoteDialogListener(this)
                );
            }

        }

        // Both branches fall through to the superclass result rather than consuming the event
        // here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the count from the static ApiConstants.staffNoteCount, hiding the badge when it is "0"
     * or empty. Visibility is changed only when it differs from the current state.
     */
    public void updateStaffBadge() {
        if (staffBadgeView != null) {
            if ((ApiConstants.staffNoteCount.equals("0")) || (ApiConstants.staffNoteCount.equals(""))) {
                if (staffBadgeView.getVisibility() != View.GONE) {
                    staffBadgeView.setVisibility(View.GONE);
                }
            } else {
                staffBadgeView.setText(ApiConstants.staffNoteCount);
                if (staffBadgeView.getVisibility() != View.VISIBLE) {
                    staffBadgeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is static and may change while another screen is in front, so it is re-read
        // each time this screen returns.
        updateStaffBadge();
    }

    /**
     * Inner task that uses the activity's preferences, loader and drawer layout. onPreExecute
     * shows the loader, doInBackground sends the request, and onPostExecute dismisses the loader
     * and handles the reply.
     */
    public class LogoutTask extends AsyncTask<String, Void, String> {

        public String response = "";

        @Override
        public String doInBackground(String... params) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);

            OkHttpClient client = AppUtils.buildClient(clientBuilder, ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS, clientBuilder);

            // The form starts from the builder AppUtils prepares from the stored USERID, then gets
            // the device id, access token, merchant id and the logout action.
            FormBody.Builder formBuilder = AppUtils.newFormBuilder(preferences, "USERID");

            formBuilder.add("device_id", preferences.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", preferences.getString("ACCESSTOKEN"));
            formBuilder.add("marchantid", preferences.getString("USERID"));
            formBuilder.add("action", "logout");

            Request request = AppUtils.buildRequest(
                    "https://www.store.example/apitrackmarchantv7/getlogout",
                    "POST",
                    formBuilder.build()
            );

            String result;

            // Any failure, whether network, missing body or read error, falls back to the response
            // field. Its initial empty value is not a JSON object, so onPostExecute then takes its
            // JSONException path and shows the generic error.
            try {
                result = client.newCall(request).execute().body().string();
                response = result;
            } catch (Exception e) {
                e.printStackTrace();
                result = response;
            }

            return result;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.dismiss();

            try {
                JSONObject logoutObj = new JSONObject(s);
                // On success "1" the session is cleared first and the new access token from the
                // reply is stored afterwards, so that token survives the clear.
                if (logoutObj.optString("success").equalsIgnoreCase("1")) {
                    preferences.clearUserSession();
                    preferences.putString("ACCESSTOKEN", logoutObj.optString("accesstoken"));
                    // Clear cache
                    ApiConstants.pendingItems.clear();
                    // Static caches would otherwise carry the previous user's items into the next
                    // login; reloadRequired flags that fresh data is needed.
                    TrackFragment.trackItems.clear();
                    TrackFragment.items_new.clear();
                    ApiConstants.reloadRequired = true;
                    Intent mainActIntent = new Intent(LandingPageActivity.this, MainActivity.class);
                    startActivity(mainActIntent);
                    // Ends every activity in this task, so Back from MainActivity cannot return to
                    // the logged-out screen.
                    finishAffinity();
                } else {
                    Snackbar snackbar;
                    // Chooses msg_ar or msg according to the locale read in onCreate; optString
                    // yields an empty message if the key is missing.
                    if (isArabic) {
                        snackbar = Snackbar.make(
                                drawerLayout,
                                logoutObj.optString("msg_ar"),
                                Snackbar.LENGTH_LONG
                        );
                    } else {
                        snackbar = Snackbar.make(
                                drawerLayout,
                                logoutObj.optString("msg"),
                                Snackbar.LENGTH_LONG
                        );
                    }
                    TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackbarText.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when the reply is not a JSON object, including the empty fallback from a
                // failed request.
                new SnackbarHelper().showSnackbar(drawerLayout, getResources().getString(R.string.something_wrong), null, null);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progress.show(LandingPageActivity.this);
        }


    }

    /**
     * Stores only "en" or "ar", matched ignoring case, so "AR" is stored as "ar". Any other value
     * keeps the previous LANGUAGE_ID, and that stored value is applied either way.
     */
    public static void setLanguage(LandingPageActivity activity, String language) {
        if (language.equalsIgnoreCase("en")) {
            activity.preferences.putString("LANGUAGE_ID", "en");
        } else if (language.equalsIgnoreCase("ar")) {
            activity.preferences.putString("LANGUAGE_ID", "ar");
        }
        Configuration config = new Configuration();
        // The locale comes from the stored preference rather than the argument, so it reflects the
        // branch taken above.
        config.locale = new Locale(activity.preferences.getString("LANGUAGE_ID"));
        Locale.setDefault(config.locale);
        // Updates the base context's resources and the JVM default locale before the restart, so
        // rebuilt screens load strings for the new language.
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
        // The current intent is captured before finishing, then reused to start a fresh copy of
        // this screen with the new configuration.
        Intent refresh = activity.getIntent();
        activity.finishAffinity();
        activity.startActivity(refresh);
    }

}
