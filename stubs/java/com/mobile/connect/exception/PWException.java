// Stand-in for the Payworks SDK's PWException (not served): a provider call that was refused.
package com.mobile.connect.exception;

public class PWException extends Exception {

    public PWException(String message) {
        super(message);
    }
}
