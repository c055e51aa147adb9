/*
 * Holds a parsed "user" object from a profile reply; success means that object was present, and
 * getUser returns it or null.
 */
package com.zenmevo.servercommunication.response;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.models.User;

public class ShowUserProfileResponse implements ServerResponse {

    @SerializedName(value = "user")
    private User user;

    @Override
    public boolean isSuccess() {
        return user != null;
    }

    public User getUser() {
        return user;
    }
}
