/*
 * GETs an arbitrary URI by making it the base URL with an empty path, adds type=plain, and returns
 * the raw body as a StringResponse.
 */
package com.zenmevo.servercommunication.request.get;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.StringResponse;

public class ResolveWebUriRequest extends BaseGetRequest {

    private String uri;

    @Override
    protected ServerResponse parseResponse(NetworkResponse networkResponse) {
        return parseStringResponse(networkResponse);
    }

    public ResolveWebUriRequest(String uri) {
        this.uri = uri;
        addParam("type", "plain");
    }

    @Override
    protected String getBaseUrl() {
        // The full uri string replaces the base URL, so the caller must pass a complete address.
        return uri;
    }

    @Override
    protected String getPath() {
        return "";
    }

    protected StringResponse parseStringResponse(NetworkResponse response) {
        StringResponse result;

        try {
            // The body is decoded with the platform default charset; if that throws, the result
            // holds null instead of text.
            String data = new String(response.data);
            result = new StringResponse(data);
        } catch (Exception e) {
            e.printStackTrace();
            result = new StringResponse(null);
        }

        return result;
    }
}
