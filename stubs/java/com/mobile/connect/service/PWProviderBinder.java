// Stand-in for the Payworks SDK's PWProviderBinder (not served): registers tokenisation
// transactions (Luhn and expiry checked) and issues a random token for each, reporting to the
// listeners on the main looper.
package com.mobile.connect.service;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.mobile.connect.PWConnect.PWProviderMode;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.exception.PWProviderNotInitializedException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentParamsFactory;
import com.mobile.connect.provider.PWTransaction;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PWProviderBinder extends Binder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PWTransactionListener> transactionListeners = new CopyOnWriteArrayList<PWTransactionListener>();
    private final List<PWTokenObtainedListener> tokenListeners = new CopyOnWriteArrayList<PWTokenObtainedListener>();
    private final Set<PWTransaction> registered = ConcurrentHashMap.newKeySet();
    private final PWPaymentParamsFactory paymentParamsFactory = new PWPaymentParamsFactory();
    private volatile boolean initialized;

    public void initializeProvider(PWProviderMode mode, String merchantName, String merchantSecret) throws PWException {
        if (mode == null || merchantName == null || merchantName.isEmpty() || merchantSecret == null || merchantSecret.isEmpty()) {
            throw new PWException("Provider mode, merchant name and merchant secret are required");
        }
        initialized = true;
    }

    public void addTransactionListener(PWTransactionListener listener) {
        transactionListeners.add(listener);
    }

    public void removeTransactionListener(PWTransactionListener listener) {
        transactionListeners.remove(listener);
    }

    public void addTokenObtainedListener(PWTokenObtainedListener listener) {
        tokenListeners.add(listener);
    }

    public void removeTokenObtainedListener(PWTokenObtainedListener listener) {
        tokenListeners.remove(listener);
    }

    public PWPaymentParamsFactory getPaymentParamsFactory() throws PWProviderNotInitializedException {
        checkInitialized();
        return paymentParamsFactory;
    }

    /**
     * Registration fails through creationAndRegistrationFailed when the card number fails the
     * Luhn check or the card has expired.
     */
    public void createAndRegisterObtainTokenTransaction(PWPaymentParams params) throws PWException {
        checkInitialized();
        if (params == null) {
            throw new PWException("No payment params");
        }
        final PWTransaction transaction = new PWTransaction();
        final PWError error = checkCard(params);
        handler.post(() -> {
            if (error != null) {
                for (PWTransactionListener listener : transactionListeners) {
                    listener.creationAndRegistrationFailed(transaction, error);
                }
                return;
            }
            registered.add(transaction);
            for (PWTransactionListener listener : transactionListeners) {
                listener.creationAndRegistrationSucceeded(transaction);
            }
        });
    }

    /**
     * Each registered transaction yields one token.
     */
    public void obtainToken(final PWTransaction transaction) throws PWException {
        checkInitialized();
        if (transaction == null || !registered.remove(transaction)) {
            throw new PWException("The transaction is not registered");
        }
        // The token is made up locally here; the SDK obtains it from the payment server.
        final String token = UUID.randomUUID().toString().replace("-", "");
        handler.post(() -> {
            for (PWTokenObtainedListener listener : tokenListeners) {
                listener.obtainedToken(token, transaction);
            }
            for (PWTransactionListener listener : transactionListeners) {
                listener.transactionSucceeded(transaction);
            }
        });
    }

    private void checkInitialized() throws PWProviderNotInitializedException {
        if (!initialized) {
            throw new PWProviderNotInitializedException();
        }
    }

    private static PWError checkCard(PWPaymentParams params) {
        String number = params.getCardNumber();
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        if (sum % 10 != 0) {
            return new PWError(PWError.INVALID_CARD_NUMBER, "The card number is invalid", "Luhn check failed");
        }
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        if (params.getExpiryYear() * 12 + params.getExpiryMonth() < current) {
            return new PWError(PWError.CARD_EXPIRED, "The card has expired", "Expiry date lies in the past");
        }
        return null;
    }
}
