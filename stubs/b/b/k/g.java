// Stands in for androidx.appcompat.app.AlertDialog (minified name b.b.k.g) and its Builder (g.a_2).
package b.b.k;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class g {
    final AlertDialog dialog;

    g(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class a_2 {
        final AlertDialog.Builder builder;
        /** The builder's AlertController.AlertParams. */
        public final AlertParams a = new AlertParams();

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** setPositiveButton(text, listener) */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** create(), with the params set on the builder */
        public g a() {
            return new g(builder.setCancelable(a.m).setTitle(a.f).setMessage(a.h).create());
        }
    }

    public static class AlertParams {
        /** mCancelable */
        public boolean m = true;
        /** mTitle */
        public CharSequence f;
        /** mMessage */
        public CharSequence h;
    }
}
