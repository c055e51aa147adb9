/*
 * Fixes the request settings for one backend: the base URL comes from BuildConfig.backend,
 * parameter and header maps pass through unchanged, and authorization and a device id are reported
 * as needed.
 */
package com.zenmevo.servercommunication.request;

import com.zenmevo.servercommunication.BuildConfig;
import com.zenmevo.servercommunication.ServerResponse;

import java.util.Map;

public abstract class PaijRequest<T extends ServerResponse> extends AbstractServerRequest<T> {

	@Override
	protected String getBaseUrl() {
		return BuildConfig.backend("https://api.backend.example/api/v2/");
	}

	/*
	 * Parameters are passed through unchanged
	 */
	@Override
	protected Map<String, String> processParams(Map<String, String> map) {
		return map;
	}

	@Override
	protected Map<String, String> processHeaders(Map<String, String> map) {
		// Returning the given map keeps headers added through addHeader, since
		// AbstractServerRequest stores this result as its header map.
		return map;
	}

	@Override
	public boolean needsAuthorization() {
		return true;
	}

	@Override
	public boolean needsDeviceId() {
		return true;
	}
}
