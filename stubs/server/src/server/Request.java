package server;

import java.util.HashMap;
import java.util.Map;

/** One request's form values and files, with the shared check of the auth values issued at login. */
public class Request {
	static class Form {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
	}

	final Store store;
	final Form form;

	Request(Store store, Form form) {
		this.store = store;
		this.form = form;
	}

	public String get(String name) {
		String value = form.params.get(name);
		return value == null ? "" : value.trim();
	}

	public int getInt(String name, int otherwise) {
		try {
			return Integer.parseInt(get(name));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	public byte[] file(String name) {
		return form.files.get(name);
	}

	/** The signed-in user whose api_auth, mobile_auth and saltkey were sent; otherwise the request fails. */
	public Store.User user() {
		Store.Session session = store.sessions.get(get("api_auth"));
		if (session == null || !session.mobileAuth.equals(get("mobile_auth")) || !session.saltkey.equals(get("saltkey"))) {
			throw new Server.Fail("请先登录");
		}
		return store.users.get(session.uid);
	}

	/** The signed-in user, or null when the auth values are missing or wrong. */
	public Store.User userOrNull() {
		try {
			return user();
		} catch (Server.Fail e) {
			return null;
		}
	}
}
