/*
 * Runs the forgot-password screen, which has one email field and a submit button. onClick checks,
 * in order, that the field is not empty, that the trimmed text passes Formats.isValidEmail, and
 * that a network is available. The first check that fails shows its own snackbar, and the
 * no-network snackbar has a settings action handled by ForgotPassSettingsOpener.
 */
package com.ixdera;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.Formats;

import app.listeners.ForgotPassSettingsOpener;
import app.util.ApiHelper;
import app.util.NetworkUtil;
import app.util.SnackbarHelper;

import app.common.AppUtils;

import com.google.android.material.snackbar.Snackbar;

public class ForgotPassActivity extends AppCompatActivity implements View.OnClickListener {

    public EditText emailField;
    public LinearLayout mainView;

    public Button submitButton;

    public boolean isArabic = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isArabic = ApiHelper.isArabicLocale(ForgotPassActivity.this);

        setContentView(R.layout.activity_forgot_pass);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isArabic) getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        else getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        // The screen title is set on the action bar itself.
        getSupportActionBar().setTitle(getResources().getString(R.string.forgot_password));

        // Controls
        mainView = findViewById(R.id.mainView);
        emailField = findViewById(R.id.et_email);
        submitButton = findViewById(R.id.btn_submit);
        // Only the submit button is routed to onClick.
        submitButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_submit) {
            // An empty field stops here with the type_email message, before any pattern or network
            // check.
            if (AppUtils.isEmpty(emailField, "")) {
                // Handle Empty Field
                Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.type_email), Snackbar.LENGTH_LONG);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            } else {
                if(Formats.isValidEmail(emailField.getText().toString().trim())){
                    // Check Network Connectivity
                    if(!NetworkUtil.isNetworkAvailable(ForgotPassActivity.this)){
                        // No Network
                        SnackbarHelper snackbarHelper = new SnackbarHelper();
                        // The settings action's handler receives this activity.
                        snackbarHelper.showSnackbar(mainView, getResources().getString(R.string.net_connection), getResources().getString(R.string.settings), new ForgotPassSettingsOpener(ForgotPassActivity.this));
                    }
                }else{
                    // Handle Incorrect Email Pattern
                    Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.valid_email), Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        }
    }
}
