/*
 * Registers the forum, subscribe and thread calls on the Server. When it registers, it copies the
 * seeded threads into store.threads and turns each dateline from days ago into milliseconds.
 * Boards and collections are read from the seed's boards by idtype and id, and an unknown one
 * fails the call. New thread ids count from 1001 and reply pids from 1 in the serial array, so
 * both restart with each run. Each stored thread carries list fields that describe derives from
 * its message, so an edit runs describe again. Replies live in store.posts and appear oldest first
 * on the HTML page, whose links call WebJSInterface with text escaped for both HTML and
 * single-quoted JavaScript.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Store.User;

/**
 * The forum: boards and collections (seed "boards"), subscriptions, threads with their images and replies, and the
 * thread page (ac=viewthread) that BBSDetailActivity shows, made from the stored thread and its replies.
 */
class ForumApi {
	private static final Pattern IMAGE = Pattern.compile("\\[attachimg\\](\\d+)\\[/attachimg\\]");

	static void register(Server server) {
		Store store = server.store;
		int[] serial = {0, 1000};
		for (JsonElement seeded : store.seed.getAsJsonArray("threads")) {
			Map<String, Object> thread = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : seeded.getAsJsonObject().entrySet()) {
				thread.put(entry.getKey(), entry.getValue().getAsJsonPrimitive().isNumber() ? (Object) entry.getValue().getAsLong() : entry.getValue().getAsString());
			}
			thread.put("uid", ((Long) thread.get("uid")).intValue());
			thread.put("dateline", System.currentTimeMillis() - 86400000L * (Long) thread.get("dateline"));
			store.threads.add(describe(store, board(store, "fid", (String) thread.get("fid")), thread));
		}
		server.on("forum", "board", r -> {
			JsonObject board = board(store, "fid", r.get("fid"));
			Map<String, Object> forum = new LinkedHashMap<String, Object>();
			forum.put("name", board.get("name").getAsString());
			forum.put("description", board.get("desc").getAsString());
			List<Map<String, Object>> threads = HomeApi.newest(store.threads, t -> r.get("fid").equals(t.get("fid")));
			forum.put("posts", String.valueOf(threads.stream().mapToInt(t -> ((Number) t.get("replies")).intValue() + 1).sum()));
			forum.put("threads", String.valueOf(threads.size()));
			forum.put("isfavorite", subscribed(r.userOrNull(), "fid", r.get("fid")));
			forum.put("color", board.get("color").getAsString());
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("forum", forum);
			data.put("list", rows(HomeApi.page(threads, r)));
			return data;
		});
		server.on("forum", "collection", r -> {
			JsonObject board = board(store, "ctid", r.get("ctid"));
			List<Map<String, Object>> threads = HomeApi.newest(store.threads, t -> r.get("ctid").equals(t.get("ctid")));
			Map<String, Object> collection = new LinkedHashMap<String, Object>();
			collection.put("name", board.get("name").getAsString());
			collection.put("desc", board.get("desc").getAsString());
			collection.put("follownum", String.valueOf(store.users.values().stream().filter(u -> u.subscriptions.contains("ctid:" + r.get("ctid"))).count()));
			collection.put("threadnum", String.valueOf(threads.size()));
			collection.put("isfavorite", subscribed(r.userOrNull(), "ctid", r.get("ctid")));
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("collection", collection);
			data.put("collectiontids", rows(threads));
			return data;
		});
		server.on("subscribe", "friend", r -> {
			User friend = store.users.get(r.getInt("uid", 0));
			if (friend == null) {
				throw new Server.Fail("用户不存在");
			}
			return HomeApi.subscribed(store, friend);
		});
		server.on("subscribe", "all", r -> {
			User user = r.user();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (JsonElement element : store.seed.getAsJsonArray("boards")) {
				JsonObject board = element.getAsJsonObject();
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "id", "name", "desc", "idtype", "color" }) {
					item.put(key, board.get(key).getAsString());
				}
				item.put("status", "1".equals(subscribed(user, (String) item.get("idtype"), (String) item.get("id"))) ? "1" : "2");
				list.add(item);
			}
			return list;
		});
		server.on("subscribe", "add", r -> {
			board(store, r.get("idtype"), r.get("id"));
			if (!r.user().subscriptions.add(r.get("idtype") + ":" + r.get("id"))) {
				throw new Server.Fail("已经订阅过了");
			}
			return new Server.Answer("", "订阅成功");
		});
		server.on("subscribe", "delete", r -> {
			if (!r.user().subscriptions.remove(r.get("idtype") + ":" + r.get("id"))) {
				throw new Server.Fail("还没有订阅");
			}
			return new Server.Answer("", "已取消订阅");
		});
		server.on("thread", "upload", r -> {
			r.user();
			String aid = String.valueOf(store.keepImage(r.file("file")));
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("aid", aid);
			return data;
		});
		server.on("thread", "new", r -> {
			User user = r.user();
			JsonObject board = board(store, "fid", r.get("fid"));
			if (r.get("subject").isEmpty() || r.get("message").isEmpty()) {
				throw new Server.Fail("标题或内容不能为空");
			}
			Map<String, Object> thread = new LinkedHashMap<String, Object>();
			thread.put("tid", String.valueOf(++serial[1]));
			thread.put("pid", "p" + thread.get("tid"));
			thread.put("fid", r.get("fid"));
			thread.put("uid", user.uid);
			thread.put("author", user.username);
			thread.put("subject", r.get("subject"));
			thread.put("message", r.get("message"));
			thread.put("dateline", System.currentTimeMillis());
			thread.put("replies", 0);
			thread.put("sharetimes", 0);
			store.threads.add(describe(store, board, thread));
			return new Server.Answer(thread.get("tid"), "发帖成功");
		});
		server.on("thread", "editinfo", r -> {
			Map<String, Object> thread = own(store, r);
			List<Integer> aids = new ArrayList<Integer>();
			List<Map<String, Object>> imagelist = new ArrayList<Map<String, Object>>();
			for (Matcher m = IMAGE.matcher((String) thread.get("message")); m.find();) {
				aids.add(Integer.valueOf(m.group(1)));
				Map<String, Object> image = new LinkedHashMap<String, Object>();
				image.put("aid", Integer.valueOf(m.group(1)));
				image.put("picid", 0);
				image.put("imageurl", store.imageUrl(m.group(1)));
				imagelist.add(image);
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("subject", thread.get("subject"));
			data.put("message", thread.get("message"));
			data.put("aids", aids);
			data.put("imagelist", imagelist);
			return data;
		});
		server.on("thread", "edit", r -> {
			Map<String, Object> thread = own(store, r);
			if (r.get("subject").isEmpty() || r.get("message").isEmpty()) {
				throw new Server.Fail("标题或内容不能为空");
			}
			thread.put("subject", r.get("subject"));
			thread.put("message", r.get("message"));
			describe(store, board(store, "fid", (String) thread.get("fid")), thread);
			return new Server.Answer(thread.get("tid"), "编辑成功");
		});
		server.on("thread", "reply", r -> {
			User user = r.user();
			Map<String, Object> thread = repliedTo(store, r.get("tid"));
			if (r.get("message").isEmpty()) {
				throw new Server.Fail("回复内容不能为空");
			}
			Map<String, Object> to = thread;
			if ("1".equals(r.get("isreply"))) {
				to = HomeApi.newest(store.posts, p -> r.get("replyid").equals(p.get("pid")) && r.get("tid").equals(p.get("tid"))).stream().findFirst()
						.orElseThrow(() -> new Server.Fail("回复不存在或已被删除"));
			}
			Map<String, Object> post = new LinkedHashMap<String, Object>();
			post.put("pid", String.valueOf(++serial[0]));
			post.put("tid", thread.get("tid"));
			post.put("uid", user.uid);
			post.put("author", user.username);
			post.put("message", r.get("message"));
			post.put("dateline", System.currentTimeMillis());
			store.posts.add(post);
			thread.put("replies", ((Number) thread.get("replies")).intValue() + 1);
			if (to.get("uid") != null && (Integer) to.get("uid") != user.uid) {
				store.notify((Integer) to.get("uid"), "post", (String) thread.get("subject"), user.username + " 回复了你: " + r.get("message"),
						(String) post.get("pid"), (String) thread.get("tid"), 0);
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("tid", thread.get("tid"));
			data.put("pid", post.get("pid"));
			return new Server.Answer(data, "回复成功");
		});
		server.on("thread", "anchor", r -> {
			Map<String, Object> thread = repliedTo(store, r.get("tid"));
			List<Map<String, Object>> replies = replies(store, r.get("tid"));
			int index = 0;
			while (index < replies.size() && !r.get("pid").equals(replies.get(index).get("pid"))) {
				index++;
			}
			if (index == replies.size()) {
				throw new Server.Fail("回复不存在或已被删除");
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("tid", thread.get("tid"));
			data.put("pid", r.get("pid"));
			data.put("page", String.valueOf(index / HomeApi.PAGE_SIZE + 1));
			data.put("title", thread.get("subject"));
			return data;
		});
		server.on("viewthread", "", r -> new Server.Raw(page(store, r)));
	}

	/** The thread page: the thread on page 1, its replies a page at a time, with the calls the app handles. */
	private static String page(Store store, Request r) {
		Map<String, Object> thread = thread(store, r.get("tid"));
		User reader = r.userOrNull();
		String tid = (String) thread.get("tid");
		int page = Math.max(1, r.getInt("page", 1));
		List<Map<String, Object>> replies = replies(store, tid);
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(Server.escape((String) thread.get("subject")))
				.append("</title></head><body onload=\"WebJSInterface.shareInfo('").append(js((String) thread.get("subject"))).append("');WebJSInterface.webLoaded()\">");
		html.append("<h1>").append(Server.escape((String) thread.get("subject"))).append("</h1>");
		html.append(author(thread)).append("<div>").append(images(store, (String) thread.get("message"))).append("</div>");
		html.append("<a id=\"reply\" href=\"javascript:WebJSInterface.replyClick(false,'").append(tid).append("','')\">回复</a> ");
		html.append("<a id=\"share\" href=\"javascript:WebJSInterface.shareClick('").append(js((String) thread.get("subject"))).append("')\">分享</a> ");
		if (reader != null && reader.uid == (Integer) thread.get("uid")) {
			html.append("<a id=\"edit\" href=\"javascript:WebJSInterface.updateThreadClick('").append(tid).append("','").append(thread.get("fid"))
					.append("','").append(thread.get("pid")).append("')\">编辑</a>");
		}
		for (Map<String, Object> post : HomeApi.page(replies, r)) {
			html.append("<div id=\"pid").append(post.get("pid")).append("\">").append(author(post)).append("<p>")
					.append(images(store, (String) post.get("message"))).append("</p><a href=\"javascript:WebJSInterface.replyClick(true,'")
					.append(tid).append("','").append(post.get("pid")).append("')\">回复</a></div>");
		}
		if (page * HomeApi.PAGE_SIZE < replies.size()) {
			html.append("<a id=\"next\" href=\"").append(store.baseUrl).append("/api.php?ac=viewthread&tid=").append(tid).append("&page=")
					.append(page + 1).append("\">下一页</a>");
		}
		return html.append("</body></html>").toString();
	}

	private static String author(Map<String, Object> item) {
		return "<a class=\"author\" href=\"javascript:WebJSInterface.hostpageClick('" + item.get("uid") + "')\">" + Server.escape((String) item.get("author")) + "</a>";
	}

	private static String images(Store store, String message) {
		return IMAGE.matcher(Server.escape(message)).replaceAll("<img src=\"" + store.imageUrl("$1") + "\">");
	}

	private static String js(String text) {
		return Server.escape(text.replace("\\", "\\\\").replace("'", "\\'"));
	}

	/** The thread's replies, oldest first. */
	private static List<Map<String, Object>> replies(Store store, String tid) {
		List<Map<String, Object>> replies = HomeApi.newest(store.posts, p -> tid.equals(p.get("tid")));
		java.util.Collections.reverse(replies);
		return replies;
	}

	/** Fills in what lists show of a thread: its board's name and colour, text without image tags, first image. */
	private static Map<String, Object> describe(Store store, JsonObject board, Map<String, Object> thread) {
		String message = (String) thread.get("message");
		Matcher image = IMAGE.matcher(message);
		thread.put("forumname", board.get("name").getAsString());
		thread.put("color", board.get("color").getAsString());
		thread.put("description", IMAGE.matcher(message).replaceAll("").trim());
		thread.put("imageurl", image.find() ? store.imageUrl(image.group(1)) : "");
		return thread;
	}

	/** The board rows of BoardIndexList / CollectionIndexList. */
	private static List<Map<String, Object>> rows(List<Map<String, Object>> threads) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : threads) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("tid", thread.get("tid"));
			row.put("attachment", thread.get("imageurl"));
			row.put("subject", thread.get("subject"));
			row.put("message", thread.get("description"));
			row.put("dateline", thread.get("dateline"));
			row.put("replies", String.valueOf(thread.get("replies")));
			row.put("sharetimes", String.valueOf(thread.get("sharetimes")));
			row.put("isfavorite", "0");
			row.put("Hot", 0);
			row.put("digest", 0);
			row.put("fmstick", 0);
			row.put("color", thread.get("color"));
			rows.add(row);
		}
		return rows;
	}

	private static String subscribed(User user, String idtype, String id) {
		return user != null && user.subscriptions.contains(idtype + ":" + id) ? "1" : "0";
	}

	private static JsonObject board(Store store, String idtype, String id) {
		for (JsonElement element : store.seed.getAsJsonArray("boards")) {
			JsonObject board = element.getAsJsonObject();
			if (board.get("idtype").getAsString().equals(idtype) && board.get("id").getAsString().equals(id)) {
				return board;
			}
		}
		throw new Server.Fail("版块不存在");
	}

	static Map<String, Object> thread(Store store, String tid) {
		return FavoriteApi.item(store.threads, "tid", tid);
	}

	/** What a reply to tid goes to: the forum thread, or else the activity, whose replies are stored posts too but which stays out of the forum. */
	private static Map<String, Object> repliedTo(Store store, String tid) {
		Map<String, Object> thread = FavoriteApi.find(store.threads, "tid", tid);
		if (thread != null) {
			return thread;
		}
		JsonObject activity = RecommendApi.find(store.seed.getAsJsonArray("activities"), "tid", tid);
		Map<String, Object> replied = new LinkedHashMap<String, Object>();
		replied.put("tid", tid);
		replied.put("subject", activity.get("subject").getAsString());
		replied.put("replies", 0);
		return replied;
	}

	/** The thread of tid when the signed-in user wrote it. */
	private static Map<String, Object> own(Store store, Request r) {
		Map<String, Object> thread = thread(store, r.get("tid"));
		if ((Integer) thread.get("uid") != r.user().uid) {
			throw new Server.Fail("只能编辑自己的帖子");
		}
		return thread;
	}
}
