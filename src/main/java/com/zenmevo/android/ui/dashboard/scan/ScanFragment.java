/*
 * Lets the user start a QR scan, receives the outcome and acts on it when the screen resumes.
 * onActivityResult does not act on a result directly: it saves either a success with the scanned
 * text or a camera error in SharedPreferences. On resume, checkForHandlerInSharedPreferences reads
 * that back and either shows a camera-error dialog or passes the text to handleScanResult.
 * handleScanResult resolves the text to a handler, opens a transaction preview, starts a check-in
 * or shows an invalid-code dialog, and then clears the saved entries so each result is acted on
 * once. The status and scanResult fields mirror the saved entries.
 */
package com.zenmevo.android.ui.dashboard.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.ViewPagerFragment;
import com.zenmevo.android.ui.auxiliary.dialogs.AlertDialogFragment;
import com.zenmevo.android.util.qrcode.QrCodeHandler;
import com.zenmevo.android.util.qrcode.QrCodeInitiateScanStub;
import com.zenmevo.android.util.qrcode.QrCodeUtil;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.util.DataTrafficUtil;
import com.zenmevo.servercommunication.util.SharedPrefsUtil;

/**
 * Scan screen fragment
 */
public class ScanFragment extends ViewPagerFragment {

    private static final String TAG = ScanFragment.class.getSimpleName();

    /**
     * Stored by ordinal under "saved_scan_status", with -1 meaning nothing is pending, so
     * reordering or inserting constants changes how values already saved are read back.
     */
    public static enum Status {
        GOT_HANDLER,
        CAMERA_ERROR
    }

    private Status status;
    private String scanResult;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scan;
    }

    @Override
    public int getTitleId() {
        return R.string.scan;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View button = view.findViewById(R.id.start_scanner_by_clicking);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeInitiateScanStub.startScan(getActivity());
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PaijLog.logError(TAG, "onActivityResult | requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

        // Results that arrive while the fragment is detached are dropped, because the activity is
        // needed to write the preferences.
        if (isAdded()) {
            final FragmentActivity activity = getActivity();
            // Only this request code is handled here; every other code is passed to the
            // superclass.
            if (requestCode == 49374) {
                switch (resultCode) {
                case Activity.RESULT_OK:
                    // Saving instead of acting here lets onResume, which Android runs after this
                    // callback, pick the result up and handle it.
                    scanResult = data.getExtras().getString("SCAN_RESULT");
                    status = Status.GOT_HANDLER;
                    SharedPrefsUtil.putString(activity, "saved_scan_result", scanResult);
                    SharedPrefsUtil.putInt(activity, "saved_scan_status", Status.GOT_HANDLER.ordinal());
                    PaijLog.logError(TAG, "qr code handler: " + scanResult);
                    break;
                case Activity.RESULT_CANCELED:
                    PaijLog.logError(TAG, "scan returned RESULT_CANCELED - do nothing");
                    break;
                // Result code 2 is treated as a camera failure; no scan text is saved in this
                // case.
                case 2:
                    status = Status.CAMERA_ERROR;
                    SharedPrefsUtil.putInt(activity, "saved_scan_status", Status.CAMERA_ERROR.ordinal());
                    PaijLog.logWarning(TAG, "scan returned CAMERA_ERROR");
                    break;
                default:
                    break;
                }

            } else {
                 super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so a pending saved result is handled every time the screen
        // comes back, including right after a scan returns.
        checkForHandlerInSharedPreferences();
        super.onResume();
    }

    public void checkForHandlerInSharedPreferences() {
        if (isAdded()) {
            // A value of -1 means no entry. A non-negative value is used as an index into
            // Status.values(), for example 0 gives GOT_HANDLER and 1 gives CAMERA_ERROR.
            final int statusInt = SharedPrefsUtil.getInt(getActivity(), "saved_scan_status", Integer.valueOf(-1)).intValue();
            status = statusInt >= 0 ? Status.values()[SharedPrefsUtil.getInt(getActivity(), "saved_scan_status", Integer.valueOf(-1)).intValue()] : null;
            scanResult = SharedPrefsUtil.getString(getActivity(), "saved_scan_result", null);
            PaijLog.logError(TAG, "checkForHandlerInSharedPreferences() > mStatus: " + status);
            if (status != null) {
                switch (status) {
                case GOT_HANDLER:
                    // When offline the result is still handled, but only after the user confirms
                    // the dialog; until then the saved entries stay in place.
                    if (!DataTrafficUtil.isConnected(getActivity())) {
                        AlertDialogFragment dialog = AlertDialogFragment.createInstance(true).setPositiveButton(R.string.ok, new Runnable() {
                            @Override
                            public void run() {
                                handleScanResult();
                            }
                        });
                        dialog.show(getActivity().getSupportFragmentManager(), "DIALOG_NOT_CONNECTED");
                    } else {
                        handleScanResult();
                    }
                    break;
                case CAMERA_ERROR:
                    // The status is reset, so the dialog appears once per camera error.
                    status = null;
                    SharedPrefsUtil.putInt(getActivity(), "saved_scan_status", -1);
                    AlertDialogFragment.newInstance()
                            .setMessageResId(R.string.unable_to_start_camera)
                            .show(getActivity().getSupportFragmentManager(), "DIALOG_NOT_CONNECTED");
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * If no handler is resolved or the fragment is detached, nothing is cleared, so the saved
     * result is tried again on the next onResume.
     */
    final void handleScanResult() {
        final QrCodeHandler handler = QrCodeUtil.resolveHandler(scanResult, getActivity());

        if (handler != null && isAdded()) {
            switch (handler.getType()) {
            case TRANSACTION:
                showFragment(PreviewTransactionFragment.newInstance(handler.getResult(), false), "DASHBOARD_TRANSACTION_PREVIEW");
                break;
            case CHECKIN:
                startCheckIn(handler);
                break;
            case ERROR:
                // For ERROR, the handler's URI is shown in the invalid-code dialog.
                InvalidCodeDialog.newInstance(handler.getUri()).show(getActivity().getSupportFragmentManager(), "DIALOG_INVALID_CODE");
                break;
            default:
                break;
            }

            // Clearing both the fields and the preferences after dispatch stops the same code from
            // being acted on again at the next resume.
            status = null;
            scanResult = null;
            SharedPrefsUtil.putInt(getActivity(), "saved_scan_status", -1);
            SharedPrefsUtil.putString(getActivity(), "saved_scan_result", null);
        }
    }

    private void startCheckIn(QrCodeHandler handler) {
        // The activity stays locked until the listener reports back, and both its success and
        // failure branches unlock it.
        lockActivity();
        handler.setListener(new QrCodeHandler.QrCodeHandlerListener() {
            @Override
            public void onSuccess(String outletName) {
                unlockActivity();
                showFragment(CheckInFragment.newInstance(outletName), "DASHBOARD_CHECKIN");
            }

            @Override
            public void onFailure() {
                unlockActivity();
            }
        });
        // The listener is set before this call so that the check-in outcome reaches it.
        handler.getResult();

        // Any previously saved check-in state and GUID are wiped once a new check-in starts.
        SharedPrefsUtil.putString(getActivity(), "saved_checkin_state", null);
        SharedPrefsUtil.putString(getActivity(), "saved_guid", null);
    }
}
