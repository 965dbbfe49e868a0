/*
 * Registers the friend and space calls on the Server over store.users, where follows and the black
 * list hold uids and a follower count is a scan of every user's follows. Same-city parents are
 * those sharing their location (lbs "1", non-zero coordinates) within CITY_KM, measured by the
 * haversine formula with a 12742 km Earth diameter and sorted nearest first. Following notifies
 * the followed user and fails if that user has black-listed the follower. A home page's recent
 * actions merge threads, replies, records the viewer may read and favourites, sort them newest
 * first, then append the subscribed boards.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Server.Answer;
import server.Server.Fail;
import server.Store.User;

/** Friends: follows, followers, black list, popular and same-city parents, search by name; a user's home page and recent actions. */
class FriendApi {
	/** Parents within this many km of the viewer count as the same city. */
	static final double CITY_KM = 50;

	static void register(Server server) {
		Store store = server.store;
		server.on("friend", "follow", r -> {
			User owner = target(store, r);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (User followed : users(store, u -> owner.follows.contains(u.uid))) {
				Map<String, Object> row = row(owner);
				row.put("followuid", followed.uid);
				row.put("fusername", followed.username);
				row.put("avatar", followed.avatar);
				row.put("mutual", followed.follows.contains(owner.uid) ? 1 : 0);
				list.add(row);
			}
			return HomeApi.page(list, r);
		});
		server.on("friend", "follower", r -> {
			User owner = target(store, r);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (User follower : users(store, u -> u.follows.contains(owner.uid))) {
				Map<String, Object> row = row(follower);
				row.put("status", owner.blacklist.contains(follower.uid) ? -1 : 0);
				row.put("mutual", owner.follows.contains(follower.uid) ? 1 : 0);
				list.add(row);
			}
			return HomeApi.page(list, r);
		});
		// Popular and same-city rows: follow 0 when the viewer follows that parent already, 2 when not.
		server.on("friend", "hot", r -> {
			User viewer = r.userOrNull();
			List<User> hot = users(store, u -> viewer == null || u.uid != viewer.uid);
			hot.sort(Comparator.comparing(u -> -followers(store, u)));
			return rows(HomeApi.page(hot, r), viewer, 0, 2);
		});
		server.on("friend", "samecity", r -> {
			User viewer = r.user();
			if (viewer.lng == 0 && viewer.lat == 0) {
				throw new Fail("无法获取您的位置，请开启定位后重新登录");
			}
			List<User> near = users(store, u -> u.uid != viewer.uid && "1".equals(u.lbs) && (u.lng != 0 || u.lat != 0) && km(viewer, u) <= CITY_KM);
			near.sort(Comparator.comparing(u -> km(viewer, u)));
			return rows(HomeApi.page(near, r), viewer, 0, 2);
		});
		// Search rows: follow 1 when the viewer follows that parent, 0 when not.
		server.on("friend", "search", r -> {
			String keyword = r.get("keyword").toLowerCase();
			if (keyword.isEmpty()) {
				throw new Fail("请输入要搜索的用户名");
			}
			User viewer = r.userOrNull();
			return rows(HomeApi.page(users(store, u -> u.username.toLowerCase().contains(keyword)), r), viewer, 1, 0);
		});
		server.on("friend", "add", r -> {
			User user = r.user(), other = target(store, r);
			if (other.uid == user.uid) {
				throw new Fail("不能关注自己");
			}
			if (other.blacklist.contains(user.uid)) {
				throw new Fail("对方已将你加入黑名单，无法关注");
			}
			if (!user.follows.add(other.uid)) {
				throw new Fail("已经关注过了");
			}
			store.notify(other.uid, "follow", user.username + " 关注了你", user.username + " 关注了你", String.valueOf(user.uid), "", 0);
			return new Answer("", "关注成功");
		});
		server.on("friend", "delete", r -> {
			if (!r.user().follows.remove(target(store, r).uid)) {
				throw new Fail("还没有关注");
			}
			return new Answer("", "取消关注成功");
		});
		server.on("friend", "blackadd", r -> {
			User user = r.user(), other = target(store, r);
			if (other.uid == user.uid) {
				throw new Fail("不能把自己加入黑名单");
			}
			if (!user.blacklist.add(other.uid)) {
				throw new Fail("已经在黑名单中");
			}
			return new Answer("", "已加入黑名单");
		});
		server.on("friend", "blackremove", r -> {
			if (!r.user().blacklist.remove(target(store, r).uid)) {
				throw new Fail("不在黑名单中");
			}
			return new Answer("", "已移出黑名单");
		});
		server.on("space", "friendindex", r -> {
			User owner = target(store, r), viewer = r.userOrNull();
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("avatar", owner.avatar);
			info.put("username", owner.username);
			info.put("usergroup", "新手上路");
			info.put("follow", owner.follows.size());
			info.put("follower", followers(store, owner));
			info.put("num", owner.subscriptions.size());
			info.put("topimage", owner.topimage);
			info.put("isfollow", viewer != null && viewer.follows.contains(owner.uid) ? 1 : 0);
			info.put("myself", viewer != null && viewer.uid == owner.uid ? 1 : 0);
			return info;
		});
		server.on("space", "state", r -> state(store, target(store, r), r.userOrNull()));
	}

	/** The user's recent actions, newest first: threads and records published, replies, favourites, then subscribed boards. */
	private static List<Map<String, Object>> state(Store store, User owner, User viewer) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : mine(store.threads, owner)) {
			list.add(thread("publish", "tid", thread, 1, thread.get("dateline")));
		}
		for (Map<String, Object> post : mine(store.posts, owner)) {
			Map<String, Object> thread = FavoriteApi.find(store.threads, "tid", post.get("tid"));
			if (thread != null && !Boolean.TRUE.equals(post.get("first"))) {
				Map<String, Object> item = thread("reply", "pid", thread, 2, post.get("dateline"));
				item.put("pid", post.get("pid"));
				list.add(item);
			}
		}
		for (Map<String, Object> record : mine(store.records, owner)) {
			if (readable(record, viewer)) {
				list.add(record("publish", record, record.get("dateline")));
			}
		}
		for (Map<String, Object> favorite : mine(store.favorites, owner)) {
			boolean tid = "tid".equals(favorite.get("idtype"));
			Map<String, Object> target = FavoriteApi.find(tid ? store.threads : store.records, tid ? "tid" : "blogid", favorite.get("id"));
			if (target != null && (tid || readable(target, viewer))) {
				list.add(tid ? thread("favorite", "tid", target, 0, favorite.get("dateline")) : record("favorite", target, favorite.get("dateline")));
			}
		}
		list = HomeApi.newest(list, t -> true);
		for (JsonElement element : store.seed.getAsJsonArray("boards")) {
			JsonObject board = element.getAsJsonObject();
			if (owner.subscriptions.contains("fid:" + board.get("id").getAsString()) && "fid".equals(board.get("idtype").getAsString())) {
				Map<String, Object> item = item("favorite", "fid", board.get("name").getAsString(), 0, 0L);
				item.put("fid", board.get("id").getAsString());
				list.add(item);
			}
		}
		return list;
	}

	private static Map<String, Object> item(String doing, String idtype, Object title, int special, Object dateline) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("doing", doing);
		item.put("idtype", idtype);
		item.put("title", title);
		item.put("special", special);
		item.put("dateline", dateline);
		return item;
	}

	private static Map<String, Object> thread(String doing, String idtype, Map<String, Object> thread, int special, Object dateline) {
		Map<String, Object> item = item(doing, idtype, thread.get("subject"), thread.containsKey("special") ? (Integer) thread.get("special") : special, dateline);
		item.put("tid", thread.get("tid"));
		item.put("fid", thread.get("fid"));
		item.put("uid", thread.get("uid"));
		return item;
	}

	private static Map<String, Object> record(String doing, Map<String, Object> record, Object dateline) {
		Map<String, Object> item = item(doing, "blogid", record.get("subject"), 0, dateline);
		item.put("blogid", record.get("blogid"));
		item.put("uid", record.get("uid"));
		item.put("shareurl", record.get("shareurl"));
		return item;
	}

	/** Public records, and the owner's private ones for the owner. */
	private static boolean readable(Map<String, Object> record, User viewer) {
		return "0".equals(String.valueOf(record.get("friend"))) || viewer != null && String.valueOf(viewer.uid).equals(String.valueOf(record.get("uid")));
	}

	private static List<Map<String, Object>> mine(List<Map<String, Object>> items, User owner) {
		return HomeApi.newest(items, t -> String.valueOf(owner.uid).equals(String.valueOf(t.get("uid"))));
	}

	/** The user named by the "uid" value; an unknown one fails. */
	private static User target(Store store, Request r) {
		User user = store.users.get(r.getInt("uid", 0));
		if (user == null) {
			throw new Fail("用户不存在");
		}
		return user;
	}

	private static List<User> users(Store store, Predicate<User> match) {
		List<User> list = new ArrayList<User>();
		for (User user : store.users.values()) {
			if (match.test(user)) {
				list.add(user);
			}
		}
		return list;
	}

	static int followers(Store store, User user) {
		return users(store, u -> u.follows.contains(user.uid)).size();
	}

	/** A FollowData row of the user. */
	private static Map<String, Object> row(User user) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("uid", user.uid);
		row.put("username", user.username);
		row.put("avatar", user.avatar);
		row.put("grouptitle", "新手上路");
		row.put("gender", "");
		row.put("babyinfo", "");
		row.put("resideprovince", "");
		row.put("status", 0);
		row.put("mutual", 0);
		return row;
	}

	private static List<Map<String, Object>> rows(List<User> users, User viewer, int followed, int not) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (User user : users) {
			Map<String, Object> row = row(user);
			row.put("follow", viewer != null && viewer.follows.contains(user.uid) ? followed : not);
			list.add(row);
		}
		return list;
	}

	/** Great-circle distance in km. */
	private static double km(User a, User b) {
		double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}
}
