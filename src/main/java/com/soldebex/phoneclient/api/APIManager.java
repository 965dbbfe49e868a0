/*
 * Each public method maps one server action to an ac/op pair or an outside service URL plus form
 * fields, and passes them to send, which runs one request per new thread. The Gson target type is
 * read once from the generic signature of the callback given at construction, so one instance
 * serves one event name and one answer type. Because every call starts its own thread, several
 * calls on one instance may complete in any order.
 */
package com.soldebex.phoneclient.api;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;
import org.obvazo.http.HttpsRequest;
import org.obvazo.utils.CoreUtils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.NotiTitle;
import com.soldebex.phoneclient.model.PersonInfo;
import com.soldebex.phoneclient.model.SinaLoginInfo;
import com.soldebex.phoneclient.util.Util;

/**
 * Sends one request per call in a background thread: a form POST (or multipart upload) of the auth values and the
 * arguments to the server's ac/op, then parses the JSON answer into the type the callback declares and dispatches,
 * on the main thread, the event named at construction (status 1) or "error", then "request_complete".
 */
public class APIManager extends EventDispatcher {

	/**
	 * Every call on this instance dispatches its success under this one name, so the results of
	 * all its calls reach the same listener.
	 */
	private final String eventName;
	/**
	 * The Gson target for wrapped calls, fixed at construction.
	 */
	private final Type declaredType;

	public APIManager(String eventName, ICallBack callBack) {
		this.eventName = eventName;
		this.declaredType = declaredType(callBack);
		AddEventListener(eventName, callBack);
	}

	/**
	 * Reads the event type argument of the ICallBack the callback's class implements directly: for
	 * an anonymous ICallBack<APIManagerEvent<APIResult<List<Record>>>> it returns
	 * APIResult<List<Record>>. A raw ICallBack, a lambda, or a class that gets ICallBack through
	 * its superclass yields APIResult.class.
	 */
	private static Type declaredType(ICallBack callBack) {
		for (Type type : callBack.getClass().getGenericInterfaces()) {
			if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ICallBack.class) {
				Type event = ((ParameterizedType) type).getActualTypeArguments()[0];
				if (event instanceof ParameterizedType) {
					return ((ParameterizedType) event).getActualTypeArguments()[0];
				}
			}
		}
		return APIResult.class;
	}

	private void post(String ac, String op, Object... nameValues) {
		// Auth values come first, then the arguments in call order.
		send(api(ac, op), params(Util.GetAuthParams(), nameValues), null, declaredType, true);
	}

	private void upload(String ac, String op, String filePath) {
		// Uploads send only the auth values as fields; the file goes in the multipart part named
		// file.
		send(api(ac, op), Util.GetAuthParams(), filePath, declaredType, true);
	}

	private void outside(int urlId, Type type, Object... nameValues) {
		// Outside services get no auth values, and their answer is parsed straight into type
		// without any status check.
		send(CoreUtils.GetResourceString(urlId), params(new ArrayList<BasicNameValuePair>(), nameValues), null, type, false);
	}

	private static String api(String ac, String op) {
		return Util.GetAPIUrl(new BasicNameValuePair("ac", ac), new BasicNameValuePair("op", op));
	}

	/**
	 * Reads nameValues as alternating names and values: ("page", 2, "uid", null) adds page=2 and
	 * an empty uid. Values go through String.valueOf, so a double 1.5 becomes "1.5"; an odd count
	 * throws on the last name. The given list is changed and returned.
	 */
	private static ArrayList<BasicNameValuePair> params(ArrayList<BasicNameValuePair> params, Object... nameValues) {
		for (int i = 0; i < nameValues.length; i += 2) {
			Object value = nameValues[i + 1];
			params.add(new BasicNameValuePair((String) nameValues[i], value == null ? "" : String.valueOf(value)));
		}
		return params;
	}

	private void send(final String url, final List<BasicNameValuePair> params, final String filePath, final Type type,
			final boolean wrapped) {
		new Thread() {
			@Override
			public void run() {
				APIManagerEvent event;
				String raw = null;
				try {
					// A blocking network call on this background thread; a non-null filePath
					// selects the multipart upload.
					raw = filePath == null ? HttpsRequest.Post(url, params) : HttpsRequest.Upload(url, params, "file", filePath);
					JsonElement json = JsonParser.parseString(raw);
					// A wrapped answer must be a JSON object whose status is 1; any other status
					// is an error, and a missing status or a non-object answer throws and becomes
					// an error in the catch.
					if (wrapped && json.getAsJsonObject().get("status").getAsInt() != 1) {
						JsonElement message = json.getAsJsonObject().get("message");
						// The server's message is preferred; without one, the whole raw answer
						// becomes the error text.
						event = error(message == null || message.isJsonNull() ? raw : message.getAsString(), null);
					} else {
						event = new APIManagerEvent(eventName);
						// The whole JSON answer is parsed into the type, status and message
						// included.
						event.data = new Gson().fromJson(json, type);
					}
				} catch (Exception e) {
					// Network, parse and Gson failures all become error events; an exception
					// without a message falls back to its toString.
					event = error(e.getMessage() == null ? e.toString() : e.getMessage(), e);
				}
				// raw stays null when the request itself failed, so listeners must allow a null
				// rawString.
				event.rawString = raw;
				final APIManagerEvent result = event;
				final APIManagerEvent complete = new APIManagerEvent(APIManagerEvent.REQUEST_COMPLETE);
				complete.rawString = raw;
				// Both events go in one posted task, so main-thread listeners see the result first
				// and request_complete right after.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						DispatchEvent(result);
						DispatchEvent(complete);
					}
				});
			}
		}.start();
	}

	private static APIManagerEvent error(String message, Exception exception) {
		APIManagerEvent event = new APIManagerEvent(APIManagerEvent.ERROR);
		event.errorMsg = message;
		event.exception = exception;
		return event;
	}

	// user and settings

	public void Login(String username, String password, double lng, double lat) {
		// lng and lat go through String.valueOf and are sent as decimal text.
		post("user", "login", "username", username, "password", password, "lng", lng, "lat", lat);
	}

	public void Regist(String username, String password, String password2, String email) {
		post("user", "regist", "username", username, "password", password, "password2", password2, "email", email);
	}

	public void LostPassword(String email) {
		post("user", "lostpassword", "email", email);
	}

	public void ChangePassword(String oldPassword, String newPassword, String newPassword2) {
		post("user", "changepassword", "oldpassword", oldPassword, "newpassword", newPassword, "newpassword2", newPassword2);
	}

	public void QQLogin(String openid, String accessToken, double lng, double lat) {
		post("user", "qqlogin", "openid", openid, "access_token", accessToken, "lng", lng, "lat", lat);
	}

	public void SinaLogin(String uid, String accessToken, double lng, double lat) {
		post("user", "sinalogin", "uid", uid, "access_token", accessToken, "lng", lng, "lat", lat);
	}

	public void QQBindExist(String username, String password, String openid, String type, String token) {
		post("user", "bindexist", "username", username, "password", password, "openid", openid, "type", type, "token", token);
	}

	public void QQRegistNew(String username, String password, String email, String openid, String type, String token) {
		post("user", "registnew", "username", username, "password", password, "email", email, "openid", openid, "type", type,
				"token", token);
	}

	public void RegistPushInfo(String uid) {
		post("push", "regist", "uid", uid);
	}

	public void CheckVersion() {
		// Sends the auth values alone, with no other fields.
		post("setting", "version");
	}

	public void SendFeedback(String message) {
		post("setting", "feedback", "message", message);
	}

	public void GetLBSSwitch() {
		post("setting", "getlbs");
	}

	public void SetLBSSwitch() {
		post("setting", "setlbs");
	}

	// Weibo and QQ: their own services, answers not wrapped in APIResult

	public void GetSinaToken(String code) {
		// The answer is parsed as SinaLoginInfo, whatever the callback declares.
		outside(R.string.sina_token_url, SinaLoginInfo.class, "client_id", "YOUR_WEIBO_CLIENT_ID", "grant_type",
				"authorization_code", "code", code, "redirect_uri", "http://bbs.forum.example/xwb.php?m=xwbAuth.authCallBack");
	}

	public void SendSinaShare(String status, String accessToken, String lat, String lng) {
		// The answer is parsed into a generic Gson map, whatever the callback declares.
		outside(R.string.sina_share_url, LinkedTreeMap.class, "status", status, "access_token", accessToken, "lat", lat, "long", lng);
	}

	public void SendQQBlogShare(String accessToken, String appId, String openid, String content) {
		outside(R.string.qq_share_url, LinkedTreeMap.class, "access_token", accessToken, "oauth_consumer_key", appId, "openid",
				openid, "format", "json", "content", content);
	}

	// home and profile

	public void Index(String page) {
		post("index", "list", "page", page);
	}

	public void UserInfoIntegrity() {
		post("index", "integrity");
	}

	public void GetMyIndex() {
		post("space", "myindex");
	}

	public void GetFriendIndex(String uid) {
		post("space", "friendindex", "uid", uid);
	}

	public void GetFriendState(String uid) {
		post("space", "state", "uid", uid);
	}

	public void SignIn() {
		post("space", "signin");
	}

	public void ModifyAvatar(String filePath) {
		// A multipart upload of the file at filePath together with the auth values.
		upload("space", "avatar", filePath);
	}

	public void SendHomeBigImage(String filePath) {
		upload("space", "topimage", filePath);
	}

	public void GetPersonInfo() {
		post("profile", "get");
	}

	/**
	 * Only primitive fields of the Gson tree become form fields, under their serialized names;
	 * nested objects and arrays are skipped, and fields Gson leaves out, such as nulls by default,
	 * are not sent.
	 */
	public void SendPersonInfo(PersonInfo personInfo) {
		ArrayList<BasicNameValuePair> params = Util.GetAuthParams();
		for (Map.Entry<String, JsonElement> field : ((JsonObject) new Gson().toJsonTree(personInfo)).entrySet()) {
			if (field.getValue().isJsonPrimitive()) {
				// getAsString turns numbers and booleans into text, so true is sent as "true".
				params.add(new BasicNameValuePair(field.getKey(), field.getValue().getAsString()));
			}
		}
		// Sent like post, but with the fields built above instead of name-value arguments.
		send(api("profile", "set"), params, null, declaredType, true);
	}

	public void DeletePic(String picid) {
		post("profile", "deletepic", "picid", picid);
	}

	public void SendPersonPic(String filePath) {
		upload("profile", "pic", filePath);
	}

	// friends

	public void Follow(String uid, String page) {
		post("friend", "follow", "uid", uid, "page", page);
	}

	public void Follower(String uid, String page) {
		post("friend", "follower", "uid", uid, "page", page);
	}

	public void GetHotParent(String page) {
		post("friend", "hot", "page", page);
	}

	public void GetSameCityFriend(String page) {
		post("friend", "samecity", "page", page);
	}

	public void Search(String keyword, String page) {
		post("friend", "search", "keyword", keyword, "page", page);
	}

	public void ActionFollow(String uid) {
		post("friend", "add", "uid", uid);
	}

	public void ActionDelete(String uid) {
		post("friend", "delete", "uid", uid);
	}

	public void ActionPullBlack(String uid) {
		post("friend", "blackadd", "uid", uid);
	}

	public void ActionPushBlack(String uid) {
		post("friend", "blackremove", "uid", uid);
	}

	// forum

	public void GetTopic(String page) {
		post("forum", "topic", "page", page);
	}

	public void GetHotThreadList(String page) {
		post("forum", "hot", "page", page);
	}

	public void GetBoardList(String fid, String page) {
		post("forum", "board", "fid", fid, "page", page);
	}

	public void GetCollectionList(String ctid) {
		post("forum", "collection", "ctid", ctid);
	}

	public void GetMySubscribe() {
		post("subscribe", "my");
	}

	public void GetFriendSubscribe(String uid) {
		post("subscribe", "friend", "uid", uid);
	}

	public void GetAllSubscribe() {
		post("subscribe", "all");
	}

	public void AddSubscribe(String id, String idtype) {
		post("subscribe", "add", "id", id, "idtype", idtype);
	}

	public void DeleteSubscribe(String id, String idtype) {
		post("subscribe", "delete", "id", id, "idtype", idtype);
	}

	public void SendNewThread(String fid, String fidpw, String subject, String message, String aids) {
		post("thread", "new", "fid", fid, "fidpw", fidpw, "subject", subject, "message", message, "aids", aids);
	}

	public void GetEditThreadInfo(String fid, String tid, String pid) {
		post("thread", "editinfo", "fid", fid, "tid", tid, "pid", pid);
	}

	public void SendEditThread(String fid, String tid, String pid, String subject, String message, String aids) {
		post("thread", "edit", "fid", fid, "tid", tid, "pid", pid, "subject", subject, "message", message, "aids", aids);
	}

	public void UploadThreadImg(String filePath) {
		upload("thread", "upload", filePath);
	}

	public void ReplyThread(String tid, String message, boolean isReply, String replyid, String aids) {
		// isReply is sent as 1 or 0.
		post("thread", "reply", "tid", tid, "message", message, "isreply", isReply ? 1 : 0, "replyid", replyid, "aids", aids);
	}

	public void GetMyReplyAnchorInfo(String tid, String pid) {
		post("thread", "anchor", "tid", tid, "pid", pid);
	}

	public void CheckFavorite(String idtype, String id) {
		post("favorite", "check", "idtype", idtype, "id", id);
	}

	public void AddFavoriteThread(String tid) {
		post("favorite", "addthread", "tid", tid);
	}

	public void DeleteFavoriteThread(String tid) {
		post("favorite", "deletethread", "tid", tid);
	}

	// mine

	public void GetMyThread(String page) {
		post("mine", "thread", "page", page);
	}

	public void GetMyReply(String page) {
		post("mine", "reply", "page", page);
	}

	public void GetMyFavorite(String type, String page) {
		post("favorite", "list", "type", type, "page", page);
	}

	public void GetMyNoteList(String page) {
		post("note", "list", "page", page);
	}

	public void GetMyNoteView(String touid, String page) {
		post("note", "view", "touid", touid, "page", page);
	}

	public void WriteNote(String username, String message) {
		post("note", "write", "username", username, "message", message);
	}

	public void DeleteNote(String idtype, String id) {
		post("note", "delete", "idtype", idtype, "id", id);
	}

	public void GetNotification(String page) {
		// The answer is parsed as APIResult<List<NotiTitle>>, whatever the callback declares.
		send(api("notification", "list"), params(Util.GetAuthParams(), "page", page), null,
				new TypeToken<APIResult<List<NotiTitle>>>() {
				}.getType(), true);
	}

	// activities and recommendations

	public void GetNewActivity(String page) {
		post("activity", "list", "page", page);
	}

	public void EnrollActivity(String tid, List<BasicNameValuePair> fields) {
		// The caller's fields follow the auth values and tid, in their own order.
		ArrayList<BasicNameValuePair> params = params(Util.GetAuthParams(), "tid", tid);
		params.addAll(fields);
		send(api("activity", "enroll"), params, null, declaredType, true);
	}

	public void CompleteEnrollActivity(String tid, List<BasicNameValuePair> fields) {
		ArrayList<BasicNameValuePair> params = params(Util.GetAuthParams(), "tid", tid);
		params.addAll(fields);
		send(api("activity", "complete"), params, null, declaredType, true);
	}

	public void CancleEnrollActivity(String tid) {
		post("activity", "cancel", "tid", tid);
	}

	public void GetRecommendType() {
		post("recommend", "type");
	}

	public void GetRecommendList(int cid, String gid, String page) {
		// cid is an int and is sent as decimal text.
		post("recommend", "list", "cid", cid, "gid", gid, "page", page);
	}

	public void GetRecommendSearch(String keyword, String page) {
		post("recommend", "search", "keyword", keyword, "page", page);
	}

	public void GetRecommendApp() {
		post("recommend", "app");
	}

	// records

	public void GetHotRecode(String page) {
		post("record", "hot", "page", page);
	}

	public void GetPublicRecode(String page) {
		post("record", "public", "page", page);
	}

	public void GetPrivateRecode(String page) {
		post("record", "private", "page", page);
	}

	public void CreateRecode(String subject, String message, int friend) {
		post("record", "add", "subject", subject, "message", message, "friend", friend);
	}

	public void CreateRecode(String subject, String message, int friend, long dateline) {
		// Same add action with a dateline, sent as millis in decimal text.
		post("record", "add", "subject", subject, "message", message, "friend", friend, "dateline", dateline);
	}

	/**
	 * An int fourth argument selects this edit overload: CreateRecode(s, m, f, 5) edits blog 5,
	 * while CreateRecode(s, m, f, 5L) adds a record with dateline 5.
	 */
	public void CreateRecode(String subject, String message, int friend, int blogid) {
		post("record", "edit", "subject", subject, "message", message, "friend", friend, "blogid", blogid);
	}

	public void GetMonthRecode(int friend, int year, int month) {
		// month is sent 1-based; CalendarRecordFragment passes Calendar.MONTH + 1.
		post("record", "month", "friend", friend, "year", year, "month", month);
	}

	public void EditRecodeView(int blogid) {
		post("record", "get", "blogid", blogid);
	}

	public void UpLoadRecodeImage(String filePath) {
		upload("record", "upload", filePath);
	}

	public void DeleteRecode(int blogid) {
		post("record", "delete", "blogid", blogid);
	}

	public void AddFavoriteRecode(int blogid, int uid) {
		// Both ids are sent as decimal text.
		post("favorite", "addblog", "blogid", blogid, "uid", uid);
	}

	public void DeleteFavoriteRecode(int blogid, int uid) {
		post("favorite", "deleteblog", "blogid", blogid, "uid", uid);
	}
}
