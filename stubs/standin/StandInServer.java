// Stand-in for the app's web servers (*.example hosts and the bell store), which can't be had. A
// small HTTP server on 127.0.0.1 that the app reaches through the JVM's proxy settings
// (http.proxyHost/http.proxyPort; https goes through https.proxyHost/https.proxyPort to a CONNECT
// tunnel and a TLS side with a certificate made for the app's https hosts, which useAsProxy trusts):
// it gets each request's absolute URI and routes it by the script's name, whatever host the URL
// names. It keeps what clients send under a folder of its own and answers in the formats that the
// app parses: a JSON object of parallel arrays with "count", XML for the bell store, or "ERROR;..."
// texts. Values that the app sends encrypted are decrypted with the app's own MCrypt. The users,
// follows, shared kinos and their files, message groups (tosses), effect images and the bell
// catalogue are kept in memory and written under the folder; each push that the push service would
// deliver is kept per user in pushes. A run or a test seeds what other users would have sent
// through share, addFile, addEffect and addBell.
package standin;

import com.belroria.util.etc.MCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	public interface Route {
		String answer(Map<String, String> form, HttpExchange exchange) throws Exception;
	}

	public static final String FILES_URL = "http://media-host.example/upload/share_files/";
	static final int PAGE = 20;

	final HttpServer server;
	public final File dir;
	final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	/** Users by their id (the app's from_id). */
	public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	/** Who follows whom: "follower>followed". */
	public final List<String> follows = new CopyOnWriteArrayList<String>();
	/** Shared kinos, newest last. */
	public final List<JSONObject> kinos = new CopyOnWriteArrayList<JSONObject>();
	/** Message groups (tosses) by group id. */
	public final Map<String, JSONObject> groups = new ConcurrentHashMap<String, JSONObject>();
	/** The pushes that the push service would deliver, per user id: the RECEIVE intents' "msg". */
	public final Map<String, List<String>> pushes = new ConcurrentHashMap<String, List<String>>();
	public final List<String> log = new CopyOnWriteArrayList<String>();
	/** The Channel tab's games and recommended apps. */
	public final List<JSONObject> channel = new CopyOnWriteArrayList<JSONObject>();
	/** The theme store's themes by package. */
	public final Map<String, JSONObject> themes = new java.util.LinkedHashMap<String, JSONObject>();
		/** The bell store's catalogue. */
	public final List<JSONObject> bells = new CopyOnWriteArrayList<JSONObject>();
	final AtomicInteger ids = new AtomicInteger(1000);
	/** The multipart file of the request being answered. */
	final ThreadLocal<byte[]> upload = new ThreadLocal<byte[]>();

	/** The https hosts that the app names: the stand-in's certificate is made for them. */
	static final String[] HTTPS_HOSTS = { "effects.example", "libs.example", "library-host.example", "themes.example", "app-server.example", "share-server.example" };
	/** The key store's file, named after the hosts, so that a new host list makes a new certificate. */
	static final String STORE = "standin-" + Integer.toHexString(String.join(",", HTTPS_HOSTS).hashCode()) + ".p12";
	final HttpsServer tls;
	final ServerSocket tunnel;
	final SSLContext sslContext;

	public StandInServer(int port, File dir) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		sslContext = sslContext(new File(dir, STORE));
		tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		tls.createContext("/", this::handle);
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		routes.put("login318.php", this::login);
		routes.put("log.php", (form, ex) -> {
			log.add(ex.getRequestURI().getRawQuery());
			return "OK";
		});
		routes.put("share_upload318.php", this::shareUpload);
		routes.put("share_uploadfile318.php", this::shareUploadFile);
		routes.put("share_upload_done318.php", this::shareUploadDone);
		routes.put("share_download318.php", this::shareDownload);
		routes.put("share_kino3_popnew_json_3r2.php", (form, ex) -> list(form, k -> true));
		routes.put("share_kino3_hot_json_3r2.php", this::hot);
		routes.put("share_kino3_search_json_3r.php", this::search);
		routes.put("follower_panglist.php", this::followerList);
		routes.put("pang_uploadfile318.php", (form, ex) -> saveFile("pang/" + ids.incrementAndGet() + "_" + safe(form.get("name"))));
		routes.put("pang_send318.php", (form, ex) -> {
			sendGroup(form.get("from_id"), form.get("json"), form.get("userSelected"), form.get("subject"));
			return "OK";
		});
		routes.put("get_msggroup_json318.php", this::getGroup);
		routes.put("delete_msggroup_json318.php", (form, ex) -> {
			JSONObject group = groups.get(decrypt(form.get("groupid")));
			String me = who(form);
			if (group == null || me.isEmpty())
				return new JSONObject().put("status", "NO").put("msg", "Not found").toString();
			if (group.optJSONArray("deleted") == null)
				group.put("deleted", new JSONArray());
			group.getJSONArray("deleted").put(me);
			return new JSONObject().put("status", "OK").put("msg", "Deleted").toString();
		});
		routes.put("share_view_reply3r2_translate.php", this::kinoDetail);
		routes.put("kino1_jpgpath.php", (form, ex) -> {
			JSONObject k = kino(form.get("g"));
			return k == null ? "ERROR;NO_GROUP" : FILES_URL + k.getString("userid") + "/" + k.getString("groupid") + ".userjpg";
		});
		routes.put("log_like.php", this::like);
		routes.put("share_reply318.php", (form, ex) -> {
			JSONObject k = kino(form.get("g"));
			if (k == null || form.getOrDefault("reply", "").isEmpty())
				return "ERROR;NO_GROUP";
			k.getJSONArray("comments").put(new JSONObject().put("text", form.get("reply")).put("userid", form.get("from_id"))
					.put("datetime", now()));
			return "OK";
		});
		routes.put("report_to_admin318.php", (form, ex) -> {
			JSONObject k = kino(form.get("g"));
			if (k == null)
				return "ERROR;NO_GROUP";
			k.getJSONArray("reports").put(new JSONObject().put("userid", form.get("from_id")).put("msg", form.getOrDefault("msg", "")));
			return "OK";
		});
		routes.put("share_deletegroupid_admin318.php", (form, ex) -> {
			JSONObject k = kino(decrypt(form.get("groupid")));
			if (k == null || !k.getString("userid").equals(form.get("from_id")))
				return "ERROR;NOT_OWNER";
			kinos.remove(k);
			new File(dir, "kinos/" + k.getString("groupid")).delete();
			return "Deleted";
		});
		routes.put("menu_3r.php", this::effectMenu);
		routes.put("google_json.php", this::imageSearch);
		routes.put("menu.php", this::imageCatalog);
				routes.put("menu3_json_theme.php", this::themeStore);
		routes.put("menu3_json_theme_detail.php", this::themeDetail);
		routes.put("get_theme_info.php", (form, ex) -> {
			JSONObject theme = themes.get(form.getOrDefault("pkg", ""));
			if (theme == null)
				return "ERROR;NO_THEME";
			return theme.getString("copy".equals(form.get("cmd")) ? "copy" : "pref");
		});
				routes.put("list.php", (form, ex) -> bellList(form));
		routes.put("TB_content_search.asp", (form, ex) -> bellList(form));
		routes.put("TB_Bell_Billing.asp", (form, ex) -> unpaid(form));
		routes.put("TB_Ring_Setting.asp", (form, ex) -> unpaid(form));
				routes.put("share_kino3_myupload_json_3r2.php", (form, ex) -> profile(form, k -> k.getString("userid").equals(form.get("userid"))));
		routes.put("share_kino3_mylike_json_3r2.php", (form, ex) -> profile(form, k -> liked(k, form.get("userid"))));
		routes.put("follow_save.php", (form, ex) -> {
			String me = form.getOrDefault("from_id", ""), other = form.getOrDefault("user_id", "");
			if ("1".equals(form.get("follow")))
				follow(me, other);
			else
				follows.remove(me + ">" + other);
			boolean following = follows.contains(me + ">" + other);
			return new JSONObject().put("isfollowing", following ? "1" : "0").put("msg", following ? "Following" : "Unfollowed").toString();
		});
		routes.put("follower.php", (form, ex) -> people(form.getOrDefault("user_id", ""), true));
		routes.put("following.php", (form, ex) -> people(form.getOrDefault("user_id", ""), false));
		routes.put("profile_update.php", (form, ex) -> {
			JSONObject me = user(form.getOrDefault("from_id", ""));
			for (String key : new String[] { "nickname", "location", "memo" })
				if (form.containsKey(key))
					me.put(key, form.get(key));
			save("users/" + me.getString("userid"), me.toString());
			return "OK";
		});
		routes.put("profile_uploadfile.php", (form, ex) -> {
			JSONObject me = user(form.getOrDefault("from_id", ""));
			if (upload.get() == null)
				return "ERROR;NO_FILE";
			String type = "bg".equals(form.get("type")) ? "bg" : "bm";
			saveFile("profile/" + type + "_" + me.getString("userid"));
			String url = "http://api.example/upload/profile/" + type + "_" + me.getString("userid");
			me.put(type, url);
			return url;
		});

		routes.put("kino_getpang_list318_timeline_json.php", this::timeline);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public StandInServer start() {
		server.start();
		tls.start();
		Thread accept = new Thread(this::acceptTunnels, "standin-connect");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		tls.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
		}
	}

	/** The https proxy's port: it answers CONNECT and tunnels to the server's TLS side. */
	public int httpsPort() {
		return tunnel.getLocalPort();
	}

	/** Points this JVM's HTTP and HTTPS connections at the server, and trusts its certificate. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port());
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + httpsPort());
		System.setProperty("javax.net.ssl.trustStore", new File(dir, STORE).getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}

	/** A key store with a certificate for the https hosts, made with the JDK's keytool; trusted as it is. */
	static SSLContext sslContext(File store) throws IOException {
		try {
			if (!store.exists()) {
				StringBuilder san = new StringBuilder("SAN=");
				for (String host : HTTPS_HOSTS)
					san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
				Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
						"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin", "-ext", san.toString(),
						"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
						.redirectErrorStream(true).start();
				readAll(p.getInputStream());
				if (p.waitFor() != 0)
					throw new IOException("keytool failed");
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new java.io.FileInputStream(store)) {
				ks.load(in, "standin".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "standin".toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				final Socket client = tunnel.accept();
				new Thread(() -> connect(client), "standin-tunnel").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads the CONNECT request, answers 200 and pipes the bytes both ways to the TLS side. */
	void connect(Socket client) {
		try {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) >= 0) {
				head.write(c);
				byte[] h = head.toByteArray();
				if (h.length >= 4 && h[h.length - 4] == '\r' && h[h.length - 3] == '\n' && h[h.length - 2] == '\r' && h[h.length - 1] == '\n')
					break;
			}
			// Only CONNECT is served on this port: any other request is closed without an answer,
			// where a general HTTP proxy would forward it.
			if (!head.toString("ISO-8859-1").startsWith("CONNECT ")) {
				client.close();
				return;
			}
			// The host and port named after CONNECT are never used: every tunnel ends at this
			// server's own TLS side, where a proxy would connect to the named host.
			final Socket server = new Socket("127.0.0.1", tls.getAddress().getPort());
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			client.getOutputStream().flush();
			Thread back = new Thread(() -> pipe(server, client), "standin-tunnel-back");
			back.start();
			pipe(client, server);
		} catch (IOException e) {
			try {
				client.close();
			} catch (IOException e2) {
			}
		}
	}

	static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
		} finally {
			try {
				from.close();
				to.close();
			} catch (IOException e) {
			}
		}
	}

	/** Requests being answered now, and when the last one ended: a run can wait for the app to go quiet. */
	public final AtomicInteger inFlight = new AtomicInteger();
	public volatile long lastActivity = System.currentTimeMillis();

	void handle(HttpExchange ex) throws IOException {
		inFlight.incrementAndGet();
		try {
			answer(ex);
		} finally {
			lastActivity = System.currentTimeMillis();
			inFlight.decrementAndGet();
		}
	}

	void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] out;
		int status = 200;
		try {
			int files = path.indexOf("/share_files/");
			if (name.equals("profile_bm.php"))
				path = "/profile/bm_" + parseForm(ex.getRequestURI().getRawQuery()).get("userid");
			String folder = files >= 0 ? "/share_files/" : path.contains("/profile/") ? "/profile/" : path.contains("/pang/") ? "/pang/"
					: path.contains("/bells/") ? "/bells/" : path.startsWith("/theme/") && !name.endsWith(".php") ? "/themes/" : path.contains("/effect/") && !name.endsWith(".php") ? "/effects/" : null;
			if ("/themes/".equals(folder))
				path = path.replaceFirst("/theme/", "/themes/");
						if ("/effects/".equals(folder))
				path = path.replace("/effect/files/", "/effect/").replace("/effect/", "/effects/");
			if (name.startsWith("libbasicplayer") && name.endsWith(".so"))
				folder = "library";
			if (folder != null) {
				// the video decoder library: the stand-in that the build made for this machine
				File f = folder.equals("library") ? new File(System.getProperty("standin.library", "target/native/libbasicplayer.so"))
						: new File(dir, path.substring(path.indexOf(folder) + 1));
				if (f.isFile())
					out = Files.readAllBytes(f.toPath());
				else {
					status = 404;
					out = "ERROR;NOT_FOUND".getBytes(StandardCharsets.UTF_8);
				}
			} else {
				Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				byte[] body = readAll(ex.getRequestBody());
				if (type != null && type.startsWith("application/x-www-form-urlencoded"))
					form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
				else if (type != null && type.startsWith("multipart/form-data"))
					parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form);
				Route route = routes.get(name);
				String answer;
				try {
					if (route == null)
						throw new NotFound();
					answer = route.answer(form, ex);
				} catch (NotFound e) {
					status = 404;
					answer = "ERROR;NOT_FOUND";
				}
				out = answer.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = "ERROR;SERVER".getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	// ---- users -----------------------------------------------------------------------------

	String login(Map<String, String> form, HttpExchange ex) throws Exception {
		String id = form.get("from_id");
		if (id == null || id.isEmpty())
			return "ERROR;NO_USER";
		JSONObject user = user(id);
		for (String key : new String[] { "registration_id", "phone", "country", "locale" })
			user.put(key, form.getOrDefault(key, ""));
		user.put("imei", decrypt(form.get("imei")));
		save("users/" + id, user.toString());
		return "OK";
	}

	/** The user of this id, made on first sight. */
	public JSONObject user(String id) throws JSONException {
		JSONObject user = users.get(id);
		if (user == null) {
			JSONObject fresh = new JSONObject().put("userid", id).put("nickname", "").put("location", "");
			user = users.putIfAbsent(id, fresh);
			return user == null ? fresh : user;
		}
		return user;
	}

	// ---- shared kinos ----------------------------------------------------------------------

	String shareUpload(Map<String, String> form, HttpExchange ex) throws Exception {
		String from = form.get("from_id");
		if (from == null || from.isEmpty())
			return "ERROR;NO_USER";
		return "OK;" + share(from, form.getOrDefault("subject", ""), form.getOrDefault("tag", ""), form.getOrDefault("category", ""),
				form.getOrDefault("cliptype", "jpg"), form.getOrDefault("userSelected", "")).getString("groupid");
	}

	/** A new kino of this user, not yet listed: its files come next, then share_upload_done318.php (or done: true). */
	public JSONObject share(String user, String title, String tag, String category, String cliptype, String userSelected) throws JSONException {
		JSONObject kino = new JSONObject().put("groupid", "" + ids.incrementAndGet()).put("userid", user).put("title", title).put("tag", tag)
				.put("category", category).put("cliptype", cliptype).put("userSelected", userSelected).put("clip", 0).put("done", false)
				.put("datetime", now()).put("downcount", 0).put("likecount", 0).put("pangcount", 0).put("files", new JSONArray())
				.put("likes", new JSONArray()).put("comments", new JSONArray()).put("reports", new JSONArray());
		kinos.add(kino);
		return kino;
	}

	public JSONObject kino(String groupId) {
		for (JSONObject k : kinos)
			if (k.optString("groupid").equals(groupId))
				return k;
		return null;
	}

	/** A file of an upload, named as it lies on the phone (set, userjpg, thumb, thumbani/i, clip/i, frame). */
	String shareUploadFile(Map<String, String> form, HttpExchange ex) throws Exception {
		JSONObject kino = kino(form.get("groupid"));
		if (kino == null || !kino.getString("userid").equals(form.get("from_id")) || upload.get() == null)
			return "ERROR;NO_GROUP";
		return addFile(kino, form.getOrDefault("name", ""), upload.get());
	}

	/** A file of a kino, named as it lies on the phone, kept under share_files/<user>/<groupid>.<name>; its URL. */
	public String addFile(JSONObject kino, String name, byte[] data) throws Exception {
		String stored = kino.getString("groupid") + "." + name.replace('/', '.');
		if (name.startsWith("clip/"))
			kino.put("clip", kino.getInt("clip") + 1);
		kino.getJSONArray("files").put(new JSONObject().put("name", name).put("stored", stored));
		upload.set(data);
		return saveFile("share_files/" + kino.getString("userid") + "/" + stored);
	}

	/** Stores the request's file under the folder; its URL. */
	String saveFile(String path) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), upload.get());
		return (path.startsWith("share_files/") ? "http://media-host.example/upload/" : "http://media.example/upload/") + path;
	}

	/** The upload is whole: a public one is listed from now on; a private one goes to its users as a toss. */
	String shareUploadDone(Map<String, String> form, HttpExchange ex) throws Exception {
		JSONObject kino = kino(form.get("groupid"));
		if (kino == null || !kino.getString("userid").equals(form.get("from_id")))
			return "ERROR;NO_GROUP";
		kino.put("done", true);
		save("kinos/" + kino.getString("groupid"), kino.toString());
		String to = kino.getString("userSelected");
		if (!to.isEmpty()) {
			JSONObject toss = new JSONObject().put("icontype", "thumb").put("iconcount", 1).put("icongravity", 3).put("iconaction", "openactivity")
					.put("iconurl_0", thumbUrl(kino)).put("activity", ".OnlineKinoView3R_" + viewer(kino));
			for (String key : new String[] { "groupid", "title", "tag", "clip", "cliptype", "userid", "datetime" })
				toss.put(key.equals("groupid") ? "groupId" : key, kino.get(key).toString());
			toss.put("otherid", kino.getString("userid")).put("clipName", kino.getString("groupid")).put("thumb", thumbUrl(kino));
			sendGroup(kino.getString("userid"), toss.toString(), to, kino.getString("title"));
		}
		return "OK";
	}

	static String viewer(JSONObject kino) {
		String type = kino.optString("cliptype");
		return type.equals("slide") ? "Slide" : type.equals("video") ? "Video" : "JPG";
	}

	static String thumbUrl(JSONObject kino) throws JSONException {
		return FILES_URL + kino.getString("userid") + "/" + kino.getString("groupid") + ".thumb";
	}

	/** The files of a kino as the app names them, with their URLs. */
	String shareDownload(Map<String, String> form, HttpExchange ex) throws Exception {
		JSONObject kino = kino(form.get("groupid"));
		if (kino == null || !kino.getBoolean("done"))
			return "ERROR;NO_GROUP";
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		JSONArray files = kino.getJSONArray("files");
		for (int i = 0; i < files.length(); i++) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("name", files.getJSONObject(i).getString("name"));
			row.put("url", FILES_URL + kino.getString("userid") + "/" + files.getJSONObject(i).getString("stored"));
			rows.add(row);
		}
		kino.put("downcount", kino.getInt("downcount") + 1);
		return parallelArrays(rows).toString();
	}

	interface Filter {
		boolean keep(JSONObject kino) throws Exception;
	}

	/** A page ("where" = "offset,size") of the public kinos that pass the filter, newest first, as the grids read it. */
	String list(Map<String, String> form, Filter filter) throws Exception {
		return list(form, filter, null);
	}

	/** The same, in the given order (newest first among equals). */
	String list(Map<String, String> form, Filter filter, Comparator<JSONObject> order) throws Exception {
		String sort = form.getOrDefault("sortType", "");
		List<JSONObject> kept = new ArrayList<JSONObject>();
		for (int i = kinos.size() - 1; i >= 0; i--) {
			JSONObject k = kinos.get(i);
			if (k.getBoolean("done") && k.getString("userSelected").isEmpty() && (sort.isEmpty() || sort.equals(k.getString("cliptype")))
					&& filter.keep(k))
				kept.add(k);
		}
		if (order != null)
			kept.sort(order);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (JSONObject k : kept)
			rows.add(row(k));
		String[] where = form.getOrDefault("where", "0," + PAGE).split(",");
		int from = Integer.parseInt(where[0].trim()), size = where.length > 1 ? Integer.parseInt(where[1].trim()) : PAGE;
		if (from >= rows.size())
			return "ERROR;NO_MORE";
		JSONObject answer = parallelArrays(rows.subList(from, Math.min(rows.size(), from + size)));
		JSONObject me = user(form.getOrDefault("from_id", ""));
		answer.put("senderid", me.getString("userid")).put("sendernick", me.optString("nickname")).put("senderbm", me.optString("bm"));
		return answer.toString();
	}

	/** The kinos of the last "hotdays" days, the most liked, downloaded and tossed first. */
	String hot(Map<String, String> form, HttpExchange ex) throws Exception {
		long days = Long.parseLong(form.getOrDefault("hotdays", "3").trim());
		final String since = time(System.currentTimeMillis() - days * 86400000L);
		return list(form, k -> k.getString("datetime").compareTo(since) >= 0,
				Comparator.comparingInt(k -> -(k.optInt("likecount") + k.optInt("downcount") + k.optInt("pangcount"))));
	}

	static Map<String, Object> row(JSONObject k) throws Exception {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("otherid", enc(k.getString("userid")));
		row.put("thumb", k.getString("groupid"));
		row.put("title", enc(k.getString("title")));
		row.put("tag", enc(k.getString("tag")));
		row.put("groupid", k.getString("groupid"));
		row.put("clip", "" + k.getInt("clip"));
		row.put("clipname", k.getString("groupid"));
		row.put("cliptype", k.getString("cliptype"));
		row.put("downcount", "" + k.getInt("downcount"));
		row.put("likecount", "" + k.getInt("likecount"));
		row.put("pangcount", "" + k.getInt("pangcount"));
		row.put("userid", k.getString("userid"));
		row.put("datetime", k.getString("datetime"));
		return row;
	}

	/** Keyword in the title, tag in the tag, and at least one of the categories, each only when asked. */
	String search(Map<String, String> form, HttpExchange ex) throws Exception {
		final String subject = dec(form.getOrDefault("subject", "")).toLowerCase(Locale.ROOT);
		final String tag = dec(form.getOrDefault("tag", "")).toLowerCase(Locale.ROOT);
		final List<String> categories = split(dec(form.getOrDefault("category", "")));
		return list(form, k -> k.getString("title").toLowerCase(Locale.ROOT).contains(subject)
				&& k.getString("tag").toLowerCase(Locale.ROOT).contains(tag)
				&& (categories.isEmpty() || categories.stream().anyMatch(split(k.getString("category"))::contains)));
	}

	static List<String> split(String list) {
		List<String> items = new ArrayList<String>();
		for (String s : list.split("[;,]"))
			if (!s.trim().isEmpty())
				items.add(s.trim());
		return items;
	}

	/**
	 * The makers' image search, over the pictures of the shared kinos whose title or tag holds the
	 * words: {"count", "thumb": {"1": url, ...}, "url": {"1": url, ...}}, 20 from "start".
	 */
	String imageSearch(Map<String, String> form, HttpExchange ex) throws Exception {
		String q = dec(form.getOrDefault("q", "")).toLowerCase(Locale.ROOT).trim();
		int start = Integer.parseInt(form.getOrDefault("start", "0"));
		JSONObject thumbs = new JSONObject(), urls = new JSONObject();
		int n = 0, skipped = 0;
		for (JSONObject k : kinos) {
			String text = (k.getString("title") + " " + k.getString("tag")).toLowerCase(Locale.ROOT);
			if (q.isEmpty() || !k.getBoolean("done") || !text.contains(q) || !new File(dir, "share_files/" + k.getString("userid") + "/"
					+ k.getString("groupid") + ".userjpg").isFile() || skipped++ < start || n >= PAGE)
				continue;
			n++;
			thumbs.put("" + n, enc(thumbUrl(k)));
			urls.put("" + n, enc(FILES_URL + k.getString("userid") + "/" + k.getString("groupid") + ".userjpg"));
		}
		return n == 0 ? "ERROR;NO_MORE" : new JSONObject().put("count", n).put("thumb", thumbs).put("url", urls).toString();
	}

	/** A kino's uploader, this user's like and ownership, its comments and its clip frames. */
	String kinoDetail(Map<String, String> form, HttpExchange ex) throws Exception {
		JSONObject k = kino(form.get("g"));
		if (k == null)
			return "ERROR;NO_GROUP";
		String me = form.getOrDefault("from_id", "");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		JSONArray comments = k.getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			JSONObject u = user(c.getString("userid"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("comment_text", c.getString("text"));
			row.put("comment_nickname", enc(u.optString("nickname")));
			row.put("comment_datetime", c.getString("datetime"));
			row.put("bm", u.optString("bm"));
			row.put("comment_user_id", u.getString("userid"));
			rows.add(row);
		}
		JSONObject answer = parallelArrays(rows);
		answer.put("comment_count", rows.size()).remove("count");
		JSONArray clip = new JSONArray();
		for (int i = 1; i <= k.getInt("clip"); i++)
			clip.put("clip." + i);
		return answer.put("nickname", user(k.getString("userid")).optString("nickname")).put("log_like", liked(k, me) ? "1" : "0")
				.put("owner", k.getString("userid").equals(me) ? "1" : "0")
				.put("clip_url", "http://media-host.example/upload/share_files").put("clip_count", k.getInt("clip")).put("clip", clip).toString();
	}

	/** A page of a user's kinos, with the user's profile and whether the asker follows them. */
	String profile(Map<String, String> form, Filter filter) throws Exception {
		String me = form.getOrDefault("from_id", ""), id = form.getOrDefault("userid", "");
		String page = list(form, filter);
		JSONObject answer = page.startsWith("ERROR") ? parallelArrays(new ArrayList<Map<String, Object>>()) : new JSONObject(page);
		if (page.startsWith("ERROR") && !form.getOrDefault("where", "0,").startsWith("0,"))
			return page;
		JSONObject u = user(id);
		int followers = 0, following = 0;
		for (String f : follows) {
			if (f.endsWith(">" + id))
				followers++;
			if (f.startsWith(id + ">"))
				following++;
		}
		return answer.put("isprofilemine", id.equals(me) ? "1" : "0").put("profileimagepath", u.optString("bm"))
				.put("profilebgpath", u.optString("bg")).put("nickname", u.optString("nickname")).put("location", u.optString("location"))
				.put("memo", u.optString("memo")).put("followingcount", "" + following).put("followercount", "" + followers)
				.put("isfollowing", follows.contains(me + ">" + id) ? "1" : "0").toString();
	}

	static boolean liked(JSONObject k, String user) throws JSONException {
		JSONArray likes = k.getJSONArray("likes");
		for (int i = 0; i < likes.length(); i++)
			if (likes.getString(i).equals(user))
				return true;
		return false;
	}

	String like(Map<String, String> form, HttpExchange ex) throws Exception {
		JSONObject k = kino(form.get("g"));
		String me = form.getOrDefault("from_id", "");
		if (k == null)
			return "ERROR;NO_GROUP";
		JSONArray likes = k.getJSONArray("likes");
		for (int i = likes.length() - 1; i >= 0; i--)
			if (likes.getString(i).equals(me))
				likes.remove(i);
		if ("1".equals(form.get("like")))
			likes.put(me);
		k.put("likecount", likes.length());
		return new JSONObject().put("log_like", liked(k, me) ? "1" : "0").toString();
	}

	// ---- follows ---------------------------------------------------------------------------

	public void follow(String follower, String followed) {
		if (!follows.contains(follower + ">" + followed))
			follows.add(follower + ">" + followed);
	}

	/** The users who follow this user, whom a toss or a private kino can go to. */
	String followerList(Map<String, String> form, HttpExchange ex) throws Exception {
		return people(form.getOrDefault("from_id", ""), true);
	}

	/** The followers of a user, or whom the user follows, as the lists read them. */
	String people(String id, boolean followers) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String f : follows)
			if (followers ? f.endsWith(">" + id) : f.startsWith(id + ">")) {
				JSONObject u = user(followers ? f.substring(0, f.indexOf('>')) : f.substring(f.indexOf('>') + 1));
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("isphone", "0");
				row.put("blocked", "0");
				row.put("userid", u.getString("userid"));
				row.put("nickname", enc(u.optString("nickname")));
				row.put("location", enc(u.optString("location")));
				row.put("bm", u.optString("bm"));
				rows.add(row);
			}
		JSONObject answer = parallelArrays(rows);
		answer.put("follow_count", rows.size());
		return answer.toString();
	}

	// ---- effects: the toss composer's menu icons and image catalog -------------------------

	/** An image of the effects: the menu's icons (name "menu", no dir: sound.png, music.png, ...) or a catalog's (voice, music, sticker). */
	public void addEffect(String name, String dir, String file, byte[] data) throws IOException {
		upload.set(data);
		saveFile("effects/" + name + (dir.isEmpty() ? "" : "/" + dir) + "/" + file);
	}

	/** The toss composer's menu: the icon file of each action, and who the sender is. */
	String effectMenu(Map<String, String> form, HttpExchange ex) throws Exception {
		JSONObject me = user(form.getOrDefault("from_id", ""));
		JSONObject answer = new JSONObject().put("baseurl", "http://effects.example/effect/files/menu").put("senderid", me.getString("userid"))
				.put("sendernick", me.optString("nickname")).put("senderbm", me.optString("bm"));
		for (String action : new String[] { "sound", "music", "image", "video", "callme" })
			if (new File(dir, "effects/menu/" + action + ".png").isFile())
				answer.put(action, action + ".png");
		return answer.toString();
	}

	/** A catalog's folders and their images: {"baseurl", "dir": {"count", "0": name, ...}, name: {"count", "0": file, ...}}. */
	String imageCatalog(Map<String, String> form, HttpExchange ex) throws Exception {
		String name = safe(form.get("name"));
		File[] dirs = new File(dir, "effects/" + name).listFiles(File::isDirectory);
		if (dirs == null || dirs.length == 0)
			return "ERROR;NO_CATALOG";
		Arrays.sort(dirs);
		JSONObject answer = new JSONObject().put("baseurl", "http://api.example/effect/files/" + name);
		JSONObject dirList = new JSONObject().put("count", dirs.length);
		for (int i = 0; i < dirs.length; i++) {
			dirList.put("" + i, dirs[i].getName());
			String[] files = dirs[i].list();
			Arrays.sort(files);
			JSONObject fileList = new JSONObject().put("count", files.length);
			for (int k = 0; k < files.length; k++)
				fileList.put("" + k, files[k]);
			answer.put(dirs[i].getName(), fileList);
		}
		return answer.put("dir", dirList).toString();
	}

	// ---- themes ----------------------------------------------------------------------------

	/**
	 * A kino theme of seven screens (JPEG pictures, one set each), listed in the store's group: its
	 * files under themes/<pkg>/ as the phone will hold them, its copy list, preference list and
	 * detail pages.
	 */
	public JSONObject addTheme(String pkg, String name, String group, byte[][] screens, byte[][] thumbs) throws Exception {
		StringBuilder copy = new StringBuilder(), pref = new StringBuilder();
		JSONArray pages = new JSONArray();
		long base = 1400000000000L + ids.incrementAndGet() * 10;
		for (int i = 1; i <= screens.length; i++) {
			long n = base + i;
			upload.set(screens[i - 1]);
			saveFile("themes/" + pkg + "/userjpg/" + n);
			upload.set(thumbs[i - 1]);
			saveFile("themes/" + pkg + "/thumb/" + n);
			upload.set(("JPGPath," + n + ";bPNGx,0;bPNGy,0;bPNGOption,0;bPNGrotate,0;clipPath,0;thumb," + n + ";setalbum,;").getBytes(StandardCharsets.UTF_8));
			saveFile("themes/" + pkg + "/set/" + n);
			for (String folder : new String[] { "userjpg", "thumb", "set" })
				copy.append(copy.length() > 0 ? ";;" : "").append("copy;/").append(folder).append('/').append(n).append(";/").append(folder).append('/').append(n);
			pref.append(pref.length() > 0 ? ";;" : "").append("long;").append(i).append("setNo;").append(n).append(";;int;").append(i).append("WallpaperType;0");
			pages.put("userjpg/" + n);
		}
		JSONObject theme = new JSONObject().put("pkg", pkg).put("name", name).put("group", group).put("copy", copy.toString())
				.put("pref", pref.toString()).put("pages", pages).put("icon", pkg + "/thumb/" + (base + 1));
		themes.put(pkg, theme);
		return theme;
	}

	/** The Theme tab's store: the banner (every theme), the groups and their themes; the Channel tab's games and apps. */
	String themeStore(Map<String, String> form, HttpExchange ex) throws Exception {
		JSONObject answer = new JSONObject().put("main_url", "http://theme-store.example/theme").put("theme_url", "http://theme-store.example/theme")
				.put("game_url", "http://theme-store.example/theme").put("plus_url", "http://theme-store.example/theme");
		JSONArray groupNames = new JSONArray(), groupCounts = new JSONArray();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (JSONObject t : themes.values()) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("icon", t.getString("icon"));
			row.put("name", t.getString("name"));
			row.put("desc", t.getString("group"));
			row.put("url_tstore", "");
			row.put("url_market", "theme_kino=" + t.getString("pkg"));
			all.add(row);
			String g = t.getString("group");
			if (!answer.has(g)) {
				groupNames.put(g);
				answer.put(g, new JSONObject());
			}
			JSONObject lists = answer.getJSONObject(g);
			for (Map.Entry<String, Object> e : row.entrySet()) {
				if (!lists.has(e.getKey()))
					lists.put(e.getKey(), new JSONArray());
				lists.getJSONArray(e.getKey()).put(e.getValue());
			}
		}
		for (int i = 0; i < groupNames.length(); i++)
			groupCounts.put(answer.getJSONObject(groupNames.getString(i)).getJSONArray("icon").length());
		JSONObject main = parallelArrays(all);
		main.remove("count");
		answer.put("main_count", all.size()).put("main", main).put("theme_name", groupNames).put("theme_count", groupCounts);
		for (String kind : new String[] { "game", "plus" }) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (JSONObject app : channel)
				if (app.getString("kind").equals(kind)) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (String key : new String[] { "icon", "name", "desc", "url_tstore", "url_market" })
						row.put(key, app.getString(key));
					rows.add(row);
				}
			JSONObject lists = parallelArrays(rows);
			lists.remove("count");
			answer.put(kind + "_count", rows.size()).put(kind, lists);
		}
		return answer.toString();
	}

	/** An entry of the Channel tab: a game banner ("game", with a web page or a theme) or a recommended app ("plus", by package). */
	public void addChannelApp(String kind, String name, String desc, String market, byte[] icon) throws Exception {
		String file = "channel_" + ids.incrementAndGet() + ".png";
		upload.set(icon);
		saveFile("themes/" + file);
		channel.add(new JSONObject().put("kind", kind).put("name", name).put("desc", desc).put("url_tstore", "").put("url_market", market)
				.put("icon", file));
	}

	/** A theme's detail pages: one group of pictures per screen. */
	String themeDetail(Map<String, String> form, HttpExchange ex) throws Exception {
		JSONObject theme = themes.get(form.getOrDefault("theme", "").replace("theme_kino=", ""));
		if (theme == null)
			return "ERROR;NO_THEME";
		JSONArray pages = theme.getJSONArray("pages");
		JSONObject answer = new JSONObject().put("detail_count", pages.length()).put("detailurl", "http://theme-store.example/theme/" + theme.getString("pkg"));
		for (int g = 0; g < pages.length(); g++)
			answer.put("imagelist" + g, new JSONArray().put(pages.getString(g))).put("imagelist" + g + "_count", 1);
		return answer.toString();
	}

	// ---- bell store ------------------------------------------------------------------------

	static final String[] BELL_TAGS = { "LID", "SINGER", "SONG", "ALBUM", "PRELISTENURL1", "PRELISTENURL2", "PRELISTENURL3", "LONG1", "LONG2",
			"LONG3", "IMGURL", "BRLLPRICE", "RINGPRICE", "BELLSTATUS", "RINGSTATUS" };

	/** A bell of the store's catalogue, in category "01".."13", with its preview mp3 and album image. */
	public JSONObject addBell(String song, String singer, String album, String category, byte[] mp3, byte[] image) throws Exception {
		String lid = "" + ids.incrementAndGet();
		upload.set(mp3);
		String preview = saveFile("bells/" + lid + ".mp3").replace("http://media.example/upload/", "http://ringlist.example/openapi/");
		upload.set(image);
		String img = saveFile("bells/" + lid + ".jpg").replace("http://media.example/upload/", "http://ringlist.example/openapi/");
		JSONObject bell = new JSONObject().put("LID", lid).put("SINGER", singer).put("SONG", song).put("ALBUM", album)
				.put("PRELISTENURL1", preview).put("PRELISTENURL2", "").put("PRELISTENURL3", "").put("LONG1", "60").put("LONG2", "")
				.put("LONG3", "").put("IMGURL", img).put("BRLLPRICE", "1000").put("RINGPRICE", "1000").put("BELLSTATUS", "Y")
				.put("RINGSTATUS", "Y").put("category", category);
		bells.add(bell);
		return bell;
	}

	/** New (A: newest first), best (B: the catalogue in its order), a category (C + Subcategory) or a keyword search, as XML items. */
	String bellList(Map<String, String> form) throws Exception {
		String category = form.getOrDefault("Category", ""), sub = form.getOrDefault("Subcategory", "");
		String query = form.getOrDefault("query", "").toLowerCase(Locale.ROOT);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject b : bells)
			if (form.containsKey("query") ? (b.getString("SONG") + " " + b.getString("SINGER") + " " + b.getString("ALBUM")).toLowerCase(Locale.ROOT)
					.contains(query) && !query.isEmpty() : !category.equals("C") || b.getString("category").equals(sub))
				found.add(b);
		if (category.equals("A"))
			java.util.Collections.reverse(found);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
		for (JSONObject b : found) {
			xml.append("<item>");
			for (String tag : BELL_TAGS)
				xml.append('<').append(tag).append('>').append(b.getString(tag).replace("&", "&amp;").replace("<", "&lt;")).append("</").append(tag).append('>');
			xml.append("</item>\n");
		}
		return xml.append("</list>\n").toString();
	}

	/** The store's billing and ring setting: nothing is ever paid here. */
	String unpaid(Map<String, String> form) throws Exception {
		log.add("billing lid=" + form.get("lid"));
		return enc("result=unpaid&lid=" + form.getOrDefault("lid", ""));
	}

	// ---- tosses ----------------------------------------------------------------------------

	/** Stores a message group for the users of "id1;id2;" and keeps a BUDDYPANG push for each. */
	public String sendGroup(String from, String json, String userSelected, String subject) throws Exception {
		String groupId = "" + ids.incrementAndGet();
		JSONObject sender = user(from == null ? "" : from);
		JSONObject group = new JSONObject().put("groupid", groupId).put("json", json).put("senderid", sender.getString("userid"))
				.put("sendernick", sender.optString("nickname")).put("senderbm", sender.optString("bm"))
				.put("subject", subject == null ? "" : subject).put("to", new JSONArray(split(userSelected == null ? "" : userSelected)))
				.put("datetime", now());
		groups.put(groupId, group);
		save("groups/" + groupId, group.toString());
		for (String to : split(userSelected == null ? "" : userSelected))
			pushes.computeIfAbsent(to, k -> new CopyOnWriteArrayList<String>())
					.add("BUDDYPANG;" + sender.optString("nickname", "Toss") + ";" + encrypt(groupId));
		return groupId;
	}

	String getGroup(Map<String, String> form, HttpExchange ex) throws Exception {
		JSONObject group = groups.get(decrypt(form.get("groupid")));
		if (group == null)
			return "ERROR;NO_GROUP";
		return new JSONObject().put("json", group.getString("json")).put("senderid", group.getString("senderid"))
				.put("sendernick", group.getString("sendernick")).put("senderbm", group.getString("senderbm")).toString();
	}

	/** The asking user: its from_id, or the user whose phone has the (encrypted) imei sent. */
	String who(Map<String, String> form) throws Exception {
		if (form.containsKey("from_id"))
			return form.get("from_id");
		String imei = decrypt(form.get("imei"));
		for (JSONObject u : users.values())
			if (!imei.isEmpty() && imei.equals(u.optString("imei")))
				return u.getString("userid");
		return "";
	}

	/** The tosses that this user sent or received, newest first. */
	String timeline(Map<String, String> form, HttpExchange ex) throws Exception {
		String me = who(form);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<JSONObject> all = new ArrayList<JSONObject>(groups.values());
		all.sort((a, b) -> Integer.compare(Integer.parseInt(b.optString("groupid")), Integer.parseInt(a.optString("groupid"))));
		for (JSONObject g : all) {
			List<String> to = new ArrayList<String>();
			for (int i = 0; i < g.getJSONArray("to").length(); i++)
				to.add(g.getJSONArray("to").getString(i));
			boolean sent = g.getString("senderid").equals(me);
			if (!sent && !to.contains(me) || g.optJSONArray("deleted") != null && g.getJSONArray("deleted").toString().contains("\"" + me + "\""))
				continue;
			JSONObject toss = new JSONObject(g.getString("json"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("fromto", sent ? "to" : "from");
			row.put("tosstype", toss.optString("iconaction"));
			row.put("tolist", to.size() + ";" + String.join(";", to) + ";");
			row.put("fromlist", g.getString("senderid"));
			row.put("otherid", enc(toss.optString("otherid", g.getString("senderid"))));
			row.put("thumb", toss.optString("iconurl_0", "null"));
			row.put("title", enc(g.getString("subject")));
			row.put("tag", enc(toss.optString("tag")));
			row.put("groupid", g.getString("groupid"));
			row.put("clip", toss.optString("clip"));
			row.put("clipname", toss.optString("clipName"));
			row.put("cliptype", toss.optString("cliptype"));
			row.put("datetime", g.getString("datetime"));
			row.put("nickname", enc(g.getString("sendernick")));
			rows.add(row);
		}
		String[] where = form.getOrDefault("where", "0," + PAGE).split(",");
		int from = Integer.parseInt(where[0].trim());
		if (from > 0 && from >= rows.size())
			return "ERROR;NO_MORE";
		JSONObject answer = parallelArrays(rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + PAGE)));
		answer.put("userid", me);
		answer.put("baseurl", "http://media.example/upload/share_files");
		answer.put("profile_baseurl", "http://media.example/upload/profile");
		return answer.toString();
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** A route's answer that the thing asked for is not here: 404. */
	static class NotFound extends Exception {
	}

	static String now() {
		return time(System.currentTimeMillis());
	}

	/** A moment as the kinos' dates are written; the Hot list compares them as text. */
	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	/** A value that the app sent through V.Mcrypt_encode, as plain text. */
	public static String decrypt(String hex) throws Exception {
		if (hex == null || hex.isEmpty())
			return "";
		String padded = new String(new MCrypt().decrypt(hex), StandardCharsets.UTF_8).trim();
		return URLDecoder.decode(padded, "UTF-8");
	}

	/** A value as V.Mcrypt_decodeToUTF reads it. */
	public static String encrypt(String text) throws Exception {
		return MCrypt.bytesToHex(new MCrypt().encrypt(URLEncoder.encode(text, "UTF-8")));
	}

	static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}

	static String dec(String s) throws IOException {
		return URLDecoder.decode(s, "UTF-8");
	}

	static String safe(String name) {
		return name == null ? "file" : name.replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	void save(String name, String text) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Rows as the app reads them: {"count": n, "<key>": [the rows' values], ...}. */
	public static JSONObject parallelArrays(List<Map<String, Object>> rows) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("count", rows.size());
		for (Map<String, Object> row : rows)
			for (Map.Entry<String, Object> e : row.entrySet()) {
				if (!o.has(e.getKey()))
					o.put(e.getKey(), new JSONArray());
				o.getJSONArray(e.getKey()).put(e.getValue());
			}
		return o;
	}

	static Map<String, String> parseForm(String s) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (s == null || s.isEmpty())
			return form;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
		}
		return form;
	}

	/** Fields into form; the file part into upload. */
	void parseMultipart(byte[] body, String boundary, Map<String, String> form) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		upload.set(null);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headers = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headers);
			if (next < 0)
				break;
			int blank = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
			String head = new String(body, headers, blank - headers, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, blank + 4, next - 2);
			String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename="))
				upload.set(content);
			else
				form.put(name, new String(content, StandardCharsets.UTF_8));
			start = next;
		}
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
				new File(args.length > 1 ? args[1] : "target/standin")).start();
		System.out.println("stand-in server on 127.0.0.1:" + s.port());
	}
}
