// Stand-in for the shop's web service (the real one can't be had here): a small HTTPS server on
// 127.0.0.1:8081 (its certificate, for the shop's host names, is shop-tls.p12 beside it) that answers the app's requests from shop-data.json beside it. What users do
// (register, log in, comment, download) is kept in memory while it runs.
package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The shop service: main runs it, start starts it once inside a JVM. Requests are handled one at
 * a time on the server's own thread, so the in-memory state needs no locking.
 */
public class ShopServer {
	private static final int PORT = 8081;
	private static final String STARTED = "shopstub.started";
	private static final char[] KEYSTORE_PASSWORD = "shopstub".toCharArray();
	private static final String IMAGES = "/img/";
	private static final String FILES = "/files/";
	private static final Locale TR = new Locale("tr");
	private static final Map<String, String> MESSAGES = Map.of(
			"-101", "Yeniden giriş yapmanız gerekmektedir.",
			"-109", "Eser bulunamadı.");
	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Function<JsonObject, JsonObject>> routes = new HashMap<>();
	private final Map<String, JsonObject> sessions = new HashMap<>();
	private final JsonObject data;
	private final byte[] placeholder;

	public static void main(String[] args) throws IOException {
		new ShopServer().listen();
		System.out.println("Shop stand-in listening on https://127.0.0.1:" + PORT);
	}

	/** Starts the server unless it runs already (marked by a system property: test class loaders differ). */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		try {
			new ShopServer().listen();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty(STARTED, "true");
	}

	ShopServer() throws IOException {
		try (Reader in = new InputStreamReader(ShopServer.class.getResourceAsStream("/shopstub/shop-data.json"),
				StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		placeholder = png();
		routes.put("/Publication/GetTypes", q -> ok(types(true, null)));
		routes.put("/DataProvider/GetPublicationSubTypeByType", q -> ok(subTypes(num(q, "typeId"))));
		routes.put("/DataProvider/GetDatasByType", this::datasByType);
		routes.put("/DataProvider/GetTabletMainPageData", this::tabletMainPage);
		routes.put("/Publication/GetSliderList", q -> ok(sliders(num(q, "typeId"))));
		routes.put("/Publication/PublisherList", q -> ok(page(publishers(num(q, "typeId")), q)));
		routes.put("/Publication/Search", q -> ok(page(items(p -> searched(p, q), user(q)), q)));
		routes.put("/Publication/CampaignPublications", q -> ok(page(items(
				p -> has(q, "campaignId") && str(p, "campaignID").equals(str(q, "campaignId")), user(q)), q)));
		routes.put("/Publication/ExtendSearch", q -> ok(page(items(p -> extendSearched(p, q), user(q)), q)));
		routes.put("/Publication/GetPublicationDetails", this::details);
		routes.put("/Publication/GetComments", this::comments);
		routes.put("/Publication/AddCommentWithRating", this::addComment);
		// The recommendation is not mailed: there is no mail server here.
		routes.put("/Subscriber/RecommendToFriend", q -> code(user(q) == null ? "-101"
				: has(q, "emailAdress") && has(q, "recommendText") ? "1" : "-1"));
		routes.put("/Auth/Login", this::login);
		routes.put("/Subscriber/Register", this::register);
		// Nor is the password: the reply only tells whether the name and address match a user.
		routes.put("/Subscriber/RememberPassword", q -> code(userWhere(u -> str(u, "username").equals(str(q, "userName"))
				&& str(u, "eMail").equalsIgnoreCase(str(q, "emailAdress"))) == null ? "-111" : "1"));
		// Nobody logged in (no sessionKey sent): the types, with no counts.
		routes.put("/Subscriber/PurchasedItemsCountsByType", q -> !has(q, "sessionKey") ? ok(types(false, null))
				: user(q) == null ? fail("-101") : ok(types(false, user(q))));
		routes.put("/Subscriber/PurchasedItemsByType", this::purchased);
		routes.put("/Subscriber/SearchPurchasedItemsByType", this::purchased);
		routes.put("/Subscriber/SearchPurchasedItems", this::purchased);
		routes.put("/Publication/DownloadItem", this::download);
	}

	private void listen() throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		try (InputStream in = ShopServer.class.getResourceAsStream("/shopstub/shop-tls.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYSTORE_PASSWORD);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, KEYSTORE_PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		server.createContext("/", this::handle);
		server.start();
	}

	/** Images answer the placeholder, /files/ the book files, the rest JSON. */
	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Function<JsonObject, JsonObject> route = routes.get(path);
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body = null;
		boolean breaksOff = false;
		try {
			if (path.startsWith(IMAGES)) {
				type = "image/png";
				body = placeholder;
			} else if (path.startsWith(FILES)) {
				type = path.endsWith(".pdf") ? "application/pdf" : "application/zip";
				String[] parts = path.substring(FILES.length()).split("/");
				body = bookFile(parts);
				breaksOff = body != null && has(find("publications", parts[2].replaceFirst("\\..*", "")), "fileBreaksOff");
			} else if (route != null) {
				body = gson.toJson(route.apply(query(exchange.getRequestURI().getRawQuery())))
						.getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			status = 404;
			body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? type : "text/plain");
		if (breaksOff) { // the connection drops half-way through the file (sent in chunks, with no end)
			exchange.sendResponseHeaders(status, 0);
			exchange.getResponseBody().write(body, 0, body.length / 2);
			exchange.getResponseBody().flush();
			throw new IOException("connection dropped");
		}
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	// ---- Replies

	/** By the sub-type's listShowType: 1 publications, 2 categories, 3 publishers, 4 campaigns. */
	private JsonObject datasByType(JsonObject q) {
		int typeId = num(q, "typeId");
		if (has(q, "sliderId")) {
			JsonObject slider = find("sliders", str(q, "sliderId"));
			return ok(page(items(p -> slider != null && contains(slider.get("items"), str(p, "id")), user(q)), q));
		}
		JsonObject sub = find("subTypes", str(q, "subTypeId"));
		int parent = num(q, "parentCategoryId");
		switch (sub == null ? 1 : num(sub, "listShowType")) {
		case 2:
			return ok(page(select("categories", c -> num(c, "typeId") == typeId && num(c, "parentId") == parent,
					"id", "name"), q));
		case 3:
			return ok(page(publishers(typeId), q));
		case 4:
			return ok(page(select("campaigns", c -> !publications(p -> ofType(p, typeId)
					&& str(p, "campaignID").equals(str(c, "id"))).isEmpty(), "id", "name"), q));
		default:
			return ok(page(items(p -> ofType(p, typeId)
					&& (sub == null || contains(p.get("subTypes"), str(sub, "id"))), user(q)), q));
		}
	}

	/** The first type, its sub-types and sliders, and a page of its last sub-type's items (the app makes it current). */
	private JsonObject tabletMainPage(JsonObject q) {
		int typeId = num(array("types").get(0).getAsJsonObject(), "id");
		JsonArray subTypes = select("subTypes", s -> num(s, "typeId") == typeId, "id", "name");
		JsonObject list = subTypes.get(subTypes.size() - 1).getAsJsonObject();
		JsonArray all = items(p -> contains(p.get("subTypes"), str(list, "id")), user(q));
		JsonObject main = new JsonObject();
		main.addProperty("typeId", typeId);
		main.addProperty("subTypeId", num(list, "id"));
		main.addProperty("subTypeName", str(list, "name"));
		main.add("sliders", sliders(typeId));
		main.add("types", types(true, null));
		main.add("subtypes", subTypes(typeId));
		main.add("publicationItems", page(all, q));
		return ok(main);
	}

	private JsonObject details(JsonObject q) {
		JsonObject p = find("publications", str(q, "itemId"));
		return p == null ? fail("-109") : ok(item(p, user(q)));
	}

	private JsonObject comments(JsonObject q) {
		JsonArray all = commentsOf(str(q, "itemId"));
		JsonObject comments = new JsonObject();
		comments.addProperty("currentDate", today());
		comments.addProperty("totalRate", meanRate(all));
		comments.addProperty("total", all.size());
		comments.add("comments", page(all, q));
		return ok(comments);
	}

	private JsonObject addComment(JsonObject q) {
		JsonObject user = user(q);
		int rate = num(q, "rateValue");
		if (user == null || rate < 1 || rate > 5) {
			return code(user == null ? "-101" : "-119");
		}
		JsonObject comment = copy(q, "itemId");
		comment.addProperty("title", str(q, "commentTitle"));
		comment.addProperty("text", str(q, "commentText"));
		comment.addProperty("writer", str(user, "username"));
		comment.addProperty("date", today());
		comment.addProperty("rateValue", rate);
		array("comments").add(comment);
		return code("1");
	}

	/** A new session for a known name and password; NeedUpdate when the app's version is older than the data's. */
	private JsonObject login(JsonObject q) {
		JsonObject user = userWhere(u -> str(u, "username").equals(str(q, "userName"))
				&& str(u, "password").equals(str(q, "password")));
		JsonObject subscriber = user == null ? new JsonObject() : copy(user, "id", "username", "eMail",
				"campaignDescription", "campaignTotalDownloadCount", "campaignRemainingDownloadCount");
		subscriber.addProperty("status", user == null ? "-113" : "1");
		if (user != null) {
			String key = UUID.randomUUID().toString().replace("-", "");
			sessions.put(key, user);
			subscriber.addProperty("sessionKey", key);
			subscriber.addProperty("tempData", UUID.randomUUID().toString().replace("-", ""));
		}
		JsonObject reply = ok(subscriber);
		reply.addProperty("NeedUpdate", user != null && older(str(q, "currentVersion"), str(data, "appVersion")));
		reply.addProperty("UpdateSiteAddress", str(data, "updateSiteAddress"));
		return reply;
	}

	private JsonObject register(JsonObject q) {
		if (userWhere(u -> str(u, "username").equalsIgnoreCase(str(q, "userName"))) != null) {
			return code("-106");
		} else if (userWhere(u -> str(u, "eMail").equalsIgnoreCase(str(q, "email"))) != null) {
			return code("-107");
		}
		int lastId = 0;
		for (JsonElement e : array("users")) {
			lastId = Math.max(lastId, num(e.getAsJsonObject(), "id"));
		}
		JsonObject user = copy(q, "password");
		user.addProperty("id", Integer.toString(lastId + 1));
		user.addProperty("username", str(q, "userName"));
		user.addProperty("eMail", str(q, "email"));
		user.add("items", new JsonArray());
		array("users").add(user);
		return code("1");
	}

	/** The user's items, of typeId when given, whose texts hold searchKeyword when given. */
	private JsonObject purchased(JsonObject q) {
		JsonObject user = user(q);
		if (user == null) {
			return fail("-101");
		}
		return ok(items(p -> owns(user, p) && ofType(p, num(q, "typeId")) && anyText(p, str(q, "searchKeyword")), user));
	}

	/**
	 * Gives the item to the user when it is free, already theirs, or a campaign download is left
	 * (one is used); else "-3". Nothing here can mark an item paid: there is no payment service.
	 */
	private JsonObject download(JsonObject q) {
		JsonObject user = user(q);
		if (user == null) {
			return fail("-101");
		}
		JsonObject p = find("publications", str(q, "itemId"));
		JsonObject item = new JsonObject();
		boolean owned = p != null && owns(user, p);
		int left = num(user, "campaignRemainingDownloadCount");
		if (p == null || !owned && !"0,00".equals(str(p, "price")) && left <= 0) {
			item.addProperty("resultCode", p == null ? "-109" : "-3");
			return ok(item);
		} else if (!owned) {
			user.getAsJsonArray("items").add(num(p, "id"));
			if (!"0,00".equals(str(p, "price"))) {
				user.addProperty("campaignRemainingDownloadCount", left - 1);
			}
		}
		String outputType = str(p, "outputType");
		item.addProperty("resultCode", "1");
		item.addProperty("url", str(data, "fileHost") + FILES + encode(str(user, "id")) + "/"
				+ encode(str(q, "macAddress")) + "/" + str(p, "id") + ("pdf".equals(outputType) ? ".pdf" : ".talritra"));
		item.addProperty("fileName", str(p, "id"));
		item.addProperty("outputType", outputType);
		item.add("publicationItem", item(p, user));
		return ok(item);
	}

	/**
	 * A book file, from the path parts user id, MAC address and "itemId.extension": a pdf as is,
	 * an epub as a zip whose one entry is encrypted under the password the app computes for them.
	 */
	private byte[] bookFile(String[] parts) {
		JsonObject p = parts.length != 3 ? null : find("publications", parts[2].replaceFirst("\\..*", ""));
		if (p == null) {
			return null;
		}
		String name = str(p, "name");
		if (parts[2].endsWith(".pdf")) {
			return pdf(name);
		}
		String xhtml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">"
				+ "<head><title>" + name + "</title></head>\n<body><h1>" + name + "</h1>\n<p>" + name
				+ " adlı eserin örnek içeriği.</p></body></html>\n";
		return zip("publication" + str(p, "id") + ".xhtml", xhtml.getBytes(StandardCharsets.UTF_8),
				password(parts[0], parts[1]));
	}

	// ---- Entities, with the field names of the app's entity classes

	private JsonArray types(boolean absoluteIcons, JsonObject countsOf) {
		JsonArray types = new JsonArray();
		for (JsonElement e : array("types")) {
			types.add(type(e.getAsJsonObject(), absoluteIcons, countsOf));
		}
		return types;
	}

	/**
	 * A type, with the count of a user's items of it when given. Its icon address is whole, or
	 * only the path where the library screens put a host before it.
	 */
	private JsonObject type(JsonObject t, boolean absoluteIcon, JsonObject countsOf) {
		JsonObject type = copy(t, "id", "name");
		if (t.has("iconUrl")) {
			type.addProperty("iconUrl", (absoluteIcon ? str(data, "imageHost") : "") + str(t, "iconUrl"));
		}
		if (countsOf != null) {
			type.addProperty("count", publications(p -> owns(countsOf, p) && ofType(p, num(t, "id"))).size());
		}
		return type;
	}

	private JsonArray subTypes(int typeId) {
		return withImages(select("subTypes", s -> num(s, "typeId") == typeId, "id", "name", "listShowType", "sectionType"),
				"iconUrl", "subtype-");
	}

	private JsonArray sliders(int typeId) {
		return withImages(select("sliders", s -> num(s, "typeId") == typeId, "id", "name"), "imageUrl", "slider-");
	}

	/** Gives each entry of the list the address of its image under the key. */
	private JsonArray withImages(JsonArray list, String key, String prefix) {
		for (JsonElement e : list) {
			e.getAsJsonObject().addProperty(key, image(prefix + str(e.getAsJsonObject(), "id")));
		}
		return list;
	}

	/** The publishers with an item of the type. */
	private JsonArray publishers(int typeId) {
		return select("publishers", c -> !publications(p -> ofType(p, typeId)
				&& contains(p.get("publishers"), str(c, "id"))).isEmpty(), "id", "name");
	}

	private List<JsonObject> publications(Predicate<JsonObject> filter) {
		List<JsonObject> publications = new ArrayList<>();
		for (JsonElement e : array("publications")) {
			if (filter.test(e.getAsJsonObject())) {
				publications.add(e.getAsJsonObject());
			}
		}
		return publications;
	}

	private JsonArray items(Predicate<JsonObject> filter, JsonObject user) {
		JsonArray items = new JsonArray();
		for (JsonObject p : publications(filter)) {
			items.add(item(p, user));
		}
		return items;
	}

	/** A PublicationItem: purchased when the user has it, rating and comment count from its comments. */
	private JsonObject item(JsonObject p, JsonObject user) {
		String id = str(p, "id");
		JsonObject item = copy(p, "id", "name", "price", "about", "pageCount");
		item.addProperty("coverUrl", image("cover-" + id));
		item.addProperty("bigCoverUrl", image("cover-" + id + "-big"));
		item.add("writers", refs(p, "writers", "name", "surname"));
		item.add("publishers", refs(p, "publishers", "id", "name"));
		item.add("interpreters", refs(p, "interpreters", "name", "surname"));
		JsonArray comments = commentsOf(id);
		item.addProperty("rateValue", Math.round(meanRate(comments)));
		item.addProperty("commentCount", comments.size());
		JsonArray previews = new JsonArray();
		for (int i = 1; i <= num(p, "previews"); i++) {
			JsonObject preview = new JsonObject();
			preview.addProperty("url", image("preview-" + id + "-" + i));
			previews.add(preview);
		}
		item.add("previews", previews);
		JsonArray related = new JsonArray();
		for (JsonElement r : p.getAsJsonArray("related")) {
			JsonObject relatedItem = new JsonObject();
			relatedItem.addProperty("id", r.getAsInt());
			relatedItem.addProperty("coverUrl", image("cover-" + r.getAsString()));
			related.add(relatedItem);
		}
		item.add("relatedPublicaitonList", related);
		JsonArray types = new JsonArray();
		types.add(type(find("types", str(p, "typeId")), true, null));
		item.add("types", types);
		item.addProperty("purchased", user != null && owns(user, p));
		return item;
	}

	// ---- Filters

	private boolean searched(JsonObject p, JsonObject q) {
		return ofType(p, num(q, "typeId"))
				&& like(str(q, "itemText"), str(p, "name"))
				&& like(str(q, "authorName"), names(p, "writers"))
				&& like(str(q, "interpreters"), names(p, "interpreters"))
				&& like(str(q, "publisherText"), names(p, "publishers"))
				&& (!has(q, "publisherId") || contains(p.get("publishers"), str(q, "publisherId")))
				&& (num(q, "categoryId") <= 0 || contains(p.get("categories"), str(q, "categoryId")));
	}

	/** Any of the item's texts holds itemText; sectionType picks the items of the sub-types with it. */
	private boolean extendSearched(JsonObject p, JsonObject q) {
		int section = num(q, "sectionType");
		boolean inSection = section <= 0;
		for (JsonElement s : p.getAsJsonArray("subTypes")) {
			inSection |= num(find("subTypes", s.getAsString()), "sectionType") == section;
		}
		return inSection && ofType(p, num(q, "typeId")) && anyText(p, str(q, "itemText"));
	}

	private static boolean ofType(JsonObject p, int typeId) {
		return typeId <= 0 || num(p, "typeId") == typeId;
	}

	private static boolean owns(JsonObject user, JsonObject p) {
		return contains(user.get("items"), str(p, "id"));
	}

	private boolean anyText(JsonObject p, String needle) {
		return like(needle, str(p, "name")) || like(needle, names(p, "writers", "publishers", "interpreters"));
	}

	/** True when the needle is blank or a text holds it, letter case aside. */
	private static boolean like(String needle, String... texts) {
		for (String text : texts) {
			if (text.toLowerCase(TR).contains(needle.trim().toLowerCase(TR))) {
				return true;
			}
		}
		return needle.trim().isEmpty();
	}

	/** The names ("name surname") of the entries the item refers to in the sections. */
	private String[] names(JsonObject p, String... sections) {
		List<String> names = new ArrayList<>();
		for (String section : sections) {
			for (JsonElement e : refs(p, section, "name", "surname")) {
				names.add((str(e.getAsJsonObject(), "name") + " " + str(e.getAsJsonObject(), "surname")).trim());
			}
		}
		return names.toArray(new String[0]);
	}

	// ---- Data helpers

	private JsonArray array(String section) {
		return data.getAsJsonArray(section);
	}

	private JsonObject find(String section, String id) {
		for (JsonElement e : array(section)) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject userWhere(Predicate<JsonObject> filter) {
		for (JsonElement e : array("users")) {
			if (filter.test(e.getAsJsonObject())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject user(JsonObject q) {
		return sessions.get(str(q, "sessionKey"));
	}

	private JsonArray select(String section, Predicate<JsonObject> filter, String... keys) {
		JsonArray list = new JsonArray();
		for (JsonElement e : array(section)) {
			if (filter.test(e.getAsJsonObject())) {
				list.add(copy(e.getAsJsonObject(), keys));
			}
		}
		return list;
	}

	/** The entries of a section whose ids the item lists under the section's name. */
	private JsonArray refs(JsonObject p, String section, String... keys) {
		JsonArray list = new JsonArray();
		for (JsonElement id : p.getAsJsonArray(section)) {
			list.add(copy(find(section, id.getAsString()), keys));
		}
		return list;
	}

	/** The item's comments, newest first. */
	private JsonArray commentsOf(String itemId) {
		JsonArray comments = new JsonArray();
		for (JsonElement c : select("comments", c -> str(c, "itemId").equals(itemId), "title", "text", "writer",
				"date", "rateValue")) {
			comments.asList().add(0, c);
		}
		return comments;
	}

	private static float meanRate(JsonArray comments) {
		float sum = 0;
		for (JsonElement c : comments) {
			sum += num(c.getAsJsonObject(), "rateValue");
		}
		return comments.isEmpty() ? 0 : sum / comments.size();
	}

	private static JsonObject copy(JsonObject from, String... keys) {
		JsonObject to = new JsonObject();
		for (String key : keys) {
			if (from.has(key)) {
				to.add(key, from.get(key));
			}
		}
		return to;
	}

	private static boolean contains(JsonElement list, String value) {
		for (JsonElement e : list.getAsJsonArray()) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** One page of a list: page counts from 1; no rowperpage gives the whole list. */
	private static JsonArray page(JsonArray all, JsonObject q) {
		int rows = num(q, "rowperpage");
		if (rows <= 0) {
			return all;
		}
		JsonArray page = new JsonArray();
		for (int i = (Math.max(num(q, "page"), 1) - 1) * rows; i < all.size() && page.size() < rows; i++) {
			page.add(all.get(i));
		}
		return page;
	}

	private String image(String name) {
		return str(data, "imageHost") + IMAGES + name + ".png";
	}

	private static JsonObject ok(JsonElement result) {
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", true);
		reply.addProperty("ErrorMessage", "");
		reply.add("ResultData", result);
		return reply;
	}

	/** An InsertProcessModel reply: a result code. */
	private static JsonObject code(String resultCode) {
		return ok(new JsonPrimitive(resultCode));
	}

	private static JsonObject fail(String resultCode) {
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", false);
		reply.addProperty("ErrorMessage", MESSAGES.get(resultCode));
		return reply;
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static int num(JsonObject o, String key) {
		return has(o, key) ? Integer.parseInt(str(o, key).trim()) : 0;
	}

	private static boolean has(JsonObject o, String key) {
		return !str(o, key).trim().isEmpty();
	}

	/** The query's parameters, each a string property. */
	private static JsonObject query(String raw) {
		JsonObject q = new JsonObject();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static String today() {
		return LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
	}

	/** True when version is older than current, compared number by number ("1.2" < "1.10"). */
	private static boolean older(String version, String current) {
		String[] a = version.split("\\.");
		String[] b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	// ---- Files

	/** What Utility.getFilePassword gives: lowercase hex SHA-256 of user id + MAC + "EXAMPLESTORE". */
	static String password(String userId, String macAddress) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((userId + macAddress + "EXAMPLESTORE").getBytes(Charset.forName("ISO-8859-9")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A zip of one stored entry under the zip format's traditional (PKWARE) password encryption:
	 * a 12-byte encryption header (random, its last byte the CRC's high byte), then the data.
	 */
	static byte[] zip(String name, byte[] content, String password) {
		CRC32 crc32 = new CRC32();
		crc32.update(content);
		int crc = (int) crc32.getValue();
		int[] keys = {0x12345678, 0x23456789, 0x34567890};
		for (byte b : password.getBytes(StandardCharsets.ISO_8859_1)) {
			updateKeys(keys, b & 0xff);
		}
		byte[] header = new byte[12];
		new SecureRandom().nextBytes(header);
		header[11] = (byte) (crc >>> 24);
		byte[] sealed = new byte[12 + content.length];
		for (int i = 0; i < sealed.length; i++) {
			int c = (i < 12 ? header[i] : content[i - 12]) & 0xff;
			int t = (keys[2] | 2) & 0xffff;
			sealed[i] = (byte) (c ^ ((t * (t ^ 1)) >>> 8));
			updateKeys(keys, c);
		}
		byte[] fileName = name.getBytes(StandardCharsets.UTF_8);
		ByteBuffer zip = ByteBuffer.allocate(30 + 46 + 22 + 2 * fileName.length + sealed.length)
				.order(ByteOrder.LITTLE_ENDIAN);
		// Local header: version 2.0, flag bit 0 (encrypted), method 0 (stored), DOS date 1980-01-01.
		zip.putInt(0x04034b50).putShort((short) 20).putShort((short) 1).putShort((short) 0)
				.putShort((short) 0).putShort((short) 0x21).putInt(crc).putInt(sealed.length).putInt(content.length)
				.putShort((short) fileName.length).putShort((short) 0).put(fileName).put(sealed);
		int central = zip.position();
		zip.putInt(0x02014b50).putShort((short) 20).putShort((short) 20).putShort((short) 1).putShort((short) 0)
				.putShort((short) 0).putShort((short) 0x21).putInt(crc).putInt(sealed.length).putInt(content.length)
				.putShort((short) fileName.length).putShort((short) 0).putShort((short) 0).putShort((short) 0)
				.putShort((short) 0).putInt(0).putInt(0).put(fileName);
		int centralSize = zip.position() - central;
		zip.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 1)
				.putInt(centralSize).putInt(central).putShort((short) 0);
		return zip.array();
	}

	private static void updateKeys(int[] keys, int c) {
		keys[0] = crc32(keys[0], c);
		keys[1] = (keys[1] + (keys[0] & 0xff)) * 134775813 + 1;
		keys[2] = crc32(keys[2], keys[1] >>> 24);
	}

	private static int crc32(int crc, int b) {
		return CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}

	/** A one-page PDF naming the publication (in Helvetica, so its letters without accents). */
	static byte[] pdf(String title) {
		String text = Normalizer.normalize(title, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('ı', 'i')
				.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1");
		String stream = "BT /F1 18 Tf 30 340 Td (" + text + ") Tj 0 -30 Td /F1 12 Tf (Ornek icerik) Tj ET";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** The one placeholder image every image path answers: a solid 60x80 rectangle. */
	private static byte[] png() throws IOException {
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[60 * 80];
		Arrays.fill(pixels, 0x3b6ea5);
		image.setRGB(0, 0, 60, 80, pixels, 0, 60);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
