/*
 * Runs the launch screen. It saves the device's ANDROID_ID as DEVICE_ID, applies the saved
 * language (Arabic when none is set) and asks for location permission if neither level is held.
 * With no stored USERID it opens MainActivity. Otherwise MerchantPermissionTask posts the session
 * to the merchant_permission endpoint, stores the returned flags in Prefs and calls navigateNext.
 * navigateNext checks the network and then, after a four-second wait, opens LandingPageActivity or
 * MainActivity depending on USERID, while canNavigate carries a pending navigation across a trip
 * to system settings.
 */
package com.ixdera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.AppUtils;
import app.util.NetworkUtil;
import app.util.SnackbarHelper;
import app.util.ActivityLoader;
import app.util.ApiHelper;
import app.util.Prefs;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
  public ActivityLoader progressDialog;
  public Prefs preferences;
  public String androidId;

  public RelativeLayout mainLayout;
  /**
   * False only while the user is in settings after the no-network snackbar; onResume then sets it
   * back and tries again.
   */
  public boolean canNavigate = true;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    progressDialog = new ActivityLoader(SplashActivity.this);
    mainLayout = findViewById(R.id.mainView);
    preferences = new Prefs(this);
    androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
        Settings.Secure.ANDROID_ID);
    preferences.putString("DEVICE_ID", androidId);


    String langPref = preferences.getString("LANGUAGE_ID");
    // An empty value or the string false counts as no choice. The default ar is saved, so later
    // launches read it back.
    if (langPref.equals("") || langPref.equalsIgnoreCase("false")) {
      langPref = "ar";
      preferences.putString("LANGUAGE_ID", "ar");
    }

    Locale locale = new Locale(langPref);
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    // Changes both the JVM default locale and the base context's resource configuration before any
    // other screen is opened.
    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    // Permission is requested only when both fine and coarse location are missing; holding either
    // one goes straight to routing.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
          1);
    } else {
      if (preferences.getString("USERID").equalsIgnoreCase("")) {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
      } else {
        new MerchantPermissionTask(preferences.getString("DEVICE_ID")).execute();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 1) {
      // Either fine or approximate location is enough, as in onCreate. If both are denied, the
      // activity finishes without opening any screen.
      if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
          || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
        if (preferences.prefs.getString("USERID", "").equalsIgnoreCase("")) {
          Intent intent = new Intent(SplashActivity.this, MainActivity.class);
          startActivity(intent);
        } else {
          new MerchantPermissionTask(preferences.prefs.getString("DEVICE_ID", "")).execute();
          // Returns so the splash stays open while the task runs. The other granted path falls
          // through to finish after starting MainActivity.
          return;
        }
      }
      finish();
    }
  }


  public final void navigateNext() {
    if (!NetworkUtil.isNetworkAvailable(this)) {
      SnackbarHelper snackbarHelper = new SnackbarHelper();
      snackbarHelper.showSnackbar(mainLayout, getResources().getString(R.string.net_connection), getResources().getString(R.string.settings), new SnackbarHelper.ActionListener() {
        @Override
        public void onAction() {
          startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
          // Marks navigation as pending so onResume retries navigateNext once when the user comes
          // back from settings.
          canNavigate =  false;
        }
      });
    } else {
      Thread splashThread = new Thread() {
        @Override
        public void run() {
          try {
            // Runs on its own thread, so the 4 * 1000 ms wait does not block the main thread. An
            // interruption or any other exception is only printed, and no screen is opened.
            sleep(4 * 1000);
            // A stored USERID leads to LandingPageActivity and an empty one to MainActivity;
            // finish removes the splash from the back stack in both cases.
            if (!preferences.getString("USERID").equalsIgnoreCase("")) {
              Intent landingIntent = new Intent(SplashActivity.this, LandingPageActivity.class);
              startActivity(landingIntent);
              finish();
            } else {
              Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
              startActivity(mainIntent);
              finish();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };
      splashThread.start();
    }
  }

  /**
   * Fetches the merchant's permission flags once, using the device id passed in and the session
   * values in Prefs.
   */
  public class MerchantPermissionTask extends AsyncTask<String, String, String> {
    public String responseBody = "";
    public String deviceId = "";

    public MerchantPermissionTask(String deviceId) {
      this.deviceId = deviceId;
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      progressDialog.show(SplashActivity.this);
    }

    @Override
    public String doInBackground(String... args) {

      // Unlike the list screen, this client adds the ApiHelper.API_BASE interceptor and sets no
      // timeouts of its own.
      OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ApiHelper.API_BASE).build();


      FormBody.Builder formBuilder = new FormBody.Builder();
      formBuilder.add("device_id", deviceId);
      formBuilder.add("accesstoken", preferences.getString("ACCESSTOKEN"));
      formBuilder.add("marchantid", preferences.getString("USERID"));
      formBuilder.add("marchent_user_id", preferences.getString("marchent_user_id"));

      // The form built above goes to AppUtils.buildFormWithPref, together with the preferences and
      // the marchent_type keys, and the result becomes the POST body.
      Request request = AppUtils.buildRequest(
          "https://www.merchant-track.example/apitrackmarchantv7/merchant_permission", "POST",
          AppUtils.buildFormWithPref(preferences, "marchent_type", formBuilder, "marchent_type"));

      try {
        Response response =
            client.newCall(request).execute();
        responseBody = response.body().string();

      } catch (Exception e) {
        // On failure responseBody stays "". onPostExecute then dismisses the dialog, catches the
        // JSONException, shows the failure message and stays on the splash.
        e.printStackTrace();
      }
      return responseBody;
    }

    @Override
    public void onPostExecute(String result) {
      super.onPostExecute(result);
      progressDialog.dismiss();
      try {
        JSONObject mainObject = new JSONObject(result);
        mainObject.toString(1);
        // optInt gives 0 when success is missing, so only an explicit 1 stores the flags and moves
        // on. Each flag is stored as 0 when it is absent.
        if (mainObject.optInt("success") == 1) {
          preferences.putInt("add_track", mainObject.optInt("add_track"));
          preferences.putInt("show_trackmangment", mainObject.optInt("show_trackmangment"));
          preferences.putInt("seller_price", mainObject.optInt("seller_price"));
          preferences.putInt("show_track_list", mainObject.optInt("show_track_list"));
          preferences.putInt("show_dashboard", mainObject.optInt("show_dashboard"));
          preferences.putInt("show_dashboard", 1);
          navigateNext();
        } else {
          // On a refusal the server's msg is shown and the splash stays open; optString gives an
          // empty message when msg is absent.
          Snackbar snackbar = Snackbar.make(mainLayout, mainObject.optString("msg"), Snackbar.LENGTH_LONG);
          View snackbarView = snackbar.getView();
          TextView textView =
              snackbarView.findViewById(R.id.snackbar_text);
          textView.setTextColor(Color.WHITE);
          snackbar.show();
        }
      } catch (JSONException e) {
        e.printStackTrace();
        new SnackbarHelper().showSnackbar(mainLayout, getResources().getString(R.string.something_wrong), null, null);
      }
    }
  }

  /**
   * Method is called when activity resumes
   */
  @Override
  public void onResume() {
    super.onResume();
    // The first resume after onCreate does nothing because canNavigate starts true. Navigation is
    // retried once for each trip to settings, and it shows the snackbar again if the network is
    // still down.
    if(!canNavigate){
      canNavigate = true;
      navigateNext();
    }
  }


}
