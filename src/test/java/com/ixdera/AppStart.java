package com.ixdera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start: launches it as a launcher does (the manifest's launcher intent), grants location
 * when the app asks as a user would, follows the screens the app opens by itself and prints what
 * each shows. Runs only when asked: mvn -B clean test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a7e1d0c9b3f2e41"); // as a device has
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Stand-in server: http://127.0.0.1:" + server.port());
        for (int screen = 1; screen <= 5 && intent != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            String[] granted = grantAsked(activity);
            if (granted != null) {
                System.out.println("The app asks for " + Arrays.toString(granted) + ": granted");
            }
            // Lets the screen's requests finish (or the screen move on), then shows it.
            intent = nextStarted(activity, 1500);
            System.out.println("Screen " + screen + ": " + type.getSimpleName());
            for (String text : shownTexts(activity.getWindow().getDecorView(), new ArrayList<>())) {
                System.out.println("    " + text);
            }
            if (intent == null) {
                intent = nextStarted(activity, 6000);
            }
        }
        System.out.println("No further screen opened by itself; the start ends.");
    }

    /** Grants what the activity asked for, as a user would, and answers it as the system does. */
    static String[] grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null) {
            return null;
        }
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen, which takes the request
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return asked.requestedPermissions;
    }

    /** Idles the main looper until the activity starts another one, or the time is up (null). */
    static Intent nextStarted(Activity from, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 25) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null) {
                return started.getComponent() != null ? started : null;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** The texts of the shown TextViews (and the hints of empty fields), in the view tree's order. */
    static List<String> shownTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.add(text.getText().toString());
            } else if (text.getHint() != null) {
                out.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
