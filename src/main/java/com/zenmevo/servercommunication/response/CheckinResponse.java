/*
 * Holds a parsed check-in reply; success means no message was set, so a reply without a "message"
 * key counts as success even if "checkin" is absent.
 */
package com.zenmevo.servercommunication.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.models.Checkin;

public class CheckinResponse implements ServerResponse {

    @SerializedName(value = "checkin")
    private Checkin checkin;

    @SerializedName(value = "message")
    private String message;

    public CheckinResponse() {
        // A null message passes TextUtils.isEmpty, so this default reads as success.
        this(null);
    }

    public CheckinResponse(String message) {
        this.message = message;
    }

    public Checkin getCheckin() {
        return checkin;
    }

    @Override
    public boolean isSuccess() {
        return TextUtils.isEmpty(message);
    }
}
