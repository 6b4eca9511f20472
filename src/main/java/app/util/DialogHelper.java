/*
 * Shows modal AlertDialogs with one or two buttons that Back and outside taps cannot close, so the
 * user must press a button. Each button first dismisses the dialog and then calls the matching
 * method on the listener passed in, which therefore must be non-null.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {

    /**
     * The positive button calls onPositive and the negative button calls onNegative; there is no
     * neutral button.
     */
    public void showTwoButtonAlert(Context context, String title, String message,
                                          String positiveText, String negativeText, final OnConfirmListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onPositive();
            }
        };

        builder.setPositiveButton(positiveText, positiveListener);

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onNegative();
            }
        };

        builder.setNegativeButton(negativeText, negativeListener);

        builder.create().show();
    }

    /**
     * The single button reports through onOk and, with cancelling disabled, is the only way out.
     */
    public void showOneButtonAlert(Context context,  String title, String message, String buttonText, final OnOkListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onOk();
            }
        };

        builder.setPositiveButton(buttonText, okListener);

        builder.create().show();
    }

    public interface OnConfirmListener {
        void onPositive();
        void onNegative();
    }

    public interface OnOkListener {
        void onOk();
    }
}
