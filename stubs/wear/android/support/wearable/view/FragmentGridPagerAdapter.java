/*
 * Plain stand-in for the Wear support library's FragmentGridPagerAdapter (not served): the rows and
 * columns of fragments that GridViewPager lays out.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;

public abstract class FragmentGridPagerAdapter {
    private final FragmentManager fragmentManager;
    private GridViewPager pager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.populate();
        }
    }

    void attach(GridViewPager pager) {
        this.pager = pager;
    }

    FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
