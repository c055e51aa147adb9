/*
 * An error entry that Gson fills from the field, code and message keys. The constructor sets each
 * value to an empty string, so a key missing from the JSON leaves an empty string rather than
 * null.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

public class PaijError {

    @SerializedName(value = "field")
    private String mParameter;

    @SerializedName(value = "code")
    private String mCode;

    @SerializedName(value = "message")
    private String mMessage;

    /**
     * Gson uses this no-argument constructor, then overwrites only the keys present in the JSON.
     */
    public PaijError() {
        mParameter = new String();
        mCode = new String();
        mMessage = new String();
    }

    public String getErrorParameter() {
        return mParameter;
    }

    public void setErrorParameter(String errorParameter) {
        mParameter = errorParameter;
    }

    public String getErrorCode() {
        return mCode;
    }

    public void setErrorCode(String errorCode) {
        mCode = errorCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mMessage = errorMessage;
    }

}
