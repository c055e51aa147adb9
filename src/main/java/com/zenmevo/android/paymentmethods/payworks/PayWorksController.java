/*
 * Adds a credit card by turning it into a token through the bound PWConnectService and then
 * registering that token with the server as a payment identity. It also sends debit transactions
 * straight to the server. For a card, initialize stores the activity and calls connectService.
 * onServiceConnected then initializes the provider, registers the two listeners and calls
 * addCreditCard, which registers a token transaction. transactionListener asks for the token, and
 * tokenListener passes it to the AddCardCallback, which sends the server request. providerBinder,
 * the two callbacks and activity are shared fields, so initialize must run first. Both outcomes go
 * through reportError or finishWithIdentity, which unbind the service and deliver the result on
 * the UI thread.
 */
package com.zenmevo.android.paymentmethods.payworks;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.mobile.connect.PWConnect.PWProviderMode;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.exception.PWProviderNotInitializedException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.payment.PWCurrency;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.service.PWConnectService;
import com.mobile.connect.service.PWProviderBinder;
import com.zenmevo.android.paymentmethods.PaymentMethodBrands;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.paymentmethods.controller.AbstractPaymentController;
import com.zenmevo.android.paymentmethods.payworks.creditcard.CreditCardBrand;
import com.zenmevo.android.paymentmethods.payworks.creditcard.CreditCardsUtil;
import com.zenmevo.android.util.IBANUtil;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.models.CreditCardParams;
import com.zenmevo.servercommunication.models.PaymentIdentity;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.request.post.CreatePaymentIdentityCreditCard;
import com.zenmevo.servercommunication.request.put.DebitPrivateTransactionRequest;
import com.zenmevo.servercommunication.response.DebitPrivateTransactionResponse;
import com.zenmevo.servercommunication.response.PaymentIdentityResponse;

import java.net.HttpURLConnection;

public class PayWorksController extends AbstractPaymentController {

    /**
     * Two-digit leading card-number prefixes, one array per brand, kept as strings so they can be
     * matched against the text of a card number.
     */
    public static final String[] amexPrefixes = {"34", "37"};
    public static final String[] visaPrefixes = {"40", "41", "42", "43", "44", "45", "46", "47", "48", "49"};
    public static final String[] mastercardPrefixes = {"50", "51", "52", "53", "54", "55"};


    static final String LOG_TAG = PayWorksController.class.getSimpleName();

    /* The PWProviderBinder allows to interact with the PWConnectService */
    PWProviderBinder providerBinder;

    /**
     * Set by connectService and read in onServiceConnected to report the connection result; when
     * null, a failure is only logged.
     */
    PayWorksController.PayWorksServiceCallback serviceCallback;
    /**
     * Set by addCreditCard and read by tokenListener, so it always holds the callback from the
     * latest addCreditCard call.
     */
    PayWorksController.AddCardCallback addCardCallback;
    /**
     * Assigned in initialize; service binding, UI-thread posting and server requests all go
     * through it, so a call before initialize fails on a null activity.
     */
    Activity activity;

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Clearing the binder makes disconnectService skip the listener removal, unbind and stop.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            providerBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is stored before initialization so that the listener callbacks,
            // addCreditCard and disconnectService all use this same instance.
            providerBinder = (PWProviderBinder) service;
            try {

                // Create an enumeration of type PWProviderMode for the live mode
                PWProviderMode providerMode = PWProviderMode.valueOf("LIVE");
                // Merchant name
                String merchantName = "MERCHANT_NAME_PLACEHOLDER";
                // Merchant password
                String merchantSecret = "MERCHANT_SECRET_PLACEHOLDER";
                // Initialize the provider with parameters mentioned above, mode, merchantName, merchantSecret
                providerBinder.initializeProvider(providerMode, merchantName, merchantSecret);
                // Adds listeners which handles callback events for example when transaction succeeded or transaction failed
                providerBinder.addTransactionListener(transactionListener);
                // The listeners are added only after initializeProvider succeeds; if it throws,
                // none are registered and the failure goes to onConnectFailed.
                providerBinder.addTokenObtainedListener(tokenListener);
                PaijLog.logDebug(LOG_TAG, "service connect successul");
                if (serviceCallback != null){
                    serviceCallback.onConnected();
                }
            } catch (PWException e) {
                if (serviceCallback != null){
                    serviceCallback.onConnectFailed(e.getMessage());
                } else {
                    PaijLog.logWarning(LOG_TAG, "something went wrong and callbacks are null");
                }

                e.printStackTrace();
            }
        }
    };


    /**
     * Receives the outcome of the token transaction in two steps: first its creation and
     * registration, then its completion.
     */
    PWTransactionListener transactionListener = new PWTransactionListener() {

        @Override
        public void creationAndRegistrationFailed(PWTransaction transaction, PWError e) {
            PaijLog.logWarning(LOG_TAG, "session failed, " + e.getErrorCode() + "|" + e.getErrorDeveloperMessage());
            reportError(e.getErrorMessage());
        }

        @Override
        public void creationAndRegistrationSucceeded(PWTransaction transaction) {
            PaijLog.logDebug(LOG_TAG, "registration successul: " + transaction.getMobileIdentifier());
            // Registration only creates the transaction at the provider; obtainToken requests the
            // token itself, which arrives later in tokenListener.obtainedToken.
            try {
                providerBinder.obtainToken(transaction);
            } catch (PWException e) {
                reportError(e.getMessage());
            }

        }

        @Override
        public void transactionFailed(PWTransaction transaction, PWError e) {
            PaijLog.logWarning(LOG_TAG, "transaction failed, " + e.getErrorCode() + "|" + e.getErrorDeveloperMessage());
            reportError(e.getErrorMessage());
        }

        @Override
        public void transactionSucceeded(PWTransaction transaction) {
            PaijLog.logDebug(LOG_TAG, "transaction successul: " + transaction.getMobileIdentifier());
            PaijLog.logDebug(PayWorksController.class, "token obtained");

        }
    };

    PWTokenObtainedListener tokenListener = new PWTokenObtainedListener() {

        // Passes the token on unchanged, including a null token, which the callback built in
        // initialize turns into an error.
        @Override
        public void obtainedToken(final String token, PWTransaction transaction) {
            if (addCardCallback != null){
                addCardCallback.onTokenObtained(token);
            }
        }
    };

    /**
     * The service is started before it is bound, so it keeps running after an unbind until
     * stopService is called. The binding result arrives later in onServiceConnected.
     */
    private void connectService(PayWorksController.PayWorksServiceCallback paySerCallback) {

        PaijLog.logDebug(LOG_TAG, "payworks service started");
        this.serviceCallback = paySerCallback;
        /* Start the PWConnectionService to prepare it for binding */
        activity.startService(new Intent(activity, PWConnectService.class));
        /* Bind to the service */
        activity.bindService(new Intent(activity, PWConnectService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing while providerBinder is null, so it is harmless before a connection or when
     * called a second time after onServiceDisconnected. The listeners are removed before unbinding
     * so the service delivers no further events to them.
     */
    private void disconnectService(){
        PaijLog.logDebug(LOG_TAG, "payworks service stopped");
        if (providerBinder != null) {
            /* Remove the listeners */
            providerBinder.removeTransactionListener(transactionListener);
            providerBinder.removeTokenObtainedListener(tokenListener);
            /* Unbind the serviceConnection to allow stopping the service */
            activity.unbindService(serviceConnection);
            /* Stops the service */
            activity.stopService(new Intent(activity, PWConnectService.class));
        }
    }

    public interface PayWorksServiceCallback {
        public void onConnected();
        public void onConnectFailed(String message);

    }

    public interface AddCardCallback {
        public void onTokenObtained(String value);
    }

    /**
     * params.brand must name a CreditCardBrand, which supplies the provider card type. The result
     * does not come back from this method: it arrives through the listeners and then callback.
     */
    public void addCreditCard(CreditCardParams params, AddCardCallback callback){

        this.addCardCallback = callback;
        try {
            CreditCardBrand brand = (CreditCardBrand) PaymentMethodBrands.findBrandByName(params.brand);
            // The brand supplies the card type known to the provider
            PWPaymentParams transParams = createTokenizationParams(params.cardHolder, brand.getCardType(), params.cardNumber,
                    params.expiryYear, params.expiryMonth, params.cvc);
            applyCustomerAddress(params, transParams);
            registerTransaction(transParams);

        } catch (PWProviderNotInitializedException e) {
            reportError(e.getMessage());
        } catch (PWException e) {
            reportError(e.getMessage());
        }
    }

    /**
     * A null transParams returns without registering anything and without reporting an error.
     */
    private void registerTransaction (PWPaymentParams transParams){
        if (transParams != null) {
            try {
                // Creates and registers a token transaction; the results arrive at the transactionListener
                providerBinder.createAndRegisterObtainTokenTransaction(transParams);
            } catch (PWException e) {
                reportError(e.getMessage());
            }
        }
    }

    /**
     * Copies city, zip code and street onto the provider params, and does nothing if either
     * argument is null.
     */
    public void applyCustomerAddress(CreditCardParams params, PWPaymentParams transParams){
        if (params != null && transParams != null){
            transParams.setCustomerAddressCity(params.city);
            transParams.setCustomerAddressZip(params.zipCode);
            transParams.setCustomerAddressStreet(params.street);
        }
    }

    /**
     * Creates the credit card tokenization params at the provider. The expiry month is padded
     * to two digits and spaces are removed from the card number.
     */
    private PWPaymentParams createTokenizationParams(String holderName, PWCreditCardType cardType, String number, String expiryYear, String expiryMonth, String securityCode) throws PWException {
        // Spaces are removed from the number before it is handed over, so "4111 1111 1111 1111"
        // becomes "4111111111111111".
        expiryMonth = IBANUtil.padLeft(expiryMonth, 2);
        return providerBinder.getPaymentParamsFactory().createCreditCardTokenizationParams(holderName, cardType, number.replace(" ", ""), expiryYear, expiryMonth, securityCode);
    }


    /**
     * Unbinds the service before reporting. runOnUiThread runs onAddFailed at once if the caller
     * is already on the UI thread, and otherwise posts it there, so provider or request callbacks
     * from other threads still report on the UI thread.
     */
    final void reportError(final String message) {
        disconnectService();
        PaijLog.logWarning(LOG_TAG, "Error: " + message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onAddFailed(message);
            }
        });
    }

    private void finishWithIdentity(final PaymentIdentity identity) {
        // Unbinds the service first, then delivers the server's identity to onPaymentAdded on the
        // UI thread.
        disconnectService();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPaymentAdded(identity);
            }
        });
    }

    @Override
    public void startPayment(Fragment fragment, Transaction transaction) {
        DebitPrivateTransactionRequest privateTransactionRequest = new DebitPrivateTransactionRequest(transaction);
        RequestExecutor.getInstance(fragment.getActivity()).execute(privateTransactionRequest, new ExecutorListener<DebitPrivateTransactionResponse>() {
            @Override
            public void onResponse(DebitPrivateTransactionResponse response) {
                switch (response.getStatusCode()) {
                    case HttpURLConnection.HTTP_OK:
                        onProcessCompleted();
                        break;
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                        // a gateway timeout is ignored
                        break;
                    default:
                        onProcessFailed(response.getErrorMessage());
                        break;
                }
            }

            @Override
            public void onError(String message) {
                onProcessFailed(message);
            }
        });
    }

    @Override
    public <T> void initialize(Activity activity, T object) {
        this.activity = activity;
        if (object instanceof CreditCardParams){
            final CreditCardParams params = (CreditCardParams) object;
            final PayWorksController.AddCardCallback callback = new PayWorksController.AddCardCallback() {
                @Override
                public void onTokenObtained(String token) {
                    PaijLog.logDebug(getClass().getSimpleName(), "obtained token");
                    // A null token ends the flow with an empty error message and no server
                    // request.
                    if(token != null) {
                        // The server receives the token, brand, masked number, holder name and an
                        // expiry built from month and year, but not the full card number or the
                        // CVC.
                        CreatePaymentIdentityCreditCard createPaymentIdentityCreditCard = new CreatePaymentIdentityCreditCard(PaymentMethods.CREDITCARD.getCode(),
                                token, params.brand, params.maskedNumber, params.cardHolder, CreditCardsUtil.buildExpiry(params.expiryMonth, params.expiryYear));
                        RequestExecutor.getInstance(PayWorksController.this.activity).execute(createPaymentIdentityCreditCard,
                                new ExecutorListener<PaymentIdentityResponse>() {
                                    @Override
                                    public void onResponse(PaymentIdentityResponse response) {
                                        // Only a successful response yields an identity; otherwise
                                        // the response message is reported as the error.
                                        if (response.isSuccess()) {
                                            finishWithIdentity(response.getPaymentIdentity());
                                        } else {
                                            reportError(response.getMessage());
                                        }

                                    }

                                    @Override
                                    public void onError(String message) {
                                        reportError(message);
                                    }
                                });
                    } else {
                        reportError("");
                    }
                }
            };

            // Starts addCreditCard only once the provider is initialized and the listeners are
            // registered, because createTokenizationParams and the token transaction both need
            // providerBinder.
            PayWorksController.PayWorksServiceCallback connectionCallback = new PayWorksController.PayWorksServiceCallback(){

                @Override
                public void onConnected() {
                    addCreditCard(params, callback);
                }

                @Override
                public void onConnectFailed(String message) {
                    reportError(message);
                }
            };
            connectService(connectionCallback);
        } else {
            reportError("");
        }


    }



    /**
     * Pairs each supported ISO 4217 code with the provider's matching currency constant: EUR, USD
     * and CHF.
     */
    public enum PaijCurrencyCodes {

        EUR(PWCurrency.EURO), USD(PWCurrency.US_DOLLAR), CHF(PWCurrency.SWISS_FRANC);

        private PWCurrency currency;

        PaijCurrencyCodes(PWCurrency currency) {
            this.currency = currency;
        }

    }


}
