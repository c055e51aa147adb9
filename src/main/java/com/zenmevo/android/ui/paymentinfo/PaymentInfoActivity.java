/*
 * Shows payment information as two tabs under a header with an icon and a title: a new-payment tab
 * with id 10 and an existing-payments tab with id 20. createTabs builds both fragments and then
 * starts a payment-identity request through the current user role. PaymentIdentitiesListener gets
 * the result and forwards the list to both fragments through onPaymentIdentitiesReceived. A
 * missing connection instead raises a dialog whose buttons retry the request or leave the screen,
 * and any other error forwards null. switchToExistingFragment selects tab 20, reloads the
 * identities and tells the existing-payments fragment that its identities were cleared.
 */
package com.zenmevo.android.ui.paymentinfo;

import android.graphics.drawable.Drawable;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.ui.AbstractNewPaymentMethodFragment;
import com.zenmevo.android.ui.NavigationDrawerActivity;
import com.zenmevo.android.ui.StickyTabActivity;
import com.zenmevo.android.ui.StickyTabWithHeaderActivity;
import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.android.ui.auxiliary.dialogs.AlertDialogFragment;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.models.PaymentIdentity;
import com.zenmevo.servercommunication.response.ListPaymentIdentitiesResponse;

import java.util.ArrayList;
import java.util.List;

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
        // This value goes to the base class as the default tab, and 20 is the id that createTabs
        // gives existingPaymentsFragment.
        return 20;
    }

    @Override
    protected void createTabs() {
        // Both fragment fields are set before the request starts, because
        // onPaymentIdentitiesReceived casts both of them when the answer arrives.
        newPaymentFragment = new NewPaymentFragment();
        existingPaymentsFragment = new ExistingPaymentsFragment();

        tabPackages = new ArrayList<>();
        tabPackages.add(new StickyTabActivity.FragmentTabPackage(this, newPaymentFragment, 10));
        tabPackages.add(new StickyTabActivity.FragmentTabPackage(this, existingPaymentsFragment, 20));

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
        // If the fragment does not implement PaymentIdentitiesReceiver, only a warning is logged,
        // and the tab selection and reload have already happened.
        try {
            ((PaymentIdentitiesReceiver) existingPaymentsFragment).onIdentitiesCleared();
        } catch (ClassCastException ignored) {
            PaijLog.logWarning(TAG, "existingPaymentsFragment cannot be cast to PaymentIdentitiesReceiver");
        }
    }

    @Override
    protected NavigationDrawerActivity.FlyoutContentType getFlyoutContentType() {
        return NavigationDrawerActivity.FlyoutContentType.PAYMENTINFO;
    }

    /**
     * Asks the role held by UserRoleManager to list identities, with a new listener bound to this
     * activity on each call, so TryAgainAction can simply call this again to retry.
     */
    final void loadPaymentIdentities() {
        UserRole role = UserRoleManager.getInstance(this).getRole();
        role.listPaymentIdentities(this, new PaymentIdentitiesListener(this));
    }

    @Override
    public void onPaymentIdentitiesReceived(List<PaymentIdentity> ids) {
        // Both casts share one try block, so if existingPaymentsFragment fails the cast,
        // newPaymentFragment is not notified either. ids is null when the request failed with an
        // error other than ERROR_NOT_CONNECTED.
        try {
            ((PaymentIdentitiesReceiver) existingPaymentsFragment).onPaymentIdentitiesReceived(ids);
            ((PaymentIdentitiesReceiver) newPaymentFragment).onPaymentIdentitiesReceived(ids);
        } catch (ClassCastException ignored) {
            PaijLog.logWarning(TAG, "existingPaymentsFragment / newPaymentFragment cannot be cast to PaymentIdentitiesReceiver");
        }
    }

    @Override
    public void onIdentitiesCleared() {
    }

    /**
     * A static nested class that holds the activity explicitly and passes it the response list, or
     * null on errors other than ERROR_NOT_CONNECTED.
     */
    static class PaymentIdentitiesListener implements ExecutorListener<ListPaymentIdentitiesResponse> {

        final PaymentInfoActivity activity;

        PaymentIdentitiesListener(PaymentInfoActivity paymentInfoActivity) {
            activity = paymentInfoActivity;
        }

        @Override
        public void onResponse(ListPaymentIdentitiesResponse response) {
            activity.onPaymentIdentitiesReceived(response.getPaymentIdentities());

        }

        @Override
        public void onError(String errorCode) {
            // Only this error code gets a retry dialog, where Try again reruns
            // loadPaymentIdentities and Cancel calls the activity's onBackPressed.
            if ("ERROR_NOT_CONNECTED".equals(errorCode)) {
                AlertDialogFragment.newInstance().setMessageResId(R.string.timeout_error_message).setPositiveButton(R.string.try_again,
                        new TryAgainAction(this)).setNegativeButton(android.R.string.cancel, new CancelAction(this))
                        .show(activity.getSupportFragmentManager(), "DIALOG_NOT_CONNECTED");
            } else {
                activity.onPaymentIdentitiesReceived(null);
            }

        }

        static class CancelAction implements Runnable {

            final PaymentIdentitiesListener listener;

            CancelAction(PaymentIdentitiesListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                listener.activity.onBackPressed();
            }
        }

        static class TryAgainAction implements Runnable {

            final PaymentIdentitiesListener listener;

            TryAgainAction(PaymentIdentitiesListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                listener.activity.loadPaymentIdentities();
            }
        }
    }
}
