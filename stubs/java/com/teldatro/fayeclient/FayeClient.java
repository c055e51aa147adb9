// Stand-in for the FayeClient library (not served): a small Bayeux (Faye) client over
// Java-WebSocket.
package com.teldatro.fayeclient;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.net.URI;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes to one channel and hands each message published there to the listener. Listener
 * calls run on the given Handler.
 */
public class FayeClient {

	private static final String TAG = FayeClient.class.getSimpleName();

	private final Handler handler;
	private final URI serverUri;
	private final String channel;
	private FayeListener listener;
	private WebSocketClient webSocket;
	private JSONObject extension;
	private String clientId;
	private int messageId;
	private volatile boolean stopped;

	public FayeClient(Context context, Handler handler, URI serverUri, String channel) {
		this.handler = handler;
		this.serverUri = serverUri;
		this.channel = channel;
	}

	public void setFayeListener(FayeListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens the socket; the handshake, connect and subscribe follow. A non-null extension goes
	 * into the handshake and subscribe messages as "ext".
	 */
	public void connectToServer(JSONObject extension) {
		this.extension = extension;
		stopped = false;
		webSocket = new WebSocketClient(serverUri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				handshake();
			}

			@Override
			public void onMessage(String text) {
				handleMessages(text);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				clientId = null;
				post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.onDisconnected();
					}
				});
			}

			@Override
			public void onError(Exception ex) {
				Log.w(TAG, "Faye socket error", ex);
			}
		};
		if ("wss".equalsIgnoreCase(serverUri.getScheme())) {
			try {
				webSocket.setSocketFactory(SSLContext.getDefault().getSocketFactory());
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
		webSocket.connect();
	}

	public void disconnectFromServer() {
		stopped = true;
		if (webSocket == null) return;
		if (clientId != null && webSocket.isOpen()) {
			send(message("/meta/disconnect"));
		}
		webSocket.close();
	}

	private void handshake() {
		JSONObject handshake = message("/meta/handshake");
		try {
			handshake.put("version", "1.0");
			handshake.put("supportedConnectionTypes", new JSONArray().put("websocket"));
			if (extension != null) handshake.put("ext", extension);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		send(handshake);
	}

	private void sendConnect() {
		if (stopped || clientId == null) return;
		JSONObject connect = message("/meta/connect");
		try {
			connect.put("connectionType", "websocket");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		send(connect);
	}

	private void subscribe() {
		JSONObject subscribe = message("/meta/subscribe");
		try {
			subscribe.put("subscription", channel);
			if (extension != null) subscribe.put("ext", extension);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		send(subscribe);
	}

	/**
	 * A frame holds one message or an array of them.
	 */
	private void handleMessages(String text) {
		try {
			String trimmed = text.trim();
			JSONArray messages = trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONArray().put(new JSONObject(trimmed));
			for (int i = 0; i < messages.length(); i++) {
				handleMessage(messages.getJSONObject(i));
			}
		} catch (JSONException e) {
			Log.w(TAG, "Unreadable Faye message: " + text, e);
		}
	}

	private void handleMessage(JSONObject message) {
		String messageChannel = message.optString("channel");
		boolean successful = message.optBoolean("successful");
		JSONObject advice = message.optJSONObject("advice");
		if ("/meta/handshake".equals(messageChannel)) {
			if (successful) {
				clientId = message.optString("clientId");
				post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.onConnected();
					}
				});
				sendConnect();
				subscribe();
			} else {
				Log.w(TAG, "Faye handshake refused: " + message.optString("error"));
				webSocket.close();
			}
		} else if ("/meta/connect".equals(messageChannel)) {
			if (advice != null && "handshake".equals(advice.optString("reconnect"))) {
				clientId = null;
				if (!stopped) handshake();
			} else if (advice != null && "none".equals(advice.optString("reconnect"))) {
				webSocket.close();
			} else {
				long interval = advice != null ? advice.optLong("interval", 0L) : 0L;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendConnect();
					}
				}, interval);
			}
		} else if ("/meta/subscribe".equals(messageChannel)) {
			final String subscription = message.optString("subscription");
			if (successful) {
				post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.onSubscribed(subscription);
					}
				});
			} else {
				Log.w(TAG, "Faye subscription refused: " + subscription + " " + message.optString("error"));
			}
		} else if (channel.equals(messageChannel)) {
			final JSONObject data = message.optJSONObject("data");
			if (data != null) {
				post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.onMessage(data);
					}
				});
			}
		}
	}

	private synchronized JSONObject message(String metaChannel) {
		JSONObject message = new JSONObject();
		try {
			message.put("channel", metaChannel);
			message.put("id", String.valueOf(++messageId));
			if (clientId != null) message.put("clientId", clientId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return message;
	}

	private void send(JSONObject message) {
		WebSocketClient socket = webSocket;
		if (socket != null && socket.isOpen()) {
			socket.send(new JSONArray().put(message).toString());
		}
	}

	private void post(Runnable runnable) {
		handler.post(runnable);
	}

	public interface FayeListener {
		void onConnected();

		void onDisconnected();

		void onSubscribed(String channel);

		void onMessage(JSONObject message);
	}
}
