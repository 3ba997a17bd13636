// Stand-in for the servers the app calls: the PMS message API, the shop's handlers, files and the
// crash-report endpoints, as one loopback HTTP server (JDK com.sun.net.httpserver) with state in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the servers the app talks to, on loopback only (plain JDK HTTP server, state in
 * memory):
 * <ul>
 * <li>the PMS message API under {@code /msg-api/}: {@code deviceCert.m}, {@code loginPms.m},
 * {@code logoutPms.m}, {@code newMsg.m}, {@code readMsg.m}, {@code clickMsg.m},
 * {@code setConfig.m}, {@code collectLog.m}. Requests are POSTed JSON carrying {@code appUserId}
 * (deviceCert: {@code appKey} + {@code uuid}); answers are JSON with {@code code} "000" on
 * success, "101" for an unknown appUserId, "102" for a body that is not JSON, "404" for another
 * API name;</li>
 * <li>queueing a message for a user: {@link #queueMessage(String, Map)}, or over HTTP
 * {@code POST /standin/queueMsg} with a JSON body {@code {"appUserId": ..., <Msg keys>...}},
 * answered {@code {"code":"000","userMsgId":...}};</li>
 * <li>files given to {@link #putFile} (GET);</li>
 * <li>the shop's handlers: {@code /handler/Push} keeps each device's {@code regId} and
 * {@code phoneType} (answers "1" for a new id, "999" for one it holds, "0" for an empty id);
 * {@code /handler/Push-Insert} keeps each customer's {@code TKN_NO} and {@code MSG_RCV_YN}
 * ("1"; 400 without {@code CUST_ID}); {@code /handler/Passport-Upload} answers 200 only when a
 * file part came (400 else);</li>
 * <li>the crash-report endpoints: {@code /v0/appload/} hands out a new {@code session_key};
 * {@code /android_v2/*} keep each JSON body and answer how many they hold ({@code stored}); a
 * body that is not JSON gets 400;</li>
 * <li>every other path: 404.</li>
 * </ul>
 * deviceCert's flags come from per-app settings: {@link #setDeviceCertFlags}.
 * Everything that reaches a path is kept for {@link #received(String)}; the files of a
 * multipart/form-data POST for {@link #uploads(String)}. With "standin.keyStore" set (a PKCS12 key
 * for m.shop.example that the build makes), the same handlers also answer HTTPS on 127.0.0.1 at
 * "standin.tlsPort" (443).
 */
public final class StandInServer {
	private static final String OK = "000";

	private static HttpServer server;
	private static HttpsServer tlsServer;
	private static ExecutorService executor;

	private static final Map<String, List<String>> RECEIVED = new HashMap<>();
	/** Every path reached, in order of arrival (kept with RECEIVED). */
	private static final List<String> RECEIVED_PATHS = new ArrayList<>();
	private static final Map<String, List<byte[]>> UPLOADS = new HashMap<>();
	private static final Map<String, byte[]> FILES = new HashMap<>();
	private static final Map<String, String> FILE_TYPES = new HashMap<>();

	/** appUserId -> user; appKey + "|" + uuid -> appUserId. */
	private static final Map<String, User> USERS = new LinkedHashMap<>();
	private static final Map<String, String> DEVICES = new HashMap<>();
	/** The shop's state: regId -> phoneType; CUST_ID -> {TKN_NO, MSG_RCV_YN}. */
	private static final Map<String, String> PUSH_REGISTRATIONS = new HashMap<>();
	private static final Map<String, String[]> PUSH_STATUS = new HashMap<>();
	/** The crash-report endpoints' state: path -> the bodies kept. */
	private static final Map<String, List<JSONObject>> REPORTS = new HashMap<>();
	/** appKey -> collectApiLogFlag, collectPrivateLogFlag, privateFlag, privateProtocol. */
	private static final Map<String, String[]> DEVICE_CERT_FLAGS = new HashMap<>();
	private static long userSeq = 0;
	private static long userMsgSeq = 0;
	private static final SecureRandom RANDOM = new SecureRandom();

	private static final class User {
		String appUserId;
		String encKey;
		String pushToken = "";
		String custId = "";
		String msgFlag = "Y";
		String notiFlag = "Y";
		final List<JSONObject> msgs = new ArrayList<>();
		final Set<String> clicked = new HashSet<>();
		final List<JSONObject> logs = new ArrayList<>();
	}

	private StandInServer() {
	}

	/** Starts once; listens on 127.0.0.1 at the port "standin.port" (18092). */
	public static synchronized String start() {
		int port = Integer.getInteger("standin.port", 18092);
		if (server == null) {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
				s.createContext("/", StandInServer::handle);
				executor = Executors.newCachedThreadPool();
				s.setExecutor(executor);
				s.start();
				server = s;
			} catch (IOException e) {
				throw new IllegalStateException("stand-in cannot listen on 127.0.0.1:" + port, e);
			}
			startTls();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The TLS listener; a key that cannot be read or a port in use is reported and skipped. */
	private static void startTls() {
		String keyStore = System.getProperty("standin.keyStore");
		int port = Integer.getInteger("standin.tlsPort", 443);
		if (keyStore == null) {
			return;
		}
		try (InputStream in = new FileInputStream(keyStore)) {
			char[] pass = System.getProperty("standin.keyStorePassword", "standin").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.createContext("/", StandInServer::handle);
			s.setExecutor(executor);
			s.start();
			tlsServer = s;
		} catch (Exception e) {
			System.err.println("stand-in: no HTTPS on 127.0.0.1:" + port + ": " + e);
		}
	}

	public static synchronized void stop() {
		if (tlsServer != null) {
			tlsServer.stop(0);
			tlsServer = null;
		}
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** The request bodies (POST) or raw query strings (GET) that reached the path, in order. */
	public static List<String> received(String path) {
		synchronized (RECEIVED) {
			List<String> list = RECEIVED.get(path);
			return list == null ? new ArrayList<>() : new ArrayList<>(list);
		}
	}

	/** The paths that requests reached, in order of arrival, across all paths. */
	public static List<String> receivedPaths() {
		synchronized (RECEIVED) {
			return new ArrayList<>(RECEIVED_PATHS);
		}
	}

	/** The files (the parts with a filename) of the multipart/form-data POSTs to the path, in order. */
	public static List<byte[]> uploads(String path) {
		synchronized (RECEIVED) {
			List<byte[]> list = UPLOADS.get(path);
			return list == null ? new ArrayList<>() : new ArrayList<>(list);
		}
	}

	public static void clearReceived() {
		synchronized (RECEIVED) {
			RECEIVED.clear();
			UPLOADS.clear();
			RECEIVED_PATHS.clear();
		}
	}

	public static synchronized void putFile(String path, byte[] content, String contentType) {
		FILES.put(path, content);
		FILE_TYPES.put(path, contentType);
	}

	/**
	 * Queues a message for the user. {@code fields} uses the JSON keys of the SDK's Msg
	 * (msgGrpCd, msgGrpNm, msgType, msgText, msgId, appLink, expireDate, regDate, ...); unset ones
	 * default to msgGrpCd "00000", msgType "T", msgId = userMsgId, regDate now and expireDate now
	 * + 30 days (yyyyMMddHHmmss, Asia/Seoul). Returns the new userMsgId, or null for an unknown
	 * user.
	 */
	public static synchronized String queueMessage(String appUserId, Map<String, String> fields) {
		User user = USERS.get(appUserId);
		if (user == null) {
			return null;
		}
		String userMsgId = String.valueOf(++userMsgSeq);
		JSONObject msg = new JSONObject();
		try {
			msg.put("msgGrpCd", "00000");
			msg.put("msgGrpNm", "");
			msg.put("msgType", "T");
			msg.put("msgText", "");
			msg.put("pushMsg", "");
			msg.put("appLink", "");
			msg.put("iconName", "");
			msg.put("map1", "");
			msg.put("map2", "");
			msg.put("map3", "");
			msg.put("attachInfo", "");
			msg.put("msgId", userMsgId);
			msg.put("regDate", seoulTime(0));
			msg.put("expireDate", seoulTime(30L * 24 * 60 * 60 * 1000));
			for (Map.Entry<String, String> e : fields.entrySet()) {
				msg.put(e.getKey(), e.getValue());
			}
			msg.put("userMsgId", userMsgId);
			msg.put("readYn", "N");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		user.msgs.add(msg);
		return userMsgId;
	}

	/** The flags deviceCert answers for the app key (by default "Y", "Y", "Y", "T"). */
	public static synchronized void setDeviceCertFlags(String appKey, String collectApiLogFlag,
			String collectPrivateLogFlag, String privateFlag, String privateProtocol) {
		DEVICE_CERT_FLAGS.put(appKey, new String[] { collectApiLogFlag, collectPrivateLogFlag, privateFlag, privateProtocol });
	}

	public static void main(String[] args) throws Exception {
		System.out.println("stand-in at " + start());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
			byte[] raw = readAll(ex.getRequestBody());
			String body = new String(raw, StandardCharsets.UTF_8);
			String query = ex.getRequestURI().getRawQuery();
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			List<byte[]> files = post && contentType != null && contentType.startsWith("multipart/form-data")
					? fileParts(contentType, raw) : new ArrayList<>();
			synchronized (RECEIVED) {
				RECEIVED.computeIfAbsent(path, k -> new ArrayList<>()).add(post ? body : (query == null ? "" : query));
				UPLOADS.computeIfAbsent(path, k -> new ArrayList<>()).addAll(files);
				RECEIVED_PATHS.add(path);
			}
			byte[] file;
			String type;
			synchronized (StandInServer.class) {
				file = FILES.get(path);
				type = FILE_TYPES.get(path);
			}
			if (file != null && !post) {
				reply(ex, 200, type, file);
			} else if (path.startsWith("/msg-api/")) {
				String answer = api(path.substring("/msg-api/".length()), body);
				reply(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/standin/queueMsg")) {
				reply(ex, 200, "application/json; charset=UTF-8", queue(body).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/handler/")) {
				String answer = shop(path, query(query), !files.isEmpty());
				reply(ex, answer == null ? 400 : 200, "text/plain; charset=UTF-8",
						String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/v0/appload/") || path.startsWith("/android_v2/")) {
				String answer = report(path, body);
				reply(ex, answer == null ? 400 : 200, "application/json; charset=UTF-8",
						String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** The shop's handlers; null is a refused request (400). */
	private static synchronized String shop(String path, Map<String, String> params, boolean hasFile) {
		switch (path) {
		case "/handler/Push":
			String regId = params.getOrDefault("regId", "");
			if (regId.isEmpty()) {
				return "0";
			}
			return PUSH_REGISTRATIONS.put(regId, params.getOrDefault("phoneType", "")) == null ? "1" : "999";
		case "/handler/Push-Insert":
			String custId = params.getOrDefault("CUST_ID", "");
			if (custId.isEmpty()) {
				return null;
			}
			PUSH_STATUS.put(custId, new String[] { params.get("TKN_NO"), params.get("MSG_RCV_YN") });
			return "1";
		case "/handler/Passport-Upload":
			return hasFile ? "1" : null;
		default:
			return null;
		}
	}

	/** The crash-report endpoints; null is a body that is not JSON (400). */
	private static synchronized String report(String path, String body) {
		try {
			JSONObject req = new JSONObject(body);
			List<JSONObject> kept = REPORTS.computeIfAbsent(path, k -> new ArrayList<>());
			kept.add(req);
			if (path.equals("/v0/appload/")) {
				return new JSONObject().put("session_key", UUID.randomUUID().toString()).toString();
			}
			return new JSONObject().put("stored", kept.size()).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** The decoded name=value pairs of a query string. */
	private static Map<String, String> query(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : String.valueOf(query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** The contents of the parts that carry a filename; bytes kept as they came (ISO-8859-1 maps 1:1). */
	private static List<byte[]> fileParts(String contentType, byte[] raw) {
		List<byte[]> files = new ArrayList<>();
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return files;
		}
		String delimiter = "--" + contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
		String all = new String(raw, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(delimiter))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd > 0 && part.substring(0, headerEnd).contains("filename=") && part.endsWith("\r\n")) {
				files.add(part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return files;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static synchronized String queue(String body) {
		try {
			JSONObject req = new JSONObject(body);
			Map<String, String> fields = new HashMap<>();
			for (java.util.Iterator<String> it = req.keys(); it.hasNext();) {
				String key = it.next();
				if (!key.equals("appUserId")) {
					fields.put(key, req.getString(key));
				}
			}
			String userMsgId = queueMessage(req.optString("appUserId"), fields);
			return userMsgId == null ? error("101", "unknown appUserId") : ok().put("userMsgId", userMsgId).toString();
		} catch (Exception e) {
			return error("102", String.valueOf(e));
		}
	}

	// ---------------------------------------------------------------- the PMS message API

	private static synchronized String api(String name, String body) {
		try {
			JSONObject req;
			try {
				req = new JSONObject(body);
			} catch (Exception e) {
				return error("102", "body is not JSON");
			}
			if (name.equals("deviceCert.m")) {
				return deviceCert(req).toString();
			}
			User user = USERS.get(req.optString("appUserId"));
			if (user == null) {
				return error("101", "unknown appUserId");
			}
			switch (name) {
			case "loginPms.m":
				user.custId = req.optString("custId");
				return ok().toString();
			case "logoutPms.m":
				user.custId = "";
				return ok().toString();
			case "newMsg.m":
				return newMsg(user, req).toString();
			case "readMsg.m":
				for (JSONObject msg : selected(user, req)) {
					msg.put("readYn", "Y");
				}
				return ok().toString();
			case "clickMsg.m":
				for (JSONObject msg : selected(user, req)) {
					user.clicked.add(msg.getString("userMsgId"));
				}
				return ok().toString();
			case "setConfig.m":
				user.msgFlag = req.optString("msgFlag", user.msgFlag);
				user.notiFlag = req.optString("notiFlag", user.notiFlag);
				return ok().put("msgFlag", user.msgFlag).put("notiFlag", user.notiFlag).toString();
			case "collectLog.m":
				user.logs.add(req);
				return ok().toString();
			default:
				return error("404", "unknown api " + name);
			}
		} catch (Exception e) {
			return error("102", String.valueOf(e));
		}
	}

	/** Issues (or finds) the user of appKey + uuid and returns ids, flags and the unread count. */
	private static JSONObject deviceCert(JSONObject req) throws Exception {
		String device = req.optString("appKey") + "|" + req.optString("uuid");
		User user = USERS.get(DEVICES.get(device));
		if (user == null) {
			user = new User();
			user.appUserId = "U" + (++userSeq);
			byte[] key = new byte[16];
			RANDOM.nextBytes(key);
			StringBuilder hex = new StringBuilder();
			for (byte b : key) {
				hex.append(String.format("%02x", b));
			}
			user.encKey = hex.toString();
			USERS.put(user.appUserId, user);
			DEVICES.put(device, user.appUserId);
		}
		user.pushToken = req.optString("pushToken");
		if (!req.optString("custId").isEmpty()) {
			user.custId = req.optString("custId");
		}
		int unread = 0;
		for (JSONObject msg : user.msgs) {
			if ("N".equals(msg.getString("readYn"))) {
				unread++;
			}
		}
		String[] flags = DEVICE_CERT_FLAGS.getOrDefault(req.optString("appKey"), new String[] { "Y", "Y", "Y", "T" });
		return ok().put("appUserId", user.appUserId).put("encKey", user.encKey)
				.put("collectApiLogFlag", flags[0]).put("collectPrivateLogFlag", flags[1])
				.put("privateFlag", flags[2]).put("privateProtocol", flags[3])
				.put("newMsgCnt", String.valueOf(unread));
	}

	/** The user's messages after reqUserMsgId (of msgGrpCd, when given), page by page. */
	private static JSONObject newMsg(User user, JSONObject req) throws Exception {
		long after = toLong(req.optString("reqUserMsgId"), 0);
		String grp = req.optString("msgGrpCd");
		JSONObject pageInfo = req.optJSONObject("pageInfo");
		int page = (int) Math.max(1, toLong(pageInfo == null ? "" : pageInfo.optString("page"), 1));
		int row = (int) Math.max(1, toLong(pageInfo == null ? "" : pageInfo.optString("row"), 50));

		List<JSONObject> found = new ArrayList<>();
		long max = after;
		for (JSONObject msg : user.msgs) {
			long id = msg.getLong("userMsgId");
			if (id > after && (grp.isEmpty() || grp.equals(msg.getString("msgGrpCd")))) {
				found.add(msg);
				max = Math.max(max, id);
			}
		}
		JSONArray msgs = new JSONArray();
		for (int i = (page - 1) * row; i < found.size() && i < page * row; i++) {
			msgs.put(new JSONObject(found.get(i).toString()));
		}
		return ok().put("maxUserMsgId", String.valueOf(max)).put("msgs", msgs);
	}

	/** Messages named by a group range (msgGrpCd, firstUserMsgId, lastUserMsgId) or by the lists userMsgIds / msgIds. */
	private static List<JSONObject> selected(User user, JSONObject req) throws Exception {
		if (req.has("firstUserMsgId")) {
			long first = toLong(req.optString("firstUserMsgId"), 0);
			long last = toLong(req.optString("lastUserMsgId"), 0);
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject msg : user.msgs) {
				long id = msg.getLong("userMsgId");
				if (msg.getString("msgGrpCd").equals(req.optString("msgGrpCd")) && id >= first && id <= last) {
					list.add(msg);
				}
			}
			return list;
		}
		Set<String> userMsgIds = strings(req.optJSONArray("userMsgIds"));
		Set<String> msgIds = strings(req.optJSONArray("msgIds"));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject msg : user.msgs) {
			if (userMsgIds.contains(msg.getString("userMsgId")) || msgIds.contains(msg.getString("msgId"))) {
				list.add(msg);
			}
		}
		return list;
	}

	private static Set<String> strings(JSONArray array) throws Exception {
		if (array == null) {
			return Collections.emptySet();
		}
		Set<String> set = new HashSet<>();
		for (int i = 0; i < array.length(); i++) {
			set.add(array.getString(i));
		}
		return set;
	}

	private static long toLong(String s, long fallback) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static String seoulTime(long plusMillis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		return f.format(new Date(System.currentTimeMillis() + plusMillis));
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("code", OK).put("msg", "success");
	}

	private static String error(String code, String msg) {
		try {
			return new JSONObject().put("code", code).put("msg", msg).toString();
		} catch (Exception e) {
			return "{\"code\":\"" + code + "\"}";
		}
	}
}
