/*
 * Builds the login POST: username and password go into a flat JSON body together with grant_type
 * "password", not wrapped the way the other requests are, and the reply is parsed into an
 * OAuthTokenResponse.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.response.OAuthTokenResponse;

/**
 * Logs in with the password grant at oauth/token. Sent before any login, so without authorization.
 */
public class OAuthTokenRequest extends BasePostRequest<OAuthTokenResponse> {

    /**
     * Both credentials are kept as plain strings until getJsonBody puts them into the body
     * unchanged.
     */
    private String username;
    private String password;

    public OAuthTokenRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public boolean needsAuthorization() {
        return false;
    }

    @Override protected String getPath() {
        return "oauth/token";
    }

    @Override
    protected String getJsonBody() {
        JsonObject jsonObject = new JsonObject();
        // The grant type is fixed, so this request only ever uses the password flow.
        jsonObject.addProperty("grant_type", "password");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("password", password);
        return jsonObject.toString();
    }

    @Override
    protected OAuthTokenResponse parseResponse(NetworkResponse networkResponse) {
        return parseResponse(networkResponse, OAuthTokenResponse.class, new OAuthTokenResponse());
    }
}
