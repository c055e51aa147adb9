/*
 * Wraps a Faye URL string; success means the URL is non-empty, so the no-argument constructor,
 * which stores "", reports failure.
 */
package com.zenmevo.servercommunication.response;

import android.text.TextUtils;

import com.zenmevo.servercommunication.ServerResponse;

public class GetFayeUrlResponse implements ServerResponse {

    private String fayeUrl;

    public GetFayeUrlResponse() {
        this("");
    }

    public GetFayeUrlResponse(String fayeUrl) {
        this.fayeUrl = fayeUrl;
    }

    @Override
    public boolean isSuccess() {
        return !TextUtils.isEmpty(fayeUrl);
    }

    public String getFayeUrl() {
        return fayeUrl;
    }
}
