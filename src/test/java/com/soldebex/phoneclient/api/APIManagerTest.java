/*
 * Calls APIManager directly against the local test server and checks which events each request
 * dispatches and in what order. manager wires an APIManager with a completion callback plus error
 * and request_complete listeners that record into events. await polls until request_complete
 * arrives, and register and login wrap the two common requests. events and errorMsg are shared by
 * every request in a test, so callers clear events between the steps they want to check
 * separately. The logged-in state that authenticated calls need is set through UserHelper.login.
 */
package com.soldebex.phoneclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvazo.event.ICallBack;
import org.obvazo.utils.CoreUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.google.gson.internal.LinkedTreeMap;
import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.LoginData;
import com.soldebex.phoneclient.model.MyIndexInfo;
import com.soldebex.phoneclient.model.NotiTitle;
import com.soldebex.phoneclient.model.RegData;
import com.soldebex.phoneclient.model.SinaLoginInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class)
public class APIManagerTest extends ScreenTest {
	/**
	 * Names of dispatched events in arrival order. The completion callbacks, error and
	 * request_complete all append here.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Message of the latest error event. It stays null until an error arrives.
	 */
	private String errorMsg;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/** Adds the listeners BaseActivity.getAPIManager adds, recording what is dispatched. */
	private APIManager manager(String name, ICallBack callBack) {
		// The name is the event type the callback is registered for, such as login_complete.
		APIManager manager = new APIManager(name, callBack);
		manager.AddEventListener("error", new ICallBack<APIManagerEvent>() {
			@Override
			public void CallBackFunction(APIManagerEvent e) {
				events.add("error");
				errorMsg = e.errorMsg;
			}
		});
		manager.AddEventListener("request_complete", new ICallBack() {
			@Override
			public void CallBackFunction(Object e) {
				events.add("request_complete");
			}
		});
		return manager;
	}

	/**
	 * Polls every 20 ms for up to 20 s, idling the main looper each time so that events posted to
	 * it are dispatched. request_complete comes last, after either the completion event or the
	 * error. On timeout it fails with "no answer", and it never clears events.
	 */
	private void await() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !events.contains("request_complete"); Thread.sleep(20)) {
			assertTrue("no answer", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void register(String name, String password) throws InterruptedException {
		manager("reg_complete", new ICallBack<APIManagerEvent<APIResult<RegData>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<RegData>> e) {
				events.add("reg_complete");
			}
		}).Regist(name, password, password, name + "@example.com");
		await();
		// Clearing here leaves only login's events for the test to inspect.
		events.clear();
	}

	private LoginData login(String name, String password) throws InterruptedException {
		// One-slot array so the anonymous callback can hand back its result. It stays null when an
		// error is dispatched instead of login_complete.
		final LoginData[] data = new LoginData[1];
		manager("login_complete", new ICallBack<APIManagerEvent<APIResult<LoginData>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<LoginData>> e) {
				events.add("login_complete");
				data[0] = e.data.getData();
			}
		}).Login(name, password, 116.4, 39.9);
		await();
		return data[0];
	}

	@Test
	public void registerLoginAndUseTheAuthValues() throws Exception {
		register("mother1", "secret");
		LoginData data = login("mother1", "secret");
		// The completion event comes before request_complete.
		assertEquals("[login_complete, request_complete]", events.toString());
		assertEquals("mother1", data.getProfile().getUsername());
		// Storing the login in UserHelper is what lets GetMyIndex run as this user.
		UserHelper.login(data);
		events.clear();
		final String[] username = new String[1];
		manager("get_my_index_complete", new ICallBack<APIManagerEvent<APIResult<MyIndexInfo>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<MyIndexInfo>> e) {
				username[0] = e.data.getData().getUsername();
			}
		}).GetMyIndex();
		await();
		assertEquals("mother1", username[0]);
	}

	@Test
	public void wrongPasswordDispatchesErrorWithTheServersMessage() throws Exception {
		register("mother2", "secret");
		// On a wrong password the error event takes the place of login_complete and carries the
		// server's message text.
		assertNull(login("mother2", "wrong"));
		assertEquals("[error, request_complete]", events.toString());
		assertEquals("密码错误", errorMsg);
	}

	@Test
	public void absentServerDispatchesError() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Port 0 yields a free port. Closing the socket before the request leaves nothing
		// listening there, so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		final String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/api.php";
		socket.close();
		// Every getString on this context answers with the closed URL, so the login request is
		// sent to the closed port.
		CoreUtils.setContext(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				Resources resources = app.getResources();
				return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
					@Override
					public String getString(int id) {
						return closed;
					}
				};
			}
		});
		assertNull(login("mother3", "secret"));
		assertEquals("[error, request_complete]", events.toString());
		// The failed connection's message is passed through, so it mentions refused.
		assertTrue(errorMsg, errorMsg.contains("refused"));
	}

	@Test
	public void qqAccountIsBoundThenLogsIn() throws Exception {
		final List<LinkedTreeMap> answers = new ArrayList<LinkedTreeMap>();
		// The same callback serves both QQ logins, so answers holds the first answer at index 0
		// and the second at 1.
		ICallBack<APIManagerEvent<APIResult<LinkedTreeMap>>> qqLogin = new ICallBack<APIManagerEvent<APIResult<LinkedTreeMap>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<LinkedTreeMap>> e) {
				answers.add(e.data.getData());
			}
		};
		manager("qq_login", qqLogin).QQLogin("OPENID7", "token", 0, 0);
		await();
		// Before binding, the answer only echoes the openid.
		assertEquals("OPENID7", answers.get(0).get("openid"));
		events.clear();
		final LoginData[] data = new LoginData[1];
		manager("qq_regist_new", new ICallBack<APIManagerEvent<APIResult<LoginData>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<LoginData>> e) {
				data[0] = e.data.getData();
			}
		}).QQRegistNew("qqmother", "secret", "qq@example.com", "OPENID7", "tencent", "");
		await();
		assertEquals("qqmother", data[0].getProfile().getUsername());
		events.clear();
		manager("qq_login", qqLogin).QQLogin("OPENID7", "token", 0, 0);
		await();
		// After binding, the same openid logs in, and the answer now carries the account's
		// profile.
		assertEquals("qqmother", ((Map) answers.get(1).get("profile")).get("username"));
	}

	@Test
	public void weiboTokenIsParsedUnwrappedAndChecked() throws Exception {
		// start returns the server that is already running, which gives direct access to its
		// store.
		for (server.Store.User user : TestServer.start().store.users.values()) {
			user.binds.remove("sina"); // the one Weibo account may have been bound by an earlier test
		}
		final SinaLoginInfo[] info = new SinaLoginInfo[1];
		// The Weibo token event carries SinaLoginInfo itself, not wrapped in APIResult.
		manager("get_sina_access_token", new ICallBack<APIManagerEvent<SinaLoginInfo>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<SinaLoginInfo> e) {
				info[0] = e.data;
			}
		}).GetSinaToken("code42");
		await();
		events.clear();
		manager("sina_login", new ICallBack<APIManagerEvent<APIResult<LinkedTreeMap>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<LinkedTreeMap>> e) {
				events.add(String.valueOf(e.data.getData().get("openid")));
			}
		}).SinaLogin(info[0].getUid(), info[0].getAccess_token(), 0, 0);
		await();
		// A valid token logs in and echoes the Weibo uid as the openid.
		assertEquals("[" + info[0].getUid() + ", request_complete]", events.toString());
		events.clear();
		manager("sina_login", new ICallBack() {
			@Override
			public void CallBackFunction(Object e) {
				events.add("sina_login");
			}
		}).SinaLogin(info[0].getUid(), "forged", 0, 0);
		await();
		assertEquals("[error, request_complete]", events.toString());
	}

	@Test
	public void notificationsParseAsNotiTitleWhateverTheCallbackDeclares() throws Exception {
		register("mother4", "secret");
		UserHelper.login(login("mother4", "secret"));
		// A notification placed straight into the server's store for the logged-in user's uid.
		Map<String, Object> notice = new HashMap<String, Object>();
		notice.put("uid", UserHelper.getProfile().getUid());
		notice.put("type", "post");
		notice.put("title", "有人回复了你");
		notice.put("dateline", 1765785600000L);
		TestServer.start().store.notifications.add(notice);
		events.clear();
		final List<Comparable> list = new ArrayList<Comparable>();
		// The declared element type is Comparable, yet each element is a NotiTitle, so the parsed
		// type does not follow the callback's generic type.
		manager("get_notification_complete", new ICallBack<APIManagerEvent<APIResult<List<Comparable>>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<List<Comparable>>> e) {
				list.addAll(e.data.getData());
			}
		}).GetNotification("1");
		await();
		assertEquals("有人回复了你", ((NotiTitle) list.get(0)).getTitle());
	}
}
