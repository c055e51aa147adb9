/*
 * Builds the About screen as a header with an image and a title over three fragment tabs: app
 * info, legal and help. Each tab is wrapped in a FragmentTabPackage with its own numeric id. The
 * screen opens on the app info tab and reports the ABOUT flyout type.
 */
package com.zenmevo.android.ui.about;

import android.graphics.drawable.Drawable;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.NavigationDrawerActivity.FlyoutContentType;
import com.zenmevo.android.ui.StickyTabActivity.FragmentTabPackage;
import com.zenmevo.android.ui.StickyTabWithHeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends StickyTabWithHeaderActivity {

    private List<FragmentTabPackage> tabPackages;

    @Override
    protected Drawable getHeaderDrawable() {
        return getResources().getDrawable(R.drawable.menu_plate_des_bg);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.menu_des_header);
    }

    // Tab id of the app info tab
    @Override
    protected int getDefaultTabId() {
        return 10;
    }

    @Override
    protected void createTabs() {
        // A fresh list is built on each call. It replaces any earlier one, so the fragments are
        // new instances each time.
        this.tabPackages = new ArrayList<>();

        // getDefaultTabId returns 10, the value given here to AppInfoFragment; keep the two in step.
        // List order (10, 30, 20) differs from these values.
        this.tabPackages.add(new FragmentTabPackage(this, new AppInfoFragment(), 10));
        this.tabPackages.add(new FragmentTabPackage(this, new LegalFragment(), 30));
        this.tabPackages.add(new FragmentTabPackage(this, new HelpFragment(), 20));
    }

    @Override
    protected List<FragmentTabPackage> getTabPackages() {
        // Until createTabs has run, this returns null, so callers must ask for the packages only
        // after it.
        return this.tabPackages;
    }

    @Override
    protected FlyoutContentType getFlyoutContentType() {
        return FlyoutContentType.ABOUT;
    }
}
