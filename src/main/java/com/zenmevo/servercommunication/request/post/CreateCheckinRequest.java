/*
 * Builds the POST that checks the user in at a store: the store id goes only into the path, the
 * body is an empty JSON object, and the reply is parsed into a CheckinResponse by the base class's
 * shared parser.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.response.CheckinResponse;

/**
 * Checks the user in at a store through stores/{storeId}/checkins.json, the counterpart of
 * DeleteCheckinRequest. The store is named only by the path.
 */
public class CreateCheckinRequest extends BasePostRequest<CheckinResponse> {

    private String storeId;

    public CreateCheckinRequest(String storeId) {
        this.storeId = storeId;
    }

    @Override protected String getPath() {
        // The id is inserted as given, so "42" gives "stores/42/checkins.json".
        return String.format("stores/%s/checkins.json", storeId);
    }

    @Override
    protected String getJsonBody() {
        return new JsonObject().toString();
    }

    @Override
    protected CheckinResponse parseResponse(NetworkResponse networkResponse) {
        return parseResponse(networkResponse, CheckinResponse.class, new CheckinResponse("Invalid checkin"));
    }
}
