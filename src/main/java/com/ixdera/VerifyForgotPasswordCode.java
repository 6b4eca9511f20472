/*
 * Checks the code the user types against the one handed in by the previous screen, without any
 * request of its own. On a match it opens ChangeForgottenPassword, passes USER_ID through
 * unchanged and closes itself; on a mismatch it only reveals the error line.
 */
package com.ixdera;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.ApiHelper;

/**
 * Second step of the forgotten-password flow: the user types the code that was sent, it is checked
 * against the code the server gave (extra VERIFICATION_CODE), and on a match ChangeForgottenPassword
 * opens for the user (extra USER_ID).
 */
public class VerifyForgotPasswordCode extends AppCompatActivity {

    /**
     * Both views are looked up once in onCreate and read by the verify click handler.
     */
    public EditText codeField;
    public TextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_forgot_password_code);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // For an Arabic locale the forward-pointing arrow is used as the up indicator.
        getSupportActionBar().setHomeAsUpIndicator(ApiHelper.isArabicLocale(this) ? R.drawable.ic_arrow_forward_black : R.drawable.ic_arrow_back_white);
        getSupportActionBar().setTitle("");
        ((TextView) findViewById(R.id.textview_activity_title)).setText(R.string.verify);
        ((TextView) findViewById(R.id.textview_code_sent_to)).setText(getString(R.string.code_sent_to, getIntent().getStringExtra("VALUE_FOR_EMAIL_OR_MOBILE")));
        codeField = findViewById(R.id.edittext_verification_code);
        errorText = findViewById(R.id.textview_error);

        findViewById(R.id.textview_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding spaces are trimmed before the exact, case-sensitive comparison; if
                // the VERIFICATION_CODE extra is absent, equals is false and every entry shows the
                // error.
                if (codeField.getText().toString().trim().equals(getIntent().getStringExtra("VERIFICATION_CODE"))) {
                    startActivity(new Intent(VerifyForgotPasswordCode.this, ChangeForgottenPassword.class)
                            .putExtra("USER_ID", getIntent().getStringExtra("USER_ID")));
                    // Finishing removes this screen, so going back from the password screen skips
                    // the code step.
                    finish();
                } else {
                    // Once shown, the error stays visible; nothing here hides it again.
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
