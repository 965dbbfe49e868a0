package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Server.Answer;
import server.Server.Fail;
import server.Server.Raw;

/** Settings: each user's location-sharing switch, feedback, the recommended apps; the packages of the version and the apps. */
class SettingApi {
	static void register(Server server) {
		Store store = server.store;
		Map<Integer, String> lbs = new HashMap<Integer, String>();
		List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
		server.on("setting", "getlbs", r -> lbs.getOrDefault(r.user().uid, "1"));
		server.on("setting", "setlbs", r -> {
			int uid = r.user().uid;
			lbs.put(uid, "1".equals(lbs.getOrDefault(uid, "1")) ? "0" : "1");
			return lbs.get(uid);
		});
		server.on("setting", "feedback", r -> {
			if (r.get("message").isEmpty()) {
				throw new Fail("请输入反馈内容");
			}
			Store.User user = r.userOrNull();
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("uid", user == null ? 0 : user.uid);
			item.put("message", r.get("message"));
			item.put("dateline", System.currentTimeMillis());
			feedback.add(item);
			return new Answer(null, "感谢您的反馈");
		});
		List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
		for (JsonElement element : store.seed.getAsJsonArray("apps")) {
			JsonObject app = element.getAsJsonObject();
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("appname", app.get("appname").getAsString());
			item.put("appinfo", app.get("appinfo").getAsString());
			item.put("applogo", "");
			item.put("appurl", store.baseUrl + app.get("path").getAsString());
			apps.add(item);
			servePackage(server, app.get("path").getAsString(), app.get("appname").getAsString());
		}
		server.on("recommend", "app", r -> apps);
		JsonObject version = store.seed.getAsJsonObject("version");
		servePackage(server, version.get("path").getAsString(), "version " + version.get("version").getAsInt());
	}

	/** The stand-in of a package file: its name and version as bytes. */
	private static void servePackage(Server server, String path, String content) {
		server.paths.put(path, r -> new Raw((path + " " + content).getBytes(StandardCharsets.UTF_8)));
	}
}
