/*
 * Lists stores near a coordinate through a query to stores.json that needs no authorization and is
 * marked silent, then parses the reply into a ListNearLocationResponse. The constructor fills the
 * parameters, and the processParams override removes the device id from them.
 */
package com.zenmevo.servercommunication.request.get;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.ListNearLocationResponse;
import com.zenmevo.servercommunication.util.IOUtil;

import java.util.Map;

public class ListNearLocationRequest extends BaseGetRequest {

    @Override
    protected ServerResponse parseResponse(NetworkResponse networkResponse) {
        return parseListNearLocationResponse(networkResponse);
    }

    @Override
    public boolean needsAuthorization() {
        return false;
    }

    @Override
    public boolean isSilent() {
        return true;
    }

    public ListNearLocationRequest(double lat, double lng, int radius, int offset, int limit) {
        // Each value is sent as its String.valueOf text, so a lat of 52.5 becomes "52.5" and a
        // radius of 500 becomes "500".
        addParam("lat", String.valueOf(lat));
        addParam("lng", String.valueOf(lng));
        addParam("radius", String.valueOf(radius));
        addParam("offset", String.valueOf(offset));
        addParam("limit", String.valueOf(limit));
    }

    protected ListNearLocationResponse parseListNearLocationResponse(NetworkResponse response) {
        ListNearLocationResponse result;

        try {
            result = IOUtil.parseResponse(response, ListNearLocationResponse.class);
        } catch (Exception e) {
            // A parse failure becomes a response carrying an error message rather than an
            // exception.
            result = new ListNearLocationResponse("Invalid Location list");
        }

        return result;
    }

    @Override
    protected String getPath() {
        return "stores.json";
    }

    @Override
    protected Map processParams(Map map) {
        // Drops any device_id entry and returns the same map instance; when the key is absent the
        // map comes back unchanged.
        map.remove("device_id");
        return map;
    }

}
