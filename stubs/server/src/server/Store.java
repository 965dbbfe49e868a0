package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The server's state, in memory: users, sessions, what was sent out, and the seed content. */
public class Store {
	public static class User {
		public int uid;
		public String username, password, email, age = "";
		public long babyBirthday;
		public double lng, lat;
		/** Location sharing ("1" on, "0" off): off keeps the user out of others' same-city lists. */
		public String lbs = "1";
		public String avatar = "", topimage = "";
		/** Subscribed boards and collections, each idtype + ":" + id. */
		public final Set<String> subscriptions = new HashSet<String>();
		/** Bound third-party accounts: "tencent" or "sina" to the openid or Weibo uid. */
		public final Map<String, String> binds = new HashMap<String, String>();
		/** uids this user follows, and uids this user has blocked. */
		public final Set<Integer> follows = new HashSet<Integer>(), blacklist = new HashSet<Integer>();
		/** Days (since 1970, server time) this user signed in on: the mine tab's sign-in, read by space/myindex and the medals. */
		public final Set<Long> signDays = new HashSet<Long>();
	}

	static class Session {
		String mobileAuth, saltkey;
		int uid;
	}

	public final JsonObject seed;
	public final String baseUrl;
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Mails sent, each {to, subject, text}. */
	public final List<Map<String, String>> outbox = new ArrayList<Map<String, String>>();
	/** uids the push service was registered for ("0" = not signed in). */
	public final Set<String> pushUids = new HashSet<String>();
	/** Threads (HotThread keys + fid, uid, author), records (Record keys), notifications (NotiTitle keys + uid). */
	public final List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> notifications = new ArrayList<Map<String, Object>>();
	/** Replies to threads (pid, tid, uid, author, message, dateline); favourites (favid, uid, id, idtype "tid"/"blogid", dateline); notes (pmid, authorid, touid, message, dateline). */
	public final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> favorites = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
	/** Weibo stand-in: codes issued (true once used), tokens to Weibo uid, texts shared to Weibo or QQ. */
	final Map<String, Boolean> sinaCodes = new HashMap<String, Boolean>();
	final Map<String, String> sinaTokens = new HashMap<String, String>();
	public final List<String> shared = new ArrayList<String>();
	/** Pictures uploaded in any area (record, thread, avatar, profile), id = place + 1, served at /image?id=. */
	final List<byte[]> images = new ArrayList<byte[]>();

	Store(String seedFile, String baseUrl) throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
		this.baseUrl = baseUrl;
	}

	public User byName(String username) {
		for (User user : users.values()) {
			if (user.username.equalsIgnoreCase(username)) {
				return user;
			}
		}
		return null;
	}

	public User byEmail(String email) {
		for (User user : users.values()) {
			if (user.email.equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	public User byBind(String type, String openid) {
		for (User user : users.values()) {
			if (openid.equals(user.binds.get(type))) {
				return user;
			}
		}
		return null;
	}

	User addUser(String username, String password, String email) {
		User user = new User();
		user.uid = users.size() + 1;
		user.username = username;
		user.password = password;
		user.email = email;
		users.put(user.uid, user);
		return user;
	}

	/** Issues new auth values for the user: the app's LoginData, with the profile. */
	Map<String, Object> login(User user) {
		Session session = new Session();
		String apiAuth = token();
		session.mobileAuth = token();
		session.saltkey = token().substring(0, 8);
		session.uid = user.uid;
		sessions.put(apiAuth, session);
		Map<String, Object> profile = new LinkedHashMap<String, Object>();
		profile.put("uid", String.valueOf(user.uid));
		profile.put("username", user.username);
		profile.put("age", user.age);
		profile.put("baby_birthday", user.babyBirthday);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("saltkey", session.saltkey);
		data.put("mobile_auth", session.mobileAuth);
		data.put("api_auth", apiAuth);
		data.put("profile", profile);
		return data;
	}

	/** Tells the user of something another user did: a NotiTitle that notification/list and the push service show. */
	public void notify(int uid, String type, String title, String message, String id, String tid, int special) {
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("uid", uid);
		notice.put("id", id);
		notice.put("tid", tid);
		notice.put("type", type);
		notice.put("special", special);
		notice.put("title", title);
		notice.put("message", message);
		notice.put("dateline", System.currentTimeMillis());
		notifications.add(notice);
	}

	/** Keeps an uploaded picture and returns its id; an empty upload fails. */
	public int keepImage(byte[] file) {
		if (file == null || file.length == 0) {
			throw new Server.Fail("请选择图片");
		}
		images.add(file);
		return images.size();
	}

	public String imageUrl(Object id) {
		return baseUrl + "/image?id=" + id;
	}

	static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
