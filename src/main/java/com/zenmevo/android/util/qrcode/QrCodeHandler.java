/*
 * Base for the scanned QR code handlers. It keeps the raw content, the activity and an optional
 * listener, and parses the content into a URI once, at construction. Subclasses report their kind
 * through getType and compute their result in getResult.
 */
package com.zenmevo.android.util.qrcode;

import android.app.Activity;

import java.net.URI;

public abstract class QrCodeHandler {

    public enum HANDLER_TYPE {
        ERROR, TRANSACTION, CHECKIN
    }

    public interface QrCodeHandlerListener {
        void onFailure();
        void onSuccess(String result);
    }

    public abstract HANDLER_TYPE getType();
    public abstract String getResult();

    protected final String content;
    protected URI uri;
    protected Activity activity;
    protected QrCodeHandlerListener listener;

    public QrCodeHandler(String content, Activity activity) {
        this.content = content;
        this.activity = activity;
        try {
            // Content that is not valid URI syntax leaves uri null instead of failing the
            // construction.
            this.uri = URI.create(content);
        } catch (IllegalArgumentException ignored) {}
    }

    public URI getUri() {
        return uri;
    }

    public void setListener(QrCodeHandlerListener listener) {
        this.listener = listener;
    }
}
