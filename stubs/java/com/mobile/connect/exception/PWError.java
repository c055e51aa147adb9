// Stand-in for the Payworks SDK's PWError (not served): why a transaction failed, as the listeners
// receive it.
package com.mobile.connect.exception;

public class PWError {

    public static final int INVALID_CARD_NUMBER = 1;
    public static final int CARD_EXPIRED = 2;

    private final int errorCode;
    private final String errorMessage;
    private final String errorDeveloperMessage;

    public PWError(int errorCode, String errorMessage, String errorDeveloperMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDeveloperMessage = errorDeveloperMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDeveloperMessage() {
        return errorDeveloperMessage;
    }
}
