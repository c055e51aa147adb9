/*
 * Handler for codes that match no known kind; it reports ERROR and always returns a null result.
 */
package com.zenmevo.android.util.qrcode;

import android.app.Activity;

public class QrCodeHandlerInvalid extends QrCodeHandler {

    public QrCodeHandlerInvalid(String content, Activity activity) {
        super(content, activity);
    }

    @Override
    public HANDLER_TYPE getType() {
        return HANDLER_TYPE.ERROR;
    }

    @Override
    public String getResult() {
        return null;
    }
}
