// Stand-in for the app's backend (not available): its Faye push endpoint, a Bayeux server over
// WebSocket (Java-WebSocket). Clients handshake, connect and subscribe to /paij/** channels; only
// the backend publishes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

final class Faye extends WebSocketServer {

	/** How long a /meta/connect is held before it is answered (the Bayeux long poll). */
	static final long CONNECT_TIMEOUT_MS = 25000;

	private static final class Client {
		final String id = UUID.randomUUID().toString().replace("-", "");
		final WebSocket socket;
		final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
		ScheduledFuture<?> heldConnect;

		Client(WebSocket socket) {
			this.socket = socket;
		}
	}

	private final Map<String, Client> clients = new ConcurrentHashMap<>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "faye-timer");
		thread.setDaemon(true);
		return thread;
	});
	private final CountDownLatch started = new CountDownLatch(1);
	private long messageId;

	Faye(InetSocketAddress address, SSLContext sslContext) {
		super(address);
		setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
		setReuseAddr(true);
		setDaemon(true);
	}

	/** Starts and waits until the socket is bound. */
	void startAndWait() throws InterruptedException {
		start();
		if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("Faye endpoint did not start");
	}

	/** Sends data to every client subscribed to channel (exact, "/*" or "/**" subscriptions). */
	void publish(String channel, JsonObject data) {
		JsonObject message = new JsonObject();
		message.addProperty("channel", channel);
		message.add("data", data);
		synchronized (this) {
			message.addProperty("id", String.valueOf(++messageId));
		}
		for (Client client : clients.values()) {
			for (String subscription : client.subscriptions) {
				if (matches(subscription, channel)) {
					send(client.socket, message);
					break;
				}
			}
		}
	}

	/** Whether a client has subscribed to exactly that channel. */
	boolean subscribed(String channel) {
		for (Client client : clients.values()) {
			if (client.subscriptions.contains(channel)) return true;
		}
		return false;
	}

	/** Drops every client; their sockets are closed. */
	void disconnectAll() {
		for (Client client : clients.values()) client.socket.close();
		clients.clear();
	}

	private static boolean matches(String subscription, String channel) {
		if (subscription.endsWith("/**")) return channel.startsWith(subscription.substring(0, subscription.length() - 2));
		if (subscription.endsWith("/*")) {
			String prefix = subscription.substring(0, subscription.length() - 1);
			return channel.startsWith(prefix) && channel.indexOf('/', prefix.length()) < 0;
		}
		return subscription.equals(channel);
	}

	private static void send(WebSocket socket, JsonObject message) {
		JsonArray frame = new JsonArray();
		frame.add(message);
		if (socket.isOpen()) socket.send(frame.toString());
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		if (!"/faye".equals(handshake.getResourceDescriptor().split("\\?")[0])) conn.close(1008, "Unknown endpoint");
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		clients.values().removeIf(client -> {
			if (client.socket != conn) return false;
			if (client.heldConnect != null) client.heldConnect.cancel(false);
			return true;
		});
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) started.countDown();
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		JsonArray messages;
		try {
			JsonElement parsed = JsonParser.parseString(text);
			messages = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
			if (parsed.isJsonObject()) messages.add(parsed);
		} catch (RuntimeException e) {
			return;
		}
		for (JsonElement element : messages) {
			if (element.isJsonObject()) handle(conn, element.getAsJsonObject());
		}
	}

	private void handle(WebSocket conn, JsonObject message) {
		String channel = message.has("channel") ? message.get("channel").getAsString() : "";
		JsonObject reply = new JsonObject();
		reply.addProperty("channel", channel);
		if (message.has("id")) reply.add("id", message.get("id"));
		// The client's version and supportedConnectionTypes are never read, and every handshake
		// succeeds with "websocket" as the only connection type; a Faye server instead fails the
		// handshake when version or supportedConnectionTypes is missing or no connection type is
		// shared, and lists all of its own transports.
		if ("/meta/handshake".equals(channel)) {
			Client client = new Client(conn);
			clients.put(client.id, client);
			reply.addProperty("version", "1.0");
			JsonArray types = new JsonArray();
			types.add("websocket");
			reply.add("supportedConnectionTypes", types);
			reply.addProperty("clientId", client.id);
			reply.addProperty("successful", true);
			send(conn, reply);
			return;
		}
		Client client = message.has("clientId") ? clients.get(message.get("clientId").getAsString()) : null;
		if (client == null || client.socket != conn) {
			reply.addProperty("successful", false);
			reply.addProperty("error", "401::Unknown client");
			JsonObject advice = new JsonObject();
			advice.addProperty("reconnect", "handshake");
			advice.addProperty("interval", 0);
			reply.add("advice", advice);
			send(conn, reply);
			return;
		}
		reply.addProperty("clientId", client.id);
		switch (channel) {
			case "/meta/connect": {
				reply.addProperty("successful", true);
				JsonObject advice = new JsonObject();
				advice.addProperty("reconnect", "retry");
				advice.addProperty("interval", 0);
				advice.addProperty("timeout", CONNECT_TIMEOUT_MS);
				reply.add("advice", advice);
				if (client.heldConnect != null) client.heldConnect.cancel(false);
				client.heldConnect = timer.schedule(() -> send(conn, reply), CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
				return;
			}
			case "/meta/subscribe":
			case "/meta/unsubscribe": {
				// The subscription is read as one string; a Faye server also takes an array of
				// channels in one subscribe or unsubscribe message and answers for all of them.
				String subscription = message.has("subscription") ? message.get("subscription").getAsString() : "";
				reply.addProperty("subscription", subscription);
				boolean allowed = subscription.startsWith("/paij/") && subscription.length() > 6;
				reply.addProperty("successful", allowed);
				if (!allowed) reply.addProperty("error", "403:" + subscription + ":Forbidden channel");
				else if (channel.endsWith("/subscribe")) client.subscriptions.add(subscription);
				else client.subscriptions.remove(subscription);
				break;
			}
			case "/meta/disconnect":
				clients.remove(client.id);
				if (client.heldConnect != null) client.heldConnect.cancel(false);
				reply.addProperty("successful", true);
				break;
			default:
				reply.addProperty("successful", false);
				reply.addProperty("error", "403:" + channel + ":Publishing is not allowed");
		}
		send(conn, reply);
	}
}
