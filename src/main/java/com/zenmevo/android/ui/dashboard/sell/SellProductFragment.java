/*
 * Lets a user key in a sale amount and product name, checks that the account has a usable payment
 * identity, and then opens the QR code screen for the sale. In onStart the cached user is loaded
 * and a currency is picked by role. The views are then bound and shown; if no currency is found, a
 * toast appears and the fragment finishes. A payment-identity request starts as soon as the view
 * is created. Its outcome and the user's create tap both pass through setRequestState and
 * applyRequestState, which act only once a create is pending. Success hands currency, amount and
 * name to SellQrCodeFragment, while no-internet and error outcomes show dialogs.
 */
package com.zenmevo.android.ui.dashboard.sell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.ui.ViewPagerFragment;
import com.zenmevo.android.ui.auxiliary.dialogs.AlertDialogFragment;
import com.zenmevo.android.ui.paymentinfo.PaymentInfoActivity;
import com.zenmevo.android.util.PriceUtil;
import com.zenmevo.android.widgets.NumericKeyboardView;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.PaymentIdentity;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.response.ListPaymentIdentitiesResponse;

import java.util.Currency;
import java.util.List;

public class SellProductFragment extends ViewPagerFragment {
    /**
     * Null until onStart's user callback sets it from the user or the merchant; the amount display
     * formats with it.
     */
    Currency currency;

    /**
     * The first five values are request outcomes kept in requestState; PRODUCT_CREATE is never
     * stored and only marks that the user asked to create.
     */
    enum State{
        REQUEST_WAITING, REQUEST_NO_INTERNET, REQUEST_RUNNING, REQUEST_SUCCESS, REQUEST_ERROR, PRODUCT_CREATE
    }

    /**
     * Digits typed on the keypad, at most 8 characters; an empty string keeps the create button
     * disabled.
     */
    String amount = "";
    private TextView amountView;
    private ImageView createButton;
    private ImageView closeButton;
    private NumericKeyboardView keyboard;
    private EditText nameInput;
    private String productName = "";
    /**
     * Set by the create tap or the retry button and cleared by resetRequestState; while false,
     * request outcomes are stored but not acted on.
     */
    private boolean createPending = false;
    private State requestState = State.REQUEST_WAITING;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Runs before any tap, so its REQUEST_RUNNING and later outcome are only recorded; a
        // result arriving before the views are bound is kept for the create tap.
        requestPaymentIdentities();
        if (getArguments() != null) {
        	// Prefills amount and name under the same keys that openSellQrCode writes for the next
        	// screen.
        	amount = getArguments().getString("transaction_amount", "");
        	productName = getArguments().getString("transaction_name", "");
        }
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sell_product;
    }

    @Override
    protected int getTitleId() {
        return R.string.dashboard_sell_product_title;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen stays hidden and the activity locked until a currency is known, so no keypad
        // input can be formatted without one.
        rootView.setVisibility(View.GONE);

        lockActivity();

        UserManager.getInstance(getActivity()).loadCachedUser(new UserManager.UserUpdateListener() {
            @Override
            public void onUserUpdated(User user) {
                // A role not listed here leaves currency unchanged, which on a first start means
                // null and therefore the failure path.
                switch (UserRoleManager.getInstance(getActivity()).getRole()) {
                    case PRIVATE:
                        currency = user.getDefaultCurrency();
                        break;

                    case MERCHANT:
                        currency = user.getMerchant().getDefaultCurrency();
                        break;
                }

                if (currency == null) {
                    // Reuses the failure path, so a missing currency unlocks, toasts and finishes
                    // exactly as a failed load would.
                    onUserUpdateFailed();
                } else {
                    bindAmountView();
                    bindNameInput();
                    bindKeyboard();
                    bindCreateButton();
                    bindCloseButton();

                    rootView.setVisibility(View.VISIBLE);
                    unlockActivity();
                }
            }

            @Override
            public void onUserUpdateFailed() {
                unlockActivity();
                Toast.makeText(getActivity(), R.string.session_create_failed_text, Toast.LENGTH_LONG).show();
                onFragmentFinished();
            }
        });
    }

    private void updateAmountDisplay(String amount) {
        double priceValue = PriceUtil.parsePrice(amount);
        amountView.setText(PriceUtil.formatPriceWithCurrency(priceValue, currency));
    }

    final void bindNameInput() {
        nameInput = (EditText) rootView.findViewById(R.id.dashboard_sell_product_name);
        // onStart binds again on every start, so only an empty input takes the argument's name and
        // a name typed before is kept.
        if (nameInput.length() == 0) {
            nameInput.setText(productName);
        }
    }

    final void bindAmountView() {
        amountView = (TextView) rootView.findViewById(R.id.dashboard_sell_product_amount);
        updateAmountDisplay(amount);
    }

    final void bindCloseButton() {
        closeButton = (ImageView) rootView.findViewById(R.id.dashboard_sell_product_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onFragmentFinished();
            }
        });
    }

    final void bindCreateButton() {
        createButton = (ImageView) rootView.findViewById(R.id.dashboard_sell_product_create_button);
        updateCreateButton();
        createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setRequestState(State.PRODUCT_CREATE);
            }
        });
    }

    final void updateCreateButton() {
        createButton.setEnabled(!TextUtils.isEmpty(amount));
    }

    final void bindKeyboard() {
        keyboard = (NumericKeyboardView) rootView.findViewById(R.id.dashboard_sell_product_keyboard);
        keyboard.setOnKeyPressedListener(new NumericKeyboardView.OnKeyPressedListener() {
            @Override
            public void onKeyPressed(String character) {
                // Ignores a leading zero: pressing 0 then 5 on an empty amount gives "5", not
                // "05".
                if (TextUtils.isEmpty(amount) && character.equals("0")) {
                    // do nothing
                } else {
                    // A ninth digit is dropped but the button state is still refreshed.
                    if (amount.length() < 8) {
                        amount += character;
                        updateAmountDisplay(amount);
                    }
                    updateCreateButton();
                }
            }

            @Override
            public void onBackspace() {
                // On an already empty amount nothing is trimmed, but the display and button are
                // refreshed anyway.
                if (amount.length() > 1) {
                    amount = amount.substring(0, amount.length() - 1);
                } else if (amount.length() == 1) {
                    amount = "";
                }
                updateAmountDisplay(amount);
                updateCreateButton();
            }
        });
    }

    private String getProductName() {
        return  nameInput.getText().toString();
    }

    /**
     * Outcomes overwrite requestState while PRODUCT_CREATE only raises createPending and keeps the
     * last outcome, so a result that arrived before the tap is applied at the tap.
     */
    public synchronized void setRequestState(State state) {
        switch (state) {
            case REQUEST_WAITING:
            case REQUEST_NO_INTERNET:
            case REQUEST_RUNNING:
            case REQUEST_SUCCESS:
            case REQUEST_ERROR:
                this.requestState = state;
                break;
            case PRODUCT_CREATE:
                this.createPending = true;
                break;
        }

        applyRequestState();
    }

    // The request state is only acted upon once the user asked to create the product.
    private synchronized void applyRequestState() {
        if (!createPending) {
            return;
        }

        // Example: a tap while the request runs gives RUNNING, which locks the activity; a later
        // success unlocks it, sets REQUEST_SUCCESS, resets the state and opens the QR screen.
        switch (requestState) {
            case REQUEST_WAITING:
                // WAITING here means an earlier result was already consumed by a reset, so a new
                // request is made; its REQUEST_RUNNING re-enters this method on the same thread,
                // which the reentrant lock allows.
                requestPaymentIdentities();
                break;

            case REQUEST_NO_INTERNET:
                // Resetting first means the dialog's retry, which sends PRODUCT_CREATE, finds
                // WAITING and starts a fresh request.
                resetRequestState();
                showNoInternetDialog();
                break;

            case REQUEST_RUNNING:
                lockActivity();
                break;

            case REQUEST_SUCCESS:
                // The reset clears createPending, so later outcomes are only stored until the user
                // taps create again.
                resetRequestState();
                openSellQrCode();
                break;

            case REQUEST_ERROR:
                resetRequestState();
                showErrorDialog();
                break;
        }
    }

    /**
     * Drops both the pending create and the consumed outcome so that the next tap requests again.
     */
    private void resetRequestState(){
        createPending = false;
        requestState = State.REQUEST_WAITING;
    }

    private void openSellQrCode() {
        Bundle args = new Bundle();
        // The amount goes as typed, and the name is read from the input at this moment instead of
        // from productName.
        args.putSerializable("currency", currency);
        args.putString("transaction_amount", amount);
        args.putString("transaction_name", getProductName());
        ViewPagerFragment sellQrCodeFragment = new SellQrCodeFragment();
        sellQrCodeFragment.setArguments(args);
        showFragmentReplacing(sellQrCodeFragment, "DASHBOARD_SELL_QRCODE", false);
    }

    /**
     * The lock taken while the request was running is released before the success outcome is
     * applied.
     */
    private void handlePaymentIdentities(List<PaymentIdentity> identityList){
        unlockActivity();
        setRequestState(State.REQUEST_SUCCESS);
    }

    /**
     * The error outcome, when a create is pending, resets the state and shows the error dialog.
     */
    final void onRequestError(){
        unlockActivity();
        setRequestState(State.REQUEST_ERROR);
    }

    private void requestPaymentIdentities(){
        setRequestState(State.REQUEST_RUNNING);
        final UserRole role = UserRoleManager.getInstance(getActivity()).getRole();
        role.listPaymentIdentities(getActivity(), new ExecutorListener<ListPaymentIdentitiesResponse>() {
            @Override
            public void onResponse(ListPaymentIdentitiesResponse response) {
                List<PaymentIdentity> list = response.getPaymentIdentities();
                // A failed response or an empty list counts as an error, for every role.
                if(response.isSuccess() && !list.isEmpty()){
                    if(role.equals(UserRole.PRIVATE)){
                        for (PaymentIdentity identity: list) {
                            // Private users pass on the first identity whose type matches the
                            // PayPal code; merchants pass with any identity.
                            if(PaymentMethods.PAYPAL.getCode().equals(identity.getPaymentType())){
                                handlePaymentIdentities(list);
                                return;
                            }
                        }
                        // Private users need a PayPal identity to sell.
                        onRequestError();
                    } else{
                        handlePaymentIdentities(list);
                    }
                } else{
                    onRequestError();
                }
            }

            @Override
            public void onError(String errorCode) {
                // Only this error code leads to the retry dialog; every other code is treated as a
                // failed request.
                if ("ERROR_NOT_CONNECTED".equals(errorCode)){
                    setRequestState(State.REQUEST_NO_INTERNET);
                } else{
                    onRequestError();
                }
            }
        });
    }

    private void showNoInternetDialog() {
        // The activity may still be locked from REQUEST_RUNNING, so it is unlocked before the
        // dialog appears.
        unlockActivity();
        AlertDialogFragment alertFragment = AlertDialogFragment.createInstance(true)
                .setPositiveButton(R.string.network_unavailable_retry, new Runnable() {
                    @Override
                    public void run() {
                        setRequestState(State.PRODUCT_CREATE);
                    }
                });
        alertFragment.show(getActivity().getSupportFragmentManager(), "DIALOG_NOT_CONNECTED");
    }
    
    private void showErrorDialog() {
        // The dialog cannot be cancelled, so the user must choose between adding a payment method
        // and dismissing it.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.product_create_failed_title)
                .setMessage(R.string.product_create_failed_text)
                .setCancelable(false)
                .setPositiveButton(R.string.payment_info_add_payment_method_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openPaymentInfo();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    final void openPaymentInfo() {
        Intent intent = new Intent(getActivity(), PaymentInfoActivity.class);
        // Opens the payment info screen with a fixed content selection passed as an extra.
        intent.putExtra("selected_content_id", 10);
        startActivity(intent);
    }

}
