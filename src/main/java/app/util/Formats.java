package app.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The app's date and e-mail helpers. Dates given to the date pickers are "dd-MM-yyyy".
 */
public class Formats {

    /**
     * The device's current time in the given pattern, used when the server sent no time.
     */
    public static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    /**
     * The default to-date: the server's date. A server time that does not parse gives the device's date.
     */
    public static String defaultToDate(String serverTime, String pattern) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(parse(serverTime, pattern).getTime());
    }

    /**
     * The default from-date: the first day of the server date's month.
     */
    public static String defaultFromDate(String serverTime, String pattern) {
        Calendar date = parse(serverTime, pattern);
        date.set(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(date.getTime());
    }

    /**
     * A chat message time, read in the given pattern and shown as "dd-MM-yyyy hh:mm a". Text that
     * does not parse is shown as it is.
     */
    public static String chatTime(String dateTime, String pattern) {
        try {
            Date date = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(dateTime);
            return new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return dateTime;
        }
    }

    /**
     * True for a well-formed e-mail address.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static Calendar parse(String time, String pattern) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.ENGLISH).parse(time));
        } catch (ParseException e) {
            // Keeps the device's current time.
        }
        return calendar;
    }
}
