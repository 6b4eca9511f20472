/*
 * Runs a merchant sign-in screen and its forgot-password dialog. onCreate binds the views and
 * creates the Prefs store, loader and locale flag that the inner tasks read later, so the tasks
 * must only run after it. A sign-in tap that passes the checks starts LoginTask, which posts
 * Base64 credentials, saves the returned session values and then starts MerchantPermissionTask,
 * which saves permission flags and opens the landing screen. ForgotPasswordTask posts an email or
 * phone value, stores a key and hands the parsed reply to an alert callback.
 */
package com.ixdera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.DialogHelper;
import app.util.LoaderDialog;
import app.util.NetworkUtil;
import app.util.Prefs;
import app.util.SnackbarHelper;
import app.listeners.LoginConfirmCallback;
import app.listeners.LoginDialogOkListener;
import app.listeners.LoginEmailDialogListener;
import app.listeners.LoginEmailModeListener;
import app.listeners.LoginInputFormatWatcher;
import app.listeners.LoginMobileModeListener;
import app.listeners.LoginPasswordSpaceWatcher;
import app.listeners.LoginVerifyCodeCallback;
import app.listeners.LoginSettingsListener;
import app.listeners.LoginSpaceStripWatcher;
import app.common.AppUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for both the sign-in and forgot-password buttons, so both are
 * handled by onClick.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

	public LoaderDialog progressDialog;
	public boolean isEmailMode;
	public Prefs sessionStore;
	/**
	 * Starts empty and is overwritten in onCreate from the DEVICE_TOKEN pref; LoginTask sends it
	 * as device_token.
	 */
	public String deviceToken = "";
	public EditText emailField, passwordField;
	public Button signInButton, forgotPasswordButton;
	public LinearLayout mainView;
	public TextInputLayout emailLayout, passwordLayout;
	public TextView titleView;
	/**
	 * Set once in onCreate; selects the back-arrow icon and whether server messages are read from
	 * msg_ar or data_ar instead of msg or data.
	 */
	public boolean isArabic = false;


	/**
	 * Chooses the form field name ForgotPasswordTask posts and the EMAIL_OR_MOBILE extra that
	 * openVerifyCodeScreen writes.
	 */
	public enum ContactType {EMAIL, MOBILE}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; other ids fall through and do nothing.
		switch (v.getId()) {
			case R.id.btn_signin:

				// The checks run in order and only the first failure is reported. An empty email
				// shows its error without checking the password, and the network check runs only
				// after both fields are filled.
				if (AppUtils.isEmpty(emailField, "")) {
					emailLayout.setError(getResources().getString(R.string.type_email_phone));
				} else if (AppUtils.isEmpty(passwordField, "")) {
					passwordLayout.setError(getResources().getString(R.string.type_password));
					passwordField.requestFocus();
				} else if (!NetworkUtil.isNetworkAvailable(this)) {
					// The snackbar's settings action is handled by LoginSettingsListener, which
					// receives this activity.
					new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.net_connection), getResources().getString(R.string.settings), new LoginSettingsListener(this));
				} else {

					String userName = emailField.getText().toString().trim();
					String password = passwordField.getText().toString().trim();

					// Credentials are sent Base64-encoded
					byte[] usernameData = userName.getBytes();
					// getBytes uses the platform default charset, which is UTF-8 on Android.
					byte[] passwordData = password.getBytes();
					// Base64.DEFAULT ends the output with a newline and wraps long output every 76
					// characters. For example "ab" encodes to "YWI=" followed by a newline, and
					// that exact string is posted.
					String encodedUserName = android.util.Base64.encodeToString(usernameData, android.util.Base64.DEFAULT);
					String encodedPassword = android.util.Base64.encodeToString(passwordData, android.util.Base64.DEFAULT);

					LoginTask loginTask = new LoginTask(encodedUserName, encodedPassword);
					// The empty argument array is ignored because doInBackground reads only the
					// fields set by the constructor.
					loginTask.execute(new String[0]);

				}
				break;
			case R.id.btn_forgotpassword:

				// A new dialog is built on every tap, with fresh listeners bound to its own views.
				final Dialog forgotPasswordDialog = new Dialog(LoginActivity.this);
				forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				forgotPasswordDialog.setContentView(R.layout.forgot_password_verification_dialog);
				forgotPasswordDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				forgotPasswordDialog.show();

				final RadioGroup emailOrMobileOptionsGroup = forgotPasswordDialog.findViewById(R.id.radiogroup_email_or_mobile);
				final RadioButton emailOption = forgotPasswordDialog.findViewById(R.id.radiobutton_email);
				final RadioButton mobileOption = forgotPasswordDialog.findViewById(R.id.radiobutton_mobile);
				final EditText emailOrMobileField = forgotPasswordDialog.findViewById(R.id.edittext_email_or_mobile);
				final TextView errorText = forgotPasswordDialog.findViewById(R.id.textview_error);
				TextView cancelButton = forgotPasswordDialog.findViewById(R.id.textview_cancel);
				TextView proceedButton = forgotPasswordDialog.findViewById(R.id.textview_verify);

				emailOption.setOnCheckedChangeListener(new LoginEmailModeListener(LoginActivity.this, emailOrMobileField, errorText));
				mobileOption.setOnCheckedChangeListener(new LoginMobileModeListener(LoginActivity.this, emailOrMobileField, errorText));
				// Checked after both listeners are attached, so the email-mode listener runs for
				// the initial state as long as the layout does not already check this button.
				emailOption.setChecked(true);

				cancelButton.setOnClickListener(new LoginDialogOkListener(LoginActivity.this, forgotPasswordDialog));

				// The proceed listener gets the email radio button so it can tell which mode is
				// selected when tapped.
				proceedButton.setOnClickListener(new LoginEmailDialogListener(LoginActivity.this, emailOption, emailOrMobileField, errorText, forgotPasswordDialog));

				emailOrMobileField.addTextChangedListener(new LoginInputFormatWatcher(LoginActivity.this, emailOrMobileField));
				break;
		}
	}

	/**
	 * Uses a raw AsyncTask: doInBackground returns the response body as an Object, and
	 * onPostExecute casts it back to String on the main thread.
	 */
	public class LoginTask extends AsyncTask {

		/**
		 * If the request throws, response keeps its initial empty value, which is not valid JSON.
		 * onPostExecute then takes its JSONException branch and shows the generic error.
		 */
		public String response = "", email = "", password = "";

		public LoginTask(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Recreate the loader if showing it fails
			try {
				// If showing the loader throws, a new LoaderDialog is constructed and showing is
				// tried once more; a second failure propagates out of onPreExecute.
				LoaderDialog.dialog.show();
			} catch (Exception e) {
				createProgressDialog(LoginActivity.this);
				LoaderDialog.dialog.show();
			}
		}

		@Override
		public Object doInBackground(Object[] arg0) {

			// Connect and read timeouts come from ApiConstants in seconds; the write timeout is
			// handed to AppUtils.buildClient together with the builder.
			OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
			clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
			OkHttpClient client = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);

			Request request;
			// AppUtils.newFormBuilder is given the session store and the ACCESSTOKEN key, and the
			// login fields are appended after it.
			FormBody.Builder builder = AppUtils.newFormBuilder(sessionStore, "ACCESSTOKEN");
			builder.add("email", email);
			builder.add("password", password);
			builder.add("device_token", deviceToken);
			builder.add("device_type", "android");
			builder.add("device_id", sessionStore.getString("DEVICE_ID"));
			builder.add("accesstoken", sessionStore.getString("ACCESSTOKEN"));

			// AppUtils.buildFormWithPref is given the USERID pref key and the marchantid field
			// name along with the form builder before the POST request is built.
			request = AppUtils.buildRequest("https://api.retail.example/apitrackmarchantv7/marchantlogin", "POST",
					AppUtils.buildFormWithPref(sessionStore, "USERID", builder, "marchantid"));

			try {
				// The body is read fully into a string. Any exception from the call or the read
				// leaves response as it was.
				Response httpResponse = client.newCall(request).execute();
				response = httpResponse.body().string();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		public void onPostExecute(Object result) {

			String output = (String) result;
			super.onPostExecute(result);

			try {
				JSONObject json = new JSONObject(output);

				// success is compared as a string, case-insensitively, so both "1" and a numeric 1
				// rendered as text count as success.
				if (ApiHelper.getStringOrEmpty(json, "success").equalsIgnoreCase("1")) {


					// These writes must finish before MerchantPermissionTask starts, because its
					// form reads ACCESSTOKEN, USERID, marchent_user_id and marchent_type back from
					// the store.
					JSONObject data = ApiHelper.getJsonObjectOrEmpty(json, "data");
					sessionStore.putString("ACCESSTOKEN", json.optString("accesstoken"));
					sessionStore.putString("USERID", data.optString("id"));
					sessionStore.putString("USERTYPE", data.optString("user_type"));
					sessionStore.putString("USERNAME", data.optJSONObject("all").optString("name"));
					sessionStore.putString("USEREXPIRYDATE", data.optJSONObject("all").optString("enddate"));
					sessionStore.putString("CURRENCY_ID", data.optJSONObject("all").optString("currency_id"));
					sessionStore.putString("marchent_user_id", data.optString("marchent_user_id"));
					sessionStore.putString("marchent_type", data.optString("marchent_type"));

					// optString turns a JSON null into the text "null", so {"pending": null}
					// stores USERAPPROVAL "0", while {"pending": "2"} stores "2".
					if (data.optJSONObject("all").optString("pending").equalsIgnoreCase("null"))
						sessionStore.putString("USERAPPROVAL", "0");
					else
						sessionStore.putString("USERAPPROVAL", data.optJSONObject("all").optString("pending"));


					// The loader is left showing on this path; MerchantPermissionTask dismisses it
					// when its own reply arrives.
					MerchantPermissionTask merchantPermissionTask = new MerchantPermissionTask(sessionStore.getString("DEVICE_ID"));
					merchantPermissionTask.execute(new String[0]);


				} else {
					// On a failed login the loader is dismissed here and the server message is
					// shown in the user's language.
					progressDialog.dismiss();
					if (isArabic) {
						Snackbar snackbar;
						snackbar = Snackbar.make(mainView, json.optString("msg_ar"), Snackbar.LENGTH_LONG);
						// Looks up the snackbar's text view by id and forces white text.
						TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
						text.setTextColor(Color.WHITE);
						snackbar.show();
					} else {
						Snackbar snackbar;
						snackbar = Snackbar.make(mainView, json.optString("msg"), Snackbar.LENGTH_LONG);
						TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
						text.setTextColor(Color.WHITE);
						snackbar.show();
					}
				}
			} catch (JSONException e) {
				// The loader is dismissed here too, so a reply that cannot be parsed does not
				// leave it showing.
				progressDialog.dismiss();
				e.printStackTrace();
				new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
			}

		}
	}

	/**
	 * Second step of sign-in, started only from LoginTask's success path; it reads the session
	 * values that LoginTask has just stored.
	 */
	public class MerchantPermissionTask extends AsyncTask {

		public String response = "", deviceId = "";

		public MerchantPermissionTask(String deviceId) {
			this.deviceId = deviceId;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Object doInBackground(Object[] arg0) {

			// Only the ApiHelper.API_BASE interceptor is added, so OkHttp's default timeouts of 10
			// seconds apply rather than the ApiConstants values.
			OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ApiHelper.API_BASE).build();
			Request request;
			FormBody.Builder builder = new FormBody.Builder();
			builder.add("device_id", deviceId);
			builder.add("accesstoken", sessionStore.getString("ACCESSTOKEN"));
			builder.add("marchantid", sessionStore.getString("USERID"));
			builder.add("marchent_user_id", sessionStore.getString("marchent_user_id"));

			// AppUtils.buildFormWithPref is given the marchent_type pref key and the marchent_type
			// field name along with the form builder.
			request = AppUtils.buildRequest("https://api.retail.example/apitrackmarchantv7/merchant_permission", "POST",
					AppUtils.buildFormWithPref(sessionStore, "marchent_type", builder, "marchent_type"));

			try {
				Response httpResponse = client.newCall(request).execute();
				response = httpResponse.body().string();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		public void onPostExecute(Object result) {

			String output = (String) result;
			super.onPostExecute(result);
			// Dismissed before parsing, so the loader closes whatever the outcome.
			progressDialog.dismiss();

			try {
				JSONObject object = new JSONObject(output);
				object.toString(1);
				// optInt also converts a string "1" to 1; a missing or non-numeric success field
				// yields 0 and takes the else branch.
				if (object.optInt("success") == 1) {

					// Each flag defaults to 0 when absent from the reply.
					sessionStore.putInt("add_track", object.optInt("add_track"));
					sessionStore.putInt("show_trackmangment", object.optInt("show_trackmangment"));
					sessionStore.putInt("seller_price", object.optInt("seller_price"));
					sessionStore.putInt("show_track_list", object.optInt("show_track_list"));
					sessionStore.putInt("show_dashboard", object.optInt("show_dashboard"));
					sessionStore.putInt("show_balance", object.optInt("show_balance"));


					Intent intent = new Intent(LoginActivity.this, LandingPageActivity.class);
					startActivity(intent);
					// finishAffinity closes this activity and those beneath it in the task, so
					// back from the landing screen does not return to login.
					finishAffinity();

				} else {
					Snackbar snackbar;
					snackbar = Snackbar.make(mainView, object.optString("msg"), Snackbar.LENGTH_LONG);
					TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
					text.setTextColor(Color.WHITE);

					snackbar.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
			}
		}
	}

	public class ForgotPasswordTask extends AsyncTask {

		public String emailOrPhone;
		public ContactType contactType;
		/**
		 * Holds the enclosing activity; the alert callbacks are given this task, not the activity.
		 */
		public LoginActivity activity = LoginActivity.this;

		public ForgotPasswordTask(String emailOrPhone, ContactType contactType) {
			this.emailOrPhone = emailOrPhone;
			this.contactType = contactType;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			try {
				LoaderDialog.dialog.show();
			} catch (Exception e) {
				createProgressDialog(LoginActivity.this);
				LoaderDialog.dialog.show();
			}
		}

		@Override
		public Object doInBackground(Object[] arg0) {

			String response = "";
			OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
			clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
			OkHttpClient client = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);

			Request request;
			FormBody.Builder builder = new FormBody.Builder();
			// EMAIL posts the value as email and MOBILE posts it as phone_number, under the same
			// endpoint.
			builder.add(contactType == ContactType.EMAIL ? "email" : "phone_number", emailOrPhone);
			builder.add("device_id", sessionStore.getString("DEVICE_ID"));
			builder.add("accesstoken", sessionStore.getString("ACCESSTOKEN"));

			request = AppUtils.buildRequest("https://api.retail.example/apitrackmarchantv7/forgotpassword1", "POST",
					AppUtils.buildFormWithPref(sessionStore, "USERID", builder, "marchantid"));

			try {
				// Any exception leaves response empty, which the JSON parse in onPostExecute
				// rejects.
				response = client.newCall(request).execute().body().string();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		public void onPostExecute(Object result) {

			String jsonOutput = (String) result;
			super.onPostExecute(result);
			// Dismissed before parsing, so every outcome closes the loader.
			progressDialog.dismiss();

			try {
				JSONObject object = new JSONObject(jsonOutput);

				// Either a success or a sucess key with value "1" counts; has() runs first so
				// getString never sees an absent key. For example {"sucess":"1"} passes through
				// the second clause.
				if ((object.has("success") && object.getString("success").equalsIgnoreCase("1")) ||
						(object.has("sucess") && object.getString("sucess").equalsIgnoreCase("1"))) {

					// Stored before the alert is shown.
					sessionStore.putString("AUTH_KEY", ApiHelper.getStringOrEmpty(object, "key"));
					if (isArabic) {
						// Each branch passes this task and the parsed reply to its callback, which
						// runs when OK is tapped.
						new DialogHelper().showOneButtonAlert(LoginActivity.this,
								getResources().getString(R.string.warning),
								ApiHelper.getStringOrEmpty(object, "data_ar"),
								getResources().getString(R.string.ok),
								new LoginConfirmCallback(this, object));

					} else {
						new DialogHelper().showOneButtonAlert(LoginActivity.this,
								getResources().getString(R.string.warning),
								ApiHelper.getStringOrEmpty(object, "data"),
								getResources().getString(R.string.ok),
								new LoginVerifyCodeCallback(this, object));
					}
				} else {
					// Failure text comes from data or data_ar here, not from the msg keys that
					// LoginTask uses.
					if (isArabic) {
						Snackbar snackbar;
						snackbar = Snackbar.make(mainView, object.optString("data_ar"), Snackbar.LENGTH_LONG);
						TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
						text.setTextColor(Color.WHITE);
						snackbar.show();
					} else {
						Snackbar snackbar;
						snackbar = Snackbar.make(mainView, object.optString("data"), Snackbar.LENGTH_LONG);
						TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
						text.setTextColor(Color.WHITE);

						snackbar.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
			}

		}
	}

	/**
	 * The verificationCode argument is stored under the VERIFICATION_CODE extra. EMAIL_OR_MOBILE is always
	 * either "EMAIL" or "MOBILE".
	 */
	public static void openVerifyCodeScreen(LoginActivity loginActivity, ContactType forgotPasswordContactType,
											 String verificationCode, String userId, String valueForEmailOrMobile) {
		// Starts the verification screen without finishing this activity, so back returns to
		// login.
		Intent openVerifyOTPScreen = new Intent(loginActivity, VerifyForgotPasswordCode.class)
				.putExtra("EMAIL_OR_MOBILE", forgotPasswordContactType == ContactType.EMAIL ? "EMAIL" : "MOBILE")
				.putExtra("VERIFICATION_CODE", verificationCode)
				.putExtra("USER_ID", userId)
				.putExtra("VALUE_FOR_EMAIL_OR_MOBILE", valueForEmailOrMobile);
		loginActivity.startActivity(openVerifyOTPScreen);
	}

	public static void createProgressDialog(LoginActivity loginActivity) {
		// Only replaces the instance field; it does not show the dialog.
		loginActivity.progressDialog = new LoaderDialog(loginActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the toolbar is set up, because the home icon choice below depends on it.
		isArabic = ApiHelper.isArabicLocale(LoginActivity.this);
		setContentView(R.layout.activity_login);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (isArabic) {
			// Arabic uses the forward-arrow drawable and other locales use the back arrow.
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
		} else {
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
		}
		// The toolbar title is blanked so that only the custom title view shows text.
		getSupportActionBar().setTitle("");

		titleView = findViewById(R.id.textview_activity_title);
		titleView.setText(getResources().getString(R.string.login));

		progressDialog = new LoaderDialog(this);
		// Created here and read by every task, so no task may start before onCreate.
		sessionStore = new Prefs(this);
		mainView = findViewById(R.id.mainView);
		emailField = findViewById(R.id.et_email);
		passwordField = findViewById(R.id.et_password);
		signInButton = findViewById(R.id.btn_signin);
		passwordLayout = findViewById(R.id.til_cuspassword);
		emailLayout = findViewById(R.id.til_cusemail);
		signInButton.setOnClickListener(this);
		forgotPasswordButton = findViewById(R.id.btn_forgotpassword);
		forgotPasswordButton.setOnClickListener(this);

		// The token is read once here, so a later change to DEVICE_TOKEN is not seen until the
		// activity is recreated.
		deviceToken = sessionStore.getString("DEVICE_TOKEN");
		// Each watcher receives the activity itself rather than the field it is attached to.
		emailField.addTextChangedListener(new LoginSpaceStripWatcher(this));
		passwordField.addTextChangedListener(new LoginPasswordSpaceWatcher(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// The toolbar's up arrow behaves like the system back button.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static void hideKeyboard(LoginActivity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is active and some view has focus, since a
		// null focus has no window token to pass.
		if (inputMethodManager.isActive()) {
			View currentFocus = activity.getCurrentFocus();
			if (currentFocus != null) {
				inputMethodManager.hideSoftInputFromWindow(
						currentFocus.getWindowToken(), 0);
			}
		}
	}

	public static boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

}
