package server;

import java.util.LinkedHashMap;
import java.util.Map;

import server.Server.Raw;

/**
 * Plain stand-ins of the Weibo (OAuth2 authorize and access_token, statuses/update) and QQ (t/add_t) web calls the
 * app makes, answered as their callers read them. The Weibo stand-in has one account, like the QQ SDK stand-in.
 */
class Outside {
	static void register(Server server) {
		Store store = server.store;
		// Real Weibo makes the user log in and consent first; this stub hands out a code at once.
		server.paths.put("/sina/oauth2/authorize", r -> {
			String code = Store.token();
			store.sinaCodes.put(code, Boolean.FALSE);
			String url = r.get("redirect_uri") + (r.get("redirect_uri").contains("?") ? "&" : "?") + "code=" + code;
			return new Raw("<html><body><a id=\"authorize\" href=\"" + url + "\">授权</a></body></html>");
		});
		server.paths.put("/sina/oauth2/access_token", r -> {
			// Real Weibo also requires client_secret and redirect_uri; this stub checks only
			// client_id and an unused code.
			if (r.get("client_id").isEmpty() || r.get("code").isEmpty() || Boolean.TRUE.equals(store.sinaCodes.put(r.get("code"), Boolean.TRUE))) {
				return new Raw(error("invalid_grant", 21325));
			}
			Map<String, Object> token = new LinkedHashMap<String, Object>();
			token.put("access_token", Store.token());
			token.put("expires_in", 157679999);
			token.put("uid", String.valueOf(Math.abs(r.get("client_id").hashCode())));
			store.sinaTokens.put((String) token.get("access_token"), (String) token.get("uid"));
			return new Raw(token);
		});
		server.paths.put("/sina/statuses/update.json", r -> {
			if (!store.sinaTokens.containsKey(r.get("access_token"))) {
				return new Raw(error("invalid_access_token", 21332));
			}
			if (r.get("status").isEmpty()) {
				return new Raw(error("content is null!", 20008));
			}
			Map<String, Object> status = new LinkedHashMap<String, Object>();
			status.put("id", store.shared.size() + 1);
			status.put("text", r.get("status"));
			store.shared.add(r.get("status"));
			return new Raw(status);
		});
		server.paths.put("/qq/t/add_t", r -> {
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			boolean ok = !r.get("access_token").isEmpty() && !r.get("openid").isEmpty() && !r.get("content").isEmpty();
			answer.put("ret", ok ? 0 : 1);
			answer.put("msg", ok ? "ok" : "参数错误");
			if (ok) {
				store.shared.add(r.get("content"));
			}
			return new Raw(answer);
		});
	}

	private static Map<String, Object> error(String error, int code) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("error", error);
		answer.put("error_code", code);
		return answer;
	}
}
