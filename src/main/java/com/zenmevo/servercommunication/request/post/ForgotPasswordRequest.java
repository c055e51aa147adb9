/*
 * Builds the POST that asks for a password reset by email, with the address nested under "user",
 * and parses the reply with the default parser.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.response.DefaultResponse;

/**
 * Asks for a password reset link for the email at users/password.json, wrapped as {"user": ...}.
 * Sent before any login, so without authorization.
 */
public class ForgotPasswordRequest extends BasePostRequest<DefaultResponse> {

    private String email;

    public ForgotPasswordRequest(String email) {
        this.email = email;
    }

    /**
     * Overridden so that the request can go out while no one is logged in.
     */
    @Override
    public boolean needsAuthorization() {
        return false;
    }

    @Override protected String getPath() {
        return "users/password.json";
    }

    @Override
    protected String getJsonBody() {
        JsonObject jsonUser = new JsonObject();
        jsonUser.addProperty("email", email);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("user", jsonUser);
        return jsonObject.toString();
    }

    @Override
    protected DefaultResponse parseResponse(NetworkResponse networkResponse) {
        return parseDefaultResponse(networkResponse);
    }
}
