/*
 * Gson fills the fields by their JSON names, and a key missing from the body leaves its field
 * null. The status is read as a String, and nothing here converts it.
 */
package com.zenmevo.servercommunication;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth style error body of the server, e.g. {"error":"invalid_grant","error_description":"..."}.
 * "invalid_grant" marks a token the server no longer accepts.
 */
public class RequestError {

	@SerializedName(value = "error")
	private String mError;

	@SerializedName(value = "error_description")
	private String mErrorDescription;

	@SerializedName(value = "status")
	private String mStatus;

	public String getError() {
		return mError;
	}

	public String getErrorDescription() {
		return mErrorDescription;
	}

	public String getStatus() {
		return mStatus;
	}
}
