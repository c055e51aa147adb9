/*
 * Checks a user in at a store and out again through the shared request executor on the application
 * context, and reports the outcome to a CheckinHandler. Check-out removes the locally kept
 * check-in by its guid before the delete request is sent. The local record is therefore gone
 * whatever the server answers.
 */
package com.zenmevo.android.managers;

import com.zenmevo.android.PaijApplication;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.models.Checkin;
import com.zenmevo.servercommunication.request.delete.DeleteCheckinRequest;
import com.zenmevo.servercommunication.request.post.CreateCheckinRequest;
import com.zenmevo.servercommunication.response.CheckinResponse;
import com.zenmevo.servercommunication.util.CheckinUtil;

/**
 * Checks the user in at a store and out again. The requests run on the application context.
 */
public class CheckinManager {

    /**
     * Private constructor, since only the static methods are used.
     */
    private CheckinManager() {
    }

    /**
     * A response with a message, or a failed request, ends in onCheckinError.
     */
    public static void checkin(String storeId, final CheckinHandler handler) {
        RequestExecutor.getInstance(PaijApplication.getContext()).execute(new CreateCheckinRequest(storeId),
                new ExecutorListener<CheckinResponse>() {
                    @Override
                    public void onResponse(CheckinResponse response) {
                        // Success needs both the success flag and a check-in object. A successful
                        // response without a check-in is reported as an error.
                        if (response.isSuccess() && response.getCheckin() != null) {
                            handler.onCheckinSuccess(response);
                        } else {
                            handler.onCheckinError();
                        }
                    }

                    @Override
                    public void onError(String data) {
                        // The error data is dropped, so the handler learns only that the check-in
                        // failed.
                        handler.onCheckinError();
                    }
                });
    }

    /**
     * Does nothing for a null check-in, which is the case when the check-in response has not
     * arrived yet. The handler may be null.
     */
    public static void checkout(Checkin checkin, final CheckinHandler handler) {
        if (checkin == null) {
            return;
        }
        // Removed before the request runs, so a failed delete still leaves no local check-in.
        CheckinUtil.removeCheckin(PaijApplication.getContext(), checkin.getGuid());
        RequestExecutor.getInstance(PaijApplication.getContext()).execute(
                new DeleteCheckinRequest(checkin.getStoreId(), checkin.getId()), new ExecutorListener<CheckinResponse>() {
                    @Override
                    public void onResponse(CheckinResponse response) {
                        if (handler != null) {
                            // Every server response, successful or not, goes to onCheckinSuccess.
                            // The handler reads response.isSuccess itself to tell them apart.
                            handler.onCheckinSuccess(response);
                        }
                    }

                    @Override
                    public void onError(String data) {
                        if (handler != null) {
                            handler.onCheckinError();
                        }
                    }
                });
    }

    /**
     * Callbacks for check-in and check-out. checkout accepts a null handler, but checkin calls it
     * without a null check and so needs one.
     */
    public interface CheckinHandler {
        void onCheckinSuccess(CheckinResponse response);

        void onCheckinError();
    }
}
