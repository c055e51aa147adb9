/*
 * Plain result carrying a success flag that the caller decides, as the PUT requests here do from
 * the HTTP status, plus an optional message that defaults to an empty string.
 */
package com.zenmevo.servercommunication.response;

import com.zenmevo.servercommunication.ServerResponse;

public class DefaultResponse implements ServerResponse {

    private boolean success;
    private String message;

    public DefaultResponse(boolean success) {
        this(success, "");
    }

    public DefaultResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    @Override public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
