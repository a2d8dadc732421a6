/*
 * Stands in for the shop's server: the PHP API at http://<host>/app2/app.php/<call> that the app
 * talks to. The JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>) sends every
 * host name here; a call is picked by the last part of the path, the host is ignored. Requests are
 * form-encoded POSTs (a field "data" may hold a JSON object whose keys count as fields too);
 * replies are JSON with "status" "1" (done) or "0" (refused). Every other GET path is a file from
 * the data folder's "files" (pictures, the update package).
 * The state starts from seed.json and changes with the calls; state() gives it live (lock on it).
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {

	private static final String[] ADDRESS_FIELDS = {"name", "sex", "company", "address", "mobile", "mobile2",
			"lat", "lon", "province", "city", "disName", "street"};
	private static final String[] ORDER_FIELDS = {"consignee", "sex", "company", "address", "mobile", "mobile2",
			"lat", "lon", "productmoney", "shippingmoney", "orderamount", "use_dikouquan", "use_hongbao",
			"use_coupon_id", "promo", "payType", "province", "city", "disName"};
	/** The order of the values in each row of addOrder's "good" field. */
	private static final String[] GOOD_FIELDS = {"did", "tsn", "title", "oprice", "bprice", "countprice", "amount",
			"song", "protype", "source", "promo"};

	private final HttpServer server;
	private final ExecutorService executor;
	private final JSONObject state;
	private final Path files;

	private ShopServer(HttpServer server, JSONObject state, Path files) {
		this.server = server;
		this.state = state;
		this.files = files.toAbsolutePath().normalize();
		this.executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "shop-server");
			thread.setDaemon(true);
			return thread;
		});
	}

	/** Starts on the port (0 = a free one) with stubs/shop under the working directory. */
	public static ShopServer start(int port) throws IOException {
		return start(port, Paths.get("stubs", "shop"));
	}

	/** Starts on the port (0 = a free one) with the seed.json and files/ of the folder. */
	public static ShopServer start(int port, Path dir) throws IOException {
		JSONObject seed;
		try {
			seed = new JSONObject(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("seed.json is not a JSON object", e);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ShopServer shop = new ShopServer(server, seed, dir.resolve("files"));
		server.createContext("/", shop::handle);
		server.setExecutor(shop.executor);
		server.start();
		return shop;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The live state; hold its lock while reading or changing it. */
	public JSONObject state() {
		return state;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String call = path.substring(path.lastIndexOf('/') + 1);
			JSONObject reply;
			synchronized (state) {
				reply = answer(call, readFields(exchange), host(exchange));
			}
			if (reply != null) {
				send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (exchange.getRequestMethod().equals("GET")) {
				sendFile(exchange, path);
			} else {
				send(exchange, 404, "text/plain; charset=utf-8", ("no call " + call).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private JSONObject answer(String call, JSONObject f, String host) throws JSONException {
		switch (call) {
			case "login": return login(f);
			case "register": return register(f);
			case "findPassword": return findPassword(f);
			case "changeMyInfo": return changeMyInfo(f);
			case "getHomeData": return getHomeData(f);
			case "getProductDetail": return reply(find("products", "did", f.optString("did")));
			case "getMyAddressList": return listOfUser(f, "addresses");
			case "addAddress": return addAddress(f);
			case "updateAddress": return updateAddress(f);
			case "deleteAddress": return deleteAddress(f);
			case "getMyDiKouQuanList": return coupons(f, "coupons");
			case "getMyHongBaoList": return coupons(f, "hongbao");
			case "addOrder": return addOrder(f);
			case "apiPay": return apiPay(f);
			case "changeOrderStatus": return changeOrderStatus(f);
			case "getMyOrderList": return getMyOrderList(f);
			case "getOrderProductsList": return getOrderProductsList(f);
			case "getNewsList": return getNewsList(f);
			case "getNewsDetail": return reply(find("news", "did", f.optString("did")));
			case "appCheckUpdate": return appCheckUpdate(f, host);
			case "getDeliverList": return status("1").put("data", copy(list("areas")));
			case "pushdata": return pushdata(f);
			default: return null;
		}
	}

	// ---- accounts

	/** Fields username, password (MD5 hex). */
	private JSONObject login(JSONObject f) throws JSONException {
		JSONObject user = find("users", "username", f.optString("username"));
		if (user == null || !user.getString("password").equalsIgnoreCase(f.optString("password"))) {
			return status("0");
		}
		JSONObject reply = copy(user).put("status", "1");
		reply.remove("password");
		return reply;
	}

	/** Fields username (a mobile number), password (MD5 hex); refused when taken. */
	private JSONObject register(JSONObject f) throws JSONException {
		String username = f.optString("username");
		String password = f.optString("password");
		if (!username.matches("1[3-9]\\d{9}") || password.isEmpty() || find("users", "username", username) != null) {
			return status("0");
		}
		String userid = nextId("users", "userid");
		JSONObject user = new JSONObject().put("userid", userid).put("username", username)
				.put("password", password.toLowerCase()).put("mcid", "1").put("alias", "").put("sex", "0")
				.put("company", "").put("address", "").put("avatar", "").put("addtime", now())
				.put("mobile", username).put("email", "").put("province", "").put("city", "").put("qq", "");
		list("users").put(user);
		return status("1").put("userid", userid).put("username", username);
	}

	/** Fields username, password (the new one, MD5 hex); refused for an unknown user. */
	private JSONObject findPassword(JSONObject f) throws JSONException {
		JSONObject user = find("users", "username", f.optString("username"));
		if (user == null || f.optString("password").isEmpty()) {
			return status("0");
		}
		user.put("password", f.optString("password").toLowerCase());
		return status("1").put("userid", user.getString("userid"));
	}

	/** Fields userid, name, sex, company, address. */
	private JSONObject changeMyInfo(JSONObject f) throws JSONException {
		JSONObject user = find("users", "userid", f.optString("userid"));
		if (user == null) {
			return status("0");
		}
		user.put("alias", f.optString("name")).put("sex", f.optString("sex"))
				.put("company", f.optString("company")).put("address", f.optString("address"));
		return status("1").put("userid", user.getString("userid"));
	}

	// ---- products

	/** Field tid: the shop's typedata and the products of that type (all when tid is missing). */
	private JSONObject getHomeData(JSONObject f) throws JSONException {
		String tid = f.optString("tid");
		JSONArray data = new JSONArray();
		JSONArray products = list("products");
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.getJSONObject(i);
			if (tid.isEmpty() || tid.equals(product.getString("tid"))) {
				data.put(copy(product));
			}
		}
		return status("1").put("typedata", copy(state.getJSONObject("typedata"))).put("data", data);
	}

	// ---- addresses

	/** Data fields userid and ADDRESS_FIELDS (street as a separate form field). */
	private JSONObject addAddress(JSONObject f) throws JSONException {
		if (find("users", "userid", f.optString("userid")) == null) {
			return status("0");
		}
		String rid = nextId("addresses", "rid");
		JSONObject address = new JSONObject().put("rid", rid).put("userid", f.optString("userid"));
		for (String field : ADDRESS_FIELDS) {
			address.put(field, f.optString(field));
		}
		list("addresses").put(address);
		return status("1").put("rid", rid);
	}

	/** As addAddress plus rid; fields not sent keep their value. */
	private JSONObject updateAddress(JSONObject f) throws JSONException {
		JSONObject address = find("addresses", "rid", f.optString("rid"));
		if (address == null || !address.getString("userid").equals(f.optString("userid"))) {
			return status("0");
		}
		for (String field : ADDRESS_FIELDS) {
			if (f.has(field)) {
				address.put(field, f.getString(field));
			}
		}
		return status("1").put("rid", address.getString("rid"));
	}

	/** Field rid. */
	private JSONObject deleteAddress(JSONObject f) throws JSONException {
		JSONArray addresses = list("addresses");
		for (int i = 0; i < addresses.length(); i++) {
			if (addresses.getJSONObject(i).getString("rid").equals(f.optString("rid"))) {
				addresses.remove(i);
				return status("1").put("rid", f.optString("rid"));
			}
		}
		return status("0");
	}

	// ---- coupons (抵扣券) and red packets (红包)

	/** Field userid: the user's coupons of the list, is_expired "0" once end_time has passed. */
	private JSONObject coupons(JSONObject f, String listName) throws JSONException {
		JSONObject user = find("users", "userid", f.optString("userid"));
		if (user == null) {
			return status("0");
		}
		JSONArray data = rows(listName, "userid", user.getString("userid"));
		long now = Long.parseLong(now());
		for (int i = 0; i < data.length(); i++) {
			JSONObject coupon = data.getJSONObject(i);
			coupon.put("is_expired", Long.parseLong(coupon.getString("end_time")) < now ? "0" : "1");
			coupon.put("username", user.getString("username"));
		}
		return status("1").put("data", data);
	}

	/** A coupon or red packet of the user that is unused and not expired, else null. */
	private JSONObject usableCoupon(String id, String userid) throws JSONException {
		JSONObject coupon = find("coupons", "id", id);
		if (coupon == null) {
			coupon = find("hongbao", "id", id);
		}
		if (coupon == null || !coupon.getString("userid").equals(userid) || !coupon.getString("status").equals("1")
				|| Long.parseLong(coupon.getString("end_time")) < Long.parseLong(now())) {
			return null;
		}
		return coupon;
	}

	// ---- orders

	/**
	 * Fields: data (userid, ORDER_FIELDS, use_coupon_id = coupon and red packet ids joined by ",")
	 * and good (GOOD_FIELDS rows joined by "#"). Numbers the order, keeps its rows, marks the
	 * coupons used and answers the order.
	 */
	private JSONObject addOrder(JSONObject f) throws JSONException {
		String userid = f.optString("userid");
		List<JSONObject> goods = parseGoods(f.optString("good"));
		if (find("users", "userid", userid) == null || goods == null || !f.optString("payType").matches("[123]")) {
			return status("0");
		}
		List<JSONObject> coupons = new ArrayList<>();
		for (String id : f.optString("use_coupon_id").split(",")) {
			if (!id.trim().isEmpty()) {
				JSONObject coupon = usableCoupon(id.trim(), userid);
				if (coupon == null) {
					return status("0");
				}
				coupons.add(coupon);
			}
		}
		String oid = nextId("orders", "oid");
		String addtime = now();
		String ordersn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", Integer.parseInt(oid));
		JSONObject order = new JSONObject().put("oid", oid).put("ordersn", ordersn).put("userid", userid)
				.put("addtime", addtime).put("ordertype", "1").put("tel", f.optString("mobile2"));
		for (String field : ORDER_FIELDS) {
			order.put(field, f.optString(field));
		}
		list("orders").put(order);
		for (JSONObject item : goods) {
			item.put("oiid", nextId("orderitems", "oiid")).put("oid", oid);
			list("orderitems").put(item);
			JSONObject product = find("products", "did", item.getString("did"));
			product.put("sales", String.valueOf(Integer.parseInt(product.getString("sales")) + item.getInt("amount")));
		}
		for (JSONObject coupon : coupons) {
			coupon.put("status", "2").put("use_time", addtime).put("use_order", ordersn);
		}
		return copy(order).put("status", "1");
	}

	/** The rows of a "good" field, or null when one is malformed or names an unknown product. */
	private List<JSONObject> parseGoods(String good) throws JSONException {
		List<JSONObject> goods = new ArrayList<>();
		for (String row : good.split("#")) {
			List<String> values = new ArrayList<>();
			StringBuilder value = new StringBuilder();
			boolean quoted = false;
			for (char c : row.toCharArray()) {
				if (c == '\'') {
					quoted = !quoted;
				} else if (c == ',' && !quoted) {
					values.add(value.toString().trim());
					value.setLength(0);
				} else {
					value.append(c);
				}
			}
			values.add(value.toString().trim());
			if (values.size() != GOOD_FIELDS.length || find("products", "did", values.get(0)) == null
					|| !values.get(6).matches("\\d+") || !values.get(7).matches("\\d+")) {
				return null;
			}
			JSONObject item = new JSONObject();
			for (int i = 0; i < GOOD_FIELDS.length; i++) {
				item.put(GOOD_FIELDS[i], values.get(i));
			}
			goods.add(item);
		}
		return goods;
	}

	/** Data fields userid, channel, product, amount (cents), order_no: a charge for an unpaid order. */
	private JSONObject apiPay(JSONObject f) throws JSONException {
		JSONObject order = find("orders", "ordersn", f.optString("order_no"));
		if (order == null || !order.getString("userid").equals(f.optString("userid"))
				|| !order.getString("ordertype").equals("1")) {
			return status("0");
		}
		String chargeId = "ch_" + order.getString("ordersn") + "_" + now();
		order.put("charge_id", chargeId);
		return status("1").put("id", chargeId).put("object", "charge").put("order_no", order.getString("ordersn"))
				.put("amount", f.optString("amount")).put("channel", f.optString("channel"))
				.put("subject", f.optString("product")).put("currency", "cny").put("paid", false)
				.put("created", now());
	}

	/** Fields oid, ordersn: the order is paid (ordertype "2"). */
	private JSONObject changeOrderStatus(JSONObject f) throws JSONException {
		JSONObject order = order(f);
		if (order == null) {
			return status("0");
		}
		order.put("ordertype", "2").put("paytime", now());
		return status("1").put("oid", order.getString("oid")).put("ordertype", "2");
	}

	/** Fields oid, ordersn, userid: records that the shop was told of the order. */
	private JSONObject pushdata(JSONObject f) throws JSONException {
		JSONObject order = order(f);
		if (order == null) {
			return status("0");
		}
		list("pushed").put(new JSONObject().put("oid", order.getString("oid"))
				.put("ordersn", order.getString("ordersn")).put("userid", f.optString("userid")).put("time", now()));
		return status("1").put("oid", order.getString("oid"));
	}

	/** The order named by oid, also by ordersn when that is sent. */
	private JSONObject order(JSONObject f) throws JSONException {
		JSONObject order = find("orders", "oid", f.optString("oid"));
		if (order == null || (f.has("ordersn") && !order.getString("ordersn").equals(f.getString("ordersn")))) {
			return null;
		}
		return order;
	}

	/** Field userid: the user's orders, newest first. */
	private JSONObject getMyOrderList(JSONObject f) throws JSONException {
		JSONObject reply = listOfUser(f, "orders");
		JSONArray orders = reply.optJSONArray("data");
		if (orders != null) {
			JSONArray newestFirst = new JSONArray();
			for (int i = orders.length() - 1; i >= 0; i--) {
				newestFirst.put(orders.get(i));
			}
			reply.put("data", newestFirst);
		}
		return reply;
	}

	/** Field oid: the order's rows. */
	private JSONObject getOrderProductsList(JSONObject f) throws JSONException {
		if (find("orders", "oid", f.optString("oid")) == null) {
			return status("0");
		}
		return status("1").put("data", rows("orderitems", "oid", f.optString("oid")));
	}

	// ---- news and app

	/** Fields tid, page (from 1), perpage. */
	private JSONObject getNewsList(JSONObject f) throws JSONException {
		JSONArray all = f.has("tid") ? rows("news", "tid", f.optString("tid")) : copy(list("news"));
		int perpage = f.optString("perpage").matches("\\d+") ? Math.max(1, Integer.parseInt(f.optString("perpage"))) : 20;
		int page = f.optString("page").matches("\\d+") ? Math.max(1, Integer.parseInt(f.optString("page"))) : 1;
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * perpage; i < Math.min(all.length(), page * perpage); i++) {
			data.put(all.get(i));
		}
		return status("1").put("data", data);
	}

	/** Field versioncode: status "1" with reson and url when the newest version is above it. */
	private JSONObject appCheckUpdate(JSONObject f, String host) throws JSONException {
		JSONObject app = state.getJSONObject("app");
		String version = f.optString("versioncode");
		if (version.matches("\\d+") && Integer.parseInt(version) >= app.getInt("versionCode")) {
			return status("0");
		}
		return status("1").put("reson", app.getString("reson")).put("url", fileUrl(host, app.getString("url")));
	}

	// ---- helpers

	private static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	/** A copy of the record with status "1", or status "0" when there is none. */
	private static JSONObject reply(JSONObject record) throws JSONException {
		return record == null ? status("0") : copy(record).put("status", "1");
	}

	/** Field userid: the user's rows of the list, refused for an unknown user. */
	private JSONObject listOfUser(JSONObject f, String listName) throws JSONException {
		if (find("users", "userid", f.optString("userid")) == null) {
			return status("0");
		}
		return status("1").put("data", rows(listName, "userid", f.optString("userid")));
	}

	private JSONArray list(String name) throws JSONException {
		JSONArray list = state.optJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			state.put(name, list);
		}
		return list;
	}

	private JSONObject find(String listName, String key, String value) throws JSONException {
		JSONArray list = list(listName);
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** Copies of the rows whose key has the value. */
	private JSONArray rows(String listName, String key, String value) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray list = list(listName);
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) {
				rows.put(copy(list.getJSONObject(i)));
			}
		}
		return rows;
	}

	/** One more than the highest id ever given in the list (kept in state "seq", so ids are not reused). */
	private String nextId(String listName, String key) throws JSONException {
		JSONObject seq = state.optJSONObject("seq");
		if (seq == null) {
			seq = new JSONObject();
			state.put("seq", seq);
		}
		int next = seq.optInt(listName);
		JSONArray list = list(listName);
		for (int i = 0; i < list.length(); i++) {
			next = Math.max(next, Integer.parseInt(list.getJSONObject(i).getString(key)));
		}
		seq.put(listName, next + 1);
		return String.valueOf(next + 1);
	}

	private static JSONObject copy(JSONObject object) throws JSONException {
		return new JSONObject(object.toString());
	}

	private static JSONArray copy(JSONArray array) throws JSONException {
		return new JSONArray(array.toString());
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static String fileUrl(String host, String path) {
		return "http://" + host + "/" + path;
	}

	/** The host the request was sent to (the absolute URI through the proxy, else the Host header). */
	private static String host(HttpExchange exchange) {
		String host = exchange.getRequestURI().getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
		}
		return host == null ? "www.shop.example" : host;
	}

	/** The query and form fields, plus the keys of a JSON object in the field "data". */
	private static JSONObject readFields(HttpExchange exchange) throws IOException, JSONException {
		JSONObject fields = new JSONObject();
		addForm(exchange.getRequestURI().getRawQuery(), fields);
		addForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
		String data = fields.optString("data").trim();
		if (data.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(data);
				for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
					String key = keys.next();
					fields.put(key, json.optString(key));
				}
			} catch (JSONException e) {
				// not JSON after all: the calls then miss their fields and refuse
			}
		}
		return fields;
	}

	private static void addForm(String form, JSONObject fields) throws JSONException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
			fields.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
	}

	private void sendFile(HttpExchange exchange, String path) throws IOException {
		Path file = files.resolve(path.replaceFirst("^/+", "")).normalize();
		if (!file.startsWith(files) || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain; charset=utf-8", ("no file " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = file.getFileName().toString();
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(exchange, 200, type, Files.readAllBytes(file));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
