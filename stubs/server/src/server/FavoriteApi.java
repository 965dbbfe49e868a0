/*
 * Registers the favorite calls on the Server and keeps each favourite as a map in store.favorites.
 * Each favid comes from a static counter that counts from 1 in every run. Adding the same item
 * twice fails, and deleting removes every match. The list looks up each favourite's target through
 * item and catches its Fail, so favourites of deleted threads or records are left out.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Store.User;

/** Favourites of threads (idtype "tid") and records (idtype "blogid"), shared by the forum, records and mine screens. */
class FavoriteApi {
	private static int serial;

	static void register(Server server) {
		Store store = server.store;
		server.on("favorite", "check", r -> {
			User user = r.userOrNull();
			List<Map<String, Object>> all = of(store, r.get("idtype"), r.get("id"), 0);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("isfavorite", user == null || of(store, r.get("idtype"), r.get("id"), user.uid).isEmpty() ? 0 : 1);
			data.put("favorite_count", all.size());
			return data;
		});
		server.on("favorite", "addthread", r -> add(store, r.user(), "tid", r.get("tid"), item(store.threads, "tid", r.get("tid"))));
		server.on("favorite", "addblog", r -> add(store, r.user(), "blogid", r.get("blogid"), item(store.records, "blogid", r.get("blogid"))));
		server.on("favorite", "deletethread", r -> delete(store, r.user(), "tid", r.get("tid")));
		server.on("favorite", "deleteblog", r -> delete(store, r.user(), "blogid", r.get("blogid")));
		server.on("favorite", "list", r -> {
			User user = r.user();
			String idtype = "blog".equals(r.get("type")) ? "blogid" : "tid";
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> favorite : HomeApi.page(HomeApi.newest(store.favorites,
					f -> idtype.equals(f.get("idtype")) && user.uid == (Integer) f.get("uid")), r)) {
				Map<String, Object> target;
				try {
					target = item(idtype.equals("tid") ? store.threads : store.records, idtype, (String) favorite.get("id"));
				} catch (Server.Fail deleted) {
					continue;
				}
				Map<String, Object> entry = new LinkedHashMap<String, Object>(favorite);
				entry.put("spaceuid", String.valueOf(target.get("uid")));
				entry.put("title", target.get("subject"));
				entry.put("shareurl", target.containsKey("shareurl") ? target.get("shareurl") : "");
				list.add(entry);
			}
			return list;
		});
	}

	private static Object add(Store store, User user, String idtype, String id, Map<String, Object> target) {
		if (!of(store, idtype, id, user.uid).isEmpty()) {
			throw new Server.Fail("已经收藏过了");
		}
		Map<String, Object> favorite = new LinkedHashMap<String, Object>();
		favorite.put("favid", String.valueOf(++serial));
		favorite.put("uid", user.uid);
		favorite.put("id", id);
		favorite.put("idtype", idtype);
		favorite.put("dateline", System.currentTimeMillis());
		store.favorites.add(favorite);
		return new Server.Answer(favorite.get("favid"), "收藏成功");
	}

	private static Object delete(Store store, User user, String idtype, String id) {
		if (!store.favorites.removeAll(of(store, idtype, id, user.uid))) {
			throw new Server.Fail("还没有收藏");
		}
		return new Server.Answer("", "已取消收藏");
	}

	/** The favourites of the item, of all users (uid 0) or of one. */
	private static List<Map<String, Object>> of(Store store, String idtype, String id, int uid) {
		return HomeApi.newest(store.favorites, f -> idtype.equals(f.get("idtype")) && id.equals(f.get("id")) && (uid == 0 || uid == (Integer) f.get("uid")));
	}

	/** The thread or record whose key is id; a missing one fails. */
	static Map<String, Object> item(List<Map<String, Object>> items, String key, String id) {
		Map<String, Object> item = find(items, key, id);
		if (item == null) {
			throw new Server.Fail("内容不存在或已被删除");
		}
		return item;
	}

	/** The item whose key is id, or null. */
	static Map<String, Object> find(List<Map<String, Object>> items, String key, Object id) {
		for (Map<String, Object> item : items) {
			if (String.valueOf(id).equals(String.valueOf(item.get(key)))) {
				return item;
			}
		}
		return null;
	}
}
