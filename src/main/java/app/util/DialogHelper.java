package app.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertController;

public class DialogHelper {

    /**
     * Each button dismisses the dialog before it calls the listener. The listener must not be
     * null, or the tap throws.
     */
    public void showTwoButtonAlert(Context context, String title, String message,
                                          String positiveText, String negativeText, final OnConfirmListener listener) {

        b.b.k.g.a_2 builder = new b.b.k.g.a_2(context);
        AlertController.b_2 params = builder.a;

        params.m = false;
        params.f = title;
        params.h = message;

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onPositive();
            }
        };

        AlertController.b_2 params2 = builder.a;
        params2.i = positiveText;
        params2.j = positiveListener;

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onNegative();
            }
        };

        AlertController.b_2 params3 = builder.a;
        params3.k = negativeText;
        params3.l = negativeListener;

        // The dialog is shown immediately, so the context must be able to host a window, normally
        // an Activity.
        builder.a().show();
    }

    /**
     * Works like the two-button form but with a single button. The listener is required here as
     * well.
     */
    public void showOneButtonAlert(Context context,  String title, String message, String buttonText, final OnOkListener listener) {
        b.b.k.g.a_2 builder = new b.b.k.g.a_2(context);
        AlertController.b_2 params = builder.a;

        params.m = false;
        params.f = title;
        params.h = message;

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onOk();
            }
        };

        AlertController.b_2 params2 = builder.a;
        params2.i = buttonText;
        params2.j = okListener;

        builder.a().show();
    }

    public interface OnConfirmListener {
        void onPositive();
        void onNegative();
    }

    public interface OnOkListener {
        void onOk();
    }
}
