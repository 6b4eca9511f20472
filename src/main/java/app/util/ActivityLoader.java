/*
 * Shows a full-screen, non-cancellable loading dialog held in a static field shared by every
 * instance, so one instance can dismiss a dialog another showed. show creates a new dialog only
 * when none is showing, so repeated calls keep a single one on screen; dismiss must follow a show,
 * since it reads the static field directly.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.ixdera.R;

public class ActivityLoader {
    public static Dialog dialog;

    public Activity activity;

    public ActivityLoader(Activity activity) {
        this.activity = activity;
        PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show(Context context) {
        if ((dialog == null || !dialog.isShowing())) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_apploader_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.show();
        }
    }
}
