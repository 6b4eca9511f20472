// Stands in for androidx.fragment.app.FragmentPagerAdapter (minified name b.k.a.q).
package b.k.a;

import androidx.fragment.app.FragmentPagerAdapter;

public abstract class q extends FragmentPagerAdapter {
    public q(j fm) {
        super(fm.manager);
    }

    /** getCount() */
    public abstract int a();

    @Override
    public int getCount() {
        return a();
    }
}
