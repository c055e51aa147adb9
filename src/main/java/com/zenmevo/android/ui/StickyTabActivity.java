/*
 * Builds a row of tab views from the subclass's FragmentTabPackage list and shows the selected
 * tab's fragment in the sticky_content container. A scroll listener moves the tab row down with
 * the scroll once it reaches the top, so it stays visible. The tabs are built in onPostCreate and
 * again whenever the user role changes. Each build resets the current tab and picks one from the
 * intent extra, the default or the first package. Switching tabs asks the current fragment through
 * isFinishOnBack, scrolls to the top, and only then replaces the fragment.
 */
package com.zenmevo.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.servercommunication.constants.UserRole;

import java.util.List;

/**
 * Screens with a row of tabs above the content of the selected tab. The tab row stays at the top
 * while the content scrolls. Subclasses build the tabs in createTabs and give the scroll view.
 */
public abstract class StickyTabActivity extends NavigationDrawerActivity {

    /**
     * Int extra with the id of the tab to open.
     */
    public static final String EXTRA_SELECTED_CONTENT_ID = "selected_content_id";

    /**
     * The shown tab's fragment. It is null before the first tab is shown and right after a
     * rebuild.
     */
    protected TabableFragment currentFragment;
    /**
     * -1 means no tab is shown. selectTab compares against this to skip the tab already showing.
     */
    private int currentTabId = -1;

    private ViewGroup tabStrip;
    private TextView titleView;
    private ImageView avatarView;
    private View avatarContainer;
    private View avatarProgressView;
    private View avatarEditView;

    private final ScrollViewListener scrollViewListener = new ScrollViewListener() {
        @Override
        public void onScroll(View view) {
            // Once the tab row reaches the top of the scrolled content it is held there.
            if (tabStrip != null) {
                // Example: with the tab row's top at 400 and a scroll of 550, the row moves down
                // 150 pixels and stays at the visible top. At a scroll of 300 the value is 0 and
                // the row sits in place.
                tabStrip.setTranslationY(Math.max(0, view.getScrollY() - tabStrip.getTop()));
            }
        }

        @Override
        public void onTouchDown() {
        }

        @Override
        public void onTouchUp() {
        }
    };

    /**
     * The tabs are built after the subclasses' onCreate, which set up the scroll view and header.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The layout has to contain R.id.sticky_tabs, because buildTabs uses tabStrip without a
        // null check.
        tabStrip = (ViewGroup) findViewById(R.id.sticky_tabs);
        // Raised in z so the moved tab row draws above the content scrolling beneath it.
        tabStrip.setTranslationZ(1);
        buildTabs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tabs read the new extras from getIntent().
        setIntent(intent);
        // Without the extra the current tab stays; an unknown id is ignored by selectTab.
        if (intent.hasExtra(EXTRA_SELECTED_CONTENT_ID)) {
            selectTab(intent.getIntExtra(EXTRA_SELECTED_CONTENT_ID, -1));
        }
    }

    /**
     * The tabs may depend on the role, so they are built again while this screen is alive.
     */
    @Override
    public void onUserRoleChanged(UserRole role) {
        super.onUserRoleChanged(role);
        // tabStrip is null until onPostCreate, so a role change before then builds nothing here.
        if (tabStrip != null && !isFinishing()) {
            buildTabs();
        }
    }

    @Override
    protected TabableFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Builds the tab packages returned by getTabPackages.
     */
    protected abstract void createTabs();

    protected abstract List<FragmentTabPackage> getTabPackages();

    protected abstract void setScrollListener(ScrollViewListener listener);

    /**
     * Scrolls the content to the top and tells the listener's onAnimationEnd when done.
     */
    protected abstract void scrollToTop(Animator.AnimatorListener listener);

    /**
     * Id of the tab shown first, unless the start intent names one. Default: the first tab.
     */
    protected int getDefaultTabId() {
        List<FragmentTabPackage> packages = getTabPackages();
        // A null or empty list gives -1, which matches no tab.
        return packages == null || packages.isEmpty() ? -1 : packages.get(0).getTabId();
    }

    /**
     * Subclasses override these to fill the header. Returning null leaves that view as the layout
     * shows it.
     */
    protected Drawable getHeaderDrawable() {
        return null;
    }

    protected String getHeaderTitle() {
        return null;
    }

    /**
     * Extra space below the header content, in dp.
     */
    protected int getHeaderHeight() {
        return 0;
    }

    /**
     * Binds the header views in the given layout and shows the header image and title.
     */
    protected void setupHeader(View headerLayout) {
        // With a null layout every header view stays null, and the getters below then return null.
        if (headerLayout == null) {
            return;
        }
        titleView = (TextView) headerLayout.findViewById(R.id.header_title);
        avatarView = (ImageView) headerLayout.findViewById(R.id.header_avatar);
        avatarContainer = headerLayout.findViewById(R.id.header_avatar_container);
        avatarProgressView = headerLayout.findViewById(R.id.header_avatar_progress);
        avatarEditView = headerLayout.findViewById(R.id.header_avatar_edit);

        String title = getHeaderTitle();
        if (title != null && titleView != null) {
            titleView.setText(title);
        }
        Drawable drawable = getHeaderDrawable();
        if (drawable != null && avatarView != null) {
            avatarView.setImageDrawable(drawable);
        }
        // Example: 24 dp at density 2 gives 48 pixels added to the bottom padding; the cast drops
        // any fraction.
        int extra = (int) (getHeaderHeight() * getResources().getDisplayMetrics().density);
        if (extra > 0) {
            headerLayout.setPadding(headerLayout.getPaddingLeft(), headerLayout.getPaddingTop(),
                    headerLayout.getPaddingRight(), headerLayout.getPaddingBottom() + extra);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public View getAvatarContainer() {
        return avatarContainer;
    }

    public View getAvatarProgressView() {
        return avatarProgressView;
    }

    public void setAvatarEditable(boolean editable) {
        if (avatarEditView != null) {
            // GONE rather than INVISIBLE, so the hidden edit marker takes no space. The container
            // takes clicks only while editable.
            avatarEditView.setVisibility(editable ? View.VISIBLE : View.GONE);
        }
        if (avatarContainer != null) {
            avatarContainer.setClickable(editable);
        }
    }

    /**
     * Shows the tab with the given id; the content is scrolled to the top first. Unknown ids
     * and the current tab are ignored. The current tab is asked first, as back asks it: it saves
     * its edits, or keeps the user there on invalid input.
     */
    public void selectTab(int tabId) {
        final FragmentTabPackage tabPackage = findTabPackage(tabId);
        // Skipping the current tab also stops a tap on the selected tab from scrolling.
        if (tabPackage == null || tabId == currentTabId) {
            return;
        }
        // With no current fragment, as on the first build or after a rebuild, the tab is shown at
        // once without scrolling.
        if (currentFragment == null) {
            showTab(tabPackage);
        } else if (currentFragment.isFinishOnBack()) {
            scrollToTop(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The animation can end after the screen has started finishing, in which case
                    // the replace is skipped.
                    if (!isFinishing()) {
                        showTab(tabPackage);
                    }
                }
            });
        }
    }

    private void buildTabs() {
        // createTabs runs first so the packages read below are the new ones. The current tab is
        // cleared so that selectTab treats every tab as new.
        createTabs();
        currentFragment = null;
        currentTabId = -1;
        // Old tab views are dropped before the new ones are inflated.
        tabStrip.removeAllViews();

        List<FragmentTabPackage> packages = getTabPackages();
        if (packages == null || packages.isEmpty()) {
            return;
        }
        for (final FragmentTabPackage tabPackage : packages) {
            // Inflated with attachToRoot false and added below, so each tab gets the strip's
            // layout params without being added twice.
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.sticky_tab_item, tabStrip, false);
            tab.setText(tabPackage.getTitle());
            // The tab id is kept as an Integer tag; showTab compares against it to mark the
            // selected tab.
            tab.setTag(tabPackage.getTabId());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tabPackage.getTabId());
                }
            });
            tabStrip.addView(tab);
        }

        // The tab is chosen from the intent extra, then getDefaultTabId, then the first package,
        // so a stale or missing id still lands on a real tab. Example: an extra of 7 with no tab 7
        // and a default of -1 gives the first package's tab.
        int tabId = getIntent().getIntExtra(EXTRA_SELECTED_CONTENT_ID, getDefaultTabId());
        if (findTabPackage(tabId) == null) {
            tabId = getDefaultTabId();
        }
        if (findTabPackage(tabId) == null) {
            tabId = packages.get(0).getTabId();
        }
        selectTab(tabId);
    }

    private void showTab(FragmentTabPackage tabPackage) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.sticky_content, tabPackage.getFragment(), "TAB_" + tabPackage.getTabId())
                .commitAllowingStateLoss();
        // Stored right after the commit call, before the transaction has run, because commits are
        // carried out later.
        currentFragment = tabPackage.getFragment();
        currentTabId = tabPackage.getTabId();

        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            // Integer.valueOf(...).equals compares by value with the Integer tag, so only the
            // matching tab is marked selected.
            tab.setSelected(Integer.valueOf(currentTabId).equals(tab.getTag()));
        }
        // The listener is handed to the subclass again after every switch.
        setScrollListener(scrollViewListener);
    }

    private FragmentTabPackage findTabPackage(int tabId) {
        List<FragmentTabPackage> packages = getTabPackages();
        if (packages != null) {
            for (FragmentTabPackage tabPackage : packages) {
                // The first package with the id is returned, so a later package with the same id
                // is never found.
                if (tabPackage.getTabId() == tabId) {
                    return tabPackage;
                }
            }
        }
        return null;
    }

    /**
     * A tab: its fragment, its id and its title (the fragment's title resource).
     */
    public static class FragmentTabPackage {

        private final TabableFragment fragment;
        private final int tabId;
        private final String title;

        public FragmentTabPackage(Context context, TabableFragment fragment, int tabId) {
            this.fragment = fragment;
            this.tabId = tabId;
            // The title is read once, when the package is built. A title id that is not a string
            // resource throws here.
            this.title = context.getString(fragment.getTitleId());
        }

        public TabableFragment getFragment() {
            return fragment;
        }

        public int getTabId() {
            return tabId;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Scroll and touch events of the tab content.
     */
    public interface ScrollViewListener {
        /**
         * Gets the scrolled view; its getScrollY drives the tab row's offset.
         */
        void onScroll(View view);

        void onTouchDown();

        void onTouchUp();
    }
}
