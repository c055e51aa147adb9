/*
 * Requests the faye path and takes the raw response body as the URL, wrapping it in a
 * GetFayeUrlResponse without any JSON parsing.
 */
package com.zenmevo.servercommunication.request.get;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.GetFayeUrlResponse;

public class GetFayeUrlRequest extends BaseGetRequest {
    @Override
    protected ServerResponse parseResponse(NetworkResponse response) {
        return parseFayeUrlResponse(response);
    }

    @Override
    protected String getPath() {
        return "faye";
    }

    protected GetFayeUrlResponse parseFayeUrlResponse(NetworkResponse response) {
        GetFayeUrlResponse result;

        try {
            // The bytes are decoded with the platform default charset and kept whole, including
            // any trailing whitespace or newline.
            String url = new String(response.data);
            result = new GetFayeUrlResponse(url);
        } catch (Exception e) {
            e.printStackTrace();
            result = new GetFayeUrlResponse();
        }

        return result;
    }
}
