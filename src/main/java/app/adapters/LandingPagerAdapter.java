/*
 * Supplies pages and tab titles to a fragment pager. getCount uses the titles list passed in,
 * while getItem and getPageTitle read the fragments and tabTitles lists, which start empty and are
 * not added to here. Those two lists must therefore hold at least titles.size() entries before the
 * pager asks for a page or a title.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.Prefs;

import com.ixdera.LandingPageActivity;

import java.util.ArrayList;
import java.util.List;

public class LandingPagerAdapter extends FragmentPagerAdapter
{
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> tabTitles = new ArrayList<>();
    public Fragment currentFragment;
    /**
     * Only its size is used, as the page count.
     */
    public ArrayList<String> titles;

    public LandingPagerAdapter(FragmentManager fm, int behavior, LandingPageActivity activity, Prefs prefs, ArrayList<String> titles)
    {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {return titles.size();}

    @Override
    public Fragment getItem(int position) {return fragments.get(position);}

    @Override
    public CharSequence getPageTitle(int position) {return tabTitles.get(position);}

}
