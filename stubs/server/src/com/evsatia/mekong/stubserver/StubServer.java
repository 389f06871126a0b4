/*
 * StubServer: a small working stand-in for the Mekong app's backend, for local runs and tests only
 * (it is not the real service). JDK HttpServer plus Gson; all state lives in memory, seeded from
 * stubs/server/seed.json (system property mekong.stub.seed overrides the path; "{base}" in it
 * becomes the base URL). It answers the paths and methods the app calls, always HTTP 200 with
 * {"result":{"code":..,"message":..},"data":..}; "401" when a call needs the session cookie
 * JSESSIONID (set by signin) and it is missing. Pages (information/{id}) are HTML, uploaded files
 * are served back at the path upload returned.
 * Run alone: java -cp <gson.jar>:<classes> com.evsatia.mekong.stubserver.StubServer [port]
 */
package com.evsatia.mekong.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern SID = Pattern.compile("JSESSIONID=([^;,\\s]+)");
	private static final String[] PROFILE = {"userPw", "name", "phone", "country", "lang", "push", "prflURL"};

	private final HttpServer http;
	private final JsonObject db;
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private long seq = 1000;

	/** One request: path segments, parameters (query and form), uploaded files, the signed-in user. */
	private static class Req {
		String[] seg;
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		List<String> sids = new ArrayList<>();
		String setCookie;

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}
	}

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("mekong.stub.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
		db = JsonParser.parseString(seed.replace("{base}", getBaseUrl())).getAsJsonObject();
		for (String k : new String[] {"orders", "ledger", "purchases", "infoReplies", "messages", "phonebooks"})
			db.add(k, new JsonArray());
		http.createContext("/", this::handle);
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Mekong stub server at " + s.getBaseUrl());
	}

	// ---- HTTP plumbing

	private void handle(HttpExchange ex) throws IOException {
		Req r = new Req();
		List<String> seg = new ArrayList<>();
		// a path starting "//" (the app's image upload and fetch) parses as an authority: it is the first segment
		java.net.URI uri = ex.getRequestURI();
		String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
		for (String s : path.split("/"))
			if (!s.isEmpty()) seg.add(decode(s));
		r.seg = seg.toArray(new String[0]);
		form(r.p, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			multipart(r, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else {
			form(r.p, new String(body, StandardCharsets.UTF_8));
		}
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		Matcher m = SID.matcher(cookies == null ? "" : String.join(";", cookies));
		while (m.find()) r.sids.add(m.group(1));

		Object out;
		synchronized (this) {
			try {
				out = route(r);
			} catch (RuntimeException e) {
				out = res("500", e.toString(), null);
			}
		}
		byte[] bytes;
		String ctype = "application/json; charset=utf-8";
		int status = 200;
		if (out instanceof byte[]) {
			bytes = (byte[]) out;
			ctype = java.net.URLConnection.guessContentTypeFromName(String.join("/", r.seg));
			if (ctype == null) ctype = "application/octet-stream";
		} else if (out instanceof String) {
			bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
			ctype = "text/html; charset=utf-8";
		} else if (out == null) {
			bytes = new byte[0];
			status = 404;
		} else {
			bytes = out.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", ctype);
		if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void form(Map<String, String> p, String s) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			p.put(decode(k), decode(v));
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), content = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (file.find()) {
				r.files.put(name.group(1), bytes);
				r.p.put(name.group(1), file.group(1));
			} else {
				r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	// ---- JSON helpers

	private static JsonObject res(String code, String message, JsonElement data) {
		JsonObject o = new JsonObject(), result = new JsonObject();
		result.addProperty("code", code);
		result.addProperty("message", message);
		o.add("result", result);
		if (data != null) o.add("data", data);
		return o;
	}

	private static JsonObject ok(JsonElement data) {
		return res("000", "OK", data);
	}

	private static JsonObject needLogin() {
		return res("401", "Please sign in.", obj("signin", false));
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
			else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
			else o.addProperty((String) kv[i], v == null ? "" : v.toString());
		}
		return o;
	}

	private static String str(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static long num(JsonObject o, String k) {
		return toLong(str(o, k));
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private List<JsonObject> list(String table) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(table)) l.add(e.getAsJsonObject());
		return l;
	}

	private List<JsonObject> where(String table, String key, String value) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : list(table)) if (str(o, key).equals(value)) l.add(o);
		return l;
	}

	private JsonObject find(String table, String key, String value) {
		List<JsonObject> l = where(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	private static String now() {
		return LocalDateTime.now().format(FMT);
	}

	private static JsonArray arr(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(o);
		return a;
	}

	/** Moves a user's cash or point balance and writes the usage-history row. */
	private void move(JsonObject u, String kind, long change, String descr) {
		long balance = num(u, kind) + change;
		u.addProperty(kind, balance);
		db.getAsJsonArray("ledger").add(obj("userId", str(u, "userId"), "kind", kind, "date", now(), "time", System.currentTimeMillis(),
				"descr", descr, "change", change, "balance", balance));
	}

	private JsonObject profile(JsonObject u) {
		JsonObject d = u.deepCopy();
		d.remove("userPw");
		return d;
	}

	/** Writer as the board and reply readers want it. */
	private JsonObject writer(String userId) {
		JsonObject u = find("users", "userId", userId);
		return obj("userId", userId, "name", u == null ? userId : str(u, "name"), "prflURL", str(u, "prflURL"));
	}

	// ---- routing

	private Object route(Req r) {
		String[] s = r.seg;
		int n = s.length;
		String a = n > 0 ? s[0] : "", b = n > 1 ? s[1] : "", c = n > 2 ? s[2] : "";
		String userId = null;
		for (String x : r.sids) if (userId == null) userId = sessions.get(x);
		// shop/detail/{session}/{id} and shop/{UserToken}/qna may carry the session in the path.
		for (String x : s) if (userId == null) userId = sessions.get(x);
		JsonObject me = userId == null ? null : find("users", "userId", userId);
		switch (a) {
		case "signin": return signin(r);
		case "signout":
			r.sids.forEach(sessions::remove);
			r.setCookie = "JSESSIONID=; Path=/; Max-Age=0";
			return ok(obj("signin", false));
		case "signup": return signup(r);
		case "about": return about(r, b, n > 3 ? s[3] : c, me);
		case "payment":
			return "account".equals(b) ? about(r, "me", "info", me) : buyInfo(r, me);
		case "order":
			if ("shippingprice".equals(b)) return ok(db.get("countries"));
			if (b.startsWith("history")) return me == null ? needLogin() : ok(obj("orders", arr(reversed(where("orders", "userId", userId)))));
			return order(r, me, 0);
		case "orderCard": return order(r, me, 1);
		case "ksnetPayment": return cardResult(r);
		// cancel/ (CommonApi) is posted by HttpManager, which carries no session: the user is its userId, as for about/update.
		case "cancel": return cancel(b.isEmpty() ? r.p("orderId") : b, me != null ? me : find("users", "userId", r.p("userId")));
		case "cancelCard": return cancelCard(r);
		case "shop": return shop(r, b, c, n > 3 ? s[3] : "", me);
		case "board": return board(r, b, c, me);
		case "information": return information(r, b, c, me);
		case "contact":
			if ("write".equals(b)) {
				if (r.p("contents").isEmpty()) return res("105", "Please write a message.", null);
				JsonObject m = obj("userId", userId, "code", r.p("code"), "phone", r.p("phone"), "email", r.p("email"),
						"contact", r.p("contact"), "contents", r.p("contents"), "date", now());
				db.getAsJsonArray("messages").add(m);
				return ok(m);
			}
			JsonObject contact = find("contacts", "lang", b);
			return ok(contact != null ? contact : find("contacts", "lang", "USA"));
		case "EventList": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject e : where("events", "type", c)) if (!e.has("lang") || str(e, "lang").equals(b)) l.add(e);
			return ok(arr(l));
		}
		case "NoticeList": {
			List<JsonObject> l = where("notices", "lang", b);
			return ok(arr(l.isEmpty() ? where("notices", "lang", "USA") : l));
		}
		case "preloading":
			return ok(obj("lastVersion", str(db, "lastVersion"), "best", best(), "categorys", categories(r.p("lang"))));
		case "categorys":
		case "categoryList":
			return ok(obj("categorys", categories(r.p("lang"))));
		case "languages":
			return ok(obj("languages", db.get("langs")));
		case "myphonebook": {
			JsonObject book = new JsonObject();
			r.p.forEach(book::addProperty);
			db.getAsJsonArray("phonebooks").add(obj("userId", userId, "book", book, "date", now()));
			return ok(obj("count", r.p.size(), "book", book));
		}
		case "Night":	// HttpManager.getPostImageUpload posts its wtImage to //Night/RegistWTImage
			return upload(r);
		case "upload":
			return files.get(String.join("/", s));
		}
		return res("404", "No such path: " + String.join("/", s), null);
	}

	private static List<JsonObject> reversed(List<JsonObject> l) {
		List<JsonObject> o = new ArrayList<>(l);
		java.util.Collections.reverse(o);
		return o;
	}

	// ---- accounts

	private Object signin(Req r) {
		JsonObject u = find("users", "userId", r.p("userId"));
		if (u == null || r.p("userId").isEmpty() || !str(u, "userPw").equals(r.p("userPw")))
			return res("103", "Wrong id or password.", null);
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, str(u, "userId"));
		r.setCookie = "JSESSIONID=" + sid + "; Path=/";
		return ok(obj("userId", str(u, "userId")));
	}

	private Object signup(Req r) {
		String id = r.p("userId");
		if (id.isEmpty() || r.p("userPw").isEmpty()) return res("105", "userId and userPw are needed.", null);
		if (find("users", "userId", id) != null) return res("201", "This id is already registered.", null);
		// A new user gets a virtual account: the charge and payment screens show one of the four banks.
		JsonObject u = obj("userId", id, "cash", 0, "point", 0, "bank", "농협", "account", String.valueOf(3020000000000L + ++seq));
		for (String k : PROFILE) u.addProperty(k, r.p(k));
		db.getAsJsonArray("users").add(u);
		return ok(profile(u));
	}

	/** about/me, about/update, about/findId, about/uploadProfileImage, about/me/account/{history,charge,change,info}. */
	private Object about(Req r, String b, String d, JsonObject me) {
		switch (b) {
		case "update": {
			JsonObject u = me != null ? me : find("users", "userId", r.p("userId"));
			if (u == null) return res("104", "Unknown user.", null);
			for (String k : PROFILE) if (!r.p(k).isEmpty()) u.addProperty(k, r.p(k));
			return ok(profile(u));
		}
		case "findId":
			// Stands for mailing a password reset: only tells whether the id exists.
			return find("users", "userId", r.p("userId")) == null ? res("104", "Unknown id.", null) : ok(obj("userId", r.p("userId")));
		case "uploadProfileImage":
			return upload(r);
		}
		// the coupon charge CommonApi posts (HttpManager, no session) names its user by userId
		if (me == null && "charge".equals(d)) me = find("users", "userId", r.p("userId"));
		if (me == null) return needLogin();
		switch (d) {
		case "history": {
			long days = toLong(r.p("query")), since = days > 0 ? System.currentTimeMillis() - days * 86400000L : 0;
			JsonArray cash = new JsonArray(), point = new JsonArray();
			for (JsonObject l : reversed(where("ledger", "userId", str(me, "userId"))))
				if (num(l, "time") >= since) ("cash".equals(str(l, "kind")) ? cash : point).add(l);
			return ok(obj("cash", cash, "point", point, "cashRemain", num(me, "cash"), "pointRemain", num(me, "point")));
		}
		case "charge": {
			JsonObject c = find("coupons", "number", r.p("coupon"));
			if (c == null || c.has("usedBy")) return res("102", "Wrong coupon number.", obj("coupon", r.p("coupon")));
			c.addProperty("usedBy", str(me, "userId"));
			c.addProperty("usedAt", now());
			move(me, "cash", num(c, "amount"), "Coupon " + str(c, "number"));
			return ok(obj("cash", num(me, "cash")));
		}
		case "change":
			if (r.p("bank").isEmpty()) return res("105", "Choose a bank.", null);
			me.addProperty("bank", r.p("bank"));
			me.addProperty("account", String.valueOf(3020000000000L + ++seq));
			return ok(obj("bank", str(me, "bank"), "account", str(me, "account")));
		case "info":
			return ok(obj("bank", str(me, "bank"), "account", str(me, "account")));
		}
		return ok(profile(me));
	}

	private Object upload(Req r) {
		if (r.files.isEmpty()) return res("105", "No file.", null);
		String field = r.files.containsKey("picture") ? "picture" : r.files.keySet().iterator().next();
		String path = "upload/" + ++seq + "/" + r.p(field).replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(path, r.files.get(field));
		return ok(obj("path", path));
	}

	// ---- shop

	private Object shop(Req r, String b, String c, String d, JsonObject me) {
		switch (b) {
		case "itemList":
		case "itemListV2":
		case "list":
		case "listV2":
			return itemList(r);
		case "detail":
			return detail(d.isEmpty() ? c : d, me);
		case "option":
			return upload(r);
		case "seller": {
			JsonObject seller = find("sellers", "id", c);
			return seller == null ? res("104", "No seller.", null) : ok(seller);
		}
		case "delivery": {
			if (me == null) return needLogin();
			LinkedHashSet<JsonObject> rows = new LinkedHashSet<>();
			for (JsonObject o : reversed(where("orders", "userId", str(me, "userId"))))
				if (!str(o, "shipAddr").isEmpty())
					rows.add(obj("receiver", str(o, "receiver"), "receiverPhone", str(o, "receiverPhone"), "country", str(o, "country"),
							"shipAddr", str(o, "shipAddr"), "zipcode", str(o, "zipcode")));
			return ok(obj("delivery", arr(new ArrayList<>(rows))));
		}
		}
		// The app's main Q&A post puts the item id in typeKey.
		JsonObject item = find("items", "itemId", r.p("typeKey").isEmpty() ? b : r.p("typeKey"));
		if (item == null) return res("104", "No item.", null);
		boolean qna = c.startsWith("qna");
		if (c.equals("qna") || c.equals("reply")) {
			if (me == null) return needLogin();
			String text = r.p("content").isEmpty() ? r.p("contents") : r.p("content");
			if (text.isEmpty()) return res("105", "Please write something.", null);
			db.getAsJsonArray(qna ? "qna" : "reviews").add(obj("itemId", num(item, "itemId"), "userId", str(me, "userId"), "contents", text, "editDt", now()));
		}
		// Q&A and reviews in both shapes the app reads: top-level dataArr and data.qna / data.reply.
		JsonArray dataArr = new JsonArray(), rows = new JsonArray();
		for (JsonObject q : reversed(where(qna ? "qna" : "reviews", "itemId", str(item, "itemId")))) {
			JsonObject row = writer(str(q, "userId"));
			row.addProperty("contents", str(q, "contents"));
			row.addProperty("editDt", str(q, "editDt"));
			JsonArray replies = new JsonArray();
			if (q.has("answer")) {
				JsonObject ans = q.getAsJsonObject("answer");
				row.add("reply", ans);
				replies.add(obj("content", str(ans, "contents")));
			}
			rows.add(row);
			dataArr.add(obj("content", str(q, "contents"), "replyArray", replies));
		}
		JsonObject seller = find("sellers", "id", str(item, "sellerId"));
		JsonObject data = qna && seller != null ? seller.deepCopy() : new JsonObject();
		data.add(qna ? "qna" : "reply", rows);
		JsonObject o = ok(data);
		o.add("dataArr", dataArr);
		return o;
	}

	private JsonObject itemRow(JsonObject it) {
		int total = 0;
		for (JsonObject o : where("items", "category", str(it, "category"))) if (str(o, "subCode").equals(str(it, "subCode"))) total++;
		return obj("itemId", num(it, "itemId"), "outCategory", str(it, "category"), "outSubCode", str(it, "subCode"), "totalList", total,
				"title", str(it, "title"), "subTitle", str(it, "subTitle"), "highlight", str(it, "highlight"), "originalPrice", num(it, "originalPrice"),
				"price", num(it, "price"), "titleImg", str(it, "titleImg"), "stock", num(it, "stock"), "expireDt", str(it, "expireDt"), "category", str(it, "category"));
	}

	/**
	 * category "" gives the first page (3 rows, as the list screen takes totals up to 3 as complete)
	 * of every category and subCode; else one page of the category (and subCode) from lastViewId on.
	 */
	private Object itemList(Req r) {
		String cat = r.p("category"), sub = r.p("subCode"), q = r.p("query");
		List<JsonObject> rows = new ArrayList<>();
		Map<String, Integer> firstPage = new HashMap<>();
		for (JsonObject it : list("items"))
			if ((cat.isEmpty() || cat.equals(str(it, "category"))) && (sub.isEmpty() || sub.equals(str(it, "subCode"))) && str(it, "title").contains(q)
					&& (!cat.isEmpty() || firstPage.merge(str(it, "category") + "/" + str(it, "subCode"), 1, Integer::sum) <= 3))
				rows.add(itemRow(it));
		if (!cat.isEmpty()) {
			int from = (int) Math.min(rows.size(), Math.max(0, toLong(r.p("lastViewId"))));
			rows = rows.subList(from, Math.min(rows.size(), from + 10));
		}
		return ok(obj("items", arr(rows)));
	}

	private JsonObject best() {
		for (JsonObject it : list("items")) if (str(it, "best").equals("true")) return itemRow(it);
		return itemRow(list("items").get(0));
	}

	/** How many of an item a user has ordered, cancelled orders aside. */
	private long bought(JsonObject me, JsonObject item) {
		long n = 0;
		for (JsonObject o : where("orders", "userId", str(me, "userId")))
			if (str(o, "itemId").equals(str(item, "itemId")) && !str(o, "status").startsWith("CANCEL")) n += num(o, "count");
		return n;
	}

	private Object detail(String id, JsonObject me) {
		JsonObject it = find("items", "itemId", id);
		if (it == null) return res("104", "No item.", null);
		if (num(it, "stock") <= 0) return res("101", "Sold out.", null);
		if (me != null && num(it, "maxPerUser") > 0 && bought(me, it) >= num(it, "maxPerUser")) return res("103", "Buy limit reached.", null);
		JsonObject d = it.deepCopy();
		d.addProperty("titleIMG", str(it, "titleImg"));
		d.addProperty("stock", str(it, "stock"));
		return ok(obj("item", d));
	}

	// ---- orders

	/** Cash/point order (payType 0) or card order (payType 1) of the one item the app sends. */
	private Object order(Req r, JsonObject me, int payType) {
		if (me == null) return needLogin();
		JsonObject sel;
		try {
			sel = JsonParser.parseString(r.p("items")).getAsJsonArray().get(0).getAsJsonObject();
		} catch (RuntimeException e) {
			return res("105", "No item to order.", null);
		}
		JsonObject it = find("items", "itemId", str(sel, "itemId"));
		if (it == null) return res("104", "No item.", null);
		long count = Math.max(1, num(sel, "count"));
		if (num(it, "stock") < count) return res("104", "Sold out.", null);
		if (num(it, "maxPerUser") > 0 && bought(me, it) + count > num(it, "maxPerUser")) return res("101", "Buy limit reached.", null);
		// Prices come from the catalogue, not from the client.
		long add = 0;
		JsonArray options = new JsonArray();
		if (sel.has("options") && sel.get("options").isJsonArray()) for (JsonElement e : sel.getAsJsonArray("options")) {
			JsonObject so = e.getAsJsonObject();
			long price = 0;
			for (JsonElement io : it.getAsJsonArray("options"))
				if (str(io.getAsJsonObject(), "name").equals(str(so, "name")) && io.getAsJsonObject().has("values"))
					for (JsonElement v : io.getAsJsonObject().getAsJsonArray("values"))
						if (str(v.getAsJsonObject(), "value").equals(str(so, "value"))) price = num(v.getAsJsonObject(), "addPrice");
			add += price;
			options.add(obj("name", str(so, "name"), "value", str(so, "value"), "addPrice", price));
		}
		String country = r.p("country").isEmpty() ? "kr" : r.p("country");
		long ship = 0;
		if (!"FREE".equals(str(it, "shipFree")) && !"NO".equals(str(it, "shipType")))
			ship = num(find("countries", "code", country), "price");
		long total = count * (num(it, "price") + add) + ship, payPoint = toLong(r.p("payPoint")), due = total - payPoint;
		if (payPoint < 0 || payPoint > num(me, "point") || due < 0) return res("106", "Not enough points.", null);
		long id = ++seq;
		JsonObject seller = find("sellers", "id", str(it, "sellerId"));
		JsonObject o = obj("orderId", id, "userId", str(me, "userId"), "itemId", num(it, "itemId"), "title", str(it, "title"), "subTitle", str(it, "subTitle"),
				"highlight", str(it, "highlight"), "titleImg", str(it, "titleImg"), "seller", obj("name", str(seller, "name"), "phone", str(seller, "phone"), "email", str(seller, "email")),
				"count", count, "price", num(it, "price"), "addCost", add, "shipCost", ship, "orderPrice", total, "options", options, "payType", "" + payType,
				"buyerName", r.p("buyerName"), "buyerPhone", r.p("buyerPhone"), "receiver", r.p("reciver"), "receiverPhone", r.p("reciverPhone"),
				"country", country, "shipAddr", r.p("shipAddr"), "zipcode", r.p("zipcode"), "message", r.p("message"), "lang", r.p("LANG"),
				"orderDt", now(), "payDt", "", "payedPoint", payPoint, "payedCash", 0, "remain", due, "mekongPayment", new JsonObject());
		if (payPoint > 0) move(me, "point", -payPoint, "Order " + id);
		it.addProperty("stock", num(it, "stock") - count);
		db.getAsJsonArray("orders").add(o);
		String code = "000";
		if (payType == 1) {
			o.addProperty("status", "PG_PAYING");
			code = "0000";
		} else if (num(me, "cash") >= due) {
			if (due > 0) move(me, "cash", -due, "Order " + id);
			paid(o);
			o.addProperty("payedCash", due);
		} else {
			// Waits for a deposit to the virtual account.
			o.addProperty("status", "PAYING");
			code = "100";
		}
		JsonObject out = res(code, "OK", obj("orderId", id));
		if (payType == 1) out.add("mekongPayment", obj("order_id", id, "product_name", str(it, "title"), "amount", due, "LANG", r.p("LANG"), "pay_type", "" + payType));
		return out;
	}

	private static void paid(JsonObject o) {
		o.addProperty("status", "PAYED");
		o.addProperty("payDt", now());
		o.addProperty("remain", 0);
	}

	/** Result the card app handed back (ksnetPayment); "0000" is a paid card order. */
	private Object cardResult(Req r) {
		JsonObject o = find("orders", "orderId", r.p("order_id"));
		if (o == null) return res("104", "No order.", null);
		JsonObject mp = o.getAsJsonObject("mekongPayment");
		mp.addProperty("payResult", r.p("result_code"));
		mp.addProperty("transaction_no", r.p("transaction_no"));
		mp.addProperty("auth_no", r.p("auth_no"));
		if ("0000".equals(r.p("result_code")) && "PG_PAYING".equals(str(o, "status"))) paid(o);
		return ok(obj("orderId", num(o, "orderId"), "status", str(o, "status")));
	}

	/** Gives back points, paid cash and stock of a cancelled order. */
	private void refund(JsonObject o) {
		JsonObject u = find("users", "userId", str(o, "userId")), it = find("items", "itemId", str(o, "itemId"));
		if (num(o, "payedPoint") > 0) move(u, "point", num(o, "payedPoint"), "Cancel " + str(o, "orderId"));
		if (num(o, "payedCash") > 0) move(u, "cash", num(o, "payedCash"), "Cancel " + str(o, "orderId"));
		if (it != null) it.addProperty("stock", num(it, "stock") + num(o, "count"));
		o.addProperty("status", "CANCELED");
		o.addProperty("remain", 0);
	}

	/** Only an unpaid cash order (PAYING) can be cancelled by its buyer. */
	private Object cancel(String orderId, JsonObject me) {
		if (me == null) return needLogin();
		JsonObject o = find("orders", "orderId", orderId);
		if (o == null || !str(o, "userId").equals(str(me, "userId"))) return res("104", "No order.", null);
		if (!"0".equals(str(o, "payType")) || !"PAYING".equals(str(o, "status"))) return res("107", "This order cannot be cancelled.", null);
		refund(o);
		return ok(obj("orderId", num(o, "orderId"), "status", "CANCELED"));
	}

	private Object cancelCard(Req r) {
		JsonObject o = find("orders", "orderId", r.p("order_id"));
		if (o == null || !"1".equals(str(o, "payType")) || str(o, "status").startsWith("CANCEL")) return res("104", "No card order to cancel.", null);
		refund(o);
		o.getAsJsonObject("mekongPayment").addProperty("cancel_result", "0000");
		return ok(obj("orderId", num(o, "orderId"), "mekongPayment", o.get("mekongPayment")));
	}

	// ---- board

	private JsonObject boardRow(JsonObject post) {
		List<JsonObject> replies = where("boardReplies", "boardId", str(post, "id"));
		JsonObject row = obj("id", num(post, "id"), "outCategory", str(post, "category"), "totalList", where("boards", "category", str(post, "category")).size(),
				"title", str(post, "title"), "contents", str(post, "contents"), "regDT", str(post, "regDT"), "replyCnt", replies.size(),
				"writer", writer(str(post, "userId")), "attach", post.get("attach"));
		JsonArray reply = new JsonArray();
		for (JsonObject rp : replies) {
			JsonObject w = writer(str(rp, "userId"));
			w.addProperty("contents", str(rp, "contents"));
			w.addProperty("editDt", str(rp, "editDt"));
			reply.add(w);
		}
		row.add("reply", reply);
		return row;
	}

	private Object board(Req r, String b, String c, JsonObject me) {
		if ("list".equals(b)) {
			// B_ALL: the first 5 posts of each category; a category: 5 posts from lastViewId on.
			String cat = r.p("category");
			List<JsonObject> posts = reversed(list("boards")), rows = new ArrayList<>();
			Map<String, Integer> seen = new HashMap<>();
			int from = (int) Math.max(0, toLong(r.p("lastViewId")));
			for (JsonObject p : posts) {
				String pc = str(p, "category");
				if (!cat.isEmpty() && !"B_ALL".equals(cat) && !cat.equals(pc)) continue;
				int i = seen.merge(pc, 1, Integer::sum) - 1;
				if ("B_ALL".equals(cat) || cat.isEmpty() ? i < 5 : i >= from && i < from + 5) rows.add(boardRow(p));
			}
			return ok(obj("boards", arr(rows)));
		}
		if ("fileUpload".equals(b)) return upload(r);
		if ("write".equals(b) || "reply".equals(c)) {
			if (me == null) return needLogin();
			if (r.p("contents").isEmpty()) return res("105", "Please write something.", null);
		}
		if ("write".equals(b)) {
			JsonElement attach;
			try {
				attach = JsonParser.parseString(r.p("attach").isEmpty() ? "[]" : r.p("attach")).getAsJsonArray();
			} catch (RuntimeException e) {
				attach = new JsonArray();
			}
			long id = ++seq;
			db.getAsJsonArray("boards").add(obj("id", id, "category", r.p("category"), "lang", r.p("lang"), "title", r.p("title"),
					"contents", r.p("contents"), "userId", str(me, "userId"), "regDT", now(), "attach", attach));
			return ok(obj("id", id));
		}
		JsonObject post = find("boards", "id", b);
		if (post == null) return res("104", "No post.", null);
		if ("reply".equals(c))
			db.getAsJsonArray("boardReplies").add(obj("boardId", num(post, "id"), "userId", str(me, "userId"), "contents", r.p("contents"), "editDt", now()));
		return ok(obj("board", boardRow(post)));
	}

	// ---- information articles

	private boolean canRead(JsonObject info, JsonObject me) {
		if (num(info, "price") <= 0) return true;
		if (me == null) return false;
		for (JsonObject p : where("purchases", "userId", str(me, "userId"))) if (str(p, "infoId").equals(str(info, "id"))) return true;
		return false;
	}

	private Object information(Req r, String b, String c, JsonObject me) {
		if ("list".equals(b)) {
			String cat = r.p("category");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject i : list("infos"))
				if (cat.isEmpty() || "I_ALL".equals(cat) || cat.equals(str(i, "category")))
					rows.add(obj("id", num(i, "id"), "title", str(i, "title"), "price", num(i, "price"), "outCategory", str(i, "category"),
							"totalList", where("infos", "category", str(i, "category")).size()));
			return ok(obj("informations", arr(rows)));
		}
		boolean readable = "readable".equals(b);
		JsonObject info = find("infos", "id", readable ? c : b);
		if (info == null) return res("104", "No article.", null);
		if (readable) {
			if (me == null) return needLogin();
			return canRead(info, me) ? ok(obj("id", num(info, "id"))) : res("201", "Not bought yet.", obj("id", num(info, "id"), "price", num(info, "price")));
		}
		if (c.isEmpty())
			return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + str(info, "title") + "</title></head><body><h1>" + str(info, "title")
					+ "</h1>" + (canRead(info, me) ? str(info, "html") : "<p>Buy this article to read it.</p>") + "</body></html>";
		if ("reply".equals(c)) {
			if (me == null) return needLogin();
			if (r.p("contents").isEmpty()) return res("105", "Please write something.", null);
			db.getAsJsonArray("infoReplies").add(obj("infoId", num(info, "id"), "userId", str(me, "userId"), "contents", r.p("contents"), "editDt", now()));
			return ok(obj("id", num(info, "id")));
		}
		JsonArray reply = new JsonArray();
		for (JsonObject rp : where("infoReplies", "infoId", str(info, "id"))) {
			JsonObject w = writer(str(rp, "userId"));
			w.addProperty("contents", str(rp, "contents"));
			w.addProperty("editDt", str(rp, "editDt"));
			reply.add(w);
		}
		return ok(obj("reply", reply));
	}

	/** Buys a paid article with cash (payment, parameter id). */
	private Object buyInfo(Req r, JsonObject me) {
		if (me == null) return needLogin();
		String id = r.p("id").isEmpty() ? r.p("informationId") : r.p("id");
		JsonObject info = find("infos", "id", id);
		if (info == null) return res("104", "No article.", null);
		if (canRead(info, me)) return ok(obj("id", num(info, "id"), "cash", num(me, "cash")));
		if (num(me, "cash") < num(info, "price")) return res("106", "Not enough cash.", null);
		move(me, "cash", -num(info, "price"), "Article " + str(info, "title"));
		db.getAsJsonArray("purchases").add(obj("userId", str(me, "userId"), "infoId", num(info, "id"), "date", now()));
		return ok(obj("id", num(info, "id"), "cash", num(me, "cash")));
	}

	// ---- categories

	/** Category rows per app language as the category table takes them; displayOrder runs 0..n-1 per type and language. */
	private JsonArray categories(String lang) {
		JsonArray rows = new JsonArray();
		for (JsonElement l : db.getAsJsonArray("langs")) {
			// A requested language comes with USA, the app's fallback set.
			if (!lang.isEmpty() && !lang.equals(l.getAsString()) && !"USA".equals(l.getAsString())) continue;
			Map<String, Integer> order = new HashMap<>();
			for (JsonObject c : list("categories")) {
				JsonObject titles = c.getAsJsonObject("title");
				String title = titles.has(l.getAsString()) ? str(titles, l.getAsString()) : str(titles, "USA");
				rows.add(obj("type", str(c, "type"), "code", str(c, "code"), "title", title, "event", str(c, "event"),
						"displayOrder", order.merge(str(c, "type"), 1, Integer::sum) - 1, "lang", l.getAsString(), "lnag", l.getAsString(),
						"subCodes", c.has("subCodes") ? c.get("subCodes").toString() : "[]"));
			}
		}
		return rows;
	}
}
