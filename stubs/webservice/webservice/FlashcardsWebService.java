// Stand-in for the flashcards web service that the app syncs with, browses and downloads from.
// The real service cannot be reached from here; this small replacement answers the same requests
// on the JDK's HTTP server, from the accounts it is given when it starts and the card sets and
// friends it keeps in memory. Every answer is computed from what it holds.
//
//   java -cp gson.jar stubs/webservice/webservice/FlashcardsWebService.java \
//        --port 8080 --account me@example.com:secret [--sets stubs/webservice/sample-sets.json]
package webservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class FlashcardsWebService {
	/** An error answer: an HTTP status with a plain-text message. */
	static class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static class CardSet {
		int id;
		String owner;
		String fileName = "", tags = "", description = "", folders = "";
		boolean isPrivate;
		long created, modified;
		JsonArray cards = new JsonArray();
	}

	static class Friend {
		int id;
		String owner, friendName, note;
	}

	final Map<String, String> accounts = new LinkedHashMap<String, String>();
	final Map<Integer, CardSet> sets = new LinkedHashMap<Integer, CardSet>();
	final Map<Integer, Friend> friends = new LinkedHashMap<Integer, Friend>();
	int nextSetId = 1, nextFriendId = 1;
	long lastTime;
	HttpServer server;

	public FlashcardsWebService(String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", this::handle);
	}

	public void addAccount(String email, String password) {
		accounts.put(email, password);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Change times in whole seconds, each later than the last, so If-Modified-Since tells changes apart. */
	synchronized long now() {
		lastTime = Math.max(System.currentTimeMillis() / 1000 * 1000, lastTime + 1000);
		return lastTime;
	}

	static SimpleDateFormat sqlDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	static SimpleDateFormat httpDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			synchronized (this) {
				answer = route(exchange.getRequestURI().getPath(), query, json, exchange.getRequestHeaders().getFirst("If-Modified-Since"));
			}
		} catch (Failure f) {
			status = f.status;
			answer = f.getMessage();
		} catch (RuntimeException e) {
			status = 400;
			answer = "Bad request: " + e.getMessage();
		}
		byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	String route(String path, Map<String, String> query, JsonObject json, String ifModifiedSince) throws Failure {
		switch (path) {
		case "/accounts/accounts.cgi":
			if (!"login".equals(text(json, "cmd")))
				throw new Failure(400, "Unknown command.");
			login(json);
			return "{\"result\":\"ok\"}";
		case "/flashcards/friends.cgi":
			return friends(login(json), json);
		case "/flashcards/dbbrowserlite.cgi":
			return browse(query);
		case "/flashcards/get_card_set.cgi":
			return getCardSet(query, json, ifModifiedSince);
		case "/flashcards/bin/sync_v2.cgi":
			return syncList(login(json));
		case "/flashcards/bin/sync_save.cgi":
			return syncSave(login(json), json);
		default:
			throw new Failure(404, "Not found: " + path);
		}
	}

	static String text(JsonObject json, String key) {
		JsonElement value = json.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	/** The account named by "user", when "password" is its password. */
	String login(JsonObject json) throws Failure {
		String user = text(json, "user");
		if (!accounts.containsKey(user) || !accounts.get(user).equals(text(json, "password")))
			throw new Failure(401, "Invalid e-mail or password.");
		return user;
	}

	String friends(String user, JsonObject json) throws Failure {
		String method = text(json, "method");
		if (method.equals("list")) {
			JsonArray list = new JsonArray();
			for (Friend friend : friends.values()) {
				if (friend.owner.equals(user)) {
					JsonObject item = new JsonObject();
					item.addProperty("id", friend.id);
					item.addProperty("friend_name", friend.friendName);
					item.addProperty("note", friend.note);
					list.add(item);
				}
			}
			JsonObject answer = new JsonObject();
			answer.add("friends", list);
			return answer.toString();
		}
		if (method.equals("post")) {
			Friend friend;
			if (json.has("id")) {
				friend = ownFriend(user, json.get("id").getAsInt());
			} else {
				friend = new Friend();
				friend.id = nextFriendId++;
				friend.owner = user;
				friends.put(friend.id, friend);
			}
			friend.friendName = text(json, "friend_name");
			friend.note = text(json, "note");
			return "{\"id\":" + friend.id + "}";
		}
		if (method.equals("delete")) {
			friends.remove(ownFriend(user, json.get("id").getAsInt()).id);
			return "{}";
		}
		throw new Failure(400, "Unknown method.");
	}

	Friend ownFriend(String user, int id) throws Failure {
		Friend friend = friends.get(id);
		if (friend == null || !friend.owner.equals(user))
			throw new Failure(404, "No such friend.");
		return friend;
	}

	String browse(Map<String, String> query) {
		String search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
		String userID = query.getOrDefault("userID", "0");
		boolean publicOnly = "1".equals(query.get("public_only"));
		int lower = Integer.parseInt(query.getOrDefault("lower", "0"));
		int perPage = Integer.parseInt(query.getOrDefault("cardsPerPage", "10"));
		List<CardSet> found = new ArrayList<CardSet>();
		for (CardSet set : sets.values()) {
			if (!userID.equals("0") && !set.owner.equalsIgnoreCase(userID))
				continue;
			if (publicOnly && set.isPrivate)
				continue;
			if (search.isEmpty() || search.equals(String.valueOf(set.id)) || set.fileName.toLowerCase(Locale.ROOT).contains(search)
					|| set.tags.toLowerCase(Locale.ROOT).contains(search) || set.description.toLowerCase(Locale.ROOT).contains(search))
				found.add(set);
		}
		JsonArray list = new JsonArray();
		for (CardSet set : found.subList(Math.min(lower, found.size()), Math.min(lower + perPage, found.size()))) {
			JsonObject item = new JsonObject();
			item.addProperty("id", set.id);
			item.addProperty("fileName", set.fileName);
			item.addProperty("authorName", set.owner);
			item.addProperty("tags", set.tags);
			item.addProperty("description", set.description);
			item.addProperty("private", set.isPrivate);
			item.addProperty("cardCount", set.cards.size());
			item.addProperty("folders", set.folders);
			list.add(item);
		}
		JsonObject answer = new JsonObject();
		answer.add("setlist", list);
		answer.addProperty("hasMore", found.size() > lower + perPage);
		return answer.toString();
	}

	/**
	 * Public sets are open to all. A private one needs its owner's login, or the owner's password
	 * alone. A set not changed since If-Modified-Since answers 304 with no body.
	 */
	String getCardSet(Map<String, String> query, JsonObject json, String ifModifiedSince) throws Failure {
		CardSet set = sets.get(Integer.parseInt(query.getOrDefault("cardsetID", "0")));
		if (set == null)
			throw new Failure(404, "Card set not found.");
		if (json.has("user")) {
			if (!login(json).equals(set.owner) && set.isPrivate)
				throw new Failure(403, "This card set is private.");
		} else if (set.isPrivate && !accounts.get(set.owner).equals(text(json, "password"))) {
			throw new Failure(401, "Invalid password.");
		}
		if (ifModifiedSince != null) {
			try {
				if (set.modified <= httpDate().parse(ifModifiedSince).getTime())
					throw new Failure(304, null);
			} catch (ParseException e) {
				throw new Failure(400, "Bad If-Modified-Since: " + ifModifiedSince);
			}
		}
		JsonObject header = new JsonObject();
		header.addProperty("calvoVelId", set.id);
		header.addProperty("authorName", set.owner);
		header.addProperty("tags", set.tags);
		header.addProperty("modifiedDate", sqlDate().format(new Date(set.modified)));
		header.addProperty("fileName", set.fileName);
		header.addProperty("description", set.description);
		header.addProperty("folders", set.folders);
		JsonObject answer = new JsonObject();
		answer.add("header", header);
		answer.add("cardlist", set.cards);
		return answer.toString();
	}

	String syncList(String user) {
		JsonArray list = new JsonArray();
		for (CardSet set : sets.values()) {
			if (set.owner.equals(user)) {
				JsonObject item = new JsonObject();
				item.addProperty("id", set.id);
				item.addProperty("fileName", set.fileName);
				item.addProperty("tags", set.tags);
				item.addProperty("description", set.description);
				item.addProperty("card_count", set.cards.size());
				item.addProperty("creationDate", sqlDate().format(new Date(set.created)));
				item.addProperty("updatedDate", sqlDate().format(new Date(set.modified)));
				item.addProperty("folders", set.folders);
				list.add(item);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("user_sets_to_download", list);
		return answer.toString();
	}

	/** Header id 0 makes a new set for the user; a positive id replaces one of the user's own. A dry run stores nothing. */
	String syncSave(String user, JsonObject json) throws Failure {
		JsonObject header = json.getAsJsonObject("header");
		int id = header.get("id").getAsInt();
		CardSet set = new CardSet();
		if (id > 0) {
			CardSet old = sets.get(id);
			if (old == null || !old.owner.equals(user))
				throw new Failure(403, "Not your card set: " + id);
			set.isPrivate = old.isPrivate;
			set.created = old.created;
		}
		set.owner = user;
		set.fileName = text(header, "fileName");
		set.tags = text(header, "tags");
		set.description = text(header, "description");
		set.folders = text(header, "folders");
		set.cards = json.getAsJsonArray("cardlist");
		boolean dryRun = json.has("dry_run") && json.get("dry_run").getAsBoolean();
		long time = dryRun ? System.currentTimeMillis() / 1000 * 1000 : now();
		if (!dryRun) {
			set.id = id > 0 ? id : nextSetId++;
			set.modified = time;
			if (id == 0)
				set.created = time;
			sets.put(set.id, set);
		}
		return "{\"id\":" + (dryRun ? id : set.id) + ",\"updatedDate\":\"" + sqlDate().format(new Date(time)) + "\"}";
	}

	/** Sets given at the start: [{"owner","fileName","tags","description","folders","private","cardlist"}]. */
	public void loadSets(String file) throws IOException {
		JsonArray list = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonArray();
		for (JsonElement element : list) {
			JsonObject item = element.getAsJsonObject();
			CardSet set = new CardSet();
			set.id = nextSetId++;
			set.owner = text(item, "owner");
			set.fileName = text(item, "fileName");
			set.tags = text(item, "tags");
			set.description = text(item, "description");
			set.folders = text(item, "folders");
			set.isPrivate = item.has("private") && item.get("private").getAsBoolean();
			set.cards = item.getAsJsonArray("cardlist");
			set.created = set.modified = now();
			sets.put(set.id, set);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = 8080;
		List<String[]> accountArgs = new ArrayList<String[]>();
		String setsFile = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--account"))
				accountArgs.add(args[++i].split(":", 2));
			else if (args[i].equals("--sets"))
				setsFile = args[++i];
		}
		FlashcardsWebService service = new FlashcardsWebService("127.0.0.1", port);
		for (String[] account : accountArgs)
			service.addAccount(account[0], account[1]);
		if (setsFile != null)
			service.loadSets(setsFile);
		service.start();
		System.out.println("Flashcards web service stand-in on http://127.0.0.1:" + service.getPort() + " with accounts " + service.accounts.keySet());
	}
}
