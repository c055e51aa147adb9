package com.zenmevo.servercommunication.response;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.models.User;

/**
 * Holds a parsed "user" object from a registration reply; success means that object was present,
 * and no accessor exposes it.
 */
public class RegisterUserResponse implements ServerResponse {

    @SerializedName(value = "user")
    private User user;

    @Override
    public boolean isSuccess() {
        return user != null;
    }
}
