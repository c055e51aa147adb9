/*
 * Builds the POST that revokes an access token, sending it flat as {"token": ...}, and parses the
 * reply with the default parser.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.response.DefaultResponse;

/**
 * Revokes the given access token at oauth/revoke.
 */
public class OAuthTokenRevokeRequest extends BasePostRequest<DefaultResponse> {

    private String token;

    public OAuthTokenRevokeRequest(String token) {
        this.token = token;
    }

    /**
     * needsAuthorization is not overridden here, so unlike the token request this one keeps the
     * base class's authorization handling.
     */
    @Override protected String getPath() {
        return "oauth/revoke";
    }

    @Override
    protected String getJsonBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        return jsonObject.toString();
    }

    @Override
    protected DefaultResponse parseResponse(NetworkResponse networkResponse) {
        return parseDefaultResponse(networkResponse);
    }
}
