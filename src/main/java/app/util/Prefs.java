package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {
    public SharedPreferences prefs;

    public Prefs(Context context) {
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * get string value from shared preferences
     *
     * @param key
     * @return value corresponding to key
     */
    public String getString(String key) {
        // A missing key gives "", never null.
        return prefs.getString(key, "");
    }

    /**
     * Removes only the four user keys; DEVICE_ID and ACCESSTOKEN stay. Each removal commits
     * separately and synchronously.
     */
    public void clearUserSession(){
        prefs.edit().remove("USERID").commit();
        prefs.edit().remove("USERNAME").commit();
        prefs.edit().remove("USERTYPE").commit();
        prefs.edit().remove("USERAPPROVAL").commit();
    }

    /**
     * set integer value to shared preferences
     *
     * @param key
     * @param value
     */
    public void putInt(String key, int value) {
        // commit writes synchronously on the calling thread.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * set string value to shared preferences
     *
     * @param key
     * @param value
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
