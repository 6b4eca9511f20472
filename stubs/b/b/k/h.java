// Stands in for androidx.appcompat.app.AppCompatActivity (minified name b.b.k.h).
// It declares no field or member type named b, c, d or e: subclasses write b.*, c.*, d.* and e.* package names.
package b.b.k;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class h extends AppCompatActivity {
    /** ComponentActivity's OnBackPressedDispatcher. */
    public final BackDispatcher f = new BackDispatcher();

    /** setSupportActionBar(toolbar) */
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** getSupportActionBar() */
    public a_2 i() {
        return new a_2(getSupportActionBar());
    }

    /** getSupportFragmentManager() */
    public b.k.a.j f() {
        return new b.k.a.j(getSupportFragmentManager());
    }

    public class BackDispatcher {
        /** onBackPressed(): the default back handling, without going through the activity's own override. */
        public void a() {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
