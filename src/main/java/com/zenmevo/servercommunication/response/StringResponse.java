/*
 * Wraps a single immutable string value; success means that value is neither null nor empty.
 */
package com.zenmevo.servercommunication.response;

import android.text.TextUtils;

import com.zenmevo.servercommunication.ServerResponse;

public class StringResponse implements ServerResponse {

    private final String value;

    public StringResponse(String value) {
        this.value = value;
    }

    @Override
    public boolean isSuccess() {
        return !TextUtils.isEmpty(value);
    }

    public String getValue() {
        return value;
    }
}
