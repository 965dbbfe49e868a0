package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Server.Answer;
import server.Server.Fail;
import server.Server.Raw;
import server.Store.User;

/** Recommendations (types, lists, search, article pages) and activities (list, page, enrolment) from the seed data. */
class RecommendApi {
	static void register(Server server) {
		Store store = server.store;
		/** Enrolments: tid to uid to the fields the user gave. */
		Map<String, Map<Integer, Map<String, String>>> enrolments = new HashMap<String, Map<Integer, Map<String, String>>>();
		server.on("recommend", "type", r -> store.seed.get("recommendTypes"));
		server.on("recommend", "list", r -> list(HomeApi.page(recommendations(store, t -> t.get("cid").getAsString().equals(r.get("cid"))), r)));
		server.on("recommend", "search", r -> list(HomeApi.page(recommendations(store, t -> t.get("title").getAsString().contains(r.get("keyword"))), r)));
		server.on("activitydetail", "", r -> {
			JsonObject item = find(store.seed.getAsJsonArray("recommendations"), "aid", r.get("aid"));
			return new Raw(page(item.get("title").getAsString(), "<p>" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(item.get("dateline").getAsLong())) + "</p><p>" + Server.escape(item.get("message").getAsString()) + "</p>"));
		});
		server.on("activity", "list", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement element : store.seed.getAsJsonArray("activities")) {
				JsonObject activity = element.getAsJsonObject().deepCopy();
				activity.remove("fields");
				activity.remove("message");
				list.add(activity);
			}
			list.sort((a, b) -> Long.compare(b.get("dateline").getAsLong(), a.get("dateline").getAsLong()));
			return HomeApi.page(list, r);
		});
		server.on("activity", "enroll", r -> {
			User user = r.user();
			JsonObject activity = find(store.seed.getAsJsonArray("activities"), "tid", r.get("tid"));
			Map<Integer, Map<String, String>> enrolled = enrolments.computeIfAbsent(r.get("tid"), tid -> new HashMap<Integer, Map<String, String>>());
			if (activity.get("status").getAsInt() == 3) {
				throw new Fail("活动已结束");
			}
			if (enrolled.containsKey(user.uid)) {
				throw new Fail("您已经报名了");
			}
			enrolled.put(user.uid, fields(activity, r));
			return new Answer("", "报名成功");
		});
		server.on("activity", "complete", r -> {
			User user = r.user();
			Map<Integer, Map<String, String>> enrolled = enrolments.get(r.get("tid"));
			if (enrolled == null || !enrolled.containsKey(user.uid)) {
				throw new Fail("您还没有报名");
			}
			enrolled.put(user.uid, fields(find(store.seed.getAsJsonArray("activities"), "tid", r.get("tid")), r));
			return new Answer("", "报名信息已完善");
		});
		server.on("activity", "cancel", r -> {
			User user = r.user();
			Map<Integer, Map<String, String>> enrolled = enrolments.get(r.get("tid"));
			if (enrolled == null || enrolled.remove(user.uid) == null) {
				throw new Fail("您还没有报名");
			}
			return new Answer("", "已取消报名");
		});
		server.on("activity_new_detail", "", r -> {
			String tid = r.get("tid");
			JsonObject activity = find(store.seed.getAsJsonArray("activities"), "tid", tid);
			User user = r.userOrNull();
			Map<Integer, Map<String, String>> enrolled = enrolments.getOrDefault(tid, new HashMap<Integer, Map<String, String>>());
			Map<String, String> mine = user == null ? null : enrolled.get(user.uid);
			JsonArray fields = activity.getAsJsonArray("fields").deepCopy();
			for (JsonElement field : fields) {
				field.getAsJsonObject().addProperty("data", mine == null ? "" : mine.get(field.getAsJsonObject().get("key").getAsString()));
			}
			String[] states = {"", "即将开始", "进行中", "已结束"};
			StringBuilder body = new StringBuilder("<p>" + states[activity.get("status").getAsInt()] + "，已报名 " + enrolled.size() + " 人</p><p>"
					+ Server.escape(activity.get("message").getAsString()) + "</p>");
			body.append("<script>var fields = ").append(new Gson().toJson(fields)).append(";</script>");
			if (mine != null) {
				body.append("<button id=\"complete\" onclick=\"WebJSInterface.completeEnjoinInfoClick(JSON.stringify({completefields: fields}))\">完善报名信息</button>");
				body.append("<button id=\"cancel\" onclick=\"WebJSInterface.cancleEnjoinInfoClick()\">取消报名</button>");
			} else if (activity.get("status").getAsInt() != 3) {
				body.append("<button id=\"enroll\" onclick=\"WebJSInterface.enjoinActivityClick(JSON.stringify(fields))\">我要报名</button>");
			}
			String share = store.baseUrl + "/api.php?ac=activity_new_detail&tid=" + tid;
			body.append("<button id=\"share\" onclick=\"WebJSInterface.shareClick('" + share + "')\">分享</button>");
			body.append("<button id=\"reply\" onclick=\"WebJSInterface.replyClick(false, '" + tid + "', '')\">回复</button>");
			for (Map<String, Object> post : HomeApi.newest(store.posts, p -> tid.equals(String.valueOf(p.get("tid"))))) {
				body.append("<p id=\"pid").append(post.get("pid")).append("\">").append(Server.escape(String.valueOf(post.get("author")))).append("：")
						.append(Server.escape(String.valueOf(post.get("message")))).append("</p>");
			}
			return new Raw(page(activity.get("subject").getAsString(), body.toString()));
		});
	}

	/** The seed's recommendations that match, newest first. */
	static List<JsonObject> recommendations(Store store, Predicate<JsonObject> match) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement element : store.seed.getAsJsonArray("recommendations")) {
			if (match.test(element.getAsJsonObject())) {
				list.add(element.getAsJsonObject());
			}
		}
		list.sort((a, b) -> Long.compare(b.get("dateline").getAsLong(), a.get("dateline").getAsLong()));
		return list;
	}

	private static Map<String, Object> list(List<JsonObject> items) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("list", items);
		return data;
	}

	/** The values of the activity's fields that the request sent; a required one ("必填") left empty fails. */
	private static Map<String, String> fields(JsonObject activity, Request r) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (JsonElement element : activity.getAsJsonArray("fields")) {
			String key = element.getAsJsonObject().get("key").getAsString();
			if (r.get(key).isEmpty() && element.getAsJsonObject().get("value").getAsString().contains("必填")) {
				throw new Fail("请补全必填选项");
			}
			values.put(key, r.get(key));
		}
		return values;
	}

	static JsonObject find(JsonArray items, String key, String id) {
		for (JsonElement element : items) {
			if (element.getAsJsonObject().get(key).getAsString().equals(id)) {
				return element.getAsJsonObject();
			}
		}
		throw new Fail("内容不存在或已被删除");
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + Server.escape(title) + "</title></head><body><h1>" + Server.escape(title) + "</h1>" + body + "</body></html>";
	}
}
