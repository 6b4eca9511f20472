/*
 * Drives the app's entry and account screens under Robolectric by clicking real views, then reads
 * preferences, snackbars, toasts and dialogs to check each outcome. Before each test, device()
 * fixes the Android id and turns on a spoken-feedback accessibility service. Each test opens a
 * screen through splash, home, launch or signIn and acts on it. It then takes the activity that
 * screen started with next and asserts on what it shows or saves. Tests share one preference store
 * through prefs(), so several of them set or remove keys before a launch to force a path.
 */
package com.ixdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The entry and account jobs, each from its screen through the real views, against the stand-in server. */
public class EntryJobsTest extends AppTest {

    /** The device's id; and a spoken-feedback service on, so snackbars come and go without animation. */
    @Before
    public void device() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch test expects the splash screen to copy this value into the DEVICE_ID
        // preference.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        AccessibilityServiceInfo reader = new AccessibilityServiceInfo();
        // Only the feedback type is set. Putting this service in the enabled list makes the
        // AccessibilityManager report a spoken-feedback service as on.
        reader.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabledAccessibilityServiceList(List.of(reader));
    }

    @Test
    public void launchAsksForLocationThenOpensMainForAGuestAndLandingForAMerchant() {
        Activity splash = splash();
        // SplashActivity.setup() alone is enough to save the device id and the default language
        // "ar".
        assertEquals("device-7", prefs().getString("DEVICE_ID"));
        assertEquals("ar", prefs().getString("LANGUAGE_ID"));
        // grantAsked returns the permissions the splash screen requested, and fine location must
        // come first. With no signed-in user, the next screen is MainActivity.
        String[] asked = AppStart.grantAsked(splash);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertTrue(next(splash) instanceof MainActivity);

        signIn("shop@example.com", "secret123");
        // Removing both flags after signing in means the second launch must restore them. The
        // await waits until both read 1 again, and only then is the started screen checked.
        prefs().prefs.edit().remove("add_track").remove("show_dashboard").commit();
        Activity again = splash();
        await(() -> prefs().prefs.getInt("add_track", 0) == 1 && prefs().prefs.getInt("show_dashboard", 0) == 1);
        assertTrue(next(again) instanceof LandingPageActivity);
    }

    @Test
    public void mainGetsAnAnonymousTokenWhenNoneIsSaved() {
        home();
        // home() has already waited for a usable token, so this one is neither empty nor "false".
        String token = prefs().getString("ACCESSTOKEN");
        assertFalse(token.isEmpty());
        // "false" counts as no saved token, both in home()'s wait and in MainActivity, which
        // fetches a new token that must differ from the first.
        prefs().putString("ACCESSTOKEN", "false");
        home();
        assertNotEquals(token, prefs().getString("ACCESSTOKEN"));
    }

    @Test
    public void guestSearchConvertsDigitsAndOpensTheTrackReadOnly() {
        MainActivity main = home();
        // Searching with an empty field stops at the enter_track snackbar and starts no screen.
        click(main, R.id.iv_search);
        assertEquals(main.getString(R.string.enter_track), snack(main));
        // The digits are typed in Arabic-Indic form. The field itself must hold the ASCII digits
        // "100001" before the search runs.
        type(main, R.id.et_search, "١٠٠٠٠١");
        assertEquals("100001", text(main, R.id.et_search));
        click(main, R.id.iv_search);
        Activity details = next(main);
        assertTrue(details instanceof TrackDetailsActivity);
        // A guest reaches the details screen with the mode extra "readonly". The track number
        // label ends with the number after a space, so a prefix precedes it.
        assertEquals("readonly", details.getIntent().getStringExtra("mode"));
        assertTrue(text(details, R.id.tv_tracknumber).endsWith(" 100001"));
        assertEquals("Ali Hassan", text(details, R.id.tv_shippedName));
        assertEquals("07711111111", text(details, R.id.tv_shippedPhno));
    }

    @Test
    public void languageSwitchesByTheRadioGroupAndByTheActionSheet() {
        // The test starts in Arabic, so the English radio click is a real change that restarts
        // MainActivity. next returns the new instance.
        prefs().putString("LANGUAGE_ID", "ar");
        MainActivity main = home();
        click(main, R.id.rbLangEn);
        assertEquals("en", prefs().getString("LANGUAGE_ID"));
        MainActivity english = (MainActivity) next(main);
        assertTrue(english.rbLangEn.isChecked());
        assertEquals("Login", text(english, R.id.btn_signin));

        click(english, R.id.ll_language);
        // The language sheet builds its rows with the plain ids 100, 101 and 102. Here 101 is the
        // Arabic row, 102 the English row and 100 Cancel.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("عربى", ((TextView) sheet.findViewById(101)).getText().toString());
        assertEquals("English", ((TextView) sheet.findViewById(102)).getText().toString());
        assertEquals("Cancel", ((TextView) sheet.findViewById(100)).getText().toString());
        // Choosing row 101 restarts MainActivity again, this time with the Arabic radio checked
        // and the login button in Arabic.
        sheet.findViewById(101).performClick();
        MainActivity arabic = (MainActivity) next(english);
        assertTrue(arabic.rbLangAr.isChecked());
        assertEquals("تسجيل الدخول", text(arabic, R.id.btn_signin));
    }

    @Test
    public void mainOpensRegistrationLoginAboutCallAndMessenger() {
        MainActivity main = home();
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i].
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // its own click started.
        int[] rows = {R.id.btn_registrationtoapply, R.id.btn_signin, R.id.rl_aboutus, R.id.rl_callus};
        Class<?>[] screens = {RegistrationActivity.class, LoginActivity.class, AboutusActivity.class, CallusActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        click(main, R.id.rl_message);
        // The message row opens a Messenger deep link for the page id.
        assertEquals("fb-messenger://user/PAGE_ID", shadowOf(main).getNextStartedActivity().getDataString());
        // With checkActivities(true), Robolectric refuses to start intents that no activity
        // resolves. The second click therefore takes the no-Messenger path and shows a toast.
        shadowOf(main.getApplication()).checkActivities(true);
        click(main, R.id.rl_message);
        assertEquals("الرجاء تثبيت Facebook Messenger", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationChecksTheFormInOrderThenLandsSignedIn() {
        MainActivity main = home();
        click(main, R.id.btn_registrationtoapply);
        RegistrationActivity form = (RegistrationActivity) next(main);
        // The terms text loads asynchronously. Waiting for it keeps the later policy dialog from
        // showing an empty message.
        await(() -> text(form, R.id.tv_terms).length() > 0);
        // The email field holds "new@" from the start, so the form reaches the valid_email check,
        // not an empty-email message.
        type(form, R.id.et_email, "new@");
        // Each row pairs the snackbar expected after a send click with the field that fixes it,
        // and fixes[i] is typed after step i. For example, step 2 rejects "0790" with phoneValid,
        // step 5 rejects the five-character "abc12" with pass_length, and step 7 rejects the
        // mismatched "abc124" with incorrect_pass.
        int[][] steps = {
                {R.string.type_name, R.id.et_name}, {R.string.type_phone, R.id.et_phonenumber},
                {R.string.phoneValid, R.id.et_phonenumber}, {R.string.valid_email, R.id.et_email},
                {R.string.type_password, R.id.et_password}, {R.string.pass_length, R.id.et_password},
                {R.string.confirm_pass, R.id.et_confirmpassword}, {R.string.incorrect_pass, R.id.et_confirmpassword},
                {R.string.shipping_type, R.id.et_shippingtype}, {R.string.shipping_details, R.id.et_shippingdetails},
                {R.string.check_policy, 0}};
        String[] fixes = {"Toy Corner", "0790", "07901234567", "new@example.com", "abc12", "abc123", "abc124", "abc123",
                "Toys", "Daily"};
        // The last step, check_policy, has field id 0 and no fix, because i reaches 10 and fixes
        // has only 10 entries.
        for (int i = 0; i < steps.length; i++) {
            click(form, R.id.btn_send);
            assertEquals(form.getString(steps[i][0]), snack(form));
            if (i < fixes.length) {
                type(form, steps[i][1], fixes[i]);
            }
        }
        // Choosing merchant is what makes the saved USERTYPE "3" after registration.
        click(form, R.id.rbMerchant);
        // Ticking the box opens the terms dialog. The negative button must leave the box
        // unchecked, and the idle runs the work the click posts.
        click(form, R.id.cb_terms);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.termsCheckBox.isChecked());
        click(form, R.id.cb_terms);
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog message is the policyText the form loaded earlier, and only the positive
        // button checks the box.
        assertEquals(form.policyText, ((TextView) terms.findViewById(android.R.id.message)).getText().toString());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.termsCheckBox.isChecked());
        click(form, R.id.btn_send);
        Activity landing = next(form);
        assertTrue(landing instanceof LandingPageActivity);
        // Registration signs the new account in directly: it saves the user type and the add_track
        // flag and shows the name on the landing screen.
        assertEquals("3", prefs().getString("USERTYPE"));
        assertEquals(1, prefs().prefs.getInt("add_track", 0));
        assertEquals("Toy Corner", text(landing, R.id.textview_user_name));
    }

    @Test
    public void signInLandsWithPermissionsAndAWrongPasswordShowsTheServerMessage() {
        // Signing in works with a phone number as well as an email. The saved track-management
        // flag comes from the account's permissions.
        Activity landing = signIn("07701234567", "secret123");
        assertTrue(landing instanceof LandingPageActivity);
        assertEquals("1", prefs().getString("USERID"));
        assertEquals("Al-Noor Shop", prefs().getString("USERNAME"));
        assertEquals(1, prefs().prefs.getInt("show_trackmangment", 0));

        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.et_email, "shop@example.com");
        type(login, R.id.et_password, "secret124");
        click(login, R.id.btn_signin);
        // The wrong-password message is the server's own text. The request is asynchronous, so the
        // test waits for the snackbar instead of reading it at once.
        await(() -> "The email, phone number or password is wrong.".equals(snack(login)));
    }

    @Test
    public void forgotPasswordSendsACodeThenTheNewPasswordSignsIn() {
        MainActivity main = home();
        click(main, R.id.btn_signin);
        LoginActivity login = (LoginActivity) next(main);
        click(login, R.id.btn_forgotpassword);
        Dialog ask = ShadowDialog.getLatestDialog();
        TextView field = ask.findViewById(R.id.edittext_email_or_mobile);
        field.setText("books@");
        // In email mode, "books@" fails validation inside the dialog: the error shows in
        // textview_error and no request is made.
        ask.findViewById(R.id.textview_verify).performClick();
        assertEquals(login.getString(R.string.please_enter_valid_email), ((TextView) ask.findViewById(R.id.textview_error)).getText().toString());
        // After switching to mobile, the Arabic-Indic number is sent converted. The confirmation
        // message shows it as 07707654321.
        ask.findViewById(R.id.radiobutton_mobile).performClick();
        field.setText("٠٧٧٠٧٦٥٤٣٢١");
        ask.findViewById(R.id.textview_verify).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A verification code has been sent to 07707654321.", ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity verify = next(login);
        // The verify screen receives the kind of contact and the sent code as extras. The test
        // types that code back to pass verification.
        assertEquals("MOBILE", verify.getIntent().getStringExtra("EMAIL_OR_MOBILE"));
        type(verify, R.id.edittext_verification_code, verify.getIntent().getStringExtra("VERIFICATION_CODE"));
        click(verify, R.id.textview_verify);
        Activity change = next(verify);
        // The new-password field has focus when the change screen opens. setCurrentFocus makes the
        // shadow activity report that field from getCurrentFocus.
        View focused = change.getWindow().getDecorView().findFocus();
        assertEquals(R.id.edittext_new_password, focused.getId());
        shadowOf(change).setCurrentFocus(focused);
        click(change, R.id.appcompatimageview_done_change_password);
        // With both fields empty, the done button stops at the new_pass snackbar.
        assertEquals(change.getString(R.string.new_pass), snack(change));
        type(change, R.id.edittext_new_password, "fresh123");
        type(change, R.id.edittext_re_type_new_password, "fresh123");
        click(change, R.id.appcompatimageview_done_change_password);
        // A successful change finishes the screen with a toast. The new password must then work
        // for a normal sign-in.
        await(change::isFinishing);
        assertEquals(change.getString(R.string.password_changed_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(signIn("books@example.com", "fresh123") instanceof LandingPageActivity);
    }

    @Test
    public void forgotPassScreenChecksTheEmail() {
        ForgotPassActivity screen = launch(ForgotPassActivity.class, new Intent());
        // The empty check runs before the format check: an empty field gives type_email, and
        // "shop@" gives valid_email.
        click(screen, R.id.btn_submit);
        assertEquals(screen.getString(R.string.type_email), snack(screen));
        type(screen, R.id.et_email, "shop@");
        click(screen, R.id.btn_submit);
        assertEquals(screen.getString(R.string.valid_email), snack(screen));
    }

    @Test
    public void settingsShowsTheProfileAddsAnEmailAndLinksOn() {
        Activity landing = signIn("07905556677", "secret123");
        drawer(landing, R.id.nav_settings);
        SettingsActivity settings = (SettingsActivity) next(landing);
        // The profile loads asynchronously, so the test waits for the account name before checking
        // the type and the still-empty email.
        await(() -> text(settings, R.id.tv_name).equals("Karrada Gifts"));
        assertEquals(settings.getString(R.string.merchant), text(settings, R.id.tv_accountType));
        assertEquals("", text(settings, R.id.tv_email));
        click(settings, R.id.ll_update_email);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView email = dialog.findViewById(R.id.et_update_email);
        email.setText("gifts@");
        // An invalid address is rejected inside the dialog. A valid one is sent, and the screen
        // then shows the new email and the server's confirmation.
        dialog.findViewById(R.id.textview_update).performClick();
        assertEquals(settings.getString(R.string.please_enter_valid_email), ((TextView) dialog.findViewById(R.id.textview_error)).getText().toString());
        email.setText("gifts@example.com");
        dialog.findViewById(R.id.textview_update).performClick();
        await(() -> text(settings, R.id.tv_email).equals("gifts@example.com"));
        assertEquals("Your email has been updated.", snack(settings));

        click(settings, R.id.ll_changePassword);
        // These two rows only start screens, so the started intents are checked without following
        // them.
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.ll_notification);
        assertEquals(ControlNotificationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordLogsOutAndTheNewPasswordSignsIn() {
        signIn("market@example.com", "secret123");
        ChangePasswordActivity screen = launch(ChangePasswordActivity.class, new Intent());
        type(screen, R.id.et_oldpas, "secret123");
        type(screen, R.id.et_newpass, "market77");
        type(screen, R.id.et_retypenewpass, "market77");
        click(screen, R.id.btn_savechanges);
        // A password change ends the session: the app returns to MainActivity with a toast, USERID
        // is cleared, and only the new password signs in.
        assertTrue(next(screen) instanceof MainActivity);
        assertEquals("Your password has been changed. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("USERID"));
        assertTrue(signIn("market@example.com", "market77") instanceof LandingPageActivity);
    }

    @Test
    public void aboutUsShowsTheTextAndCallUsSendsTheMessage() {
        MainActivity main = home();
        click(main, R.id.rl_aboutus);
        Activity about = next(main);
        // About-us text arrives asynchronously. The call-us screen finishes after a successful
        // send, and its toast starts with a thank-you that names the caller and number.
        await(() -> text(about, R.id.tv_aboutus).length() > 0);
        click(main, R.id.rl_callus);
        Activity call = next(main);
        type(call, R.id.et_name, "Omar");
        type(call, R.id.et_phonenumber, "07712223344");
        type(call, R.id.et_message, "Please call me about a delivery.");
        click(call, R.id.btn_submit);
        await(call::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you, Omar. We will call you at 07712223344."));
    }

    @Test
    public void drawerLogoutEndsTheSessionAndReturnsHome() {
        // TrackJobsTest.landing() supplies a signed-in landing screen. Its token is kept so the
        // test can show that logout replaces it.
        Activity landing = TrackJobsTest.landing();
        String token = prefs().getString("ACCESSTOKEN");
        drawer(landing, R.id.nav_logout);
        // Logout returns home, clears USERID and saves a new token.
        assertTrue(next(landing) instanceof MainActivity);
        assertEquals("", prefs().getString("USERID"));
        assertNotEquals(token, prefs().getString("ACCESSTOKEN"));
        TrackJobsTest.landing(); // signing in again reloads the track list the logout emptied
    }

    @Test
    public void anEndedSessionLogsOutFromSettingsAboutUsAndCallUs() {
        for (Class<? extends Activity> type : List.of(SettingsActivity.class, AboutusActivity.class, CallusActivity.class)) {
            // Each pass forges a session whose token is "ended". Every screen must then send the
            // user home with a cleared task and drop both the user id and that token.
            prefs().putString("USERID", "1");
            prefs().putString("ACCESSTOKEN", "ended");
            Activity screen = launch(type, new Intent());
            // Call-us only makes a request on submit, so its form is filled and sent first.
            if (screen instanceof CallusActivity) {
                type(screen, R.id.et_name, "Omar");
                type(screen, R.id.et_phonenumber, "07712223344");
                type(screen, R.id.et_message, "Hello");
                click(screen, R.id.btn_submit);
            }
            // A one-element array lets the lambda keep the intent it polled, because a lambda
            // cannot assign a local variable.
            Intent[] started = new Intent[1];
            await(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
            assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
            assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertEquals("", prefs().getString("USERID"));
            assertFalse(prefs().getString("ACCESSTOKEN").equals("ended"));
        }
    }

    @Test
    public void upArrowClosesEachScreen() {
        for (Class<? extends Activity> type : List.of(LoginActivity.class, RegistrationActivity.class, ForgotPassActivity.class,
                VerifyForgotPasswordCode.class, ChangeForgottenPassword.class, SettingsActivity.class,
                ChangePasswordActivity.class, AboutusActivity.class, CallusActivity.class)) {
            Activity screen = launch(type, new Intent());
            // clickMenuItem on android.R.id.home acts as the toolbar's up arrow. The class name in
            // the message shows which screen failed to finish.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void signInKeepsTheDashboardFlagApartFromTheBalanceFlag() {
        // This account gets the dashboard flag but not the balance flag. show_balance defaults to
        // 1 here, so a 0 proves the app saved it. The landing screen shows four tabs.
        Activity landing = signIn("books@example.com", "secret123");
        assertEquals(1, prefs().prefs.getInt("show_dashboard", 0));
        assertEquals(0, prefs().prefs.getInt("show_balance", 1));
        assertEquals(4, ((TabLayout) landing.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void aSearchThatMatchesNothingSaysNotFound() throws Exception {
        MainActivity main = home();
        // With the search request answered by an empty data list, the screen must show
        // data_not_found once requestsAnswered() returns.
        answer("get_trackaccount_list_search", "{\"success\":\"1\",\"data\":[]}");
        type(main, R.id.et_search, "999999");
        click(main, R.id.iv_search);
        requestsAnswered();
        assertEquals(main.getString(R.string.data_not_found), snack(main));
    }

    @Test
    public void approximateLocationAloneStillOpensTheApp() {
        Activity splash = splash();
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        // Request code 1 carries fine location denied and coarse location granted. Coarse location
        // alone must still lead to MainActivity.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(next(splash) instanceof MainActivity);
    }

    @Test
    public void aFailedRequestSaysSomethingWentWrong() {
        // home() runs first so a token is saved. The form then waits for its policy, because that
        // request has to succeed before requests are made to fail.
        home();
        RegistrationActivity form = launch(RegistrationActivity.class, new Intent());
        await(() -> !form.policyText.isEmpty());
        // Points api.base at port 1 on the loopback address, where connections are expected to
        // fail. Every request after this line fails.
        System.setProperty("api.base", "http://127.0.0.1:1");
        int[] fields = {R.id.et_name, R.id.et_phonenumber, R.id.et_email, R.id.et_password, R.id.et_confirmpassword, R.id.et_shippingtype, R.id.et_shippingdetails};
        String[] values = {"Toy Corner", "07901234567", "new@example.com", "abc123", "abc123", "Toys", "Daily"};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], values[i]);
        }
        // The terms are accepted through the dialog's positive button. The idle lets the checkbox
        // update before the send.
        click(form, R.id.cb_terms);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(form, R.id.btn_send);
        requestsAnswered();
        assertEquals(form.getString(R.string.something_wrong), snack(form));

        Activity call = launch(CallusActivity.class, new Intent());
        type(call, R.id.et_name, "Omar");
        type(call, R.id.et_phonenumber, "07712223344");
        type(call, R.id.et_message, "Hello");
        click(call, R.id.btn_submit);
        requestsAnswered();
        assertEquals(call.getString(R.string.something_wrong), snack(call));

        Activity about = launch(AboutusActivity.class, new Intent());
        requestsAnswered();
        assertEquals(about.getString(R.string.something_wrong), snack(about));

        // With a USERID saved, the splash screen makes a request after permission is granted. Its
        // failure also shows something_wrong.
        prefs().putString("USERID", "1");
        Activity splash = splash();
        AppStart.grantAsked(splash);
        requestsAnswered();
        assertEquals(splash.getString(R.string.something_wrong), snack(splash));
    }

    /** Launches the app as a launcher does. */
    static Activity splash() {
        // Starting from the package's launch intent gives the splash screen the same intent a
        // launcher would send.
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))
                .setup().get();
    }

    /** The home screen once its anonymous token is saved. */
    static MainActivity home() {
        MainActivity main = launch(MainActivity.class, new Intent());
        // A token of "false" counts as none, so home() returns only after a usable token is saved.
        await(() -> !prefs().getString("ACCESSTOKEN").isEmpty() && !prefs().getString("ACCESSTOKEN").equals("false"));
        return main;
    }

    /**
     * Runs the drawer's menu action directly, so the drawer does not need to be opened first.
     */
    static void drawer(Activity landing, int item) {
        ((NavigationView) landing.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar the screen shows last, once shown (null if none). */
    static String snack(Activity activity) {
        // Idling the main looper for 100 ms runs the work that shows a snackbar before the view
        // tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ended(lastSnackbar(activity.getWindow().getDecorView(), null));
    }

    /**
     * Walks the tree depth first in child order and overwrites last at each shown snackbar_text
     * view. The result is the last visible snackbar in tree order, or the value passed in when
     * there is none.
     */
    static String lastSnackbar(View view, String last) {
        if (view.getId() == R.id.snackbar_text && view.isShown()) {
            last = ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            last = lastSnackbar(((ViewGroup) view).getChildAt(i), last);
        }
        return last;
    }
}
