/*
 * Shows the preview of a scanned transaction and lets the user add a tip and pay it.
 * loadTransaction fetches the transaction by its guid and rejects it when the receiving store or
 * user is the signed-in one. It then fills the labels, loads the receiver's image and calls
 * loadPaymentIdentities, which dereferences the transaction and so must run after it is set. The
 * tip buttons change tipAmount, whose first step rounds the total up to the next half unit. The
 * pay button hands the transaction, the cent-rounded tip and the chosen identity ids to
 * PaymentInProgressFragment.
 */
package com.zenmevo.android.ui.dashboard.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.paymentmethods.payworks.PayWorksController;
import com.zenmevo.android.ui.ViewPagerFragment;
import com.zenmevo.android.ui.auxiliary.dialogs.AlertDialogFragment;
import com.zenmevo.android.ui.auxiliary.dialogs.TwoButtonDialogFragment;
import com.zenmevo.android.ui.paymentinfo.PaymentInfoActivity;
import com.zenmevo.android.util.PriceUtil;
import com.zenmevo.android.util.qrcode.QrCodeInitiateScanStub;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.imageloader.ImageLoaderExecutor;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.PaymentIdentity;
import com.zenmevo.servercommunication.models.Person;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.models.UserSlim;
import com.zenmevo.servercommunication.request.get.ListPaymentIdentitiesUserRequest;
import com.zenmevo.servercommunication.request.get.ShowTransactionDetailsRequest;
import com.zenmevo.servercommunication.request.post.CancelTransactionRequest;
import com.zenmevo.servercommunication.response.DefaultResponse;
import com.zenmevo.servercommunication.response.ListPaymentIdentitiesResponse;
import com.zenmevo.servercommunication.response.ShowTransactionDetailsResponse;
import com.zenmevo.servercommunication.util.DataTrafficUtil;

import java.util.ArrayList;
import java.util.List;

public class PreviewTransactionFragment extends ViewPagerFragment implements
        SelectPaymentMethodDialog.AvailablePaymentMethodSelector {

    public static final String TAG = PreviewTransactionFragment.class.getSimpleName();

    /**
     * Bundle key for the guid, written by newInstance and read in onCreate under the same
     * constant, so the spelling of the value does not matter.
     */
    public static final String TRANSACTION_GUID = "tranasction_guid";
    /**
     * When this flag is true, a back press sends a cancel request for the transaction.
     */
    public static final String IS_CHECKING_TRANSACTION = "is_checking_transaction";

    private String city;
    private String storeName;
    private String transactionGuid;
    private String description;
    private String currencyCode;
    private TextView amountText;
    private TextView tipText;
    private ImageButton increaseTipButton;
    ImageButton decreaseTipButton;
    private ImageView merchantImage;
    Button payButton;
    private TextView storeNameText;
    private TextView cityText;
    private TextView descriptionText;
    private ProgressBar progressBar;

    private PaymentInProgressFragment paymentFragment;
    Transaction transaction;

    private double amount;
    /**
     * Tip in currency units; it can carry floating-point error, so it is rounded to cents when
     * displayed and when the payment starts.
     */
    double tipAmount;
    private double totalAmount;
    /**
     * Tip that lifts the amount to the next multiple of 0.5; it is 0 when the amount already is
     * one, which switches increaseTip and decreaseTip to plain half-unit steps.
     */
    private double suggestedTip;

    /**
     * Null until the first identity response that has entries; otherwise it holds the
     * receiver-compatible identities, minus credit cards when the currency is not EUR.
     */
    protected List<PaymentIdentity> paymentIdentities;
    private PaymentMethods paymentMethod;
    private String paymentIdentityId;
    /**
     * Set only when the transaction finds a receiver identity matching the chosen one.
     */
    private String receiverPaymentIdentityId;

    private View descriptionContainer;

    /**
     * The guid and flag travel in the arguments bundle so that onCreate and isCheckingTransaction
     * can read them again after the fragment is recreated.
     */
    public static PreviewTransactionFragment newInstance(String transactionGuid, boolean isCheckingTransaction) {
        PaijLog.logVerbose(PreviewTransactionFragment.class, "new instance of preview");
        PreviewTransactionFragment previewTransactionFragment = new PreviewTransactionFragment();
        Bundle args = new Bundle();
        args.putString(TRANSACTION_GUID, transactionGuid);
        args.putBoolean(IS_CHECKING_TRANSACTION, isCheckingTransaction);
        previewTransactionFragment.setArguments(args);
        return previewTransactionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transactionGuid = getArguments().getString(TRANSACTION_GUID);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_initscan_preview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = super.onCreateView(inflater, container, savedInstanceState);
        initViews(inflatedView);
        // The loaded content stays hidden until setTransaction makes it visible, so empty labels
        // are never shown.
        setViewVisibility(View.INVISIBLE, inflatedView);
        loadTransaction();
        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Identities are reloaded only once a transaction exists, because the response handler
        // filters through it; returning from PaymentInfoActivity after adding a method lands here.
        if (transaction != null && (paymentIdentities == null || paymentIdentities.isEmpty())) {
            // reload the payment identities while none are known yet
            loadPaymentIdentities();
        }
    }

    @Override
    protected int getTitleId() {
        return R.string.title_preview_transaction;
    }

    public void initViews(View v) {

        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        amountText = (TextView) v.findViewById(R.id.initscan_currency);
        cityText = (TextView) v.findViewById(R.id.initscan_city);
        storeNameText = (TextView) v.findViewById(R.id.initscan_storename);
        descriptionText = (TextView) v.findViewById(R.id.initscan_description);
        descriptionContainer = v.findViewById(R.id.description_container);
        tipText = (TextView) v.findViewById(R.id.initscan_tip);
        payButton = (Button) v.findViewById(R.id.initscan_pay_button);
        increaseTipButton = (ImageButton) v.findViewById(R.id.initscan_plus);
        decreaseTipButton = (ImageButton) v.findViewById(R.id.initscan_minus);
        // The tip starts at 0, so there is nothing to decrease yet.
        decreaseTipButton.setEnabled(false);
        merchantImage = (ImageView) v.findViewById(R.id.initscan_image);
        increaseTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseTip();
                if (tipAmount > 0) {
                    decreaseTipButton.setEnabled(true);
                }
                updateAmountTexts();
            }
        });
        decreaseTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseTip();
                // decreaseTip can go below zero when suggestedTip is 0 and the tip is already 0 (0
                // - 0.5 = -0.5), so the tip is clamped to 0 and the button is disabled.
                if (tipAmount <= 0) {
                    tipAmount = 0;
                    decreaseTipButton.setEnabled(false);
                }
                updateAmountTexts();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay button is enabled only after a non-empty filtered list arrives, but the
                // non-EUR credit-card filter runs afterwards and can empty that list, which leads
                // to this branch.
                if (paymentIdentities.size() == 0) {
                    showNoMatchingPaymentMethodsDialog();
                } else if (paymentIdentities.size() == 1) {
                    onPaymentMethodSelected(paymentIdentities.get(0));
                }
                else {
                    showPaymentMethodSelector(paymentIdentities);
                }
            }
        });
    }
    protected void showErrorDialog(int errorMessage) {
        if (isAdded()) {
            // Retry restarts the whole flow from loadTransaction; cancel finishes the fragment.
            AlertDialogFragment.newInstance().setMessageResId(errorMessage).setPositiveButton(R.string.retry, new Runnable() {
                public void run() {
                    loadTransaction();
                }
            }).setNegativeButton(android.R.string.cancel, onFragmentFinishedAction).show(getActivity().getSupportFragmentManager(), "DIALOG_NOT_CONNECTED");
        }
    }

    final void loadTransaction() {
        if (!isAdded()) {
            return;
        }

        if (!DataTrafficUtil.isConnected(getActivity())) {
            showErrorDialog(R.string.error_no_network);
            return;
        }

        setLoading(true);

        // Callbacks may arrive off the main thread, so view work is posted with runOnUiThread;
        // each callback first checks isAdded because the fragment may be gone by then.
        RequestExecutor.getInstance(getActivity()).execute(new ShowTransactionDetailsRequest(transactionGuid), new ExecutorListener<ShowTransactionDetailsResponse>() {
            @Override
            public void onResponse(ShowTransactionDetailsResponse response) {
                if (!isAdded()) {
                    return;
                }

                final Transaction transaction = response.getTransaction();

                UserManager userManager = UserManager.getInstance(getActivity());
                String merchantSlug = userManager.getMerchantSlug();
                User cachedUser = userManager.getCachedUser();
                UserSlim transactionReceiver = transaction.getReceiver();

                // Because && binds tighter than ||, this reads as (own merchant slug equals the
                // store slug) or (cached user guid equals the receiver guid); either match rejects
                // the transaction.
                if (merchantSlug != null && transaction.getStore() != null && merchantSlug.equals(transaction.getStore().getSlug()) ||
                        transactionReceiver != null && cachedUser != null && cachedUser.getGuid().equals(transactionReceiver.getGuid())) {
                    PaijLog.logWarning(TAG, "transaction created by own user / store - aborting");
                    // Reuses the error path, so a self-created transaction shows the
                    // invalid-transaction dialog.
                    onError(null);
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any tip on the fetched transaction is cleared; the user's tip is written
                        // back only in startPayment.
                        transaction.setTipAmount(0.0);
                        transaction.setTipPercent(0f);
                        setTransaction(transaction);
                        loadMerchantImage();
                        loadPaymentIdentities();
                    }
                });
            }

            @Override
            public void onError(String error) {
                PaijLog.logVerbose(this, error);
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInvalidTransactionDialog();
                        }
                    });
                }
            }
        });
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
        applyTransactionData();
        updateLabels();
        updateAmountTexts();
        // getView() can be null here, and setViewVisibility ignores null.
        setViewVisibility(View.VISIBLE, PreviewTransactionFragment.this.getView());
    }

    private void applyTransactionData() {
        amount = transaction.getAmount();

        // The name comes from the store, or else from the receiver's first and last name; the city
        // is set only for a store with an address, otherwise it keeps its earlier value (null at
        // first).
        if (transaction.getStore() != null) {
            storeName = transaction.getStore().getName();
            if (transaction.getStore().getAddress() != null) {
                city = transaction.getStore().getAddress().getCity();
            }
        } else if (transaction.getReceiver() != null) {
            Person person = transaction.getReceiver().getPerson();
            storeName = person.getFirstName() + " " + person.getLastName();
        }

        // The description container is only ever made visible here, never hidden again.
        if (!TextUtils.isEmpty(transaction.getDescription())) {
            description = transaction.getDescription();
            descriptionContainer.setVisibility(View.VISIBLE);
        }

        updateCurrency();
        // Must run after amount is assigned above, since the rounding tip is derived from it.
        suggestedTip = computeRoundingTip();
    }

    public void updateLabels() {
        descriptionText.setText(description);
        cityText.setText(city);
        storeNameText.setText(storeName);
    }

    public void updateAmountTexts() {
        // Rounds before summing so that both labels and totalAmount agree, e.g. a tip of
        // 0.7000000000000001 shows as 0.70.
        double tip = PriceUtil.roundToCents(tipAmount);
        totalAmount = tip + amount;
        amountText.setText(PriceUtil.formatPrice(totalAmount, currencyCode));
        tipText.setText(PriceUtil.formatPrice(tip, currencyCode));
    }

    private void updateCurrency() {
        // Without a currency code on the transaction, the previous value (null at first) is passed
        // to formatPrice.
        if (transaction.getCurrencyCode() != null) {
            currencyCode = transaction.getCurrencyCode();
        }
    }

    private void setViewVisibility(int visibility, View view) {
        // Only the loaded_container child is toggled; the progress bar is handled separately in
        // setLoading.
        if (view != null) {
            view.findViewById(R.id.loaded_container).setVisibility(visibility);
        }
    }

    /**
     * Example: amount 12.30 gives ceil(24.6) = 25, 25 / 2 = 12.5, tip 0.20; amount 12.50 gives
     * ceil(25) / 2 - 12.5 = 0.
     */
    private double computeRoundingTip() {
        // tip that rounds the amount up to the next half unit
        return (Math.ceil(amount * 2.0) / 2.0) - amount;
    }

    /**
     * From 0 with suggestedTip 0.20, the steps are 0.20, 0.70, 1.20. With suggestedTip 0, the
     * first step is 0 + (0 + 0.5) = 0.5 and later steps add 0.5.
     */
    final void increaseTip() {
        if (tipAmount == 0) {
            if (suggestedTip != 0) {
                tipAmount = suggestedTip;
            } else {
                tipAmount += tipAmount + 0.5;
            }
        } else {
            tipAmount += 0.5;
        }
    }

    /**
     * With suggestedTip 0.20, going down from 1.20 gives 0.70, 0.20 (not above the suggestion) and
     * then 0. With suggestedTip 0, each step subtracts 0.5 and the caller clamps the result at 0.
     */
    final void decreaseTip() {
        if (tipAmount <= suggestedTip) {
            if (suggestedTip != 0) {
                tipAmount = 0;
            } else {
                tipAmount -= 0.5;
            }
        } else {
            tipAmount -= 0.5;
        }
    }

    final void loadPaymentIdentities() {
        // Disabled until a usable list arrives, so paying cannot start while paymentIdentities is
        // still null.
        payButton.setEnabled(false);
        setLoading(true);

        RequestExecutor.getInstance(getActivity()).execute(new ListPaymentIdentitiesUserRequest(), new ExecutorListener<ListPaymentIdentitiesResponse>() {

            @Override
            public void onResponse(ListPaymentIdentitiesResponse response) {
                List<PaymentIdentity> allPaymentIdentiyList = response.getPaymentIdentities();
                setLoading(false);
                // When the user has no identities at all, paymentIdentities is left untouched, so
                // onResume reloads it after the user returns from adding one.
                if (allPaymentIdentiyList.size() == 0) {
                    PaijLog.logVerbose(this, "No payment identity for user.");
                    showNoPaymentMethodsDialog();
                } else {
                    paymentIdentities = transaction.filterForReceiverPaymentIdentities(allPaymentIdentiyList);
                    if (paymentIdentities.size() == 0) {
                        showNoMatchingPaymentMethodsDialog();
                    } else {
                        payButton.setEnabled(true);
                        // A null currency code also fails this check, so credit-card identities
                        // are dropped for every currency except EUR.
                        if (!PayWorksController.PaijCurrencyCodes.EUR.name().equals(transaction.getCurrencyCode())) {
                            List<PaymentIdentity> payworksPaymentList = new ArrayList<>();
                            for (PaymentIdentity paymentIdentity : paymentIdentities) {
                                if (!PaymentMethods.CREDITCARD.getCode().equals(paymentIdentity.getPaymentType())) {
                                    payworksPaymentList.add(paymentIdentity);
                                }
                            }

                            paymentIdentities = payworksPaymentList;
                            // The info dialog appears for any non-EUR transaction, even when no
                            // credit card was removed.
                            showInfoDialog();
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                setLoading(false);
                // The retry button of this dialog calls loadTransaction, which reloads the
                // transaction first and then the identities.
                showErrorDialog(R.string.payment_error_request);
            }
        });
    }

    final void loadMerchantImage() {
        if (!isAdded()) {
            return;
        }

        // A store transaction shows the merchant's image; a person-to-person transaction shows the
        // receiver's user image.
        if (transaction.getStore() != null) {
            ImageLoaderExecutor.getInstance(getActivity()).loadMerchantImage(transaction.getMerchant(), merchantImage);
        } else {
            ImageLoaderExecutor.getInstance(getActivity()).loadUserImage(transaction.getReceiver(), merchantImage);
        }
    }

    @Override
    public void onPaymentMethodSelected(PaymentIdentity paymentIdentity) {
        // Kept in fields because startPayment reads them when it builds the payment fragment.
        paymentIdentityId = paymentIdentity.getId();
        paymentMethod = PaymentMethods.findByCode(paymentIdentity.getPaymentType());

        // A null match leaves receiverPaymentIdentityId unchanged.
        PaymentIdentity receiverPaymentIdentity = transaction.matchReceiverPaymentIdentity(paymentIdentity);
        if (receiverPaymentIdentity != null) {
            receiverPaymentIdentityId = receiverPaymentIdentity.getId();
        }
        startPayment(paymentMethod);
    }

    private void showPaymentMethodSelector(List<PaymentIdentity> paymentIdentities) {
        if (isAdded()) {
            SelectPaymentMethodDialog dialog = SelectPaymentMethodDialog.newInstance(paymentIdentities);
            // The target fragment lets the dialog call back onPaymentMethodSelected on this
            // fragment.
            dialog.setTargetFragment(this, 0);
            dialog.show(getActivity().getSupportFragmentManager(), "DIALOG_PAYMENT_METHODS_SELECTOR");
        }
    }

    private void startPayment(PaymentMethods paymentMethod) {
        if (!isAdded()) {
            return;
        }
        // The tip written onto the transaction is rounded to cents, matching the tip label.
        double tip = PriceUtil.roundToCents(tipAmount);
        transaction.setTipAmount(tip);
        paymentFragment = PaymentInProgressFragment.newInstance(paymentMethod, transaction, paymentIdentityId, receiverPaymentIdentityId);

        paymentFragment.setPayWithDialogListener(new PaymentInProgressFragment.PayWithDialogListener() {
            @Override
            public void onPaymentResult(PaymentResult result) {
                // Results other than SUCCESSFUL leave the preview open; on success the guid extra
                // is removed from the activity's intent before the fragment finishes.
                if (result == PaymentResult.SUCCESSFUL) {
                    getActivity().getIntent().removeExtra("transaction_guid");
                    onFragmentFinished();
                }
            }
        });
        paymentFragment.show(getFragmentManager(), "DIALOG_PAYWITH");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the running payment, including the result of the
        // add-payment-method activity; until a payment has started, results are dropped.
        if (paymentFragment != null) {
            paymentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    final void showInfoDialog() {
        if (!isAdded()) {
            return;
        }

        // Tells the user about the non-EUR limit; OK only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_error_title)
                .setMessage(R.string.dialog_payment_method_payworks_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // no action needed
                    }
                }).create().show();
    }

    ///region dialogs

    private Runnable addPaymentMethodAction = new Runnable() {

        @Override
        public void run() {
            // After this activity returns, onResume reloads the identities if none are known yet.
            Intent paymentInfoIntent = new Intent(getActivity(), PaymentInfoActivity.class);
            paymentInfoIntent.putExtra("selected_content_id", 10);
            startActivityForResult(paymentInfoIntent, 2000);
        }
    };

    /**
     * Shared negative action of several dialogs, closing the preview.
     */
    private Runnable onFragmentFinishedAction = new Runnable() {

        @Override
        public void run() {
            onFragmentFinished();
        }
    };

    final void showInvalidTransactionDialog() {
        if (isAdded()) {
            // The positive action starts a new QR scan; the negative one finishes the preview.
            TwoButtonDialogFragment dialogFragment = TwoButtonDialogFragment.newInstance(R.string.dialog_error_title, R.string.dialog_invalid_transaction, new Runnable() {

                @Override
                public void run() {
                    QrCodeInitiateScanStub.startScan(getActivity());
                }
            }, onFragmentFinishedAction);

            dialogFragment.show(getFragmentManager(), "invalid_transaction");
        }
    }

    final void showNoPaymentMethodsDialog() {
        if (isAdded()) {
            // Shown when the user has no payment identity at all; the positive action opens the
            // payment settings.
            TwoButtonDialogFragment dialogFragment = TwoButtonDialogFragment.newInstance(R.string.dialog_error_title, R.string.dialog_invalid_transaction_no_payment_methods,
                    addPaymentMethodAction, onFragmentFinishedAction);
            dialogFragment.show(getFragmentManager(), "no_payment_methods");
        }
    }

    final void showNoMatchingPaymentMethodsDialog() {
        if (isAdded()) {
            // Shown when none of the user's identities fits the receiver.
            TwoButtonDialogFragment dialogFragment = TwoButtonDialogFragment.newInstance(R.string.dialog_error_title, R.string.dialog_invalid_transaction_matching_payment_methods,
                    addPaymentMethodAction, onFragmentFinishedAction);
            dialogFragment.show(getFragmentManager(), "no_matching_payment_methods");
        }
    }

    ///endregion

    final synchronized void setLoading(boolean isLoading) {
        // Only one of the two is visible at a time: the progress bar while loading, the loaded
        // content otherwise.
        if (isAdded()) {
            setViewVisibility(isLoading ? View.GONE : View.VISIBLE, getView());
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean handleBackPressed() {
        // The cancel request is only sent; back handling goes on without waiting for it.
        if (isCheckingTransaction()) {
            cancelTransaction();
        }

        return super.handleBackPressed();
    }

    private boolean isCheckingTransaction() {
        return getArguments().getBoolean(IS_CHECKING_TRANSACTION, false);
    }

    private void cancelTransaction() {
        // Both outcomes are ignored, so a failed cancel is not reported to the user.
        RequestExecutor.getInstance(getActivity()).execute(new CancelTransactionRequest(transactionGuid), new ExecutorListener<DefaultResponse>() {
            @Override
            public void onResponse(DefaultResponse response) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
