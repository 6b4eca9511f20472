// Stands in for androidx.appcompat.app.ActionBar (minified name b.b.k.a_2).
package b.b.k;

import androidx.appcompat.app.ActionBar;

public class a_2 {
    final ActionBar bar;

    a_2(ActionBar bar) {
        this.bar = bar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void c(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setHomeAsUpIndicator */
    public void a(int resId) {
        bar.setHomeAsUpIndicator(resId);
    }

    /** setTitle */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** setShowHideAnimationEnabled (restricted API) */
    public void b(boolean enabled) {
        bar.setShowHideAnimationEnabled(enabled);
    }
}
