// Stand-in for the Payworks SDK's PWProviderNotInitializedException (not served): a provider call
// before initializeProvider.
package com.mobile.connect.exception;

public class PWProviderNotInitializedException extends PWException {

    public PWProviderNotInitializedException() {
        super("The provider is not initialized");
    }
}
