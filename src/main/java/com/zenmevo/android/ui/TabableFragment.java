/*
 * Base for the app's pages and dialog fragments: it inflates and injects the layout, routes the
 * dialog's back key into handleBackPressed, and chains dialogs through target fragments.
 * showFragment opens a child dialog targeted at this fragment with request code 10 and locks the
 * activity; when the child handles back, it sends RESULT_OK to that target, and onActivityResult
 * with code 10 unlocks the activity again. showFragmentReplacing instead hands its own target to
 * the new dialog, so the result skips this fragment. The activity references set in onAttach are
 * used by all these steps.
 */
package com.zenmevo.android.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.dashboard.scan.PreviewTransactionFragment;
import com.zenmevo.core.util.PaijLog;

public abstract class TabableFragment extends AbstractDialogFragment {

    static final String TAG = TabableFragment.class.getSimpleName();
    public BaseActivity baseActivity;
    public PinSecuredActivity pinSecuredActivity;
    protected StickyTabActivity stickyTabActivity;

    /**
     * shouldNotifyTargetFragment decides whether handleBackPressed reports to the target fragment;
     * fragmentFinished is set once onFragmentFinished runs.
     */
    protected boolean shouldNotifyTargetFragment = true, fragmentFinished = false;

    protected abstract int getTitleId();

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each of the three casts is tried on its own; a failed cast leaves that field as it was,
        // so a field stays null when the activity is not of that type.
        try {
            this.baseActivity = (BaseActivity) activity;
        } catch (ClassCastException e) {
        }
        try {
            this.pinSecuredActivity = (PinSecuredActivity) activity;
        } catch (ClassCastException e) {
        }
        try {
            this.stickyTabActivity = (StickyTabActivity) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Reacts only to events other than key-down, so one press and release is
                        // handled once; returning false lets the dialog run its own back handling.
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                            PaijLog.logDebug(TAG, "back key listener");
                            if (handleBackPressed()) {
                                return true;
                            }
                        }
                    }
                    PaijLog.logDebug(TAG, "back key listener > not consumed");

                    return false;
                }
            });
        }

        // attachToRoot is false because the fragment system adds the returned view itself;
        // injection must follow inflation and come before setupViews, so subclasses see the bound
        // views.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.inject(this, view);
        setupViews();
        return view;
    }

    protected void setupViews() {
    }

    @Override
    public void onDestroyView() {
        // A retained fragment outlives its dialog; the dialog's dismissal must not remove it.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Code 10 is the request code showFragment gives its child, so a result with it means
            // that child has closed and the activity can be unlocked.
            case 10:
                unlockActivity();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public boolean isBackConsumed() {
        return false;
    }

    /**
     * Sends RESULT_OK with no data to the target when notification is on, then finishes the
     * activity if the base activity reports ready. It reads baseActivity, so the activity must be
     * a BaseActivity. Returns false here, leaving it to subclasses to consume back.
     */
    protected boolean handleBackPressed() {
        PaijLog.logDebug(TAG, "onBackPressed > mShouldNotifyTargetFragment: " + shouldNotifyTargetFragment + " | getTargetFragment(): " + getTargetFragment());
        if (shouldNotifyTargetFragment && (getTargetFragment() != null)) {
            PaijLog.logError(TAG, "onBackPressed > notifying targetFragment");
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }

        if (baseActivity.isReady()) {
            PaijLog.logVerbose(TAG, "onBackPressed > isFromQRCodeIntent is TRUE: finishing activity");
            getActivity().finish();
        }

        return false;
    }

    public void onFragmentFinished() {
        PaijLog.logError(TAG, "onFragmentFinished");
        fragmentFinished = true;
        // When getDialog() is non-null and the back logic does not consume the event, dismiss() is also called.
        if (getDialog() != null) {
            if (!handleBackPressed())
                dismiss();
        } else
            handleBackPressed();
    }

    protected boolean isFinishOnBack() {
        return true;
    }

    public void setShouldNotifyTargetFragment(boolean shouldNotifyTargetFragment) {
        this.shouldNotifyTargetFragment = shouldNotifyTargetFragment;
    }

    public void showFragment(TabableFragment fragment, String tag) {
        // Does nothing when this fragment is not added. The child is retained across configuration
        // changes, shown untitled in the app dialog theme, and targets this fragment with code 10,
        // which onActivityResult matches later.
        if (isAdded()) {
            lockActivity();
            fragment.setRetainInstance(true);
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppBaseDialogTheme);
            fragment.setTargetFragment(this, 10);
            fragment.show(getFragmentManager(), tag);
        }
    }

    protected void showFragmentReplacing(TabableFragment fragment, String tag,
                                         boolean notifyTargetFragment) {
        if (isAdded()) {
            fragment.setRetainInstance(true);
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppBaseDialogTheme);
            // Passes on this fragment's own target and request code, so the new dialog reports to
            // whoever opened this one; this dialog is then dismissed without waiting for state to
            // be saved.
            fragment.setTargetFragment(getTargetFragment(), getTargetRequestCode());
            fragment.setOnFragmentFinishedListener(getOnFragmentFinishedListener());
            fragment.setShouldNotifyTargetFragment(notifyTargetFragment);
            fragment.show(getFragmentManager(), tag);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Locks navigation and covers content on the base activity; unlockActivity reverses both in
     * the same order.
     */
    protected void lockActivity() {
        baseActivity.onLockNavigation();
        baseActivity.onCoverContent();
    }

    protected void unlockActivity() {
        baseActivity.onUnlockNavigation();
        baseActivity.onUncoverContent();
    }

    public void showPreviewTransactions(String tag) {
        PaijLog.logVerbose(this, "starting preview transactions");

        TabableFragment fragment = PreviewTransactionFragment
                .newInstance(tag, true);
        // Replaces this fragment with the transaction preview under a fixed tag, with target
        // notification left on.
        showFragmentReplacing(fragment, "DASHBOARD_TRANSACTION_PREVIEW", true);
    }
}
