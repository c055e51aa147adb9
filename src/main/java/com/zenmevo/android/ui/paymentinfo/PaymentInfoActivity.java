package com.zenmevo.android.ui.paymentinfo;

import android.graphics.drawable.Drawable;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.ui.AbstractNewPaymentMethodFragment;
import com.zenmevo.android.ui.NavigationDrawerActivity;
import com.zenmevo.android.ui.StickyTabActivity;
import com.zenmevo.android.ui.StickyTabWithHeaderActivity;
import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.models.PaymentIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen with two tabs, new payment (id 10) and existing payments (id 20). It fetches the user's
 * payment identities and passes them to both fragments.
 */
public class PaymentInfoActivity extends StickyTabWithHeaderActivity
        implements AbstractNewPaymentMethodFragment.ISwitchToExistingFragment, PaymentIdentitiesReceiver {

    private static final String TAG = PaymentInfoActivity.class.getSimpleName();

    private List<StickyTabActivity.FragmentTabPackage> tabPackages;
    private TabableFragment existingPaymentsFragment;
    private TabableFragment newPaymentFragment;

    @Override
    protected Drawable getHeaderDrawable() {
        return getResources().getDrawable(R.drawable.ic_paymentinfo_dark);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.drawer_payment_info);
    }

    // tab id of the existing payments tab
    @Override
    protected int getDefaultTabId() {
        return 20;
    }

    @Override
    protected void createTabs() {
        newPaymentFragment = new NewPaymentFragment();
        existingPaymentsFragment = new ExistingPaymentsFragment();

        tabPackages = new ArrayList<>();
        tabPackages.add(new StickyTabActivity.FragmentTabPackage(this, newPaymentFragment, 10));
        tabPackages.add(new StickyTabActivity.FragmentTabPackage(this, existingPaymentsFragment, 20));

        // Runs after both fragments are assigned, because the result callback calls into both of
        // them.
        loadPaymentIdentities();
    }

    @Override
    protected List<StickyTabActivity.FragmentTabPackage> getTabPackages() {
        return tabPackages;
    }

    @Override
    public void switchToExistingFragment() {
        // Must match the id given to existingPaymentsFragment in createTabs.
        selectTab(20);
        loadPaymentIdentities();
        // A fragment that is not a PaymentIdentitiesReceiver only causes a warning and gets no
        // notification.
        try {
            ((PaymentIdentitiesReceiver) existingPaymentsFragment).onIdentitiesCleared();
        } catch (ClassCastException ignored) {
            PaijLog.logWarning(TAG, "mExistingPaymentsFragment cannot be cast to PaymentInfoReceiver");
        }
    }

    @Override
    protected NavigationDrawerActivity.FlyoutContentType getFlyoutContentType() {
        return NavigationDrawerActivity.FlyoutContentType.PAYMENTINFO;
    }

    /**
     * Lists identities for the current user role. Package-private so the retry action of the error
     * dialog can call it again.
     */
    final void loadPaymentIdentities() {
        UserRole role = UserRoleManager.getInstance(this).getRole();
        role.listPaymentIdentities(this, new PaymentInfoActivity$1(this));
    }

    @Override
    public void onPaymentIdentitiesReceived(List<PaymentIdentity> ids) {
        // Both calls share one try, so if the first cast fails the new payment fragment is not
        // notified either. ids is null after a non-connection error.
        try {
            ((PaymentIdentitiesReceiver) existingPaymentsFragment).onPaymentIdentitiesReceived(ids);
            ((PaymentIdentitiesReceiver) newPaymentFragment).onPaymentIdentitiesReceived(ids);
        } catch (ClassCastException ignored) {
            PaijLog.logWarning(TAG, "mExistingPaymentsFragment / mNewPaymentsFragment cannot be cast to PaymentInfoReceiver");
        }
    }

    @Override
    public void onIdentitiesCleared() {
    }

}
