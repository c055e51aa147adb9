/*
 * Keeps the ordered list of page fragments for a ViewPager and lets pages be appended or replaced
 * while running. Each change calls notifyDataSetChanged, and getItemPosition then makes the pager
 * rebuild its pages. Titles come from each page's string resource, upper-cased. Saving state
 * tolerates pages that were already removed from the fragment manager.
 */
package com.zenmevo.android.ui;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenmevo.core.util.PaijLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = ViewPagerFragmentAdapter.class.getSimpleName();
    private Context context;
    /**
     * Order in this list is the page order: index i is page i.
     */
    private List<ViewPagerFragment> fragments;
    private boolean dataSetChanged = false;

    public ViewPagerFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        fragments = new ArrayList<ViewPagerFragment>();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager drop and re-create all pages on each
        // notifyDataSetChanged, which is what lets a page replaced by setFragment appear.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Upper-cased with the device's default locale, so a title of "Scan" becomes "SCAN".
        return context.getString(fragments.get(position).getTitleId())
                .toUpperCase(Locale.getDefault());
    }

    public synchronized void addFragment(ViewPagerFragment fragment) {
        // A null fragment is ignored and no change is signalled.
        if (fragment != null) {
            fragments.add(fragment);
            notifyDataSetChanged();
        }
    }

    public synchronized void setFragment(int position,
                                         ViewPagerFragment fragment) {
        // Only existing positions can be replaced: with 3 pages, position 3 is logged and ignored,
        // and the list keeps its size.
        if (fragments.size() <= position) {
            PaijLog.logError(TAG, "position not registered");
        } else {
            fragments.set(position, fragment);
            notifyDataSetChanged();
        }
    }

    @Override
    public Parcelable saveState() {
        // A page that TabableFragment.showFragmentReplacing dismissed is no longer in the fragment
        // manager, and saving it throws. The pages are then not saved; the activity adds them anew.
        try {
            return super.saveState();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        dataSetChanged = true;
        super.notifyDataSetChanged();
    }
}
