package server;

import java.util.LinkedHashMap;
import java.util.Map;

import server.Server.Answer;
import server.Server.Fail;
import server.Store.User;

/** Accounts: register, log in (own, QQ and Weibo accounts), bind, lost and changed passwords; version; push. */
class UserApi {
	static void register(Server server) {
		Store store = server.store;
		server.on("user", "regist", r -> {
			newUser(store, r, r.get("password2"));
			return new Answer(new LinkedHashMap<String, Object>(), "注册成功");
		});
		server.on("user", "login", r -> {
			User user = store.byName(r.get("username"));
			if (user == null) {
				throw new Fail("用户不存在");
			}
			if (!user.password.equals(r.get("password"))) {
				throw new Fail("密码错误");
			}
			return login(store, user, r);
		});
		server.on("user", "lostpassword", r -> {
			User user = store.byEmail(r.get("email"));
			if (user == null) {
				throw new Fail("该邮箱没有注册");
			}
			Map<String, String> mail = new LinkedHashMap<String, String>();
			mail.put("to", user.email);
			mail.put("subject", "找回密码");
			mail.put("text", user.username + "，您的密码是：" + user.password);
			store.outbox.add(mail);
			return new Answer(null, "密码找回邮件已发送");
		});
		server.on("user", "changepassword", r -> {
			User user = r.user();
			if (!user.password.equals(r.get("oldpassword"))) {
				throw new Fail("原密码错误");
			}
			checkPassword(r.get("newpassword"), r.get("newpassword2"));
			user.password = r.get("newpassword");
			return new Answer(null, "密码修改成功");
		});
		server.on("user", "qqlogin", r -> thirdLogin(store, r, "tencent", r.get("openid")));
		server.on("user", "sinalogin", r -> {
			checkSinaToken(store, r.get("uid"), r.get("access_token"));
			return thirdLogin(store, r, "sina", r.get("uid"));
		});
		server.on("user", "bindexist", r -> {
			String type = thirdType(store, r);
			User user = store.byName(r.get("username"));
			if (user == null || !user.password.equals(r.get("password"))) {
				throw new Fail("用户名或密码错误");
			}
			if (user.binds.containsKey(type)) {
				throw new Fail("该用户已绑定其他帐号");
			}
			user.binds.put(type, r.get("openid"));
			return login(store, user, r);
		});
		server.on("user", "registnew", r -> {
			String type = thirdType(store, r);
			User user = newUser(store, r, r.get("password"));
			user.binds.put(type, r.get("openid"));
			return login(store, user, r);
		});
		server.on("setting", "version", r -> {
			Map<String, Object> version = new LinkedHashMap<String, Object>();
			version.put("version", store.seed.getAsJsonObject("version").get("version").getAsInt());
			version.put("url", store.baseUrl + store.seed.getAsJsonObject("version").get("path").getAsString());
			return version;
		});
		server.on("push", "regist", r -> {
			if (r.get("uid").isEmpty()) {
				throw new Fail("uid为空");
			}
			store.pushUids.add(r.get("uid"));
			return null;
		});
	}

	private static User newUser(Store store, Request r, String password2) {
		String username = r.get("username"), email = r.get("email");
		if (username.isEmpty()) {
			throw new Fail("请输入用户名");
		}
		checkPassword(r.get("password"), password2);
		if (!email.contains("@") || !email.contains(".")) {
			throw new Fail("邮箱格式不正确");
		}
		if (store.byName(username) != null) {
			throw new Fail("用户名已被注册");
		}
		if (store.byEmail(email) != null) {
			throw new Fail("邮箱已被注册");
		}
		return store.addUser(username, r.get("password"), email);
	}

	private static void checkPassword(String password, String password2) {
		if (password.isEmpty()) {
			throw new Fail("请输入密码");
		}
		if (!password.equals(password2)) {
			throw new Fail("两次输入的密码不一致");
		}
	}

	private static Object login(Store store, User user, Request r) {
		if (!r.get("lng").isEmpty()) {
			user.lng = Double.parseDouble(r.get("lng"));
			user.lat = Double.parseDouble(r.get("lat"));
		}
		return new Answer(store.login(user), "登录成功");
	}

	/** A bound account logs in; an unknown one gets its openid back so that the app opens the bind screen. */
	private static Object thirdLogin(Store store, Request r, String type, String openid) {
		if (openid.isEmpty() || r.get("access_token").isEmpty()) {
			throw new Fail("授权失败，请重新登录");
		}
		User user = store.byBind(type, openid);
		if (user != null) {
			return login(store, user, r);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("openid", openid);
		return new Answer(data, "请绑定帐号");
	}

	private static String thirdType(Store store, Request r) {
		String type = r.get("type");
		if (r.get("openid").isEmpty() || !(type.equals("tencent") || type.equals("sina"))) {
			throw new Fail("授权失败，请重新登录");
		}
		if (type.equals("sina")) {
			checkSinaToken(store, r.get("openid"), r.get("token"));
		}
		if (store.byBind(type, r.get("openid")) != null) {
			throw new Fail("该帐号已绑定");
		}
		return type;
	}

	/** The Weibo access token must be one the Weibo stand-in issued for that Weibo uid. */
	private static void checkSinaToken(Store store, String uid, String token) {
		if (uid.isEmpty() || !uid.equals(store.sinaTokens.get(token))) {
			throw new Fail("新浪微博授权已失效，请重新授权");
		}
	}
}
