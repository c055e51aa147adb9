/*
 * Hosts a navigation-drawer screen's pages in a DisableableViewPager with a title indicator,
 * backed by a ViewPagerFragmentAdapter. setupViewPager builds a new adapter and wires the pager
 * and indicator to it, and it runs again each time the user role changes. Pages are added by
 * subclasses in inflateContent and can be swapped in place through showContent, while the current
 * page also receives activity results. Locking navigation freezes paging and indicator touch, and
 * covering content hides the pager.
 */
package com.zenmevo.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmevo.android.R;
import com.zenmevo.android.widgets.DisableableTitlePageIndicator;
import com.zenmevo.android.widgets.DisableableViewPager;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.constants.UserRole;

public abstract class ViewPagerActivity extends NavigationDrawerActivity {

    private static final String TAG = ViewPagerActivity.class.getSimpleName();
    protected DisableableViewPager viewPager;
    protected ViewPagerFragmentAdapter pagerAdapter;
    private DisableableTitlePageIndicator titleIndicator;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_viewpager_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViewPager();
    }

    @Override
    protected TabableFragment getCurrentFragment() {
        // The current page is the adapter's fragment at the pager's current index.
        return (TabableFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards each result to the page shown now as well, after the normal dispatch; the cast
        // assumes every page is a ViewPagerFragment.
        ViewPagerFragment fragment = (ViewPagerFragment)pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Index the title indicator opens on; subclasses override it.
     */
    protected int getInitialPage() {
        return 0;
    }

    /**
     * Hook for subclasses to add pages; it runs after the adapter is attached and before the page
     * count is read for the offscreen limit.
     */
    protected void inflateContent() {}

    private void setupViewPager() {
        // A new adapter is made on each call, so pages from an earlier setup are dropped.
        pagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), this);
        viewPager = (DisableableViewPager) findViewById(R.id.viewpager);
        titleIndicator = (DisableableTitlePageIndicator) findViewById(R.id.ScoreGiverIndicator);

        // Setup is skipped when the pager or indicator is missing from the layout.
        if (pagerAdapter != null && this.viewPager != null && titleIndicator != null) {
            try {
                viewPager.setAdapter(pagerAdapter);
                inflateContent();
                // An offscreen limit equal to the page count keeps every page alive; with 4 pages,
                // swiping never destroys one.
                viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
                titleIndicator.setViewPager(viewPager, getInitialPage());
                // The listener goes on the indicator, which now drives the pager; each newly
                // selected page sends its screen view.
                titleIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                    @Override
                    public void onPageSelected(int index) {
                        super.onPageSelected(index);
                        ((ViewPagerFragment) pagerAdapter.getItem(index)).sendScreenView();
                    }
                });
            } catch (IllegalStateException ise) {
                // An IllegalStateException during wiring is only logged, and the pager stays as
                // far as setup got.
                PaijLog.logWarning(TAG, ise.getMessage());
            }
        }
    }

    public void showContent(ViewPagerContent content) {
        // Replaces the page at the content's position; the adapter ignores positions not yet
        // registered.
        pagerAdapter.setFragment(content.getPosition(), content.getFragment());
    }

    @Override
    public void onLockNavigation() {
        super.onLockNavigation();
        // Locking and unlocking navigation toggle paging and indicator touch together, while
        // covering and uncovering the content toggle visibility.
        viewPager.setPagingEnabled(false);
        titleIndicator.setTouchEnabled((false));
    }

    @Override
    public void onUnlockNavigation() {
        super.onUnlockNavigation();
        viewPager.setPagingEnabled(true);
        titleIndicator.setTouchEnabled((true));
    }

    @Override
    public void onUserRoleChanged(UserRole userRole) {
        super.onUserRoleChanged(userRole);
        setupViewPager();
    }

    @Override
    public void onCoverContent() {
        super.onCoverContent();
        viewPager.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUncoverContent() {
        super.onUncoverContent();
        viewPager.setVisibility(View.VISIBLE);
    }
}
