/*
 * Fetches the profile at the fixed path users/me.json and parses the body into a
 * ShowUserProfileResponse.
 */
package com.zenmevo.servercommunication.request.get;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.ShowUserProfileResponse;
import com.zenmevo.servercommunication.util.IOUtil;

public class ShowUserProfileRequest extends BaseGetRequest {

    @Override
    protected ServerResponse parseResponse(NetworkResponse networkResponse) {
        return parseShowUserProfileResponse(networkResponse);
    }

    @Override
    protected String getPath() {
        return "users/me.json";
    }

    protected ShowUserProfileResponse parseShowUserProfileResponse(NetworkResponse response) {
        ShowUserProfileResponse result;

        try {
            result = IOUtil.parseResponse(response, ShowUserProfileResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse exception the trace is printed and an empty response from the no-argument
            // constructor is returned, so the exception does not reach the caller.
            result = new ShowUserProfileResponse();
        }

        return result;
    }

}
