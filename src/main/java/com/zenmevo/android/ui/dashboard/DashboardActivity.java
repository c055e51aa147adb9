/*
 * Hosts the scan and sell pages in a pager and reacts to two things a start intent can carry: a QR
 * code link in its data and a transaction guid extra. handleIntent runs once for the first intent,
 * though not after a restore, and again for every intent delivered through onNewIntent. A link
 * reaches the scan page through shared preferences rather than a direct call. A guid is opened as
 * a preview fragment on the current page once the pager has its pages.
 */
package com.zenmevo.android.ui.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.android.ui.ViewPagerActivity;
import com.zenmevo.android.ui.dashboard.scan.PreviewTransactionFragment;
import com.zenmevo.android.ui.dashboard.scan.ScanFragment;
import com.zenmevo.android.ui.dashboard.sell.SellProductFragment;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.util.SharedPrefsUtil;

/**
 * Home screen with the scan and sell pages. It also takes a QR code link from its start intent
 * and the guid of a transaction to pay from a check-in notification. The forced PIN request of
 * the start intent is handled by the PinManager.
 */
public class DashboardActivity extends ViewPagerActivity {

    private static final String TAG = DashboardActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity already handled its start intent.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent, and any later reader of its extras, in step
        // with the latest delivery.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected FlyoutContentType getFlyoutContentType() {
        return FlyoutContentType.DASHBOARD;
    }

    @Override
    protected void inflateContent() {
        // The order sets the page indices: the scan page is item 0, which handleIntent selects for
        // a link.
        pagerAdapter.addFragment(new ScanFragment());
        pagerAdapter.addFragment(new SellProductFragment());
    }

    private void handleIntent(Intent intent) {
        Uri qrCodeUri = intent.getData();
        if (qrCodeUri != null) {
            PaijLog.logDebug(TAG, "QR code link: " + qrCodeUri);
            // The link carries the code with the app's own scheme in place of https. It is saved
            // as a scan result, so the scan page handles it when it resumes. Back from the screen
            // it opens then finishes this activity.
            String scanResult = qrCodeUri.buildUpon().scheme("https").build().toString();
            SharedPrefsUtil.putString(this, "saved_scan_result", scanResult);
            SharedPrefsUtil.putInt(this, "saved_scan_status", ScanFragment.Status.GOT_HANDLER.ordinal());
            ready = true;
            viewPager.setCurrentItem(0);
        }

        final String transactionGuid = intent.getStringExtra("transaction_guid");
        // An open check-in opens the transaction itself when it resumes.
        if (transactionGuid != null && getSupportFragmentManager().findFragmentByTag("DASHBOARD_CHECKIN") == null) {
            // The pages are added once the pager is laid out, so the preview is opened after that.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    showTransactionPreview(transactionGuid);
                }
            });
        }
    }

    /**
     * Opens the transaction that a store asked to pay, as a check-in does.
     */
    final void showTransactionPreview(String transactionGuid) {
        // With no pages yet there is no current fragment to ask, so the count is checked first.
        TabableFragment fragment = pagerAdapter.getCount() > 0 ? getCurrentFragment() : null;
        // If any check fails, the request is dropped without notice and nothing retries it later.
        if (fragment != null && fragment.isAdded() && !isFinishing()) {
            fragment.showFragment(PreviewTransactionFragment.newInstance(transactionGuid, true), "DASHBOARD_TRANSACTION_PREVIEW");
        }
    }
}
