package com.zenmevo.servercommunication.request;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.BuildConfig;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestError;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.managers.session.LogoutManager;
import com.zenmevo.servercommunication.response.DefaultResponse;
import com.zenmevo.servercommunication.util.BaseAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.thoughtcrime.ssl.pinning.util.PinningHelper;

/**
 * Abstract class used to create an asynchronous http request including files and authentication header if needed
 */
public abstract class PaijFileRequest extends BaseAsyncTask {
	/** A TAG to show in the logs. */
	public static final String tag = PaijFileRequest.class.getSimpleName();

	/** Parts to send */
	private Map<String, String> formFields;

	/** Headers to set */
	private Map<String, String> requestHeaders;

	/** The listener. */
	private ExecutorListener<DefaultResponse> listener;

	private String url;

	protected Context context;

	private HttpsURLConnection connection;

	/**
	 * Instantiates a new abstract async task request.
	 * 
	 * @param context
	 *            the context
	 * @param listener
	 *            the listener
	 */
	public PaijFileRequest(Context context, ExecutorListener<DefaultResponse> listener)
	{
		this.listener = listener;
		this.context = context;
	}

	protected DefaultResponse doRequest(Object... params)
	{
		long time = System.currentTimeMillis();

		// This runs outside the try block, so exceptions from a null URL reach doInBackground
		// uncaught.
		Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
		String path = getPath();
		if (TextUtils.isEmpty(path) == false)
		{
			builder.appendEncodedPath(path);
		}
		url = builder.build().toString();

		try
		{
			// buildEntity throws RuntimeException for null or empty parts, and this try block does
			// not catch it.
			MultipartEntity entity = buildEntity();

			connection = PinningHelper.getPinnedHttpsURLConnection(context, BuildConfig.pinHashes, new URL(url));
			// 15 s read and connect timeouts.
			connection.setReadTimeout(15000);
			connection.setConnectTimeout(15000);
			connection.setRequestMethod(getRequestMethod());
			connection.setDoOutput(true);

			// Content length is only known once the entity is built
			connection.addRequestProperty("Content-Length", "" + entity.getContentLength());
			// The Content-Type comes from the entity, so it carries the multipart boundary of the
			// entity written later.
			connection.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

			applyRequestHeaders();

			if (needsAuth() == false)
			{
				return executeRequest(null, entity, time);
			}
			PaijLog.logVerbose(this, "authorization needed");
			Account account = AccountManagerHelper.getInstance(context).getAccount();
			if (account != null)
			{
				// getResult blocks for up to 10000 ms. That is only allowed off the main thread,
				// which holds inside doInBackground.
				AccountManagerFuture<Bundle> amFuture = AccountManager.get(context).getAuthToken(account, "Full access", null, false, null, null);
				Bundle bundle = amFuture.getResult(10000L, TimeUnit.MILLISECONDS);
				String errorMessage = bundle.getString(AccountManager.KEY_ERROR_MESSAGE);
				String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
				if (TextUtils.isEmpty(errorMessage) == false)
				{
					// An account error only gets logged. The method then returns null and the
					// listener gets the generic error.
					PaijLog.logWarning(this, errorMessage);
				}
				else
				{
					if (TextUtils.isEmpty(authToken) == false)
					{
						return executeRequest(authToken, entity, time);
					}
				}
			}
		}
		catch (OperationCanceledException e)
		{
			e.printStackTrace();
		}
		catch (AuthenticatorException e)
		{
			e.printStackTrace();
		}
		catch (MalformedURLException e)
		{
			PaijLog.logWarning(this, "MalformedURLException: " + e.getMessage());
		}
		catch (IOException e)
		{
			PaijLog.logWarning(this, "IOException: " + e.getMessage());
			e.printStackTrace();
		}
		// Every failure path ends here with null, which deliverResult reports as a generic error.
		return null;
	}

	private DefaultResponse executeRequest(String token, MultipartEntity entity, long time)
	{
		if (TextUtils.isEmpty(token) == false)
		{
			AccountManager.get(context).setAuthToken(AccountManagerHelper.getInstance(context).getAccount(), "Full access", token);
			connection.addRequestProperty("Authorization", "Bearer " + token);
		}

		logRequest();

		// Execute HTTP request
		try
		{
			entity.writeTo(connection.getOutputStream());
			int responseCode = connection.getResponseCode();

			PaijLog.logError(this, "responseCode: " + responseCode);

			// A response code equal to getSuccessCode() reads the input stream. Any other code reads
			// the error stream, or the input stream when there is none (another 2xx, or an error
			// without a body, whose input stream throws an IOException).
			BufferedReader rd = new BufferedReader(new InputStreamReader((responseCode == getSuccessCode() || connection.getErrorStream() == null) ? connection.getInputStream() : connection
					.getErrorStream()));
			String line;
			StringBuilder builder = new StringBuilder();
			while ((line = rd.readLine()) != null)
			{
				// Each line gets "\n" appended, so the string always ends with a newline when
				// non-empty.
				builder.append(line).append("\n");
			}
			rd.close();
			String responseString = builder.toString();
			PaijLog.logError(this, "responseString: " + responseString);

			RequestError requestError = null;
			try
			{
				Gson gson = new Gson();
				requestError = gson.fromJson(responseString, RequestError.class);
			}
			catch (JsonSyntaxException e)
			{
				// not an error response
			}

			// Any body with a non-empty "error" field counts as a failure, whatever the response
			// code.
			if (requestError != null && TextUtils.isEmpty(requestError.getError()) == false)
			{
				// The request is not repeated with a new token. The token is invalidated and the
				// user is logged out.
				if ("invalid_grant".equals(requestError.getError()) && needsAuth())
				{
					PaijLog.logVerbose(this, "auth is needed but received invalid_grant - invalidate used token");
					AccountManagerHelper.getInstance(context).invalidateToken(token);
					PaijLog.logInfo(this, "cannot repeat request - logging out");
					LogoutManager.getInstance(context).logoutAndAskForNewLogin(true, null);
				}
				return null;
			}
			PaijLog.logError(this, "It took : " + Long.toString(System.currentTimeMillis() - time) + "ms to execute the request.");
			// Success needs an exact match, so for example 201 fails when getSuccessCode() is 200.
			return new DefaultResponse(responseCode == getSuccessCode());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// Also closes the response stream when reading it failed
			connection.disconnect();
		}
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return doRequest(params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deliverResult((DefaultResponse) result);
	}

	protected void deliverResult(DefaultResponse defaultResponse)
	{
		super.onPostExecute(defaultResponse);

		// A cancelled task notifies no listener at all.
		if (isCancelled() == false)
		{
			if (defaultResponse != null && listener != null)
			{
				if (defaultResponse.isSuccess())
				{
					listener.onResponse(defaultResponse);
				}
				else
				{
					listener.onError(defaultResponse.getMessage());
				}
			}
			else
			{
				if (listener != null)
				{
					listener.onError("Couldn't execute the request, see Stack Trace for further information");
				}
			}
		}

	}

	private void addFormFields(MultipartEntity entity)
	{
		// initFormFields is expected to fill fields through addFormField. If it adds none,
		// formFields stays null and no fields are sent.
		if (formFields == null)
		{
			initFormFields();
		}
		if (formFields != null)
		{
			for (String fieldName : formFields.keySet())
			{
				try
				{
					entity.addPart(fieldName, new StringBody(formFields.get(fieldName)));
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void applyRequestHeaders()
	{
		if (requestHeaders == null)
		{
			createRequestHeaders();
		}

		// initRequestHeaders may add no header at all; the map is then empty.
		for (String name : requestHeaders.keySet())
		{
			connection.addRequestProperty(name, requestHeaders.get(name));
		}
	}

	private MultipartEntity buildEntity()
	{
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		addParts(entity);
		return entity;
	}

	protected abstract Map<String, ContentBody> getParts();

	protected abstract String getRequestMethod();

	protected abstract String getUrl();

	protected abstract String getPath();

	protected abstract int getSuccessCode();

	private void createFormFields()
	{
		formFields = new HashMap<String, String>();
		initFormFields();

	}

	/**
	 * Implement this method to set form fields that are required for you request
	 */
	protected abstract void initFormFields();

	private void createRequestHeaders()
	{
		requestHeaders = new HashMap<String, String>();
		initRequestHeaders();
	}

	/**
	 * Implement this method to set request headers that are required for you request
	 */
	protected abstract void initRequestHeaders();

	private void logRequest()
	{
		PaijLog.logVerbose(this.getClass(), "Creating new FileAsyncTask Request:");
		PaijLog.logError(this.getClass(), "URL: " + url);

		// This builds a second entity only for logging, so getParts and the form fields are
		// evaluated again and must give the same result.
		MultipartEntity entity = buildEntity();

		PaijLog.logError(this.getClass(), entity.getContentType().getName() + ": " + entity.getContentType().getValue());

		if (connection.getRequestProperties() != null)
		{
			// Keep the bearer token out of the log
			Map<String, List<String>> properties = new HashMap<String, List<String>>(connection.getRequestProperties());
			properties.remove("Authorization");
			PaijLog.logError(getClass(), String.format("Properties: %s", properties.toString()));
		}
	}

	/**
	 * If you do not add form fields before, you should use this method to set the form fields
	 * 
	 * @param p_key
	 *            the field name
	 * @param p_value
	 *            the field value
	 */
	protected void addFormField(String p_key, String p_value)
	{
		if (TextUtils.isEmpty(p_key) || TextUtils.isEmpty(p_value))
		{
			return;
		}

		if (formFields == null)
		{
			// The first call runs initFormFields before storing this pair, so this value wins over
			// a field of the same name set there.
			createFormFields();
		}
		formFields.put(p_key, p_value);
	}

	/**
	 * If you do not add request headers before, you should use this method to set the request headers
	 * 
	 * @param p_key
	 *            the header name
	 * @param p_value
	 *            the header value
	 */
	protected void addRequestHeader(String p_key, String p_value)
	{
		if (TextUtils.isEmpty(p_key) || TextUtils.isEmpty(p_value))
		{
			return;
		}

		if (requestHeaders == null)
		{
			createRequestHeaders();
		}
		requestHeaders.put(p_key, p_value);
	}

	/**
	 * If you do not add parts before, you should use this method to add parts
	 * 
	 * @param entity
	 *            the entity the parts are added to
	 */
	protected void addParts(MultipartEntity entity)
	{
		Map<String, ContentBody> parts = getParts();

		// Parts must be non-null, non-empty, and hold no null body. Any violation throws before a
		// connection is opened.
		if (parts == null)
		{
			throw new RuntimeException("Parts can not be null.");
		}
		else if (parts.isEmpty())
		{
			throw new RuntimeException("Parts can not be empty.");
		}

		// Form fields are added to the entity before the parts.
		addFormFields(entity);

		for (String paramName : parts.keySet())
		{
			ContentBody partBody = parts.get(paramName);
			if (partBody != null)
			{
				entity.addPart(paramName, partBody);
			}
			else
			{
				throw new RuntimeException("Body part for " + paramName + " is null");
			}
		}
	}

	/**
	 * If the request needs authentication, this method should return true, default is true
	 * 
	 * @return whether the request needs authentication
	 */
	protected boolean needsAuth()
	{
		return true;
	}
}
