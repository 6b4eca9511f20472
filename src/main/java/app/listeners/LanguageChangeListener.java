/*
 * Applies the language picked in MainActivity's radio group. It saves the code under LANGUAGE_ID,
 * makes the matching Locale the default, writes it into the base context's resource configuration
 * and restarts MainActivity so the screen is rebuilt in that language.
 */
package app.listeners;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.RadioGroup;

import com.ixdera.MainActivity;
import com.ixdera.R;

import java.util.Locale;

public class LanguageChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final MainActivity activity;
    public LanguageChangeListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        Locale locale = null;
        String langCode = null;

        // Only rbLangEn and rbLangAr assign a locale, and every step after the switch uses that
        // locale.
        switch (checkedId) {
            case R.id.rbLangEn:
                langCode = "en";
                locale = new Locale("en");
                activity.prefs.putString("LANGUAGE_ID", langCode);
                break;
            case R.id.rbLangAr:
                langCode = "ar";
                locale = new Locale("ar");
                activity.prefs.putString("LANGUAGE_ID", langCode);
                break;
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());

        // A fresh MainActivity is started, then finishAffinity closes this activity and those
        // below it in the task with the same affinity, so the old screens are not kept.
        Intent to = new Intent(activity, MainActivity.class);
        activity.startActivity(to);
        activity.finishAffinity();
    }
}
