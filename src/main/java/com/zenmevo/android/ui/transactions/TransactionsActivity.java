/*
 * Builds the transactions screen as sticky tabs, and the set of tabs depends on the user's role.
 * Private users get the all, incoming and outgoing tabs; any other role gets only the incoming
 * tab. Header, tabs and flyout type are supplied through overridden hooks.
 */
package com.zenmevo.android.ui.transactions;

import android.graphics.drawable.Drawable;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.NavigationDrawerActivity.FlyoutContentType;
import com.zenmevo.android.ui.StickyTabActivity.FragmentTabPackage;
import com.zenmevo.android.ui.StickyTabWithListViewActivity;
import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.managers.UserRoleManager;

import java.util.ArrayList;
import java.util.List;

public class TransactionsActivity extends StickyTabWithListViewActivity {

    private List<FragmentTabPackage> tabPackages;

    @Override
    protected Drawable getHeaderDrawable() {
        return getResources().getDrawable(R.drawable.ic_statistics_24dp);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.css_transactions);
    }

    @Override
    protected int getDefaultTabId() {
        // The default id must name a tab that createTabs adds for the same role: 10 (all) for
        // private users, and otherwise 20 (incoming), which is then the only tab.
        return UserRoleManager.getInstance(this).getRole() == UserRole.PRIVATE ? 10 : 20;
    }

    @Override
    protected void createTabs() {
        // The list is created only here, so getTabPackages returns null until createTabs has run.
        tabPackages = new ArrayList<FragmentTabPackage>();

        // tab ids: 10 = all, 20 = incoming, 30 = outgoing
        if (UserRoleManager.getInstance(this).getRole() == UserRole.PRIVATE) {
            tabPackages.add(new FragmentTabPackage(this, new TransactionsFragment(), 10));
            tabPackages.add(new FragmentTabPackage(this, new IncomingTransactionsFragment(), 20));
            tabPackages.add(new FragmentTabPackage(this, new OutgoingTransactionsFragment(), 30));
        } else {
            tabPackages.add(new FragmentTabPackage(this, new IncomingTransactionsFragment(), 20));
        }
    }

    @Override
    protected List<FragmentTabPackage> getTabPackages() {
        return tabPackages;
    }

    @Override
    protected FlyoutContentType getFlyoutContentType() {
        return FlyoutContentType.TRANSACTIONLIST;
    }
}
