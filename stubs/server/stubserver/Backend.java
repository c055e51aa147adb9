// Stand-in for the app's backend (not available): the in-memory state and rules behind
// StubServer's endpoints. Accounts, OAuth tokens, devices, merchants and stores, check-ins,
// payment identities and transactions. All methods run under the object's lock.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

final class Backend {

	static final long ACCESS_TOKEN_SECONDS = 7200;
	static final String PAYPAL = "PayPal", CARD = "Payworks-CreditCard", DEBIT = "Payworks-DirectDebit";
	static final String OPEN = "open", ASSUMED = "assumed", PAID = "paid", CANCELED = "canceled";
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);
	private static final String[] PERSON_KEYS = {"first_name", "last_name", "gender", "title", "address"};
	private static final String[] STORE_KEYS = {"name", "description", "address", "tel", "facebook_url", "twitter_url", "google_url", "public"};
	private static final String[] MERCHANT_KEYS = {"company_name", "description", "email", "url", "default_currency_code", "tax_enabled"};

	/** A refused request: the HTTP status and the JSON body, or a plain body when raw is set. */
	static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final JsonObject body;
		final String raw;

		ApiError(int status, String error, String message) {
			super(message);
			this.status = status;
			this.body = new JsonObject();
			body.addProperty("error", error);
			body.addProperty(status == 400 || status == 401 ? "error_description" : "message", message);
			this.raw = null;
		}

		ApiError(int status, String raw) {
			super(raw);
			this.status = status;
			this.body = null;
			this.raw = raw;
		}
	}

	final class Account {
		final String guid = UUID.randomUUID().toString(), email;
		String password;
		final JsonObject person = new JsonObject();
		final List<Identity> identities = new ArrayList<>();
		JsonObject photo;
		Merchant merchant;
		String salesPhone;

		Account(String email, String password) {
			this.email = email;
			this.password = password;
		}
	}

	final class Merchant {
		final String slug;
		final Account owner;
		final JsonObject fields = new JsonObject();
		final List<Store> stores = new ArrayList<>();

		Merchant(String slug, Account owner) {
			this.slug = slug;
			this.owner = owner;
		}
	}

	final class Store {
		final String id = String.valueOf(++sequence), slug;
		final Merchant merchant;
		final JsonObject fields = new JsonObject();
		final List<Identity> identities = new ArrayList<>();

		Store(String slug, Merchant merchant) {
			this.slug = slug;
			this.merchant = merchant;
		}
	}

	final class Identity {
		final String id = String.valueOf(++sequence), provider, handle, brand;
		final JsonObject cardData;

		Identity(String provider, String handle, String brand, JsonObject cardData) {
			this.provider = provider;
			this.handle = handle;
			this.brand = brand;
			this.cardData = cardData;
		}
	}

	private final class Token {
		final String access = secret(), refresh = secret();
		final Account account;
		final long expiresAt;
		boolean revoked;

		Token(Account account) {
			this.account = account;
			this.expiresAt = now() + ACCESS_TOKEN_SECONDS * 1000;
		}
	}

	private final class Device {
		final String guid = UUID.randomUUID().toString();
		final Account account;

		Device(Account account) {
			this.account = account;
		}
	}

	final class Checkin {
		final String id = String.valueOf(++sequence), guid = UUID.randomUUID().toString();
		final Store store;
		final Account account;
		boolean active = true;

		Checkin(Store store, Account account) {
			this.store = store;
			this.account = account;
		}
	}

	final class Tx {
		final String guid = UUID.randomUUID().toString(), receipt = String.format("R-%06d", ++sequence);
		final long createdAt = now();
		final Account seller;
		final Store store;
		final double amount, taxAmount, taxPercent;
		final String currency, description;
		Checkin checkin;
		String state = OPEN;
		Account payer;
		Identity senderIdentity, receiverIdentity;
		double tip;
		long bookedAt;

		Tx(Account seller, Store store, double amount, String currency, String description, double taxAmount, double taxPercent) {
			this.seller = seller;
			this.store = store;
			this.amount = amount;
			this.currency = currency;
			this.description = description;
			this.taxAmount = taxAmount;
			this.taxPercent = taxPercent;
		}

		List<Identity> receiverIdentities() {
			if (store != null) return store.identities;
			List<Identity> result = new ArrayList<>();
			for (Identity identity : seller.identities) {
				if (PAYPAL.equals(identity.provider)) result.add(identity);
			}
			return result;
		}

		double total() {
			return amount + tip;
		}

		double tipPercent() {
			return amount > 0 ? Math.round(tip / amount * 10000) / 100.0 : 0;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final BiConsumer<String, JsonObject> publisher;
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
	private final Map<String, Device> devices = new HashMap<>();
	private final List<Store> stores = new ArrayList<>();
	private final List<Checkin> checkins = new ArrayList<>();
	private final Map<String, Tx> transactions = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private long sequence, clockOffset;

	/** publisher gets the Faye channel and the message of every event. */
	Backend(BiConsumer<String, JsonObject> publisher) {
		this.publisher = publisher;
	}

	long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	synchronized void advanceClock(long millis) {
		clockOffset += millis;
	}

	private String secret() {
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}

	private static String time(long millis) {
		return TIME.format(Instant.ofEpochMilli(millis));
	}

	private static ApiError notFound(String what) {
		return new ApiError(404, "not_found", what + " not found");
	}

	private static ApiError invalid(String message) {
		return new ApiError(422, "unprocessable_entity", message);
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static JsonObject obj(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	private static double num(JsonObject o, String key, double fallback) {
		String value = str(o, key);
		try {
			return value == null || value.isEmpty() ? fallback : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw invalid(key + " is not a number");
		}
	}

	/** Copies the given keys that are present and not null; nulls mean "unchanged". */
	private static void merge(JsonObject target, JsonObject source, String... keys) {
		if (source == null) return;
		for (String key : keys) {
			JsonElement value = source.get(key);
			if (value == null || value.isJsonNull()) continue;
			if (value.isJsonObject() && target.get(key) != null && target.get(key).isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
					if (!e.getValue().isJsonNull()) target.getAsJsonObject(key).add(e.getKey(), e.getValue().deepCopy());
				}
			} else {
				target.add(key, value.deepCopy());
			}
		}
	}

	// ---- accounts and OAuth ----

	synchronized Account register(String email, String password, JsonObject person) {
		if (email == null || !EMAIL.matcher(email).matches()) throw invalid("Email is invalid");
		if (password == null || password.length() < 6) throw invalid("Password is too short (minimum is 6 characters)");
		String key = email.toLowerCase(Locale.ROOT);
		if (accounts.containsKey(key)) throw new ApiError(422, "ERROR_REGISTER_DUPLICATE");
		Account account = new Account(email, password);
		merge(account.person, person, PERSON_KEYS);
		accounts.put(key, account);
		return account;
	}

	synchronized Account account(String email) {
		Account account = email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
		if (account == null) throw notFound("User");
		return account;
	}

	/** The password grant and the refresh grant; a used refresh token ends its pair. */
	synchronized JsonObject token(JsonObject body) {
		String grant = str(body, "grant_type");
		Account account;
		if ("password".equals(grant)) {
			String email = str(body, "username");
			account = email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
			if (account == null || !account.password.equals(str(body, "password"))) {
				throw new ApiError(400, "invalid_resource_owner", "The provided resource owner credentials are not valid.");
			}
		} else if ("refresh_token".equals(grant)) {
			Token old = refreshTokens.get(String.valueOf(str(body, "refresh_token")));
			if (old == null || old.revoked) {
				throw new ApiError(400, "invalid_grant", "The refresh token is invalid, expired or revoked.");
			}
			revoke(old);
			account = old.account;
		} else {
			throw new ApiError(400, "unsupported_grant_type", "The grant type is not supported.");
		}
		Token token = new Token(account);
		accessTokens.put(token.access, token);
		refreshTokens.put(token.refresh, token);
		JsonObject result = new JsonObject();
		result.addProperty("access_token", token.access);
		result.addProperty("refresh_token", token.refresh);
		result.addProperty("token_type", "bearer");
		result.addProperty("expires_in", (token.expiresAt - now()) / 1000);
		return result;
	}

	private void revoke(Token token) {
		token.revoked = true;
		refreshTokens.remove(token.refresh);
	}

	/** RFC 7009: unknown tokens are no error. */
	synchronized void revoke(String tokenValue) {
		Token token = accessTokens.get(String.valueOf(tokenValue));
		if (token == null) token = refreshTokens.get(String.valueOf(tokenValue));
		if (token != null) revoke(token);
	}

	/** The account of a bearer token; 401 when it is missing, unknown, revoked or expired. */
	synchronized Account authorize(String bearer) {
		if (bearer == null) throw new ApiError(401, "invalid_request", "The access token is missing.");
		Token token = accessTokens.get(bearer);
		if (token == null || token.revoked || token.expiresAt <= now()) {
			throw new ApiError(401, "invalid_grant", "The access token is invalid, expired or revoked.");
		}
		return token.account;
	}

	synchronized void forgotPassword(String email) {
		if (email == null || !accounts.containsKey(email.toLowerCase(Locale.ROOT))) throw notFound("Email");
	}

	synchronized JsonObject changePassword(Account caller, String guid, JsonObject user) {
		if (!caller.guid.equals(guid)) throw new ApiError(403, "forbidden", "Not your account");
		String password = str(user, "password");
		if (password == null || password.length() < 6) throw invalid("Password is too short (minimum is 6 characters)");
		caller.password = password;
		return userJson(caller);
	}

	synchronized JsonObject updatePerson(Account caller, JsonObject person) {
		merge(caller.person, person, PERSON_KEYS);
		return personJson(caller);
	}

	synchronized JsonObject setAvatar(Account caller, byte[] image) {
		if (image == null || image.length == 0) throw invalid("Avatar is missing");
		long id = ++sequence;
		String path = "/avatars/" + caller.guid + "/" + id;
		images.put(path, image);
		JsonObject photo = new JsonObject();
		photo.addProperty("id", id);
		photo.addProperty("path", path);
		JsonArray list = new JsonArray();
		for (String size : new String[] {"large", "thumb"}) {
			JsonObject item = new JsonObject();
			item.addProperty("size", size);
			item.addProperty("path", path);
			list.add(item);
		}
		photo.add("images", list);
		caller.photo = photo;
		return photo;
	}

	synchronized byte[] image(String path) {
		byte[] image = images.get(path);
		if (image == null) throw notFound("Image");
		return image;
	}

	synchronized String createDevice(Account caller) {
		Device device = new Device(caller);
		devices.put(device.guid, device);
		return device.guid;
	}

	// ---- merchants and stores ----

	synchronized JsonObject createMerchant(Account caller, JsonObject fields) {
		if (caller.merchant != null) throw invalid("Merchant is already created");
		String company = str(fields, "company_name");
		if (company == null || company.isBlank()) throw invalid("Company name can't be blank");
		String base = java.text.Normalizer.normalize(company, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
		if (base.isEmpty()) base = "merchant";
		String slug = base;
		for (int i = 2; store(slug) != null; i++) slug = base + "-" + i;
		Merchant merchant = new Merchant(slug, caller);
		merge(merchant.fields, fields, MERCHANT_KEYS);
		if (!merchant.fields.has("default_currency_code")) merchant.fields.addProperty("default_currency_code", "EUR");
		Store store = new Store(slug, merchant);
		store.fields.addProperty("name", company);
		merge(store.fields, fields, "description");
		store.fields.addProperty("public", false);
		merchant.stores.add(store);
		stores.add(store);
		caller.merchant = merchant;
		return merchantJson(merchant);
	}

	private Store store(String idOrSlug) {
		for (Store store : stores) {
			if (store.id.equals(idOrSlug) || store.slug.equals(idOrSlug)) return store;
		}
		return null;
	}

	synchronized Store findStore(String idOrSlug) {
		Store store = store(idOrSlug);
		if (store == null) throw notFound("Store");
		return store;
	}

	private Store ownStore(Account caller, String idOrSlug) {
		Store store = findStore(idOrSlug);
		if (store.merchant.owner != caller) throw new ApiError(403, "forbidden", "Not your store");
		return store;
	}

	synchronized JsonObject updateStore(Account caller, String idOrSlug, JsonObject fields) {
		Store store = ownStore(caller, idOrSlug);
		if (fields == null) throw invalid("Store is missing");
		if (fields.has("name") && str(fields, "name").isBlank()) throw invalid("Name can't be blank");
		merge(store.fields, fields, STORE_KEYS);
		return storeJson(store, null);
	}

	/** Where the store is, as the backend's geocoding would set it from the address. */
	synchronized void locateStore(String idOrSlug, double lat, double lng) {
		Store store = findStore(idOrSlug);
		if (!store.fields.has("address")) store.fields.add("address", new JsonObject());
		store.fields.getAsJsonObject("address").addProperty("lat", lat);
		store.fields.getAsJsonObject("address").addProperty("lng", lng);
	}

	synchronized void salesContact(Account caller, JsonObject contact) {
		String phone = str(contact, "phone");
		if (phone == null || !phone.matches("\\+?[0-9 ()/-]{5,}")) throw invalid("Phone is invalid");
		caller.salesPhone = phone;
	}

	/** The sales team sets up card acceptance for a store (after the merchant's sales contact). */
	synchronized Identity setUpCardPayments(String idOrSlug) {
		Store store = findStore(idOrSlug);
		for (Identity identity : store.identities) {
			if (CARD.equals(identity.provider)) throw invalid("Card payments are already set up");
		}
		Identity identity = new Identity(CARD, "acceptor-" + store.slug, null, null);
		store.identities.add(identity);
		return identity;
	}

	/** Public stores with a location within radius metres, nearest first. */
	synchronized JsonArray storesNear(double lat, double lng, double radius, int offset, int limit) {
		List<Store> found = new ArrayList<>();
		Map<Store, Double> distances = new HashMap<>();
		for (Store store : stores) {
			JsonObject address = obj(store.fields, "address");
			if (!"true".equals(str(store.fields, "public")) || str(address, "lat") == null || str(address, "lng") == null) continue;
			double distance = distance(lat, lng, num(address, "lat", 0), num(address, "lng", 0));
			if (distance <= radius) {
				found.add(store);
				distances.put(store, distance);
			}
		}
		found.sort(Comparator.comparing(distances::get));
		JsonArray result = new JsonArray();
		for (int i = Math.max(0, offset); i < found.size() && result.size() < limit; i++) result.add(storeJson(found.get(i), null));
		return result;
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- check-ins ----

	private Checkin activeCheckin(Store store, Account account) {
		for (Checkin checkin : checkins) {
			if (checkin.active && checkin.store == store && checkin.account == account) return checkin;
		}
		return null;
	}

	synchronized boolean isCheckedIn(String storeIdOrSlug, String email) {
		return activeCheckin(findStore(storeIdOrSlug), account(email)) != null;
	}

	/** Checks the caller in; an active check-in at the same store is handed back. */
	synchronized JsonObject checkin(Account caller, String storeId) {
		Store store = findStore(storeId);
		Checkin checkin = activeCheckin(store, caller);
		if (checkin == null) {
			checkin = new Checkin(store, caller);
			checkins.add(checkin);
		}
		return checkinJson(checkin);
	}

	synchronized JsonObject checkout(Account caller, String storeId, String checkinId) {
		Store store = findStore(storeId);
		for (Checkin checkin : checkins) {
			if (checkin.store == store && checkin.account == caller && checkin.active && checkinId.equals(checkin.id)) {
				checkin.active = false;
				return checkinJson(checkin);
			}
		}
		throw notFound("Checkin");
	}

	/** The merchant asks a checked-in customer to pay: a transaction for that check-in, pushed as please-pay. */
	synchronized Tx requestPayment(String storeIdOrSlug, String customerEmail, double amount, String description) {
		Store store = findStore(storeIdOrSlug);
		Checkin checkin = activeCheckin(store, account(customerEmail));
		if (checkin == null) throw notFound("Checkin");
		Tx tx = newTransaction(store.merchant.owner, store, amount, str(store.merchant.fields, "default_currency_code"), description, 0, 0);
		tx.checkin = checkin;
		JsonObject message = checkinMessage("checkin/success", checkin, "Please pay " + String.format(Locale.US, "%.2f %s", amount, tx.currency));
		message.add("transaction", txJson(tx));
		publisher.accept("/paij/checkins/" + checkin.guid, message);
		return tx;
	}

	/** The merchant ends a customer's check-in; open transactions of it are canceled. */
	synchronized void throwOut(String storeIdOrSlug, String customerEmail) {
		Store store = findStore(storeIdOrSlug);
		Checkin checkin = activeCheckin(store, account(customerEmail));
		if (checkin == null) throw notFound("Checkin");
		checkin.active = false;
		for (Tx tx : transactions.values()) {
			if (tx.checkin == checkin && (OPEN.equals(tx.state) || ASSUMED.equals(tx.state))) setState(tx, CANCELED);
		}
		publisher.accept("/paij/checkins/" + checkin.guid, checkinMessage("checkin/thrown_out", checkin, "Your check-in at " + str(store.fields, "name") + " has ended"));
	}

	private static JsonObject checkinMessage(String command, Checkin checkin, String body) {
		JsonObject message = new JsonObject();
		message.addProperty("command", command);
		message.addProperty("guid", checkin.guid);
		message.addProperty("body", body);
		return message;
	}

	// ---- payment identities ----

	private List<Identity> identities(Account caller, String storeIdOrSlug) {
		return storeIdOrSlug == null ? caller.identities : ownStore(caller, storeIdOrSlug).identities;
	}

	synchronized JsonArray listIdentities(Account caller, String storeIdOrSlug) {
		JsonArray result = new JsonArray();
		for (Identity identity : identities(caller, storeIdOrSlug)) result.add(identityJson(identity));
		return result;
	}

	synchronized JsonObject addIdentity(Account caller, String storeIdOrSlug, JsonObject body) {
		List<Identity> list = identities(caller, storeIdOrSlug);
		String provider = str(body, "payment_service_provider"), handle = str(body, "identification_handle");
		if (handle == null || handle.isBlank()) throw invalid("Identification handle can't be blank");
		Identity identity;
		if (PAYPAL.equalsIgnoreCase(provider)) {
			if (!EMAIL.matcher(handle).matches()) throw invalid("PayPal account must be an email address");
			for (Identity other : list) {
				if (PAYPAL.equals(other.provider)) throw invalid("Payment identity already exists");
			}
			identity = new Identity(PAYPAL, handle, null, null);
		} else if (CARD.equalsIgnoreCase(provider) && storeIdOrSlug == null) {
			JsonObject card = obj(body, "credit_card_data");
			String masked = str(card, "masked_number"), expiry = str(card, "expiry");
			String brand = str(body, "brand") != null ? str(body, "brand") : str(card, "brand");
			if (masked == null || brand == null || expiry == null || !expiry.matches("(0[1-9]|1[0-2])/\\d\\d")) throw invalid("Card data is invalid");
			java.time.YearMonth month = java.time.YearMonth.of(2000 + Integer.parseInt(expiry.substring(3)), Integer.parseInt(expiry.substring(0, 2)));
			if (month.isBefore(java.time.YearMonth.from(Instant.ofEpochMilli(now()).atZone(ZoneOffset.UTC)))) throw invalid("Card is expired");
			String expiryDate = month.atEndOfMonth().toString();
			for (Identity other : list) {
				if (CARD.equals(other.provider) && masked.equals(str(other.cardData, "masked_number")) && expiryDate.equals(str(other.cardData, "expiry_date"))) {
					throw invalid("Payment identity already exists");
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("masked_number", masked);
			data.addProperty("expiry_date", expiryDate);
			data.addProperty("brand", brand);
			if (str(card, "card_holder") != null) data.addProperty("card_holder", str(card, "card_holder"));
			identity = new Identity(CARD, handle, brand, data);
		} else {
			throw invalid("Payment service provider is not supported");
		}
		list.add(identity);
		return identityJson(identity);
	}

	synchronized void deleteIdentity(Account caller, String storeIdOrSlug, String id) {
		if (!identities(caller, storeIdOrSlug).removeIf(identity -> identity.id.equals(id))) throw notFound("Payment identity");
	}

	// ---- transactions ----

	private Tx newTransaction(Account seller, Store store, double amount, String currency, String description, double taxAmount, double taxPercent) {
		if (!(amount > 0)) throw invalid("Amount must be greater than 0");
		if (currency == null || !currency.matches("[A-Z]{3}")) throw invalid("Currency code is invalid");
		Tx tx = new Tx(seller, store, Math.round(amount * 100) / 100.0, currency, description, taxAmount, taxPercent);
		if (tx.receiverIdentities().isEmpty()) throw invalid("The receiver has no payment identity");
		transactions.put(tx.guid, tx);
		return tx;
	}

	/** A sale of a store (storeIdOrSlug given, owned by the caller) or of a private user (PayPal). */
	synchronized Tx sell(Account caller, String storeIdOrSlug, JsonObject body) {
		if (body == null) throw invalid("Transaction is missing");
		Store store = storeIdOrSlug == null ? null : ownStore(caller, storeIdOrSlug);
		return newTransaction(caller, store, num(body, "amount", 0), str(body, "currency_code"), str(body, "description"),
				num(body, "tax_amount", 0), num(body, "tax_percent", 0));
	}

	synchronized Tx transaction(String guid) {
		Tx tx = transactions.get(guid);
		if (tx == null) throw notFound("Transaction");
		return tx;
	}

	/** Anyone may look at an open transaction (to pay it); later only its payer and receiver. */
	synchronized Tx showTransaction(Account caller, String guid) {
		Tx tx = transaction(guid);
		if (!OPEN.equals(tx.state) && tx.payer != caller && !receives(caller, tx)) throw notFound("Transaction");
		return tx;
	}

	private boolean receives(Account account, Tx tx) {
		return tx.seller == account;
	}

	synchronized JsonArray listTransactions(Account caller, String storeIdOrSlug, boolean descending) {
		Store store = storeIdOrSlug == null ? null : ownStore(caller, storeIdOrSlug);
		List<Tx> list = new ArrayList<>();
		for (Tx tx : transactions.values()) {
			boolean mine = store != null ? tx.store == store : tx.payer == caller || (tx.store == null && tx.seller == caller);
			// the app lists what has a payer; an open sale has none yet
			if (mine && tx.payer != null) list.add(tx);
		}
		list.sort(Comparator.comparingLong((Tx tx) -> tx.createdAt).thenComparing(tx -> tx.receipt));
		if (descending) java.util.Collections.reverse(list);
		JsonArray result = new JsonArray();
		for (Tx tx : list) result.add(txJson(tx));
		return result;
	}

	/** The payer picks the receiver's identity that matches their own and sets the tip. */
	synchronized void assume(Account caller, String guid, JsonObject body) {
		Tx tx = transaction(guid);
		JsonObject data = obj(body, "transaction");
		if (receives(caller, tx)) throw new ApiError(403, "forbidden", "You cannot pay your own transaction");
		if (tx.checkin != null && tx.checkin.account != caller) throw new ApiError(403, "forbidden", "The transaction is for another customer");
		if (!(OPEN.equals(tx.state) || ASSUMED.equals(tx.state) && tx.payer == caller)) throw new ApiError(409, "conflict", "The transaction is " + tx.state);
		Identity sender = null, receiver = null;
		for (Identity identity : caller.identities) {
			if (identity.id.equals(str(data, "sender_payment_identity_id"))) sender = identity;
		}
		for (Identity identity : tx.receiverIdentities()) {
			if (identity.id.equals(str(data, "receiver_payment_identity_id"))) receiver = identity;
		}
		if (sender == null || receiver == null) throw invalid("Payment identity not found");
		JsonObject given = obj(data, "receiver_payment_identity");
		if (!sender.provider.equalsIgnoreCase(receiver.provider) || given != null && !receiver.handle.equals(str(given, "identification_handle"))) {
			throw invalid("Payment identities do not match");
		}
		double tip = num(data, "tip_amount", 0);
		if (tip < 0) throw invalid("Tip must not be negative");
		tx.payer = caller;
		tx.senderIdentity = sender;
		tx.receiverIdentity = receiver;
		tx.tip = Math.round(tip * 100) / 100.0;
		setState(tx, ASSUMED);
	}

	/** Card and direct debit: the payer's identity is charged at once. */
	synchronized void debit(Account caller, String guid) {
		Tx tx = transaction(guid);
		if (tx.payer != caller) throw new ApiError(403, "forbidden", "Not your transaction");
		if (!ASSUMED.equals(tx.state)) throw new ApiError(409, "conflict", "The transaction is " + tx.state);
		if (!CARD.equals(tx.senderIdentity.provider) && !DEBIT.equals(tx.senderIdentity.provider)) throw invalid("The payment method cannot be debited");
		setState(tx, PAID);
	}

	/** PayPal's payment notification (IPN) for the verify URL the app hands to PayPal. */
	synchronized void payPalNotification(String guid, Map<String, String> ipn) {
		Tx tx = transaction(guid);
		if (!ASSUMED.equals(tx.state) || !PAYPAL.equals(tx.senderIdentity.provider)) throw new ApiError(409, "conflict", "No PayPal payment is expected");
		double gross;
		try {
			gross = Double.parseDouble(String.valueOf(ipn.get("mc_gross")));
		} catch (NumberFormatException e) {
			throw invalid("mc_gross is invalid");
		}
		if (!"Completed".equals(ipn.get("payment_status")) || !tx.receiverIdentity.handle.equalsIgnoreCase(String.valueOf(ipn.get("receiver_email")))
				|| !tx.currency.equals(ipn.get("mc_currency")) || Math.abs(gross - tx.total()) > 0.005) {
			throw invalid("The payment does not match the transaction");
		}
		setState(tx, PAID);
	}

	synchronized void cancel(Account caller, String guid) {
		Tx tx = transaction(guid);
		boolean involved = receives(caller, tx) || tx.payer == caller || tx.checkin != null && tx.checkin.account == caller;
		if (!involved) throw new ApiError(403, "forbidden", "Not your transaction");
		if (!OPEN.equals(tx.state) && !ASSUMED.equals(tx.state)) throw new ApiError(409, "conflict", "The transaction is " + tx.state);
		setState(tx, CANCELED);
	}

	private void setState(Tx tx, String state) {
		tx.state = state;
		String command = "transaction/assume";
		if (PAID.equals(state)) {
			tx.bookedAt = now();
			command = "transaction/success";
		} else if (CANCELED.equals(state)) {
			command = "transaction/canceled";
		}
		JsonObject message = new JsonObject();
		message.addProperty("command", command);
		message.addProperty("guid", tx.guid);
		message.addProperty("tip_amount", tx.tip);
		message.addProperty("tax_amount", tx.taxAmount);
		message.addProperty("tip_percent", tx.tipPercent());
		message.addProperty("gross_amount", tx.total());
		message.addProperty("currency_code", tx.currency);
		message.addProperty("name", tx.description);
		if (tx.bookedAt != 0) message.addProperty("booking_date", time(tx.bookedAt));
		publisher.accept("/paij/transactions/" + tx.guid, message);
	}

	/** A receipt exists once paid; payer and receiver may fetch it. */
	synchronized Tx receipt(Account caller, String guid) {
		Tx tx = transaction(guid);
		if (tx.payer != caller && !receives(caller, tx)) throw new ApiError(403, "forbidden", "Not your transaction");
		if (!PAID.equals(tx.state)) throw notFound("Receipt");
		return tx;
	}

	/** The QR code of an open transaction, for a device of its receiver. */
	synchronized Tx qrTransaction(String deviceGuid, String guid) {
		Device device = devices.get(deviceGuid);
		Tx tx = transaction(guid);
		if (device == null || !receives(device.account, tx)) throw new ApiError(403, "forbidden", "Unknown device");
		if (!OPEN.equals(tx.state)) throw new ApiError(409, "conflict", "The transaction is " + tx.state);
		return tx;
	}

	// ---- JSON ----

	synchronized JsonObject userJson(Account account) {
		JsonObject user = new JsonObject();
		user.addProperty("guid", account.guid);
		user.addProperty("email", account.email);
		user.addProperty("default_currency_code", "EUR");
		user.add("person", personJson(account));
		if (account.merchant != null) user.add("merchant", merchantJson(account.merchant));
		user.add("authorizations", new JsonArray());
		return user;
	}

	private JsonObject personJson(Account account) {
		JsonObject person = account.person.deepCopy();
		if (account.photo != null) person.add("photo", account.photo.deepCopy());
		return person;
	}

	private JsonObject slim(Account account) {
		JsonObject user = new JsonObject();
		user.addProperty("guid", account.guid);
		user.add("person", personJson(account));
		if (account.photo != null) user.add("photo", account.photo.deepCopy());
		return user;
	}

	private JsonObject merchantJson(Merchant merchant) {
		JsonObject json = merchant.fields.deepCopy();
		json.addProperty("slug", merchant.slug);
		json.add("person", personJson(merchant.owner));
		json.add("taxes", new JsonArray());
		JsonArray list = new JsonArray();
		for (Store store : merchant.stores) list.add(storeJson(store, null));
		json.add("stores", list);
		return json;
	}

	/** With a viewer, the viewer's open transaction of an active check-in here is included. */
	synchronized JsonObject storeJson(Store store, Account viewer) {
		JsonObject json = store.fields.deepCopy();
		json.addProperty("id", store.id);
		json.addProperty("slug", store.slug);
		json.add("photos", new JsonArray());
		Checkin checkin = viewer == null ? null : activeCheckin(store, viewer);
		Tx open = null;
		for (Tx tx : transactions.values()) {
			if (checkin != null && tx.checkin == checkin && (OPEN.equals(tx.state) || ASSUMED.equals(tx.state)) && (open == null || tx.createdAt >= open.createdAt)) open = tx;
		}
		if (open != null) json.add("last_open_transaction", txJson(open));
		return json;
	}

	private static JsonObject checkinJson(Checkin checkin) {
		JsonObject json = new JsonObject();
		json.addProperty("id", checkin.id);
		json.addProperty("guid", checkin.guid);
		json.addProperty("store_id", checkin.store.id);
		return json;
	}

	private static JsonObject identityJson(Identity identity) {
		JsonObject json = new JsonObject();
		json.addProperty("id", identity.id);
		json.addProperty("payment_service_provider", identity.provider);
		json.addProperty("identification_handle", identity.handle);
		if (identity.brand != null) json.addProperty("brand", identity.brand);
		if (identity.cardData != null) json.add("credit_card_data", identity.cardData.deepCopy());
		return json;
	}

	synchronized JsonObject txJson(Tx tx) {
		JsonObject json = new JsonObject();
		json.addProperty("guid", tx.guid);
		json.addProperty("unique_receipt_number", tx.receipt);
		json.addProperty("state", tx.state);
		json.addProperty("created_at", time(tx.createdAt));
		if (tx.bookedAt != 0) json.addProperty("booking_date", time(tx.bookedAt));
		json.addProperty("amount", tx.amount);
		json.addProperty("currency_code", tx.currency);
		if (tx.description != null) json.addProperty("description", tx.description);
		json.addProperty("tax_amount", tx.taxAmount);
		json.addProperty("tax_percent", tx.taxPercent);
		json.addProperty("tax_net", false);
		json.addProperty("tip_amount", tx.tip);
		json.addProperty("tip_percent", tx.tipPercent());
		if (tx.store != null) {
			Merchant merchant = tx.store.merchant;
			JsonObject slimMerchant = merchant.fields.deepCopy();
			slimMerchant.addProperty("slug", merchant.slug);
			json.add("merchant", slimMerchant);
			json.addProperty("merchant_slug", merchant.slug);
			json.addProperty("merchant_name", str(merchant.fields, "company_name"));
			json.add("store", storeJson(tx.store, null));
			json.addProperty("store_name", str(tx.store.fields, "name"));
			if (obj(tx.store.fields, "address") != null) json.add("address", obj(tx.store.fields, "address").deepCopy());
		} else {
			json.add("receiver", slim(tx.seller));
		}
		if (tx.payer != null) {
			json.add("payer", slim(tx.payer));
			json.addProperty("payer_guid", tx.payer.guid);
		}
		if (tx.receiverIdentity != null) json.add("receiver_payment_identity", identityJson(tx.receiverIdentity));
		JsonArray list = new JsonArray();
		for (Identity identity : tx.receiverIdentities()) list.add(identityJson(identity));
		json.add("receiver_payment_identities", list);
		return json;
	}

	/** The lines of a receipt, for the PDF. */
	synchronized List<String> receiptLines(Tx tx) {
		List<String> lines = new ArrayList<>();
		lines.add("Receipt " + tx.receipt);
		lines.add("Date: " + time(tx.bookedAt));
		if (tx.store != null) {
			lines.add("Merchant: " + str(tx.store.merchant.fields, "company_name"));
			lines.add("Store: " + str(tx.store.fields, "name"));
		} else {
			lines.add("Receiver: " + name(tx.seller));
		}
		lines.add("Payer: " + name(tx.payer));
		if (tx.description != null) lines.add("Description: " + tx.description);
		lines.add(String.format(Locale.US, "Amount: %.2f %s", tx.amount, tx.currency));
		lines.add(String.format(Locale.US, "Tip: %.2f %s", tx.tip, tx.currency));
		if (tx.taxAmount != 0) lines.add(String.format(Locale.US, "Tax included (%.1f%%): %.2f %s", tx.taxPercent, tx.taxAmount, tx.currency));
		lines.add(String.format(Locale.US, "Total: %.2f %s", tx.total(), tx.currency));
		lines.add("Paid with: " + tx.senderIdentity.provider);
		lines.add("Transaction: " + tx.guid);
		return lines;
	}

	private static String name(Account account) {
		String first = str(account.person, "first_name"), last = str(account.person, "last_name");
		String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
		return name.isEmpty() ? account.email : name;
	}
}
