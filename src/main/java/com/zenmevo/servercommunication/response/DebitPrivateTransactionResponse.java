/*
 * Wraps a status code and derives both the success flag and an error text from it.
 */
package com.zenmevo.servercommunication.response;

import com.zenmevo.servercommunication.ServerResponse;

/**
 * Carries only the status code of the debit; the caller decides by it what happens next.
 */
public class DebitPrivateTransactionResponse implements ServerResponse {

    private final int statusCode;

    public DebitPrivateTransactionResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        // The text is built whatever the code is, even for a 2xx one.
        return "Debit failed with status code " + statusCode;
    }

    /**
     * Any 2xx counts as success, so the caller sees every 2xx code.
     */
    @Override
    public boolean isSuccess() {
        // For example, 204 is a success, while 199 and 300 are not.
        return statusCode >= 200 && statusCode < 300;
    }
}
