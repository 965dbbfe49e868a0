package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Store.User;

/** What the four tabs read at start: home feed and tip, forum topics, hot threads, subscriptions, my page, records, notifications. */
class HomeApi {
	static final int PAGE_SIZE = 10;

	static void register(Server server) {
		Store store = server.store;
		server.on("index", "list", r -> {
			List<Map<String, Object>> feed = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> thread : store.threads) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("type", "thread");
				item.put("tid", thread.get("tid"));
				item.put("url_id", thread.get("tid"));
				item.put("subject", thread.get("subject"));
				item.put("description", thread.get("description"));
				item.put("summary", thread.get("description"));
				item.put("imageurl", thread.get("imageurl"));
				item.put("author", thread.get("author"));
				item.put("dateline", thread.get("dateline"));
				feed.add(item);
			}
			for (JsonObject article : RecommendApi.recommendations(store, t -> "article".equals(t.get("from").getAsString()))) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("type", "acticle");
				item.put("url_id", article.get("aid").getAsInt());
				item.put("subject", article.get("title").getAsString());
				item.put("summary", article.get("message").getAsString());
				item.put("imageurl", article.get("cover").getAsString());
				item.put("dateline", article.get("dateline").getAsLong());
				feed.add(item);
			}
			List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> records = newest(store.records, t -> "0".equals(String.valueOf(t.get("friend")))), threads = newest(store.threads, t -> true);
			User user = r.userOrNull();
			for (Map<String, Object> record : records.subList(0, Math.min(1, records.size()))) {
				Map<String, Object> pic = picture("blog", record.get("subject"), record.get("imageurl"), record.get("blogid"));
				pic.put("url_uid", String.valueOf(record.get("uid")));
				pic.put("shareurl", record.get("shareurl"));
				pic.put("isfavorite", user != null && store.favorites.stream().anyMatch(f -> user.uid == (Integer) f.get("uid")
						&& "blogid".equals(f.get("idtype")) && String.valueOf(record.get("blogid")).equals(f.get("id"))) ? 1 : 0);
				pics.add(pic);
			}
			for (Map<String, Object> thread : threads.subList(0, Math.min(1, threads.size()))) {
				pics.add(picture("thread", thread.get("subject"), thread.get("imageurl"), Integer.valueOf(String.valueOf(thread.get("tid")))));
			}
			for (JsonElement element : store.seed.getAsJsonArray("banner")) {
				String aid = element.getAsJsonObject().get("aid").getAsString();
				JsonObject article = RecommendApi.recommendations(store, t -> aid.equals(t.get("aid").getAsString())).get(0);
				Map<String, Object> pic = picture(element.getAsJsonObject().get("type").getAsString(), article.get("title").getAsString(), article.get("cover").getAsString(), Integer.valueOf(aid));
				pic.put("url", store.baseUrl + "/api.php?ac=activitydetail&aid=" + aid);
				pics.add(pic);
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("list", page(newest(feed, t -> true), r));
			data.put("pics", pics);
			return data;
		});
		server.on("index", "integrity", r -> {
			User user = r.user();
			boolean done = user.babyBirthday != 0;
			JsonObject article = RecommendApi.recommendations(store, t -> "article".equals(t.get("from").getAsString())).get(0);
			Map<String, Object> tip = new LinkedHashMap<String, Object>();
			tip.put("message", store.seed.getAsJsonObject("tips").get(done ? "done" : "profile").getAsString());
			tip.put("type", done ? "article" : "profile");
			tip.put("id", done ? article.get("aid").getAsString() : "0");
			tip.put("title", done ? article.get("title").getAsString() : "");
			return tip;
		});
		server.on("forum", "topic", r -> {
			User user = r.userOrNull();
			return page(newest(store.threads, t -> user != null && (user.subscriptions.contains("fid:" + t.get("fid")) || user.subscriptions.contains("ctid:" + t.get("ctid")))), r);
		});
		server.on("forum", "hot", r -> {
			List<Map<String, Object>> hot = newest(store.threads, t -> true);
			hot.sort(Comparator.comparing(t -> -Double.parseDouble(String.valueOf(t.get("replies")))));
			return page(hot, r);
		});
		server.on("subscribe", "my", r -> subscribed(store, r.user()));
		server.on("space", "myindex", r -> {
			User user = r.user();
			String uid = String.valueOf(user.uid);
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("avatar", user.avatar);
			info.put("username", user.username);
			info.put("usergroup", "新手上路");
			info.put("money", "0");
			info.put("follow", user.follows.size());
			info.put("follower", FriendApi.followers(store, user));
			info.put("num", user.subscriptions.size());
			info.put("thread", newest(store.threads, t -> uid.equals(String.valueOf(t.get("uid")))).size());
			info.put("reply", newest(store.posts, t -> uid.equals(String.valueOf(t.get("uid"))) && !Boolean.TRUE.equals(t.get("first"))).size());
			info.put("favorite", newest(store.favorites, t -> uid.equals(String.valueOf(t.get("uid")))).size());
			info.put("news", newest(store.notes, t -> MineApi.visible(t, user.uid) && MineApi.unread(t, user.uid)).size());
			info.put("oldnews", newest(store.notes, t -> MineApi.visible(t, user.uid)).size());
			info.put("doings", newest(store.records, t -> uid.equals(String.valueOf(t.get("uid")))).size());
			info.put("announcepm", newest(store.notifications, t -> uid.equals(String.valueOf(t.get("uid")))).size());
			info.put("isdaka", user.signDays.contains(MineApi.today()) ? 1 : 0);
			info.put("topimage", user.topimage);
			info.put("isfollow", 0);
			info.put("myself", 1);
			return info;
		});
		server.on("record", "hot", r -> RecordApi.listed(page(newest(store.records, t -> "0".equals(String.valueOf(t.get("friend")))), r)));
		server.on("record", "public", r -> RecordApi.listed(mine(store, r, store.records, "0")));
		server.on("record", "private", r -> RecordApi.listed(mine(store, r, store.records, "3")));
		server.on("notification", "list", r -> mine(store, r, store.notifications, null));
		server.on("record", "month", r -> {
			String uid = String.valueOf(r.user().uid), friend = r.get("friend");
			Calendar month = Calendar.getInstance();
			month.clear();
			month.set(r.getInt("year", 0), r.getInt("month", 1) - 1, 1);
			long from = month.getTimeInMillis();
			month.add(Calendar.MONTH, 1);
			long to = month.getTimeInMillis();
			return RecordApi.listed(newest(store.records, t -> uid.equals(String.valueOf(t.get("uid"))) && friend.equals(String.valueOf(t.get("friend")))
					&& ((Number) t.get("dateline")).longValue() >= from && ((Number) t.get("dateline")).longValue() < to));
		});
	}

	/** The boards and collections the user subscribed to, with today's thread count of each (MySubscribe). */
	static List<Map<String, Object>> subscribed(Store store, User user) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (JsonElement element : store.seed.getAsJsonArray("boards")) {
			JsonObject board = element.getAsJsonObject();
			String id = board.get("id").getAsString(), idtype = board.get("idtype").getAsString();
			if (user.subscriptions.contains(idtype + ":" + id)) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", id);
				item.put("name", board.get("name").getAsString());
				item.put("idtype", idtype);
				item.put("todayposts", newest(store.threads, t -> id.equals(t.get(idtype)) && today(t)).size());
				item.put("color", board.get("color").getAsString());
				list.add(item);
			}
		}
		return list;
	}

	private static Map<String, Object> picture(String type, Object subject, Object imageurl, Object id) {
		Map<String, Object> pic = new LinkedHashMap<String, Object>();
		pic.put("type", type);
		pic.put("subject", subject);
		pic.put("imageurl", imageurl);
		pic.put("url_id", id);
		return pic;
	}

	private static List<Map<String, Object>> mine(Store store, Request r, List<Map<String, Object>> items, String friend) {
		String uid = String.valueOf(r.user().uid);
		return page(newest(items, t -> uid.equals(String.valueOf(t.get("uid"))) && (friend == null || friend.equals(String.valueOf(t.get("friend"))))), r);
	}

	/** The items that match, newest (largest dateline) first. */
	static List<Map<String, Object>> newest(List<Map<String, Object>> items, Predicate<Map<String, Object>> match) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if (match.test(item)) {
				list.add(item);
			}
		}
		list.sort(Comparator.comparing(t -> -((Number) t.get("dateline")).longValue()));
		return list;
	}

	/** Page "page" (from 1) of the list; a page past the end is empty. */
	static <T> List<T> page(List<T> list, Request r) {
		int from = Math.max(0, r.getInt("page", 1) - 1) * PAGE_SIZE;
		return new ArrayList<T>(list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size())));
	}

	private static boolean today(Map<String, Object> item) {
		return ((Number) item.get("dateline")).longValue() / 86400000L == System.currentTimeMillis() / 86400000L;
	}
}
