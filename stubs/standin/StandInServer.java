// Stand-in for the app's web servers (*.example hosts), which can't be had. A small HTTP server on
// 127.0.0.1 that the app reaches through the JVM's proxy settings (http.proxyHost/http.proxyPort):
// it gets each request's absolute URI and routes it by the script's name, whatever host the URL
// names. It keeps what clients send under a folder of its own and answers in the formats that the
// app parses: a JSON object of parallel arrays with "count", or "ERROR;..." texts. Values that the
// app sends encrypted are decrypted with the app's own MCrypt.
package standin;

import com.belroria.util.etc.MCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	public interface Route {
		String answer(Map<String, String> form, HttpExchange exchange) throws Exception;
	}

	final HttpServer server;
	public final File dir;
	final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	/** Logged-in users by from_id. */
	public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	public final List<String> log = new ArrayList<String>();

	public StandInServer(int port, File dir) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		routes.put("login318.php", this::login);
		routes.put("log.php", (form, ex) -> {
			synchronized (log) {
				log.add(ex.getRequestURI().getRawQuery());
			}
			return "OK";
		});
		routes.put("kino_getpang_list318_timeline_json.php", (form, ex) -> {
			JSONObject answer = parallelArrays(new ArrayList<Map<String, Object>>());
			answer.put("userid", form.get("from_id"));
			answer.put("baseurl", "http://media.example/upload/share_files");
			answer.put("profile_baseurl", "http://media.example/upload/profile");
			return answer.toString();
		});
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public StandInServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** Points this JVM's HTTP connections at the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port());
		System.setProperty("http.nonProxyHosts", "");
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Route route = routes.get(name);
		String answer;
		int status = 200;
		try {
			Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
			if (route == null) {
				status = 404;
				answer = "ERROR;NOT_FOUND";
			} else
				answer = route.answer(form, ex);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = "ERROR;SERVER";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	String login(Map<String, String> form, HttpExchange ex) throws Exception {
		String id = form.get("from_id");
		if (id == null || id.isEmpty())
			return "ERROR;NO_USER";
		JSONObject user = users.containsKey(id) ? users.get(id) : new JSONObject();
		for (String key : new String[] { "registration_id", "phone", "country", "locale" })
			user.put(key, form.getOrDefault(key, ""));
		user.put("imei", decrypt(form.get("imei")));
		user.put("userid", id);
		users.put(id, user);
		save("users/" + id, user.toString());
		return "OK";
	}

	/** A value that the app sent through V.Mcrypt_encode, as plain text. */
	public static String decrypt(String hex) throws Exception {
		if (hex == null || hex.isEmpty())
			return "";
		String padded = new String(new MCrypt().decrypt(hex), StandardCharsets.UTF_8).trim();
		return URLDecoder.decode(padded, "UTF-8");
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
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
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
