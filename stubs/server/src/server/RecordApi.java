package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Store.User;

/** Records (diary entries): write, edit, read back for editing, pictures, delete, and the record page (ac=blog op=view). */
class RecordApi {
	static final Pattern IMG = Pattern.compile("\\[img\\](\\d+)\\[/img\\]");

	static void register(Server server) {
		Store store = server.store;
		Map<Integer, Integer> picOwners = new HashMap<Integer, Integer>();
		server.on("record", "upload", r -> {
			User user = r.user();
			int picid = store.keepImage(r.file("file"));
			picOwners.put(picid, user.uid);
			return image(store, picid);
		});
		server.on("record", "add", r -> {
			User user = r.user();
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			int blogid = 1;
			for (Map<String, Object> other : store.records) {
				blogid = Math.max(blogid, ((Number) other.get("blogid")).intValue() + 1);
			}
			long dateline = Long.parseLong(r.get("dateline").isEmpty() ? "0" : r.get("dateline"));
			record.put("blogid", blogid);
			record.put("uid", user.uid);
			record.put("username", user.username);
			record.put("dateline", dateline > 0 ? dateline : System.currentTimeMillis());
			record.put("blogtype", "text");
			record.put("shareurl", store.baseUrl + "/api.php?ac=blog&op=view&blogid=" + blogid);
			write(record, r, picOwners, store);
			store.records.add(record);
			return new Server.Answer(String.valueOf(blogid), "发布成功");
		});
		server.on("record", "edit", r -> {
			write(own(store, r), r, picOwners, store);
			return new Server.Answer(r.get("blogid"), "修改成功");
		});
		server.on("record", "get", r -> own(store, r));
		server.on("record", "delete", r -> {
			Map<String, Object> record = own(store, r);
			store.records.remove(record);
			store.favorites.removeIf(f -> "blogid".equals(f.get("idtype")) && r.get("blogid").equals(f.get("id")));
			return new Server.Answer("删除成功", "删除成功");
		});
		server.on("blog", "view", r -> {
			Map<String, Object> record;
			try {
				record = FavoriteApi.item(store.records, "blogid", r.get("blogid"));
			} catch (Server.Fail e) {
				return new Server.Raw(page("", e.getMessage()));
			}
			User viewer = r.userOrNull();
			if ("3".equals(String.valueOf(record.get("friend"))) && (viewer == null || viewer.uid != ((Number) record.get("uid")).intValue())) {
				return new Server.Raw(page("", "这是私密记录，只有作者可以查看"));
			}
			String text = Server.escape(String.valueOf(record.get("message"))).replace("\n", "<br>");
			Matcher img = IMG.matcher(text);
			StringBuffer body = new StringBuffer();
			while (img.find()) {
				img.appendReplacement(body, "<img src=\"" + store.imageUrl(img.group(1)) + "\" style=\"max-width:100%\">");
			}
			img.appendTail(body);
			String date = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(((Number) record.get("dateline")).longValue()));
			return new Server.Raw(page(Server.escape(String.valueOf(record.get("subject"))),
					"<p class=\"author\">" + Server.escape(String.valueOf(record.get("username"))) + " " + date + "</p><div class=\"message\">" + body + "</div>"));
		});
	}

	/** The record of the request's blogid if the signed-in user wrote it. */
	private static Map<String, Object> own(Store store, Request r) {
		User user = r.user();
		Map<String, Object> record = FavoriteApi.item(store.records, "blogid", r.get("blogid"));
		if (((Number) record.get("uid")).intValue() != user.uid) {
			throw new Server.Fail("您没有此权限");
		}
		return record;
	}

	/** Sets subject, message, friend and the pictures the message shows (the writer's own uploads). */
	private static void write(Map<String, Object> record, Request r, Map<Integer, Integer> picOwners, Store store) {
		if (r.get("subject").isEmpty()) {
			throw new Server.Fail("标题不能为空");
		}
		if (r.get("message").isEmpty()) {
			throw new Server.Fail("记录内容不能为空");
		}
		int friend = r.getInt("friend", 0);
		if (friend != 0 && friend != 3) {
			throw new Server.Fail("记录类型不正确");
		}
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		Matcher img = IMG.matcher(r.get("message"));
		while (img.find()) {
			int picid = Integer.parseInt(img.group(1));
			if (record.get("uid").equals(picOwners.get(picid))) {
				images.add(image(store, picid));
			}
		}
		record.put("subject", r.get("subject"));
		record.put("message", r.get("message"));
		record.put("friend", friend);
		record.put("imagelist", images);
		record.put("imageurl", images.isEmpty() ? "" : images.get(0).get("imageurl"));
	}

	private static Map<String, Object> image(Store store, int picid) {
		Map<String, Object> image = new LinkedHashMap<String, Object>();
		image.put("aid", picid);
		image.put("picid", picid);
		image.put("imageurl", store.imageUrl(picid));
		return image;
	}

	/** Records as the lists show them: the text without its picture tags. */
	static List<Map<String, Object>> listed(List<Map<String, Object>> records) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : records) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(record);
			if (record.get("message") instanceof String) {
				item.put("message", IMG.matcher((String) record.get("message")).replaceAll(""));
			}
			list.add(item);
		}
		return list;
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}
}
