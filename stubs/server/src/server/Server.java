package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's server: /api.php?ac=..&op=.. answers {"status":1|0,"message":..,"data":..}; other paths
 * are the plain stand-ins of the Sina and QQ web calls. State lives in memory, seeded from stubs/server/seed.json.
 */
public class Server {
	/** The port of R.string.api_url in src/main/res/values/config.xml. */
	public static final int DEFAULT_PORT = 8890;
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public interface Handler {
		Object handle(Request request);
	}

	/** A failed request: answered with status 0 and this message. */
	public static class Fail extends RuntimeException {
		public Fail(String message) {
			super(message);
		}
	}

	/** Data with a message of its own; any other handler result is the data, message "ok". */
	public static class Answer {
		final Object data;
		final String message;

		public Answer(Object data, String message) {
			this.data = data;
			this.message = message;
		}
	}

	/** An answer sent as it is, not wrapped: JSON of the object, or the text of a String as HTML. */
	public static class Raw {
		final Object body;

		public Raw(Object body) {
			this.body = body;
		}
	}

	public final Store store;
	final Map<String, Handler> api = new HashMap<String, Handler>();
	final Map<String, Handler> paths = new HashMap<String, Handler>();
	private final HttpServer http;

	public Server(int port, String seedFile) throws IOException {
		store = new Store(seedFile, "http://127.0.0.1:" + port);
		paths.put("/image", r -> {
			int id = r.getInt("id", 0);
			return new Raw(id < 1 || id > store.images.size() ? null : store.images.get(id - 1));
		});
		UserApi.register(this);
		Outside.register(this);
		HomeApi.register(this);
		FavoriteApi.register(this);
		ForumApi.register(this);
		MineApi.register(this);
		FriendApi.register(this);
		RecordApi.register(this);
		RecommendApi.register(this);
		SettingApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new Server(port, args.length > 1 ? args[1] : "stubs/server/seed.json");
		System.out.println("Server at http://127.0.0.1:" + port + "/api.php");
	}

	/** Text made safe to stand in an HTML page. */
	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	void on(String ac, String op, Handler handler) {
		api.put(ac + "/" + op, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Object body;
		String type = "application/json; charset=utf-8";
		try {
			Request request = new Request(store, parse(exchange));
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/api.php")) {
				body = answer(request);
			} else {
				Handler handler = paths.get(path);
				synchronized (store) {
					body = handler == null ? null : ((Raw) handler.handle(request)).body;
				}
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			if (body instanceof String) {
				type = "text/html; charset=utf-8";
			} else if (!(body instanceof byte[])) {
				body = GSON.toJson(body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			return;
		}
		byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Object answer(Request request) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		try {
			Handler handler = api.get(request.get("ac") + "/" + request.get("op"));
			if (handler == null) {
				throw new Fail("未知的请求: ac=" + request.get("ac") + " op=" + request.get("op"));
			}
			Object data;
			synchronized (store) {
				data = handler.handle(request);
			}
			if (data instanceof Raw) {
				return ((Raw) data).body;
			}
			Answer answer = data instanceof Answer ? (Answer) data : new Answer(data, "ok");
			result.put("status", 1);
			result.put("message", answer.message);
			result.put("data", answer.data);
		} catch (Fail e) {
			result.put("status", 0);
			result.put("message", e.getMessage());
			result.put("data", null);
		}
		return result;
	}

	private static Request.Form parse(HttpExchange exchange) throws IOException {
		Request.Form form = new Request.Form();
		urlencoded(exchange.getRequestURI().getRawQuery(), form.params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		in.transferTo(buffer);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			multipart(buffer.toString(StandardCharsets.ISO_8859_1), contentType.substring(contentType.indexOf("boundary=") + 9), form);
		} else {
			urlencoded(buffer.toString(StandardCharsets.UTF_8), form.params);
		}
		return form;
	}

	private static void urlencoded(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Parts of a multipart body read as ISO-8859-1 text, so that each char is one byte. */
	private static void multipart(String body, String boundary, Request.Form form) {
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String headers = part.substring(0, end);
			byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(headers, "name");
			if (headers.contains("filename=")) {
				form.files.put(name, content);
			} else {
				form.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int start = headers.indexOf(" " + key + "=\"") + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}
}
