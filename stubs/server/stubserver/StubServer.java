// Stand-in for the app's backend (not available): a small working replacement served over HTTPS
// on 127.0.0.1 with its own self-signed certificate (stubs/server/stubserver.p12). It answers the
// endpoints the app's request classes call, with the state and rules of Backend, and runs the
// Faye push endpoint. Tests start it in-process (start below); main runs it on its own.
package stubserver;

import static stubserver.Backend.obj;
import static stubserver.Backend.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	/** The key and trust store, relative to the project root, and its password. */
	public static final String KEY_STORE = "stubs/server/stubserver.p12";
	public static final String KEY_STORE_PASSWORD = "stubserver";

	private static StubServer running;

	private final Faye faye;
	private volatile Backend backend;
	private final String baseUrl;

	private StubServer(int port, int fayePort) throws Exception {
		SSLContext ssl = SSLContext.getInstance("TLS");
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore(), KEY_STORE_PASSWORD.toCharArray());
		ssl.init(keys.getKeyManagers(), null, null);
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		faye = new Faye(new InetSocketAddress(loopback, fayePort), ssl);
		faye.startAndWait();
		HttpsServer http = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(ssl));
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "stubserver-http");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
		backend = new Backend(faye::publish);
		baseUrl = "https://127.0.0.1:" + http.getAddress().getPort();
	}

	// ---- for tests: start, reset, and acting as the other party ----

	/** Starts the server on free loopback ports unless it runs; returns its base URL "https://127.0.0.1:PORT" (the form paij.server takes). */
	public static synchronized String start() {
		if (running == null) {
			try {
				running = new StubServer(0, 0);
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
		}
		return running.baseUrl;
	}

	/** Forgets all accounts, tokens and data and drops Faye clients; the ports stay. */
	public static synchronized void reset() {
		server().faye.disconnectAll();
		server().backend = new Backend(server().faye::publish);
	}

	/** The URL the app's requests start with: base URL + "/api/v2/". */
	public static String apiUrl() {
		return server().baseUrl + "/api/v2/";
	}

	/** The Faye URL that GET faye answers (the app turns https:// into wss://). */
	private String fayeAddress() {
		return "https://127.0.0.1:" + faye.getPort() + "/faye";
	}

	/** The certificate's pin as AndroidPinning takes it: SHA-1 hex of the SubjectPublicKeyInfo. */
	public static String pin() {
		try {
			KeyStore store = keyStore();
			Certificate certificate = store.getCertificate("stubserver");
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(certificate.getPublicKey().getEncoded()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The key store file, which is also the trust store for runs (javax.net.ssl.trustStore). */
	public static File keyStoreFile() {
		String configured = System.getProperty("stubserver.keystore");
		if (configured != null) return new File(configured);
		for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File file = new File(dir, KEY_STORE);
			if (file.isFile()) return file;
		}
		return new File(KEY_STORE);
	}

	private static KeyStore keyStore() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile())) {
			store.load(in, KEY_STORE_PASSWORD.toCharArray());
		}
		return store;
	}

	private static synchronized StubServer server() {
		if (running == null) throw new IllegalStateException("stand-in server is not running");
		return running;
	}

	private static Backend backend() {
		return server().backend;
	}

	/** Registers another user, as the app's registration does; returns the user's guid. */
	public static String registerUser(String email, String password, String firstName, String lastName) {
		JsonObject person = new JsonObject();
		person.addProperty("first_name", firstName);
		person.addProperty("last_name", lastName);
		return backend().register(email, password, person).guid;
	}

	/** Adds a PayPal account of that user (storeSlug null) or of the user's store; returns its id. */
	public static String addPayPal(String email, String storeSlug, String payPalEmail) {
		JsonObject identity = new JsonObject();
		identity.addProperty("payment_service_provider", Backend.PAYPAL);
		identity.addProperty("identification_handle", payPalEmail);
		return backend().addIdentity(backend().account(email), storeSlug, identity).get("id").getAsString();
	}

	/** Adds a tokenised credit card of that user ("MM/yy" expiry); returns its id. */
	public static String addCreditCard(String email, String token, String brand, String maskedNumber, String expiry) {
		JsonObject card = new JsonObject();
		card.addProperty("masked_number", maskedNumber);
		card.addProperty("expiry", expiry);
		JsonObject identity = new JsonObject();
		identity.addProperty("payment_service_provider", Backend.CARD);
		identity.addProperty("identification_handle", token);
		identity.addProperty("brand", brand);
		identity.add("credit_card_data", card);
		return backend().addIdentity(backend().account(email), null, identity).get("id").getAsString();
	}

	/** Opens a business for that user; returns the slug of its store. */
	public static String openBusiness(String email, String companyName) {
		JsonObject merchant = new JsonObject();
		merchant.addProperty("company_name", companyName);
		return backend().createMerchant(backend().account(email), merchant).getAsJsonArray("stores").get(0).getAsJsonObject().get("slug").getAsString();
	}

	/** Publishes the store's address and sets its location, as the backend's geocoding would. */
	public static void locateStore(String storeSlug, double lat, double lng) {
		JsonObject store = new JsonObject();
		store.addProperty("public", true);
		backend().updateStore(backend().findStore(storeSlug).merchant.owner, storeSlug, store);
		backend().locateStore(storeSlug, lat, lng);
	}

	/** The sales team sets up card payments for a store, as after the merchant's sales contact. */
	public static void setUpCardPayments(String storeSlug) {
		backend().setUpCardPayments(storeSlug);
	}

	/** That user sells: a store transaction (storeSlug given) or a private one; returns its guid. */
	public static String sell(String email, String storeSlug, double amount, String currencyCode, String description) {
		JsonObject transaction = new JsonObject();
		transaction.addProperty("amount", amount);
		transaction.addProperty("currency_code", currencyCode);
		transaction.addProperty("description", description);
		return backend().sell(backend().account(email), storeSlug, transaction).guid;
	}

	/**
	 * That user pays the transaction with their first payment identity that the receiver accepts:
	 * assume, then the card debit or PayPal's payment notification.
	 */
	public static void pay(String email, String transactionGuid, double tip) {
		Backend backend = backend();
		synchronized (backend) {
			Backend.Account payer = backend.account(email);
			Backend.Tx tx = backend.transaction(transactionGuid);
			for (Backend.Identity sender : payer.identities) {
				for (Backend.Identity receiver : tx.receiverIdentities()) {
					if (!sender.provider.equals(receiver.provider)) continue;
					JsonObject data = new JsonObject();
					data.addProperty("sender_payment_identity_id", sender.id);
					data.addProperty("receiver_payment_identity_id", receiver.id);
					data.addProperty("tip_amount", tip);
					JsonObject body = new JsonObject();
					body.add("transaction", data);
					backend.assume(payer, transactionGuid, body);
					if (Backend.PAYPAL.equals(sender.provider)) {
						Map<String, String> ipn = new HashMap<>();
						ipn.put("payment_status", "Completed");
						ipn.put("receiver_email", receiver.handle);
						ipn.put("mc_gross", String.valueOf(tx.total()));
						ipn.put("mc_currency", tx.currency);
						backend.payPalNotification(transactionGuid, ipn);
					} else {
						backend.debit(payer, transactionGuid);
					}
					return;
				}
			}
			throw new IllegalStateException("no payment identity of " + email + " matches the receiver's");
		}
	}

	/** The merchant asks the user checked in at the store to pay (checkin/success push); returns the transaction guid. */
	public static String requestPayment(String storeSlug, String customerEmail, double amount, String description) {
		return backend().requestPayment(storeSlug, customerEmail, amount, description).guid;
	}

	/** The merchant ends the user's check-in at the store (checkin/thrown_out push). */
	public static void throwOut(String storeSlug, String customerEmail) {
		backend().throwOut(storeSlug, customerEmail);
	}

	/** The partner link of a store's check-in QR code. */
	public static String checkinLink(String storeSlug) {
		return apiUrl() + "partner/stores/" + backend().findStore(storeSlug).slug;
	}

	/** The web short link of a store's check-in QR code, under the web name (paij.web). */
	public static String shortLink(String storeSlug) {
		return webUrl() + "/r/" + backend().findStore(storeSlug).slug;
	}

	/** The server under a second name of this machine, "https://localhost:PORT" (the form paij.web takes). */
	public static String webUrl() {
		return server().baseUrl.replace("127.0.0.1", "localhost");
	}

	/** The link a transaction's QR code holds. */
	public static String transactionLink(String transactionGuid) {
		return apiUrl() + "transactions/" + backend().transaction(transactionGuid).guid + ".json";
	}

	/** Whether that user is checked in at the store. */
	public static boolean checkedIn(String storeSlug, String email) {
		return backend().isCheckedIn(storeSlug, email);
	}

	/** The state of a transaction: open, assumed, paid or canceled. */
	public static String transactionState(String transactionGuid) {
		return backend().transaction(transactionGuid).state;
	}

	/** Whether a Faye client has subscribed to the channel, e.g. "/paij/checkins/GUID". */
	public static boolean subscribed(String channel) {
		return server().faye.subscribed(channel);
	}

	/** Moves the server's clock on, e.g. past the access tokens' lifetime. */
	public static void advanceClock(Duration duration) {
		backend().advanceClock(duration.toMillis());
	}

	// ---- HTTP ----

	private static final class Request {
		final String method, path, contentType;
		final Map<String, String> query = new HashMap<>();
		final byte[] body;
		final String bearer;

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			parseForm(exchange.getRequestURI().getRawQuery(), query);
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			}
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			bearer = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
		}

		/** The body as a JSON object; a form-encoded body becomes one of strings. */
		JsonObject json() {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.isEmpty()) return new JsonObject();
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				Map<String, String> form = new HashMap<>();
				parseForm(text, form);
				JsonObject json = new JsonObject();
				form.forEach(json::addProperty);
				return json;
			}
			try {
				JsonElement element = JsonParser.parseString(text);
				if (element.isJsonObject()) return element.getAsJsonObject();
			} catch (RuntimeException e) {
				// answered below
			}
			throw new Backend.ApiError(400, "invalid_request", "The body is not a JSON object.");
		}

		JsonObject json(String key) {
			return obj(json(), key);
		}

		double number(String key) {
			try {
				return Double.parseDouble(query.get(key));
			} catch (RuntimeException e) {
				throw new Backend.ApiError(422, "unprocessable_entity", key + " is missing or not a number");
			}
		}
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** An answer: status, content type and bytes. */
	private record Answer(int status, String type, byte[] body) {
		static Answer json(int status, JsonElement json) {
			return new Answer(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Answer json(int status, String key, JsonElement value) {
			JsonObject json = new JsonObject();
			json.add(key, value);
			return json(status, json);
		}

		static Answer text(String text) {
			return new Answer(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			answer = route(new Request(exchange));
		} catch (Backend.ApiError e) {
			answer = e.raw != null ? new Answer(e.status, "text/plain; charset=utf-8", e.raw.getBytes(StandardCharsets.UTF_8)) : Answer.json(e.status, e.body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			JsonObject error = new JsonObject();
			error.addProperty("error", "internal_server_error");
			error.addProperty("message", String.valueOf(e));
			answer = Answer.json(500, error);
		}
		exchange.getResponseHeaders().set("Content-Type", answer.type());
		exchange.getResponseHeaders().set("Cache-Control", "no-store");
		boolean empty = answer.body().length == 0 || "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(answer.status(), empty ? -1 : answer.body().length);
		if (!empty) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer.body());
			}
		}
		exchange.close();
	}

	/** The path groups when method and path match, else null. */
	private static String[] match(Request request, String method, String regex) {
		if (!request.method.equals(method)) return null;
		Matcher matcher = Pattern.compile(regex).matcher(request.path);
		if (!matcher.matches()) return null;
		String[] groups = new String[matcher.groupCount() + 1];
		for (int i = 0; i <= matcher.groupCount(); i++) groups[i] = matcher.group(i) == null ? null : URLDecoder.decode(matcher.group(i), StandardCharsets.UTF_8);
		return groups;
	}

	private Answer route(Request r) {
		Backend b = backend;
		String[] g;
		// public: OAuth, registration, password reset, short links, images, PayPal's notification, QR codes, store search
		if (match(r, "POST", "/api/v2/oauth/token") != null) return Answer.json(200, b.token(r.json()));
		if (match(r, "POST", "/api/v2/oauth/revoke") != null) {
			b.revoke(r.json().has("token") ? r.json().get("token").getAsString() : null);
			return Answer.json(200, new JsonObject());
		}
		if (match(r, "POST", "/api/v2/users\\.json") != null) {
			JsonObject user = r.json("user");
			if (user == null) throw new Backend.ApiError(422, "unprocessable_entity", "User is missing");
			Backend.Account account = b.register(str(user, "email"), str(user, "password"), obj(user, "person"));
			return Answer.json(201, "user", b.userJson(account));
		}
		if (match(r, "POST", "/api/v2/users/password\\.json") != null) {
			b.forgotPassword(str(r.json("user"), "email"));
			return Answer.json(200, new JsonObject());
		}
		if ((g = match(r, "GET", "(?:/r|/api/v2/partner/stores)/([^/]+)")) != null) return Answer.text(baseUrl + "/api/v2/stores/" + b.findStore(g[1]).id + ".json");
		if ((g = match(r, "GET", "(/avatars/[^/]+/\\d+)")) != null) {
			byte[] image = b.image(g[1]);
			boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
			return new Answer(200, png ? "image/png" : "image/jpeg", image);
		}
		if ((g = match(r, "POST", "/api/pay_pal/transactions/([^/]+)/verify")) != null) {
			Map<String, String> ipn = new HashMap<>();
			r.json().entrySet().forEach(e -> ipn.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
			b.payPalNotification(g[1], ipn);
			return Answer.json(200, new JsonObject());
		}
		if ((g = match(r, "GET", "/api/v2/devices/([^/]+)/transactions/([^/]+)\\.svg")) != null) {
			Backend.Tx tx = b.qrTransaction(g[1], g[2]);
			return new Answer(200, "image/svg+xml", Documents.qrSvg(baseUrl + "/api/v2/transactions/" + tx.guid + ".json").getBytes(StandardCharsets.UTF_8));
		}
		if (match(r, "GET", "/api/v2/stores\\.json") != null) {
			int offset = r.query.containsKey("offset") ? (int) r.number("offset") : 0;
			int limit = r.query.containsKey("limit") ? (int) r.number("limit") : 20;
			return Answer.json(200, "stores", b.storesNear(r.number("lat"), r.number("lng"), r.number("radius"), offset, limit));
		}

		// authorized
		if (!r.path.startsWith("/api/v2/")) throw new Backend.ApiError(404, "not_found", "No route for " + r.method + " " + r.path);
		Backend.Account me = b.authorize(r.bearer);
		if (match(r, "GET", "/api/v2/users/me\\.json") != null) return Answer.json(200, "user", b.userJson(me));
		if ((g = match(r, "PUT", "/api/v2/users/([^/]+)\\.json")) != null) return Answer.json(200, "user", b.changePassword(me, g[1], r.json("user")));
		if (match(r, "PUT", "/api/v2/user/person\\.json") != null) return Answer.json(201, "person", b.updatePerson(me, r.json("person")));
		if (match(r, "POST", "/api/v2/user/avatar\\.json") != null) return Answer.json(201, "photo", b.setAvatar(me, Documents.part(r.contentType, r.body, "avatar")));
		if (match(r, "POST", "/api/v2/devices\\.json") != null) {
			JsonObject device = new JsonObject();
			device.addProperty("guid", b.createDevice(me));
			return Answer.json(201, "device", device);
		}
		if (match(r, "GET", "/api/v2/faye") != null) return Answer.text(fayeAddress());
		if (match(r, "POST", "/api/v2/merchant\\.json") != null) return Answer.json(201, "merchant", b.createMerchant(me, r.json("merchant")));
		if (match(r, "POST", "/api/v2/sales_contacts\\.json") != null) {
			b.salesContact(me, r.json("sales_contact"));
			return Answer.json(201, "sales_contact", r.json("sales_contact"));
		}
		if ((g = match(r, "PUT", "/api/v2/merchant/stores/([^/]+)\\.json")) != null) return Answer.json(200, "store", b.updateStore(me, g[1], r.json("store")));
		if ((g = match(r, "GET", "/api/v2/stores/([^/]+)\\.json")) != null) return Answer.json(200, "store", b.storeJson(b.findStore(g[1]), me));
		if ((g = match(r, "POST", "/api/v2/stores/([^/]+)/checkins\\.json")) != null) return Answer.json(201, "checkin", b.checkin(me, g[1]));
		if ((g = match(r, "DELETE", "/api/v2/stores/([^/]+)/checkins/([^/]+)\\.json")) != null) return Answer.json(200, "checkin", b.checkout(me, g[1], g[2]));
		if ((g = match(r, "GET", "/api/v2/(user|merchant/stores/([^/]+))/payment_identities\\.json")) != null) {
			return Answer.json(200, "payment_identities", b.listIdentities(me, g[2]));
		}
		if ((g = match(r, "POST", "/api/v2/(user|merchant/stores/([^/]+))/payment_identities\\.json")) != null) {
			return Answer.json(201, "payment_identity", b.addIdentity(me, g[2], r.json("payment_identity")));
		}
		if ((g = match(r, "DELETE", "/api/v2/(user|merchant/stores/([^/]+))/payment_identities/([^/.]+)(\\.json)?")) != null) {
			b.deleteIdentity(me, g[2], g[3]);
			return Answer.json(200, new JsonObject());
		}
		if ((g = match(r, "POST", "/api/v2/(user|merchant/stores/([^/]+))/transactions\\.json")) != null) {
			return Answer.json(201, "transaction", b.txJson(b.sell(me, g[2], r.json("transaction"))));
		}
		if ((g = match(r, "GET", "/api/v2/(user|merchant/stores/([^/]+))/transactions\\.json")) != null) {
			return Answer.json(200, "transactions", b.listTransactions(me, g[2], "1".equals(r.query.get("desc"))));
		}
		if ((g = match(r, "GET", "/api/v2/transactions/([^/]+)\\.json")) != null) return Answer.json(200, "transaction", b.txJson(b.showTransaction(me, g[1])));
		if ((g = match(r, "PUT", "/api/v2/user/transactions/([^/]+)/assume\\.json")) != null) {
			b.assume(me, g[1], r.json());
			return Answer.json(200, "transaction", b.txJson(b.transaction(g[1])));
		}
		if ((g = match(r, "PUT", "/api/v2/user/transactions/([^/]+)/debit\\.json")) != null) {
			b.debit(me, g[1]);
			return Answer.json(200, "transaction", b.txJson(b.transaction(g[1])));
		}
		if ((g = match(r, "POST", "/api/v2/user/transactions/([^/]+)/cancel\\.json")) != null) {
			b.cancel(me, g[1]);
			return Answer.json(200, new JsonObject());
		}
		if ((g = match(r, "GET", "/api/v2/user/transactions/([^/]+)/receipt\\.pdf")) != null) {
			return new Answer(200, "application/pdf", Documents.pdf(b.receiptLines(b.receipt(me, g[1]))));
		}
		throw new Backend.ApiError(404, "not_found", "No route for " + r.method + " " + r.path);
	}

	/** Runs the server on its own: optional argument the HTTPS port (default 8443); the Faye port is the next one. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		synchronized (StubServer.class) {
			running = new StubServer(port, port + 1);
		}
		System.out.println("stand-in server: " + running.baseUrl + " (API " + apiUrl() + ", Faye " + running.fayeAddress() + ")");
		System.out.println("pin (SHA-1 of the SubjectPublicKeyInfo): " + pin());
		System.out.println("app settings: -Dpaij.server=" + running.baseUrl + " -Dpaij.web=" + webUrl() + " -Dpaij.pin=" + pin() + " -Djavax.net.ssl.trustStore="
				+ keyStoreFile().getAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=" + KEY_STORE_PASSWORD);
	}
}
