// Stand-in for the Payworks SDK's PWTransaction (not served): one tokenisation, known by its id.
package com.mobile.connect.provider;

import java.util.UUID;

public class PWTransaction {

    private final String mobileIdentifier = UUID.randomUUID().toString();

    public String getMobileIdentifier() {
        return mobileIdentifier;
    }
}
