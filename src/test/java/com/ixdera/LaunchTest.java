package com.ixdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

    @Test
    public void launcherStartsSplashWhichOpensMainForAGuest() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.ixdera");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals("ar", prefs().getString("LANGUAGE_ID"));
        assertTrue(next(splash) instanceof MainActivity);
    }
}
