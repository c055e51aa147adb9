/*
 * Sends a DELETE for one checkin of one store and turns the reply into a CheckinResponse.
 * parseResponse, the hook the base class declares, hands the work to the typed parser below.
 */
package com.zenmevo.servercommunication.request.delete;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.CheckinResponse;
import com.zenmevo.servercommunication.util.IOUtil;

public class DeleteCheckinRequest extends BaseDeleteRequest {

    private String storeId;
    private String checkinId;

    @Override
    protected ServerResponse parseResponse(NetworkResponse networkResponse) {
        return parseCheckinResponse(networkResponse);
    }

    public DeleteCheckinRequest(String storeId, String checkinId) {
        this.storeId = storeId;
        this.checkinId = checkinId;
    }

    protected CheckinResponse parseCheckinResponse(NetworkResponse response) {
        CheckinResponse result;

        try {
            result = IOUtil.parseResponse(response, CheckinResponse.class);
        } catch (Exception e) {
            // Any parse failure is printed and replaced by an empty CheckinResponse, so the
            // exception never reaches the caller.
            e.printStackTrace();
            result = new CheckinResponse();
        }

        return result;
    }

    @Override
    protected String getPath() {
        // With storeId "12" and checkinId "7" this gives stores/12/checkins/7.json; a null id
        // would be formatted as the text null.
        return String.format("stores/%s/checkins/%s.json", storeId, checkinId);
    }

}
