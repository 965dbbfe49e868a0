package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Server.Answer;
import server.Server.Fail;
import server.Store.User;

/** The mine tab: daily sign-in, avatar, page background, profile and its photos, my threads and replies, notes, medal pages. */
class MineApi {
	static void register(Server server) {
		Store store = server.store;
		Map<Integer, Map<String, Object>> profiles = new HashMap<Integer, Map<String, Object>>();
		int[] serial = new int[1];
		server.on("space", "signin", r -> {
			if (!r.user().signDays.add(today())) {
				throw new Fail("今天已经签到过了");
			}
			return new Answer(null, "签到成功");
		});
		server.on("space", "avatar", r -> {
			User user = r.user();
			user.avatar = store.imageUrl(store.keepImage(r.file("file")));
			return new Answer(user.avatar, "头像修改成功");
		});
		server.on("space", "topimage", r -> {
			User user = r.user();
			user.topimage = store.imageUrl(store.keepImage(r.file("file")));
			return new Answer(user.topimage, "背景修改成功");
		});
		server.on("profile", "get", r -> {
			User user = r.user();
			Map<String, Object> info = new LinkedHashMap<String, Object>(profile(profiles, user));
			info.put("age", user.age);
			info.put("babybirthday", user.babyBirthday);
			return info;
		});
		server.on("profile", "set", r -> {
			User user = r.user();
			Map<String, Object> profile = profile(profiles, user);
			for (String key : new String[] { "nickname", "mobile", "occupation", "info" }) {
				profile.put(key, r.get(key));
			}
			profile.put("gender", r.getInt("gender", 0));
			profile.put("ide", r.getInt("beiyun", 0));
			user.age = r.get("age");
			user.babyBirthday = Long.parseLong(r.get("babybirthday").isEmpty() ? "0" : r.get("babybirthday"));
			return new Answer(null, "资料修改成功");
		});
		server.on("profile", "pic", r -> {
			User user = r.user();
			Map<String, Object> pic = new LinkedHashMap<String, Object>();
			pic.put("picid", String.valueOf(++serial[0]));
			pic.put("filepath", store.imageUrl(store.keepImage(r.file("file"))));
			pic.put("thumb", pic.get("filepath"));
			pics(profiles, user).add(pic);
			return new Answer(pic.get("picid"), "上传成功");
		});
		server.on("profile", "deletepic", r -> {
			if (!pics(profiles, r.user()).removeIf(pic -> pic.get("picid").equals(r.get("picid")))) {
				throw new Fail("图片不存在或已被删除");
			}
			return new Answer(null, "删除成功");
		});
		server.on("mine", "thread", r -> {
			int uid = r.user().uid;
			return HomeApi.page(HomeApi.newest(store.threads, t -> uid == ((Number) t.get("uid")).intValue()), r);
		});
		server.on("mine", "reply", r -> {
			int uid = r.user().uid;
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> post : HomeApi.page(HomeApi.newest(store.posts,
					p -> uid == ((Number) p.get("uid")).intValue() && !Boolean.TRUE.equals(p.get("first")) && FavoriteApi.find(store.threads, "tid", p.get("tid")) != null), r)) {
				Map<String, Object> thread = FavoriteApi.item(store.threads, "tid", (String) post.get("tid"));
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("tid", post.get("tid"));
				reply.put("pid", post.get("pid"));
				reply.put("dateline", post.get("dateline"));
				reply.put("subject", thread.get("subject"));
				reply.put("forumname", thread.get("forumname"));
				reply.put("toposition", thread.get("author"));
				reply.put("description", post.get("message"));
				reply.put("recommend_add", "0");
				reply.put("recommend_sub", "0");
				list.add(reply);
			}
			return list;
		});
		server.on("note", "list", r -> {
			User user = r.user();
			Map<Integer, Map<String, Object>> latest = new LinkedHashMap<Integer, Map<String, Object>>();
			for (Map<String, Object> note : HomeApi.newest(store.notes, n -> visible(n, user.uid))) {
				int other = other(note, user.uid);
				Map<String, Object> item = latest.get(other);
				if (item == null) {
					User to = store.users.get(other);
					item = new LinkedHashMap<String, Object>(note);
					item.remove("deleted");
					item.put("plid", other);
					item.put("touid", other);
					item.put("tousername", to.username);
					item.put("avatar", to.avatar);
					item.put("lastauthorid", note.get("authorid"));
					item.put("lastauthor", store.users.get((Integer) note.get("authorid")).username);
					item.put("pmnum", 0);
					item.put("isnew", 0);
					latest.put(other, item);
				}
				item.put("pmnum", (Integer) item.get("pmnum") + 1);
				if (unread(note, user.uid)) {
					item.put("isnew", 1);
				}
			}
			return HomeApi.page(new ArrayList<Map<String, Object>>(latest.values()), r);
		});
		server.on("note", "view", r -> {
			User user = r.user();
			int touid = r.getInt("touid", 0);
			List<Map<String, Object>> all = HomeApi.newest(store.notes, n -> visible(n, user.uid) && other(n, user.uid) == touid);
			Collections.reverse(all);
			int total = Math.max(1, (all.size() + HomeApi.PAGE_SIZE - 1) / HomeApi.PAGE_SIZE), page = r.getInt("page", 0);
			page = page < 1 || page > total ? total : page;
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> note : all.subList((page - 1) * HomeApi.PAGE_SIZE, Math.min(page * HomeApi.PAGE_SIZE, all.size()))) {
				if (unread(note, user.uid)) {
					note.put("isnew", false);
				}
				Map<String, Object> item = new LinkedHashMap<String, Object>(note);
				item.remove("deleted");
				item.put("avatar", store.users.get((Integer) note.get("authorid")).avatar);
				list.add(item);
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("totalpage", total);
			data.put("list", list);
			return data;
		});
		server.on("note", "write", r -> {
			User user = r.user(), to = store.byName(r.get("username"));
			if (to == null || to == user) {
				throw new Fail("收信人不存在");
			}
			if (r.get("message").isEmpty()) {
				throw new Fail("请输入内容");
			}
			if (to.blacklist.contains(user.uid)) {
				throw new Fail("对方拒绝接收您的私信");
			}
			Map<String, Object> note = new LinkedHashMap<String, Object>();
			note.put("pmid", String.valueOf(++serial[0]));
			note.put("authorid", user.uid);
			note.put("touid", to.uid);
			note.put("message", r.get("message"));
			note.put("dateline", System.currentTimeMillis());
			note.put("isnew", true);
			store.notes.add(note);
			store.notify(to.uid, "pm", user.username + "给您发了私信", r.get("message"), (String) note.get("pmid"), "", 0);
			return new Answer(note.get("pmid"), "发送成功");
		});
		server.on("note", "delete", r -> {
			int uid = r.user().uid;
			String id = r.get("id");
			boolean byUid = "uid".equals(r.get("idtype"));
			List<Map<String, Object>> gone = HomeApi.newest(store.notes,
					n -> visible(n, uid) && (byUid ? id.equals(String.valueOf(other(n, uid))) : id.equals(String.valueOf(n.get("pmid")))));
			if (gone.isEmpty()) {
				throw new Fail("私信不存在或已被删除");
			}
			for (Map<String, Object> note : gone) {
				@SuppressWarnings("unchecked")
				Set<Integer> deleted = (Set<Integer>) note.computeIfAbsent("deleted", k -> new HashSet<Integer>());
				deleted.add(uid);
			}
			return new Answer(null, "删除成功");
		});
		server.on("medal", "", r -> {
			User viewer = r.userOrNull(), user = r.get("uid").isEmpty() ? viewer : store.users.get(r.getInt("uid", 0));
			if (user == null) {
				throw new Fail(viewer == null ? "请先登录" : "用户不存在");
			}
			boolean all = "all".equals(r.get("type"));
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>勋章</title></head><body><ul>");
			for (JsonElement element : store.seed.getAsJsonArray("medals")) {
				JsonObject medal = element.getAsJsonObject();
				boolean has = earned(store, user, medal.get("medalid").getAsInt());
				if (all || has) {
					html.append("<li class=\"").append(has ? "has" : "none").append("\"><b>").append(medal.get("name").getAsString())
							.append("</b> ").append(medal.get("description").getAsString()).append(all && has ? " (已获得)" : "").append("</li>");
				}
			}
			return new Server.Raw(html.append("</ul></body></html>").toString());
		});
	}

	/** Medal 1 for joining, 2 for signing in on 7 days in a row, 3 for 10 records. */
	private static boolean earned(Store store, User user, int medalid) {
		if (medalid == 2) {
			for (long day : user.signDays) {
				int run = 1;
				while (user.signDays.contains(day - run)) {
					run++;
				}
				if (run >= 7) {
					return true;
				}
			}
			return false;
		}
		return medalid == 1 || medalid == 3 && HomeApi.newest(store.records, t -> user.uid == ((Number) t.get("uid")).intValue()).size() >= 10;
	}

	/** The uploaded file "file", kept and served back at the URL returned. */
	private static Map<String, Object> profile(Map<Integer, Map<String, Object>> profiles, User user) {
		return profiles.computeIfAbsent(user.uid, uid -> {
			Map<String, Object> profile = new LinkedHashMap<String, Object>();
			profile.put("nickname", user.username);
			for (String key : new String[] { "mobile", "occupation", "info" }) {
				profile.put(key, "");
			}
			profile.put("gender", 0);
			profile.put("ide", 0);
			profile.put("pic", new ArrayList<Map<String, Object>>());
			return profile;
		});
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> pics(Map<Integer, Map<String, Object>> profiles, User user) {
		return (List<Map<String, Object>>) profile(profiles, user).get("pic");
	}

	/** Days since 1970 in the server's time zone. */
	static long today() {
		long now = System.currentTimeMillis();
		return (now + TimeZone.getDefault().getOffset(now)) / 86400000L;
	}

	static boolean visible(Map<String, Object> note, int uid) {
		return (uid == (Integer) note.get("authorid") || uid == (Integer) note.get("touid"))
				&& !(note.get("deleted") instanceof Set && ((Set<?>) note.get("deleted")).contains(uid));
	}

	static boolean unread(Map<String, Object> note, int uid) {
		return uid == (Integer) note.get("touid") && Boolean.TRUE.equals(note.get("isnew"));
	}

	private static int other(Map<String, Object> note, int uid) {
		int author = (Integer) note.get("authorid");
		return author == uid ? (Integer) note.get("touid") : author;
	}
}
