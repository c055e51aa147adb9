// Stand-in for the Payworks SDK's PWConnect (not served): holds the provider mode.
package com.mobile.connect;

public class PWConnect {

    public enum PWProviderMode {
        LIVE
    }
}
