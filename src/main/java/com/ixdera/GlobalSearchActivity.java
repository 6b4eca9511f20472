/*
 * Shows the details of one tracked package, read entirely from static fields of ApiConstants that
 * must already be filled before this activity starts. onCreate sets up a shared loader dialog,
 * binds the views, sets the notification switch and the status label, then fills up to three
 * timeline rows. How many rows appear and how they are worded depend on the status and on whether
 * ApiHelper.isArabicLocale reported true. Each ApiConstants string compared with equalsIgnoreCase
 * must be non-null, because the method is called on that value. Toggling the switch hands control
 * to GlobalSearchSwitchListener, the up arrow goes back, and the search icon opens MapActivity.
 */
package com.ixdera;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.listeners.GlobalSearchSwitchListener;
import app.util.LoaderDialog;
import app.util.ApiHelper;
import app.util.ApiConstants;

/**
 * The activity is its own View.OnClickListener so that one onClick can serve the search icon,
 * while the switch gets a separate listener object at the end of onCreate.
 */
public class GlobalSearchActivity extends AppCompatActivity implements View.OnClickListener {

    public SwitchCompat switchButton;
    /**
     * All of these are bound once in onCreate. dateOne, dateTwo and dateThree form the status
     * timeline, and the trailing rows are hidden for earlier statuses.
     */
    public TextView trackNumber, trackStatus, shippingAddress, customerAddress, dateOne, dateTwo, dateThree, shippedName, shippedPhone, customerAddressDetails, note, price, packageNumber, quantity;
    public ImageView searchIcon;
    /**
     * Holds the result of ApiHelper.isArabicLocale. When true, every label comes from string
     * resources; when false, labels use the raw status text or English literals.
     */
    public boolean localized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any label is built, because every status branch below reads
        // localized.
        this.localized = ApiHelper.isArabicLocale(this);
        setContentView(R.layout.activity_track_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        getSupportActionBar().setTitle(getResources().getString(R.string.track_details));
        // Assigns a new Dialog tied to this activity to the static LoaderDialog.dialog, replacing
        // any earlier one. Any code that reads that field afterwards therefore gets this
        // activity's loader.
        LoaderDialog.dialog = new Dialog(this);
        LoaderDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LoaderDialog.dialog.setContentView(R.layout.layout_apploader_dialog);
        // The transparent window background together with MATCH_PARENT sizing lets the loader
        // layout supply the whole visible look.
        LoaderDialog.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams apploaderDialogParams = LoaderDialog.dialog.getWindow().getAttributes();
        apploaderDialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        apploaderDialogParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Taps outside the dialog do not dismiss it, but because it stays cancelable the back key
        // still can.
        LoaderDialog.dialog.setCanceledOnTouchOutside(false);
        LoaderDialog.dialog.setCancelable(true);
        PreferenceManager.getDefaultSharedPreferences(this);
        LinearLayout mainView = findViewById(R.id.mainView);
        switchButton = findViewById(R.id.switchButton);
        searchIcon = findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);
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
        note = findViewById(R.id.tv_note);


        // The switch is set only when the value is "Yes" or "No", ignoring case. Any other value
        // leaves the checked state from the layout. No listener is attached yet, so these calls
        // have no side effects.
        if (ApiConstants.notificationEnabled.equalsIgnoreCase("Yes")) {
            switchButton.setChecked(true);
        } else if (ApiConstants.notificationEnabled.equalsIgnoreCase("No")) {
            switchButton.setChecked(false);
        }


        // In localized mode only the four known statuses get a label; any other status leaves the
        // layout's text in place. In the other mode the raw value is shown as received, so
        // "SHIPPED" stays in capitals.
        if (this.localized) {
            if (ApiConstants.trackStatus.equalsIgnoreCase("Pending")) {
                trackStatus.setText(getResources().getString(R.string.pending));
            } else if (ApiConstants.trackStatus.equalsIgnoreCase("Shipped")) {
                trackStatus.setText(getResources().getString(R.string.shipped));
            } else if (ApiConstants.trackStatus.equalsIgnoreCase("Received")) {
                trackStatus.setText(getResources().getString(R.string.received));
            } else if (ApiConstants.trackStatus.equalsIgnoreCase("Not received")) {
                trackStatus.setText(getResources().getString(R.string.notreceived));
            }
        } else {
            trackStatus.setText(ApiConstants.trackStatus);
        }

        trackNumber.setText(ApiConstants.packageNumber);
        shippingAddress.setText(ApiConstants.city);
        customerAddress.setText(ApiConstants.addressFromCustomer);
        // Each detail line is built as resource label, " : ", value. For example, if
        // R.string.price resolves to "Price" and grossAmount is "25", the text becomes "Price :
        // 25".
        price.setText(new StringBuilder().append(getResources().getString(R.string.price)).append(" : ").append(ApiConstants.grossAmount).toString());
        packageNumber.setText(new StringBuilder().append(getResources().getString(R.string.numPackage)).append(" : ").append(ApiConstants.numberOfPackage).toString());
        quantity.setText(new StringBuilder().append(getResources().getString(R.string.quantity)).append(" : ").append(ApiConstants.quantity).toString());
        shippedName.setText(new StringBuilder().append(getResources().getString(R.string.shipped_name)).append(" : ").append(ApiConstants.shippedName).toString());
        shippedPhone.setText(new StringBuilder().append(getResources().getString(R.string.shipped_phone)).append(" : ").append(ApiConstants.shippedPhone).toString());
        customerAddressDetails.setText(new StringBuilder().append(getResources().getString(R.string.cus_address)).append(" : ").append(ApiConstants.customerAddressDetails).toString());
        note.setText(new StringBuilder().append(getResources().getString(R.string.note)).append(" : ").append(ApiConstants.note).toString());

        // Missing dates arrive as the text "null"; dates are cut at the first '.'
        if (ApiConstants.trackStatus.equalsIgnoreCase("Pending")) {

            // Pending shows only the first row. Unlike the later dates, createdDate is always
            // appended whole, with no cut at '.'.
            trackStatus.setBackgroundResource(R.drawable.pending_bg);

            if (this.localized) {
                if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(getResources().getString(R.string.pending));
                } else {
                    dateOne.setText(new StringBuilder().append(getResources().getString(R.string.pending)).append("\n").append(ApiConstants.createdDate).toString());
                }
            } else if (ApiConstants.createdDate.equalsIgnoreCase("null")) {
                // The non-localized label here is trackStatus itself, so its casing from the data
                // appears on screen.
                dateOne.setText(ApiConstants.trackStatus);
            } else {
                dateOne.setText(new StringBuilder().append(ApiConstants.trackStatus).append("\n").append(ApiConstants.createdDate).toString());
            }

            // GONE also removes the rows' layout space, so the timeline shrinks to one entry
            // instead of leaving blank gaps.
            dateTwo.setVisibility(View.GONE);
            dateThree.setVisibility(View.GONE);

        } else if (ApiConstants.trackStatus.equalsIgnoreCase("Shipped")) {

            // Shipped shows two rows: the pending row built from createdDate and the shipped row
            // built from shippedDate.
            trackStatus.setBackgroundResource(R.drawable.shipped_bg);

            if (this.localized) {
                if (!ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(new StringBuilder().append(getResources().getString(R.string.pending)).append("\n").append(ApiConstants.createdDate).toString());
                } else {
                    dateOne.setText(getResources().getString(R.string.pending));
                }
                if (!ApiConstants.shippedDate.equalsIgnoreCase("null")) {
                    if (ApiConstants.shippedDate.contains(".")) {
                        // indexOf finds the first '.', so everything from that point is dropped.
                        // For example, "10:30:15.250" becomes "10:30:15".
                        dateTwo.setText(new StringBuilder().append(getResources().getString(R.string.shipped)).append("\n").append(ApiConstants.shippedDate.substring(0, ApiConstants.shippedDate.indexOf("."))).toString());
                    } else {
                        dateTwo.setText(new StringBuilder().append(getResources().getString(R.string.shipped)).append("\n").append(ApiConstants.shippedDate).toString());
                    }
                } else {
                    dateTwo.setText(getResources().getString(R.string.shipped));
                }
            } else {
                if (!ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    // In the non-localized branches the first row uses the literal "Pending"
                    // rather than a resource string.
                    dateOne.setText(new StringBuilder().append("Pending\n").append(ApiConstants.createdDate).toString());
                } else {
                    dateOne.setText("Pending");
                }
                if (!ApiConstants.shippedDate.equalsIgnoreCase("null")) {
                    if (ApiConstants.shippedDate.contains(".")) {
                        // Here the label is trackStatus, whereas the Received and final branches
                        // use the literal "Shipped". A status stored as "shipped" therefore shows
                        // in lowercase on this row.
                        dateTwo.setText(new StringBuilder().append(ApiConstants.trackStatus).append("\n").append(ApiConstants.shippedDate.substring(0, ApiConstants.shippedDate.indexOf("."))).toString());
                    } else {
                        dateTwo.setText(new StringBuilder().append(ApiConstants.trackStatus).append("\n").append(ApiConstants.shippedDate).toString());
                    }
                } else {
                    dateTwo.setText(ApiConstants.trackStatus);
                }
            }

            // Only the third row is hidden. dateTwo was hidden solely in the Pending branch, so it
            // stays visible here.
            dateThree.setVisibility(View.GONE);

        } else if (ApiConstants.trackStatus.equalsIgnoreCase("Received")) {
            // Received is the only status besides the final branch that shows all three rows. The
            // third row is filled from receivedDate.
            trackStatus.setBackgroundResource(R.drawable.received_bg);

            if (this.localized) {
                if (!ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(new StringBuilder().append(getResources().getString(R.string.pending)).append("\n").append(ApiConstants.createdDate).toString());
                } else {
                    dateOne.setText(getResources().getString(R.string.pending));
                }

                if (!ApiConstants.shippedDate.equalsIgnoreCase("null")) {
                    if (ApiConstants.shippedDate.contains(".")) {
                        dateTwo.setText(new StringBuilder().append(getResources().getString(R.string.shipped)).append("\n").append(ApiConstants.shippedDate.substring(0, ApiConstants.shippedDate.indexOf("."))).toString());
                    } else {
                        dateTwo.setText(new StringBuilder().append(getResources().getString(R.string.shipped)).append("\n").append(ApiConstants.shippedDate).toString());
                    }
                } else {
                    dateTwo.setText(getResources().getString(R.string.shipped));
                }

                // The "null" check comes before the '.' check, so the text "null" is never cut and
                // is replaced by the label alone.
                if (ApiConstants.receivedDate.equalsIgnoreCase("null")) {
                    dateThree.setText(getResources().getString(R.string.received));
                } else if (ApiConstants.receivedDate.contains(".")) {
                    dateThree.setText(new StringBuilder().append(getResources().getString(R.string.received)).append("\n").append(ApiConstants.receivedDate.substring(0, ApiConstants.receivedDate.indexOf("."))).toString());
                } else {
                    dateThree.setText(new StringBuilder().append(getResources().getString(R.string.received)).append("\n").append(ApiConstants.receivedDate).toString());
                }

            } else {
                if (!ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(new StringBuilder().append("Pending\n").append(ApiConstants.createdDate).toString());
                } else {
                    dateOne.setText("Pending");
                }
                if (!ApiConstants.shippedDate.equalsIgnoreCase("null")) {
                    if (ApiConstants.shippedDate.contains(".")) {
                        dateTwo.setText(new StringBuilder().append("Shipped\n").append(ApiConstants.shippedDate.substring(0, ApiConstants.shippedDate.indexOf("."))).toString());
                    } else {
                        dateTwo.setText(new StringBuilder().append("Shipped\n").append(ApiConstants.shippedDate).toString());
                    }
                } else {
                    dateTwo.setText("Shipped");
                }

                if (ApiConstants.receivedDate.equalsIgnoreCase("null")) {
                    // The third row's label is the raw status text, matching the status header
                    // shown above it.
                    dateThree.setText(ApiConstants.trackStatus);
                } else if (ApiConstants.receivedDate.contains(".")) {
                    dateThree.setText(new StringBuilder().append(ApiConstants.trackStatus).append("\n").append(ApiConstants.receivedDate.substring(0, ApiConstants.receivedDate.indexOf("."))).toString());
                } else {
                    dateThree.setText(new StringBuilder().append(ApiConstants.trackStatus).append("\n").append(ApiConstants.receivedDate).toString());
                }
            }

        } else {
            // This branch catches "Not received" and also any status not matched above. For
            // example, an unrecognized status still gets notreceived_bg and a third row filled
            // from notReceivedDate, while in localized mode its header text stays unset.
            trackStatus.setBackgroundResource(R.drawable.notreceived_bg);

            if (this.localized) {
                if (!ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(new StringBuilder().append(getResources().getString(R.string.pending)).append("\n").append(ApiConstants.createdDate).toString());
                } else {
                    dateOne.setText(getResources().getString(R.string.pending));
                }

                if (!ApiConstants.shippedDate.equalsIgnoreCase("null")) {
                    if (ApiConstants.shippedDate.contains(".")) {
                        dateTwo.setText(new StringBuilder().append(getResources().getString(R.string.shipped)).append("\n").append(ApiConstants.shippedDate.substring(0, ApiConstants.shippedDate.indexOf("."))).toString());
                    } else {
                        dateTwo.setText(new StringBuilder().append(getResources().getString(R.string.shipped)).append("\n").append(ApiConstants.shippedDate).toString());
                    }
                } else {
                    dateTwo.setText(getResources().getString(R.string.shipped));
                }

                // This branch reads notReceivedDate, not receivedDate, for the third row.
                if (ApiConstants.notReceivedDate.equalsIgnoreCase("null")) {
                    dateThree.setText(getResources().getString(R.string.notreceived));
                } else if (ApiConstants.notReceivedDate.contains(".")) {
                    dateThree.setText(new StringBuilder().append(getResources().getString(R.string.notreceived)).append("\n").append(ApiConstants.notReceivedDate.substring(0, ApiConstants.notReceivedDate.indexOf("."))).toString());
                } else {
                    dateThree.setText(new StringBuilder().append(getResources().getString(R.string.notreceived)).append("\n").append(ApiConstants.notReceivedDate).toString());
                }

            } else {
                if (!ApiConstants.createdDate.equalsIgnoreCase("null")) {
                    dateOne.setText(new StringBuilder().append("Pending\n").append(ApiConstants.createdDate).toString());
                } else {
                    dateOne.setText("Pending");
                }
                if (!ApiConstants.shippedDate.equalsIgnoreCase("null")) {
                    if (ApiConstants.shippedDate.contains(".")) {
                        dateTwo.setText(new StringBuilder().append("Shipped\n").append(ApiConstants.shippedDate.substring(0, ApiConstants.shippedDate.indexOf("."))).toString());
                    } else {
                        dateTwo.setText(new StringBuilder().append("Shipped\n").append(ApiConstants.shippedDate).toString());
                    }
                } else {
                    dateTwo.setText("Shipped");
                }

                if (ApiConstants.notReceivedDate.equalsIgnoreCase("null")) {
                    // As in the Received branch, the label falls back to the raw status when there
                    // is no date.
                    dateThree.setText(ApiConstants.trackStatus);
                } else if (ApiConstants.notReceivedDate.contains(".")) {
                    dateThree.setText(new StringBuilder().append(ApiConstants.trackStatus).append("\n").append(ApiConstants.notReceivedDate.substring(0, ApiConstants.notReceivedDate.indexOf("."))).toString());
                } else {
                    dateThree.setText(new StringBuilder().append(ApiConstants.trackStatus).append("\n").append(ApiConstants.notReceivedDate).toString());
                }
            }

        }

        // The listener is attached only after the switch has been set from
        // ApiConstants.notificationEnabled, so restoring the saved state does not fire
        // GlobalSearchSwitchListener. Moving this line above the setChecked calls would trigger it
        // on every screen open.
        switchButton.setOnCheckedChangeListener(new GlobalSearchSwitchListener(this));
    }


    /**
     * Handles the toolbar's up arrow, which was enabled and given a white back icon in onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going through the dispatcher runs any registered back callbacks first. If none
                // are enabled, the activity finishes as it would on a normal back press.
                getOnBackPressedDispatcher().onBackPressed();
                // Returning true marks the home item as consumed, so super is not also called for
                // it.
                return true;
        }
        // Any other menu item is passed to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the search icon registers this activity as its click listener, so iv_search is the only
     * id that needs a case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                // Starts MapActivity on top of this one without flags, so pressing back there
                // returns to these details.
                startActivity(new Intent(GlobalSearchActivity.this, MapActivity.class));
                break;
        }
    }
}
