// Stand-in for the Payworks SDK's PWTransactionListener (not served).
package com.mobile.connect.listener;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.provider.PWTransaction;

public interface PWTransactionListener {

    void creationAndRegistrationFailed(PWTransaction transaction, PWError error);

    void creationAndRegistrationSucceeded(PWTransaction transaction);

    void transactionFailed(PWTransaction transaction, PWError error);

    void transactionSucceeded(PWTransaction transaction);
}
