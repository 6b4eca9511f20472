/*
 * Displays the tracking details of one parcel, reading every value from static ApiConstants fields
 * that must be filled before this activity starts, and adapts labels, status colours and text
 * alignment when ApiHelper reports an Arabic locale. onCreate fills all views in one pass. The
 * options menu offers search, a message badge and chat, and the print row opens printing; each of
 * these is gated by a login check on the stored USERID. NotificationTask posts a notification
 * on/off change for the parcel and, on success, writes the new status into the shared
 * TrackFragment lists. Going back saves ApiConstants.listStatus to preferences.
 */
package com.ixdera;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.listeners.TrackDetailsSwitchListener;
import app.listeners.TrackDetailsTouchListener;
import app.balance.TrackFragment;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.DialogHelper;
import app.util.Prefs;
import app.util.SnackbarHelper;

import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the print-invoice row. Menu items and the message badge
 * are routed through onOptionsItemSelected instead.
 */
public class TrackDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * mainView is the anchor for every snackbar that NotificationTask shows. printInvoiceLayout is
     * the only view that uses this activity as its click listener.
     */
    public LinearLayout printInvoiceLayout, mainView;
    /**
     * notifySwitch gets a touch listener in read-only mode and a checked-change listener
     * otherwise; it never gets both.
     */
    public SwitchCompat notifySwitch;
    /**
     * notiBell is visible only while notifications are on for this parcel. onCreate sets it from
     * ApiConstants.notificationEnabled, and NotificationTask changes it after a successful
     * request.
     */
    public AppCompatImageView notiBell;
    /**
     * Each of these text views is looked up once in onCreate and filled straight from
     * ApiConstants. In read-only mode, price, shippedPhone, note, shippingAmount, customerCity and
     * customerProvince are hidden.
     */
    public TextView trackNumber, trackStatus, shippingAddress, customerAddress, dateOne, dateTwo, dateThree, price, packageNumber, quantity,
            shippedName, shippedPhone, customerAddressDetails, customerCity, customerProvince, note, shippingAmount;
    public TextView activityTitle;
    /**
     * session supplies the currency id, the login id, the merchant status and the request
     * credentials. It is created in onCreate before any of these are read.
     */
    public Prefs session;
    /**
     * loader is shown in NotificationTask.onPreExecute and dismissed in onPostExecute and in
     * onBackPressed.
     */
    public ActivityLoader loader;
    /**
     * cartBadge stays null until onCreateOptionsMenu runs, so updateCartBadge must tolerate null.
     */
    public TextView cartBadge;
    public boolean loginAlertReady = true;
    /**
     * isRtl is decided once per onCreate. It selects the up arrow icon, translates the status
     * word, picks the first timeline label in some branches, and drives the alignment pass.
     */
    public boolean isRtl = false;

    /**
     * Builds the whole screen in a fixed order: toolbar, view lookups, notification switch, status
     * text, money fields, timeline dates, RTL alignment, and finally the mode-dependent switch
     * listener. Every ApiConstants string read here must be non-null, because each one is compared
     * with equalsIgnoreCase or passed to setText directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isRtl must be set before the toolbar is configured, because the choice of up arrow icon
        // below depends on it.
        isRtl = ApiHelper.isArabicLocale(this);
        setContentView(R.layout.activity_track_details_print);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // ab is used without a null check. It relies on setSupportActionBar having just been given
        // the toolbar from this layout.
        ab.setDisplayHomeAsUpEnabled(true);
        if (isRtl) {
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        } else {
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
        // The action bar title is cleared because the layout's own title TextView, filled on the
        // next lines, shows the screen name.
        ab.setTitle("");
        activityTitle = findViewById(R.id.textview_activity_title);
        activityTitle.setText(getResources().getString(R.string.track_details));
        ConstraintLayout constraintLayout = findViewById(R.id.c1);
        // loader and session must exist before the currency lookups further down and before any
        // NotificationTask runs.
        loader = new ActivityLoader(this);
        session = new Prefs(this);
        mainView = findViewById(R.id.mainView);
        printInvoiceLayout = findViewById(R.id.ll_print_invoice);
        // The same listener, this activity, serves any view that calls it, so onClick dispatches
        // by view id.
        printInvoiceLayout.setOnClickListener(this);

        notifySwitch = findViewById(R.id.switchButton);
        notiBell = findViewById(R.id.iv_notibell);

        trackNumber = findViewById(R.id.tv_tracknumber);
        trackStatus = findViewById(R.id.tv_trackstatus);
        shippingAddress = findViewById(R.id.tv_shippingaddress);
        customerAddress = findViewById(R.id.tv_customeraddress);

        dateOne = findViewById(R.id.textview_track_date_one);
        dateTwo = findViewById(R.id.textview_track_date_two);
        dateThree = findViewById(R.id.textview_track_date_three);

        price = findViewById(R.id.tv_price);
        packageNumber = findViewById(R.id.tv_packagenumber);
        quantity = findViewById(R.id.tv_quantity);
        shippedName = findViewById(R.id.tv_shippedName);
        shippedPhone = findViewById(R.id.tv_shippedPhno);
        customerAddressDetails = findViewById(R.id.tv_customerAddress_on_details);
        customerCity = findViewById(R.id.tv_customercity);
        customerProvince = findViewById(R.id.tv_customerprovince);
        note = findViewById(R.id.tv_note);
        shippingAmount = findViewById(R.id.tv_shippingamount);

        // Only "Yes" or "No", ignoring case, change the switch and the bell. Any other value
        // leaves both as the layout defined them.
        if (ApiConstants.notificationEnabled.equalsIgnoreCase("Yes")) {
            notifySwitch.setChecked(true);
            notiBell.setVisibility(View.VISIBLE);
        } else if (ApiConstants.notificationEnabled.equalsIgnoreCase("No")) {
            notifySwitch.setChecked(false);
            notiBell.setVisibility(View.GONE);
        }

        // In RTL, the known English status words are swapped for localized strings, with case
        // ignored. An unknown status leaves the layout's text untouched, while LTR always shows
        // the raw status value.
        if (isRtl) {
            if (ApiConstants.trackStatus.equalsIgnoreCase("Pending")) {
                trackStatus.setText(getResources().getString(R.string.pending));
            } else if (ApiConstants.trackStatus.equalsIgnoreCase("Shipped")) {
                trackStatus.setText(getResources().getString(R.string.shipped));
            } else if (ApiConstants.trackStatus.equalsIgnoreCase("Received")) {
                trackStatus.setText(getResources().getString(R.string.received));
            } else if (ApiConstants.trackStatus.equalsIgnoreCase("Not received")) {
                trackStatus.setText(getResources().getString(R.string.notreceived));
            } else if (ApiConstants.trackStatus.equalsIgnoreCase("Equipped")) {
                trackStatus.setText(getResources().getString(R.string.equipped_tab));
            } else if (ApiConstants.trackStatus.equalsIgnoreCase("Return")) {
                trackStatus.setText(getResources().getString(R.string.returntype));
            } else if (ApiConstants.trackStatus.equalsIgnoreCase("Not received confirm")) {
                trackStatus.setText(getResources().getString(R.string.not_received_confirm_tab));
            }
        } else {
            trackStatus.setText(ApiConstants.trackStatus);
        }
        // The header line is the track number label, a space, and ApiConstants.packageNumber.
        trackNumber.setText(getResources().getString(R.string.track_num) + " " + ApiConstants.packageNumber);
        customerAddress.setText(ApiConstants.addressFromCustomer);
        // The shipping address view shows ApiConstants.city, the same value that customerCity gets
        // further down.
        shippingAddress.setText(ApiConstants.city);

        // CURRENCY_ID "1" appends " IQD", "2" prefixes "$ ", and any other id shows the bare
        // amount. For example, grossAmount "5000" with id "1" shows "5000 IQD", and with id "2"
        // shows "$ 5000".
        price.setText((session.getString("CURRENCY_ID").equals("1")) ? ApiConstants.grossAmount + " IQD" : (session.getString("CURRENCY_ID").equals("2")) ? "$ "+ApiConstants.grossAmount : ApiConstants.grossAmount);
        packageNumber.setText(ApiConstants.numberOfPackage);
        quantity.setText(ApiConstants.quantity);
        shippedName.setText(ApiConstants.shippedName);
        shippedPhone.setText(ApiConstants.shippedPhone);
        customerAddressDetails.setText(ApiConstants.customerAddressDetails);
        customerCity.setText(ApiConstants.city);
        customerProvince.setText(ApiConstants.province);
        note.setText(ApiConstants.note);
        // The shipping amount follows the same currency rule as the price above.
        shippingAmount.setText((session.getString("CURRENCY_ID").equals("1")) ? ApiConstants.shippingAmount + " IQD" : (session.getString("CURRENCY_ID").equals("2")) ? "$ "+ApiConstants.shippingAmount : ApiConstants.shippingAmount);

        // Status background and timeline dates
        if (ApiConstants.trackStatus.equalsIgnoreCase("Pending")) {
            // Pending has only a creation step, so only the first timeline row is filled and the
            // second and third rows are hidden.
            trackStatus.setBackgroundResource(R.drawable.pending_bg);

            if (isRtl) {
                // The literal text "null", in any case, marks a missing date, and then only the
                // label is shown. createdDate is shown whole, while the later dates are cut at the
                // first ".".
                if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(getResources().getString(R.string.created_at));
                } else {
                    dateOne.setText(getResources().getString(R.string.created_at) + " : " + ApiConstants.createdDate);
                }
            } else {
                // This gives the same result as the RTL branch above, written as one conditional
                // expression.
                dateOne.setText((ApiConstants.createdDate.equalsIgnoreCase("null") ? getResources().getString(R.string.created_at)
                        : getResources().getString(R.string.created_at) + " : " + ApiConstants.createdDate));
            }
            dateTwo.setVisibility(View.GONE);
            dateThree.setVisibility(View.GONE);

        } else if (ApiConstants.trackStatus.equalsIgnoreCase("Shipped")) {
            // Shipped fills two rows. In RTL the first row is labelled with the pending string; in
            // LTR it is labelled with the created label.
            trackStatus.setBackgroundResource(R.drawable.shipped_bg);
            if (isRtl) {
                if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(getResources().getString(R.string.pending));
                } else {
                    dateOne.setText(getResources().getString(R.string.pending) + " : " + ApiConstants.createdDate);
                }
                if (ApiConstants.shippedDate.equalsIgnoreCase("null")) {
                    dateTwo.setText(getResources().getString(R.string.shipped));
                } else {
                    // Text from the first "." onward is dropped. For example, a value ending in
                    // "10:15:30.000" is shown ending in "10:15:30". A value with no "." is shown
                    // whole.
                    if (ApiConstants.shippedDate.contains(".")) {
                        dateTwo.setText(getResources().getString(R.string.shipped) + " : " + ApiConstants.shippedDate.substring(0, ApiConstants.shippedDate.indexOf(".")));
                    } else {
                        dateTwo.setText(getResources().getString(R.string.shipped) + " : " + ApiConstants.shippedDate);
                    }
                }
            } else {
                if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(getResources().getString(R.string.created_at));
                } else {
                    dateOne.setText(getResources().getString(R.string.created_at) + " : " + ApiConstants.createdDate);
                }
                if (ApiConstants.shippedDate.equalsIgnoreCase("null")) {
                    // In LTR, a missing shipped date makes the second row show the raw trackStatus
                    // instead of the shipped label.
                    dateTwo.setText(ApiConstants.trackStatus);
                } else {
                    if (ApiConstants.shippedDate.contains(".")) {
                        dateTwo.setText(getResources().getString(R.string.shipped) + " : " + ApiConstants.shippedDate.substring(0, ApiConstants.shippedDate.indexOf(".")));
                    } else {
                        dateTwo.setText(getResources().getString(R.string.shipped) + " : " + ApiConstants.shippedDate);
                    }
                }
            }
            dateThree.setVisibility(View.GONE);

        } else if (ApiConstants.trackStatus.equalsIgnoreCase("Received")) {
            // Received fills all three rows with the creation, shipped and received dates. The RTL
            // and LTR branches produce the same text.
            trackStatus.setBackgroundResource(R.drawable.received_bg);

            if (isRtl) {
                if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(getResources().getString(R.string.created_at));
                } else {
                    dateOne.setText(getResources().getString(R.string.created_at) + " : " + ApiConstants.createdDate);
                }
                if (ApiConstants.shippedDate.equalsIgnoreCase("null")) {
                    dateTwo.setText(getResources().getString(R.string.shipped));
                } else {
                    if (ApiConstants.shippedDate.contains(".")) {
                        dateTwo.setText(getResources().getString(R.string.shipped) + " : " + ApiConstants.shippedDate.substring(0, ApiConstants.shippedDate.indexOf(".")));
                    } else {
                        dateTwo.setText(getResources().getString(R.string.shipped) + " : " + ApiConstants.shippedDate);
                    }
                }
                if (ApiConstants.receivedDate.equalsIgnoreCase("null")) {
                    dateThree.setText(getResources().getString(R.string.received));
                } else {
                    if (ApiConstants.receivedDate.contains(".")) {
                        dateThree.setText(getResources().getString(R.string.received) + " : " + ApiConstants.receivedDate.substring(0, ApiConstants.receivedDate.indexOf(".")));
                    } else {
                        dateThree.setText(getResources().getString(R.string.received) + " : " + ApiConstants.receivedDate);
                    }
                }
            } else {
                if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(getResources().getString(R.string.created_at));
                } else {
                    dateOne.setText(getResources().getString(R.string.created_at) + " : " + ApiConstants.createdDate);
                }
                if (ApiConstants.shippedDate.equalsIgnoreCase("null")) {
                    dateTwo.setText(getResources().getString(R.string.shipped));
                } else {
                    if (ApiConstants.shippedDate.contains(".")) {
                        dateTwo.setText(getResources().getString(R.string.shipped) + " : " + ApiConstants.shippedDate.substring(0, ApiConstants.shippedDate.indexOf(".")));
                    } else {
                        dateTwo.setText(getResources().getString(R.string.shipped) + " : " + ApiConstants.shippedDate);
                    }
                }
                if (ApiConstants.receivedDate.equalsIgnoreCase("null")) {
                    dateThree.setText(getResources().getString(R.string.received));
                } else {
                    if (ApiConstants.receivedDate.contains(".")) {
                        dateThree.setText(getResources().getString(R.string.received) + " : " + ApiConstants.receivedDate.substring(0, ApiConstants.receivedDate.indexOf(".")));
                    } else {
                        dateThree.setText(getResources().getString(R.string.received) + " : " + ApiConstants.receivedDate);
                    }
                }
            }

        } else if (ApiConstants.trackStatus.equalsIgnoreCase("equipped")) {
            // Because case is ignored, the lowercase "equipped" matches "Equipped". Only the
            // creation row is shown.
            trackStatus.setBackgroundResource(R.drawable.equipped_bg);

            if (isRtl) {
                if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(getResources().getString(R.string.created_at));
                } else {
                    dateOne.setText(getResources().getString(R.string.created_at) + " : " + ApiConstants.createdDate);
                }
            } else {
                if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(getResources().getString(R.string.created_at));
                } else {
                    dateOne.setText(getResources().getString(R.string.created_at) + " : " + ApiConstants.createdDate);
                }
            }
            dateTwo.setVisibility(View.GONE);
            dateThree.setVisibility(View.GONE);

        } else if (ApiConstants.trackStatus.equalsIgnoreCase("Return")) {
            // Return also shows only the creation row, with its own background.
            trackStatus.setBackgroundResource(R.drawable.return_bg);

            if (isRtl) {
                if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(getResources().getString(R.string.created_at));
                } else {
                    dateOne.setText(getResources().getString(R.string.created_at) + " : " + ApiConstants.createdDate);
                }
            } else {
                if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(getResources().getString(R.string.created_at));
                } else {
                    dateOne.setText(getResources().getString(R.string.created_at) + " : " + ApiConstants.createdDate);
                }
            }
            dateTwo.setVisibility(View.GONE);
            dateThree.setVisibility(View.GONE);

        } else {
            // This fallback catches "Not received", "Not received confirm" and any status not
            // matched above. It fills three rows, using notReceivedDate for the third.
            trackStatus.setBackgroundResource(R.drawable.notreceived_bg);
            if (isRtl) {
                if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    // As in the Shipped case, RTL labels the first row with the pending string,
                    // while LTR uses the created label.
                    dateOne.setText(getResources().getString(R.string.pending));
                } else {
                    dateOne.setText(getResources().getString(R.string.pending) + " : " + ApiConstants.createdDate);
                }
                if (ApiConstants.shippedDate.equalsIgnoreCase("null")) {
                    dateTwo.setText(getResources().getString(R.string.shipped));
                } else {
                    if (ApiConstants.shippedDate.contains(".")) {
                        dateTwo.setText(getResources().getString(R.string.shipped) + " : " + ApiConstants.shippedDate.substring(0, ApiConstants.shippedDate.indexOf(".")));
                    } else {
                        dateTwo.setText(getResources().getString(R.string.shipped) + " : " + ApiConstants.shippedDate);
                    }
                }
                if (ApiConstants.notReceivedDate.equalsIgnoreCase("null")) {
                    dateThree.setText(getResources().getString(R.string.notreceived));
                } else {
                    if (ApiConstants.notReceivedDate.contains(".")) {
                        dateThree.setText(getResources().getString(R.string.notreceived) + " : " + ApiConstants.notReceivedDate.substring(0, ApiConstants.notReceivedDate.indexOf(".")));
                    } else {
                        dateThree.setText(getResources().getString(R.string.notreceived) + " : " + ApiConstants.notReceivedDate);
                    }
                }
            } else {
                if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(getResources().getString(R.string.created_at));
                } else {
                    dateOne.setText(getResources().getString(R.string.created_at) + " : " + ApiConstants.createdDate);
                }
                if (ApiConstants.shippedDate.equalsIgnoreCase("null")) {
                    dateTwo.setText(getResources().getString(R.string.shipped));
                } else {
                    if (ApiConstants.shippedDate.contains(".")) {
                        dateTwo.setText(getResources().getString(R.string.shipped) + " : " + ApiConstants.shippedDate.substring(0, ApiConstants.shippedDate.indexOf(".")));
                    } else {
                        dateTwo.setText(getResources().getString(R.string.shipped) + " : " + ApiConstants.shippedDate);
                    }
                }
                if (ApiConstants.notReceivedDate.equalsIgnoreCase("null")) {
                    dateThree.setText(getResources().getString(R.string.notreceived));
                } else {
                    if (ApiConstants.notReceivedDate.contains(".")) {
                        dateThree.setText(getResources().getString(R.string.notreceived) + " : " + ApiConstants.notReceivedDate.substring(0, ApiConstants.notReceivedDate.indexOf(".")));
                    } else {
                        dateThree.setText(getResources().getString(R.string.notreceived) + " : " + ApiConstants.notReceivedDate);
                    }
                }
            }

        }

        // In RTL layouts, align non-empty, non-Arabic values to the end
        if (isRtl) {
            // Empty text, or text containing Arabic, keeps whatever gravity the layout set; only
            // the else branch changes it. customerCity and customerProvince are not part of this
            // pass.
            if (price.getText().toString().isEmpty() || containsArabic(price.getText().toString())) {

            } else {
                price.setGravity(Gravity.END);
            }
            if (packageNumber.getText().toString().isEmpty() || containsArabic(packageNumber.getText().toString())) {

            } else {
                packageNumber.setGravity(Gravity.END);
            }
            if (quantity.getText().toString().isEmpty() || containsArabic(quantity.getText().toString())) {

            } else {
                quantity.setGravity(Gravity.END);
            }
            if (shippedName.getText().toString().isEmpty() || containsArabic(shippedName.getText().toString())) {

            } else {
                shippedName.setGravity(Gravity.END);
            }
            if (shippedPhone.getText().toString().isEmpty() || containsArabic(shippedPhone.getText().toString())) {

            } else {
                shippedPhone.setGravity(Gravity.END);
            }
            if (customerAddressDetails.getText().toString().isEmpty() || containsArabic(customerAddressDetails.getText().toString())) {

            } else {
                customerAddressDetails.setGravity(Gravity.END);
            }
            if (note.getText().toString().isEmpty() || containsArabic(note.getText().toString())) {

            } else {
                note.setGravity(Gravity.END);
            }
            if (shippingAmount.getText().toString().isEmpty() || containsArabic(shippingAmount.getText().toString())) {

            } else {
                shippingAmount.setGravity(Gravity.END);
            }
        }
        if (isRtl) {
            // This runs after the pass above, so in RTL the price and shipping amount always end
            // up RIGHT-aligned, whatever their text, overriding any END set for them.
            price.setGravity(Gravity.RIGHT);
            shippingAmount.setGravity(Gravity.RIGHT);
        }

        // The "mode" extra is compared with "readonly" ignoring case. A missing extra takes the
        // editable path.
        try {
            if (getIntent().getStringExtra("mode") != null &&
                    getIntent().getStringExtra("mode")
                    .equalsIgnoreCase("readonly")) {
                // In read-only mode the switch gets only a touch listener, and no checked-change
                // listener is attached.
                notifySwitch.setOnTouchListener(new TrackDetailsTouchListener(this));
                // Each statement pair hides a static label and its value view, so no empty label
                // rows remain.
                findViewById(R.id.tv_staticpackageprice).setVisibility(View.GONE);
                findViewById(R.id.tv_price).setVisibility(View.GONE);
                findViewById(R.id.tv_staticshippedPh).setVisibility(View.GONE);
                findViewById(R.id.tv_shippedPhno).setVisibility(View.GONE);
                findViewById(R.id.tv_staticnte).setVisibility(View.GONE);
                findViewById(R.id.tv_note).setVisibility(View.GONE);
                findViewById(R.id.tv_staticamt).setVisibility(View.GONE);
                findViewById(R.id.tv_shippingamount).setVisibility(View.GONE);
                findViewById(R.id.tv_staticcuscity).setVisibility(View.GONE);
                findViewById(R.id.tv_customercity).setVisibility(View.GONE);
                findViewById(R.id.tv_staticcusprovince).setVisibility(View.GONE);
                findViewById(R.id.tv_customerprovince).setVisibility(View.GONE);
            } else {
                notifySwitch.setOnCheckedChangeListener(new TrackDetailsSwitchListener(this));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception during this setup falls back to the editable listener. Views hidden
            // before the exception stay hidden.
            notifySwitch.setOnCheckedChangeListener(new TrackDetailsSwitchListener(this));
        }
    }

    /**
     * Reacts only to the print-invoice row; clicks on other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.ll_print_invoice) {
            // A USERID stored as "null" or as an empty string is treated as not logged in.
            if (session.getString("USERID").equalsIgnoreCase("null") ||
                    session.getString("USERID").equalsIgnoreCase("")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        this);
                // The dialog is not cancelable, so only its OK button, which just dismisses it,
                // can close it.
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getResources().getString(R.string.alert));
                alertDialog.setMessage(getResources().getString(R.string.need_login_first));
                alertDialog.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.create().show();

            } else {
                // PrintActivity is started without any extras.
                startActivity(new Intent(this, PrintActivity.class));
            }
        }
    }

    /**
     * Inflates the menu and wires the message item's custom action view, which is where the
     * unread-count badge lives.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.track_details_page_options, menu);

        MenuItem alertMenuItem = menu.findItem(R.id.message_count);
        View rootView = alertMenuItem.getActionView();

        // This is the first assignment of cartBadge. updateCartBadge is called right away so the
        // badge matches ApiConstants.messageCount as soon as it exists.
        cartBadge = rootView.findViewById(R.id.cart_badge);
        updateCartBadge();

        // A click on a custom action view does not reach onOptionsItemSelected on its own, so it
        // is forwarded here with the same menu item.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(alertMenuItem);
            }
        });

        return true;
    }

    /**
     * The suppression covers the setShowHideAnimationEnabled call in the search case.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // intent is assigned only in the chat branch.
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button goes through onBackPressed, so the list status is saved the same
                // way as for the back key.
                onBackPressed();
                return true;

            // Search opens MapActivity, but only after the same login check that guards printing.
            case R.id.action_search:
                getSupportActionBar().setShowHideAnimationEnabled(false);
                if (session.getString("USERID").equalsIgnoreCase("null") ||
                        session.getString("USERID").equalsIgnoreCase("")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            this);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getResources().getString(R.string.alert));
                    alertDialog.setMessage(getResources().getString(R.string.need_login_first));
                    alertDialog.setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.create().show();
                } else {
                    startActivity(new Intent(this, MapActivity.class));
                }
                break;
            case R.id.message_count:
                if (session.getString("USERID").equalsIgnoreCase("null") ||
                        session.getString("USERID").equalsIgnoreCase("")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            this);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(
                            getResources().getString(R.string.alert));
                    alertDialog.setMessage(
                            getResources().getString(R.string.need_login_first));
                    alertDialog.setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    alertDialog.create().show();
                } else {
                    // A MERCHANT_STATUS of "0" blocks the chat and shows a one-button warning
                    // whose OK callback has an empty body.
                    if(session.getString("MERCHANT_STATUS").equalsIgnoreCase("0")){
                        new DialogHelper().showOneButtonAlert(this,getResources().getString(R.string.warning),getResources().getString(R.string.merchant_invalid_message), getResources().getString(R.string.ok), new DialogHelper.OnOkListener() {
                            @Override
                            public void onOk() {
                            }
                        });
                    }else {
                        intent = new Intent(this, TrackDetailChat.class);
                        // The chat screen receives FROM_WHERE "2" as its only extra.
                        intent.putExtra("FROM_WHERE", "2");
                        startActivity(intent);
                    }
                }
                break;
        }
        // The search and message cases break here, so their result comes from the superclass. Only
        // the home case returns true directly.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-static inner task, so its callbacks use the activity's loader, session, notiBell and
     * mainView directly. Its doInBackground ignores the varargs and reads only the values given to
     * the constructor.
     */
    public class NotificationTask extends AsyncTask<String, Void, String> {
        /**
         * response keeps the raw body text and stays "" if the request fails. messageType decides
         * which way the lists are updated.
         */
        public String response = "", trackNumber = "", status = "", messageType = "";

        /**
         * status is sent to the server. message must be "ON" or "OFF", ignoring case, for
         * onPostExecute to change anything.
         */
        public NotificationTask(String track_number, String status, String message) {
            this.trackNumber = track_number;
            this.status = status;
            this.messageType = message;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loader is shown on the main thread before the request starts, and onPostExecute
            // closes it.
            loader.show(TrackDetailsActivity.this);
        }

        @Override
        public String doInBackground(String... args) {
            // A new client is built for each task, with ApiHelper.API_BASE added as an
            // interceptor.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ApiHelper.API_BASE).build();
            // The track number and status come from the constructor. The device id, access token
            // and merchant id are read from session on the background thread.
            FormBody body = new FormBody.Builder()
                    .add("track_number", trackNumber)
                    .add("status", status)
                    .add("device_id", session.getString("DEVICE_ID"))
                    .add("accesstoken", session.getString("ACCESSTOKEN"))
                    .add("marchantid", session.getString("USERID"))
                    .build();

            Request request = new Request.Builder()
                    .url("https://www.parcel-tracking.example/apitrackmarchantv7/addnotification")
                    .method("POST", body).build();
            try {
                Response response = client.newCall(request).execute();
                // A null body makes requireNonNull throw. The catch below absorbs that, as it does
                // network errors, leaving response as "".
                this.response = Objects.requireNonNull(response.body()).string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On any network or read failure this field stays "". onPostExecute then gets an empty
            // string, the JSONObject constructor throws, and the JSONException catch shows the
            // something-went-wrong snackbar.
            return this.response;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            String message;

            // The loader is dismissed before parsing, so it closes whether the result succeeds,
            // fails or cannot be parsed.
            loader.dismiss();
            try {
                JSONObject resultJson = new JSONObject(result);
                JSONArray jsonArray = resultJson.optJSONArray("data");
                String success = resultJson.optString("success");
                // success is read as text and must equal "1". Any other value, including a missing
                // key, shows the server's msg.
                if (success.equalsIgnoreCase("1")) {
                    // A successful reply with a messageType other than "ON" or "OFF" changes
                    // neither the bell nor the lists.
                    if (messageType.equalsIgnoreCase("ON")) {
                        notiBell.setVisibility(View.VISIBLE);
                        // Only the entry at selectedIndex changes. This loop acts as a single
                        // indexed write and does nothing if the position is out of range.
                        for (int i = 0; i < TrackFragment.trackItems.size(); i++) {

                            if (i == ApiConstants.selectedIndex) {
                                // The flag is stored as the text "Yes", matching the "Yes"/"No"
                                // text that onCreate reads from ApiConstants.notificationEnabled.
                                TrackFragment.trackItems.get(i).notificationStatus = "Yes";
                            }

                        }
                        for (int i = 0; i < TrackFragment.items_new.size(); i++) {
                            // When items_new is non-empty, ApiConstants.selectedIndex must
                            // be a valid index into trackItems. Otherwise get throws
                            // IndexOutOfBoundsException, which the JSONException catch does not
                            // handle. Ids are compared ignoring case, and only the first match is
                            // updated.
                            if (TrackFragment.items_new.get(i).id.equalsIgnoreCase(TrackFragment.trackItems.get(ApiConstants.selectedIndex).id)) {
                                TrackFragment.items_new.get(i).notificationStatus = "Yes";
                                break;
                            }
                        }
                    } else if (messageType.equalsIgnoreCase("OFF")) {
                        // OFF mirrors ON: the bell is hidden, and the same two list entries are
                        // set to "No".
                        notiBell.setVisibility(View.GONE);
                        for (int i = 0; i < TrackFragment.trackItems.size(); i++) {

                            if (i == ApiConstants.selectedIndex) {
                                TrackFragment.trackItems.get(i).notificationStatus = "No";
                            }

                        }
                        for (int i = 0; i < TrackFragment.items_new.size(); i++) {
                            if (TrackFragment.items_new.get(i).id.equalsIgnoreCase(TrackFragment.trackItems.get(ApiConstants.selectedIndex).id)) {
                                TrackFragment.items_new.get(i).notificationStatus = "No";
                                break;
                            }
                        }
                    }
                } else {
                    // optString returns an empty string when msg is absent, so the snackbar may
                    // then show no text.
                    message = resultJson.optString("msg");
                    Snackbar snackbar = Snackbar.make(mainView, message, Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    // The snackbar text is forced to white after the snackbar is made and before
                    // it is shown.
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not valid JSON, including the empty string left by a failed
                // request, ends here with the generic message and no action.
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }


    /**
     * Replaces the default back handling: it dismisses the loader, saves the list status, then
     * calls finish() directly rather than super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        // Dismissing here closes a loader that a running NotificationTask may still be showing.
        loader.dismiss();
        SharedPreferences settings = getSharedPreferences("State", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The status is written under key "status" in the private "State" file. apply writes in
        // the background, so finish does not wait for it.
        editor.putString("status", ApiConstants.listStatus);
        editor.apply();
        finish();
    }

    /**
     * Walks the text one code point at a time, using charCount so that surrogate pairs advance by
     * two chars. It returns true at the first code point from 0x0600 to 0x0600E0 inclusive; for
     * example "abc" gives false, and the empty string gives false without looping. A null argument
     * throws.
     */
    public static boolean containsArabic(String text) {
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    // Turns "yyyy-MM-dd HH:mm:ss" into "dd/MM/yyyy HH:mm:ss"
    public static String formatDateTime(String dateTimeString) {
        // The input needs a space between the date and the time, or split(" ")[1] throws
        // ArrayIndexOutOfBoundsException. The date must also have three "-" parts. Anything after
        // a second space is dropped.
        String date, time;
        date = dateTimeString.split(" ")[0];
        time = dateTimeString.split(" ")[1];
        // The date parts are emitted in reverse order, joined by "/", followed by a space and the
        // time exactly as it was given.
        return (date.split("-")[2]) + "/" + (date.split("-")[1]) + "/" + (date.split("-")[0]) + " " + time;
    }

    /**
     * Keeps the message badge in step with ApiConstants.messageCount. It does nothing until
     * onCreateOptionsMenu has set cartBadge.
     */
    public final void updateCartBadge() {
        if (cartBadge != null) {
            // Only the exact text "0" hides the badge. Any other value, for example "3", is shown
            // as is, and visibility is changed only when it differs from the target.
            if (ApiConstants.messageCount.equals("0")) {
                if (cartBadge.getVisibility() != View.GONE) {
                    cartBadge.setVisibility(View.GONE);
                }
            } else {
                cartBadge.setText(ApiConstants.messageCount);
                if (cartBadge.getVisibility() != View.VISIBLE) {
                    cartBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Runs each time the activity returns to the foreground. It re-enables the up button and
     * re-reads the message count, because the count may have changed while another screen was
     * open.
     */
    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateCartBadge();
    }
}
