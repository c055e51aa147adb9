package com.zenmevo.android.paymentmethods.paypal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.zenmevo.android.PaijApplication;
import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.paymentmethods.controller.AbstractPaymentController;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.BuildConfig;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.models.PaymentIdentity;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.response.PaymentIdentityResponse;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Runs PayPal payments through the PayPal SDK. It registers PayPal identities with the server.
 */
public class PayPalController extends AbstractPaymentController {

    /**
     * The lock is static so the SDK is checked and initialized once across all instances.
     */
    private static final Object lock = new Object();

    @Override
    public void startPayment(Fragment fragment, Transaction transaction) {
        // check if initialized
        initPayPalSdk(fragment.getActivity());

        // The SDK must already be initialized at this point. Before that, isSdkInitialized reports
        // false.
        PayPal pp = PayPal.getInstance(); //Get PayPal Instance
        //create a PayPalPayment
        PayPalPayment payment = new PayPalPayment();
        payment.setSubtotal(calculateTotal(transaction));   //Sets the amount of the transaction
        payment.setCurrencyType(transaction.getCurrencyCode()); //Sets the currency type for this payment
        PaymentIdentity identity = transaction.getPaymentIdentityByPaymentMethod(PaymentMethods.PAYPAL.code);
        // Without a PayPal identity the user sees a toast and the listener is told of the failure.
        // No activity starts.
        if (identity == null) {
            Toast.makeText(fragment.getActivity(), R.string.paypal_preapproved_error, Toast.LENGTH_SHORT).show();
            onProcessFailed(PaijApplication.getContext().getString(R.string.paypal_preapproved_error));
        } else {
            payment.setRecipient(identity.getIdentificationHandle());   // Sets the recipient for the payment

            payment.setMerchantName(transaction.getMerchantName());    //Sets the merchant name
            payment.setIpnUrl(buildVerifyUrl(transaction.getGuid()));  //Sets the verify URL of the transaction

            payment.setCustomID(transaction.getStoreName());        //Sets the store name
            payment.setMemo(transaction.getDescription());      //Sets the description of the payment
            // 500 is the request code checked in handleActivityResult
            fragment.startActivityForResult(pp.checkout(payment, fragment.getActivity()), 500);
        }
    }

    @Override
    public <D> void initialize(Activity activity, D data) {
        // Only a String handle is accepted. Any other type, including null, fails at once without
        // a server call.
        if (data instanceof String){
            String handle = (String)data;
            Bundle additionalData = new Bundle();
            additionalData.putString("identification_handle", handle);
            additionalData.putString("payment_service_provider", PaymentMethods.PAYPAL.code);
            // The response arrives asynchronously. On success it forwards the identity returned by
            // the server, not the handle that was passed in.
            UserRoleManager.getInstance(activity).getRole().createPaymentIdentity(activity, additionalData, new ExecutorListener<PaymentIdentityResponse>(){

                @Override
                public void onResponse(PaymentIdentityResponse response) {
                    if (response.isSuccess()){
                        onPaymentAdded(response.getPaymentIdentity());
                    }else{
                        onAddFailed(response.getMessage());
                    }
                }

                @Override
                public void onError(String e) {
                    onAddFailed(e);
                }
            });
        }else{
            onAddFailed("Unexpected data-type");
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are reported as a failure. Only results from this
        // controller's own requests should be routed here.
        switch (requestCode){
            case 500:
                // Any result other than RESULT_OK, including a cancel, counts as a failed payment.
                if (resultCode == Activity.RESULT_OK){
                    onProcessCompleted();
                }else{
                    onProcessFailed(PaijApplication.getContext().getString(R.string.current_transaction_error));
                }
                break;
            default:
                onProcessFailed(PaijApplication.getContext().getString(R.string.current_transaction_error));
                break;
        }
    }

    /**
     * Build the verify URL for the transaction with the given guid
     */
    private String buildVerifyUrl(String guid){
        // The guid is inserted as given. A null guid puts the text "null" into the path.
        return String.format(BuildConfig.backend("https://api.payments.example") + "/api/pay_pal/transactions/%s/verify", guid);
    }

    /**
     * Initialize the paypal sdk
     */
    private void initPayPalSdk(Context context) {
        // The check and the initialization share one lock, so concurrent calls initialize only
        // once. Java monitors are reentrant, so isSdkInitialized can take the same lock again.
        synchronized (lock){
            if (!isSdkInitialized()){
                PaijLog.logVerbose(PayPalController.class, "Initializing paypal");
                // The application context is used rather than the activity.
                PayPal.initWithAppID(context.getApplicationContext(), "YOUR_PAYPAL_APP_ID", 1);     //Initalizes PayPal Instance
            }
        }
    }

    /**
     * @return true if the paypal sdk is initialized
     */
    private static boolean isSdkInitialized() {
        synchronized (lock){
            return PayPal.getInstance() != null;
        }
    }

    /**
     * Calculate the total payment amount from the transaction data, rounded to cents
     */
    private BigDecimal calculateTotal(Transaction transaction){
        boolean isNet = transaction.isTaxNet();
        double tipAmount = transaction.getTipAmount();
        double taxAmount = transaction.getTaxAmount();
        double entryAmount = transaction.getAmount();

        // Tax is added only when it is net. For example, amount 10, tip 1.5 and tax 2 give 13.5
        // when net and 11.5 otherwise.
        double totalAmount = tipAmount + entryAmount;
        if (isNet){
            totalAmount += taxAmount;
        }

        // BigDecimal.valueOf takes the double's shortest decimal form, so a total such as 0.1 stays
        // 0.10 and a sum such as 0.1 + 0.2 gives 0.30.
        return BigDecimal.valueOf(totalAmount).setScale(2, RoundingMode.HALF_UP);
    }
}
