/*
 * Holds a parsed list of nearby stores with an optional error message; success means the message
 * is empty.
 */
package com.zenmevo.servercommunication.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.models.Store;

import java.util.ArrayList;
import java.util.List;

public class ListNearLocationResponse implements ServerResponse {

    @SerializedName(value = "message")
    private String message;

    @SerializedName(value = "stores")
    private List<Store> stores;

    public ListNearLocationResponse(String message) {
        this.message = message;
    }

    public List<Store> getStores() {
        // Builds a new filtered list on each call, dropping null entries and stores with an empty
        // id: [id "1", null, id ""] returns only the first store.
        List<Store> verifiedStores = new ArrayList<Store>();
        for (Store store : stores) {
            if (store != null && !TextUtils.isEmpty(store.getId())) {
                verifiedStores.add(store);
            }
        }
        return verifiedStores;
    }

    @Override
    public boolean isSuccess() {
        return TextUtils.isEmpty(message);
    }
}
