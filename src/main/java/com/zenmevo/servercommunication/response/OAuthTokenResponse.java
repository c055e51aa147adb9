/*
 * Holds the access and refresh tokens parsed from a token reply; success needs both to be
 * non-empty.
 */
package com.zenmevo.servercommunication.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;

@SuppressWarnings("unused")
public class OAuthTokenResponse implements ServerResponse {

    @SerializedName(value = "access_token")
    private String accessToken;

    @SerializedName(value = "refresh_token")
    private String refreshToken;

    public OAuthTokenResponse() {}

    @Override
    public boolean isSuccess() {
        // A reply with only access_token fails.
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
    }

    public String getTokenType() {
        // Returns a constant empty string; no token type is read from the reply.
        return "";
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
