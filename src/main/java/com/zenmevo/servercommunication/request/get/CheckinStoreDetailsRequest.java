/*
 * Fetches store details by using the store id string as the whole base URL with an empty path,
 * then parses the body into a StoreDetailsResponse.
 */
package com.zenmevo.servercommunication.request.get;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.StoreDetailsResponse;
import com.zenmevo.servercommunication.util.IOUtil;

public class CheckinStoreDetailsRequest extends BaseGetRequest {
    private String storeId;

    @Override
    protected ServerResponse parseResponse(NetworkResponse networkResponse) {
        return parseStoreDetailsResponse(networkResponse);
    }

    public CheckinStoreDetailsRequest(String storeId) {
        this.storeId = storeId;
    }

    @Override
    protected String getBaseUrl() {
        // Whatever storeId holds replaces the base URL, so the request goes exactly where that
        // string points.
        return storeId;
    }

    @Override
    protected String getPath() {
        return "";
    }

    protected StoreDetailsResponse parseStoreDetailsResponse(NetworkResponse networkResponse) {
        StoreDetailsResponse result;

        try {
            result = IOUtil.parseResponse(networkResponse, StoreDetailsResponse.class);
        } catch (Exception e) {
            // A failed parse gives a response carrying the message Invalid Store id instead of
            // throwing, and the exception is not logged.
            result = new StoreDetailsResponse("Invalid Store id");
        }

        return result;
    }
}
