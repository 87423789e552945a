/*
 * Plain stand-in for the Wear support library's GridViewPager (not served): shows every page of its
 * adapter, one row under the other, instead of paging between them.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class GridViewPager extends LinearLayout {
    private FragmentGridPagerAdapter adapter;
    private final List<Fragment> pages = new ArrayList<>();

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        populate();
    }

    /**
     * Each call removes every earlier fragment and asks the adapter for all pages again, whereas
     * the library's pager reuses the fragments it has made and only creates pages near the current
     * one.
     */
    void populate() {
        removeAllViews();
        FragmentTransaction transaction = adapter.getFragmentManager().beginTransaction();
        for (Fragment old : pages) {
            transaction.remove(old);
        }
        pages.clear();
        for (int row = 0; row < adapter.getRowCount(); row++) {
            for (int column = 0; column < adapter.getColumnCount(row); column++) {
                FrameLayout page = new FrameLayout(getContext());
                page.setId(View.generateViewId());
                addView(page);
                Fragment fragment = adapter.getFragment(row, column);
                pages.add(fragment);
                transaction.add(page.getId(), fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
