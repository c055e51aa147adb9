/*
 * Handler for codes that point at a transaction; its result is the GUID cut from the content by
 * QrCodeUtil, which can be null.
 */
package com.zenmevo.android.util.qrcode;

import android.app.Activity;

public class QrCodeHandlerTransaction extends QrCodeHandler {

    public QrCodeHandlerTransaction(String content, Activity activity) {
        super(content, activity);
    }

    @Override
    public HANDLER_TYPE getType() {
        return HANDLER_TYPE.TRANSACTION;
    }

    @Override
    public String getResult() {
        return QrCodeUtil.extractTransactionGuid(content);
    }
}
