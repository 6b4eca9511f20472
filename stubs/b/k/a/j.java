// Stands in for androidx.fragment.app.FragmentManager (minified name b.k.a.j).
package b.k.a;

import androidx.fragment.app.FragmentManager;

public class j {
    final FragmentManager manager;

    public j(FragmentManager manager) {
        this.manager = manager;
    }
}
