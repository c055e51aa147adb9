/*
 * Handles a check-in code by sending its URI to the server for resolution. The server's answer
 * goes to the listener; on failure the listener is told and an error dialog is shown.
 */
package com.zenmevo.android.util.qrcode;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenmevo.android.R;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.request.get.ResolveWebUriRequest;
import com.zenmevo.servercommunication.response.StringResponse;

public class QrCodeHandlerCheckin extends QrCodeHandler {

    public QrCodeHandlerCheckin(String content, Activity activity) {
        super(content, activity);
    }

    @Override
    public HANDLER_TYPE getType() {
        return HANDLER_TYPE.CHECKIN;
    }

    @Override
    public String getResult() {
        // The resolved value reaches only the listener callbacks; the value returned here is the
        // scanned URI string itself.
        RequestExecutor
            .getInstance(activity)
            .execute(new ResolveWebUriRequest(uri.toString()),
                new ExecutorListener<StringResponse>() {
                    @Override
                    public void onResponse(StringResponse response) {
                        // With no listener set, the resolved value is dropped.
                        if (listener != null) {
                            listener.onSuccess(response.getValue());
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (listener != null) {
                            listener.onFailure();
                        }

                        // The dialog is shown whether or not a listener exists, after any listener
                        // has been told of the failure.
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setTitle(R.string.paij_error_qr_code_invalid)
                                .setMessage(R.string.paij_error_qr_code_hint)
                                .setPositiveButton(android.R.string.ok, null)
                                .create();
                        dialog.show();
                    }
                });
        return uri.toString();
    }
}
