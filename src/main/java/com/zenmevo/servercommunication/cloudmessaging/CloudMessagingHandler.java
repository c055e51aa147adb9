/*
 * Wires one Activity to the push-message pipeline: connect registers a broadcast receiver for
 * cloud-message intents, stores the channel pair, then asks the server for a Faye URL and starts
 * FayeService once the asynchronous reply succeeds. Incoming broadcasts pass through the nested
 * receiver to the subclass's handleCloudMessage. A true result switches off the next
 * NotificationReceiver notification. disconnect reverses both steps. The receiver field is the
 * only registration state, so connect and disconnect must be paired before the object is
 * collected, which finalize checks.
 */
package com.zenmevo.servercommunication.cloudmessaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.request.get.GetFayeUrlRequest;
import com.zenmevo.servercommunication.response.GetFayeUrlResponse;
import com.teldatro.fayeclient.FayeService;

/**
 * Simplifies common cloudmessaging tasks such as registering for events and setting up
 * the FayeService. It provides 3 methods for this task:
 * 
 * - {@link #connect(String, String)}: Requests a faye-url from server and starts the
 * FayeService once the url is obtained.
 * 
 * - {@link #startFayeService(String, String, String)}: Just starts the FayeService
 * with the given parameters.
 * 
 * - {@link #stopFayeService()}: Stops the FayeService
 */
public abstract class CloudMessagingHandler {

	/**
	 * Non-null exactly while a receiver is registered with the activity. registerReceiver and
	 * unregisterReceiver use it to guard against registering twice or unregistering twice.
	 */
	private FinalMessageReceiver receiver;
	/**
	 * URL of the FayeService.
	 */
	String fayeUrl = "";
	/**
	 * Current channel for the FayeService.
	 */
	String channel = "";
	/**
	 * Current sub-channel for the FayeService.
	 */
	String subChannel = "";
	private Activity activity;

	/**
	 * Default constructor.
	 * 
	 * @param activity
	 *          Activity that will handle the messaging.
	 */
	public CloudMessagingHandler(Activity activity) {
		// This activity is the Context for registering the receiver, starting and stopping the
		// service, and obtaining the RequestExecutor, so it has to stay valid for the whole
		// connect/disconnect cycle.
		this.activity = activity;
	}

	/**
	 * Connect to the FayeService using the given channel and subchannel. Also
	 * registers for event/messages.
	 * 
	 * @param channel
	 *          Channel for the FayeService.
	 * @param subChannel
	 *          Sub-channel for the FayeService.
	 */
	public void connect(String channel, String subChannel) {
		PaijLog.logVerbose(CloudMessagingHandler.class, "-- Connecting --");
		registerReceiver();
		// Stored before the request goes out because the response callback reads these fields
		// later. If connect is called again before an earlier reply arrives, that earlier reply
		// starts the service with the newer channel pair.
		this.channel = channel;
		this.subChannel = subChannel;
		requestFayeUrl();
	}

	/**
	 * Stops the FayeService and unregisters the event-receiver.
	 */
	public void disconnect() {
		PaijLog.logVerbose(CloudMessagingHandler.class, "-- Disconnecting --");
		stopFayeService();
		unregisterReceiver();
	}

	/**
	 * Starts the FayeService with the given parameters if they are valid (not null
	 * or empty).
	 * 
	 * @param url
	 *          the URL
	 * @param channel
	 *          the channel
	 * @param subChannel
	 *          the sub-channel
	 */
	public void startFayeService(String url, String channel, String subChannel) {
		// Exit here if one of the parameters is empty
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(channel)
				|| TextUtils.isEmpty(subChannel)) {
			// A null or empty value in any of the three silently skips the start. For example, a
			// server reply with an empty Faye URL leaves the receiver registered but no service
			// running.
			return;
		}

		Intent i = new Intent(this.activity, FayeService.class);
		i.putExtra("key_faye_channel", channel);
		i.putExtra("FAYE_SERVICE_URL_KEY", url);
		i.putExtra("FAYE_SUB_CHANNEL", subChannel);

		PaijLog.logVerbose(this, "-- Starting FayeService --");
		activity.startService(i);
	}

	/**
	 * Stops the FayeService.
	 */
	public void stopFayeService() {
		this.activity.stopService(new Intent(this.activity, FayeService.class));
	}

	/**
	 * BroadcastReceiver to handle incoming messages.
	 */
	static class FinalMessageReceiver extends BroadcastReceiver {

		final CloudMessagingHandler handler;

		FinalMessageReceiver(CloudMessagingHandler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the broadcast's extras to hold an ICloudMessageData under "data". The object
			// is passed to the subclass as is, which may be null.
			boolean hasBeenHandled = handler
					.handleCloudMessage((ICloudMessageData) intent.getExtras().getSerializable(
							"data"));
			if (hasBeenHandled) {
				// Suppress the next notification, the message was already handled here
				NotificationReceiver.setEnabled(false);
			}
		}
	}

	/**
	 * Abstract method to handle the cloud message.
	 * 
	 * @param data
	 *          Data received from the CloudMessage.
	 * @return True if the message has been handled.
	 */
	protected abstract boolean handleCloudMessage(ICloudMessageData data);

	/**
	 * Registers the receiver for incoming messages.
	 */
	private void registerReceiver() {
		// A second connect keeps the first receiver, so only the channel fields and the URL
		// request are repeated.
		if (receiver != null) {
			PaijLog.logVerbose(this, "Already registered.");
			return;
		}

		receiver = new FinalMessageReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenmevo.android.RECEIVE_CLOUDMESSAGE_ACTION");
		// Priority 1 ranks this receiver above default-priority receivers for the same action when
		// the action is sent as an ordered broadcast.
		intentFilter.setPriority(1);
		PaijLog.logVerbose(this, "-- Registering for events --");
		// Only senders holding the app's signature permission, i.e. the app itself, reach the receiver.
		activity.registerReceiver(receiver, intentFilter, "com.zenmevo.android.permission.C2D_MESSAGE", null);
	}

	/**
	 * Unregisters the receiver again.
	 */
	private void unregisterReceiver() {
		if (receiver == null) {
			PaijLog.logVerbose(CloudMessagingHandler.class, "Already disconnected.");
			return;
		}

		// Clearing the field afterwards lets a later connect register a fresh receiver and keeps
		// finalize from throwing.
		activity.unregisterReceiver(receiver);
		receiver = null;
	}

	/**
	 * Requests a faye-url from the server and calls
	 * {@link #startFayeService(String, String, String)} when one is obtained.
	 */
	private void requestFayeUrl() {
		final GetFayeUrlRequest request = new GetFayeUrlRequest();
		RequestExecutor.getInstance(this.activity).execute(request,
				new ExecutorListener<GetFayeUrlResponse>() {
					@Override
					public void onResponse(GetFayeUrlResponse response) {
						// On an unsuccessful response or an error, only a log line is written. The
						// receiver stays registered and no retry is made, so the caller has to
						// call connect again.
						if (response.isSuccess()) {
							CloudMessagingHandler.this.fayeUrl = response.getFayeUrl();
							PaijLog.logVerbose(CloudMessagingHandler.class, "Received faye-url: "
									+ CloudMessagingHandler.this.fayeUrl);
							startFayeService(CloudMessagingHandler.this.fayeUrl, channel, subChannel);
						}
						else {
							PaijLog.logVerbose(CloudMessagingHandler.class,
									"Something went wrong with faye execute.");
						}
					}

					@Override
					public void onError(String errorMessage) {
						PaijLog.logVerbose(CloudMessagingHandler.class,
								"Something went wrong with faye execute.");
					}
				});
	}

	@Override
	protected void finalize() throws Throwable {
		// Throws when the object is collected while still registered, which makes a missing
		// disconnect call visible.
		if (receiver != null) {
			throw new RuntimeException("Finalizing without disconnect.");
		}

		super.finalize();
	}
}
