/*
 * Shows one activity thread in a PWebView and handles enrolling, completing and cancelling
 * enrollment that the page triggers through its JavaScript bridge. The thread comes from the tid
 * intent extra. The page is loaded by POSTing the auth parameters plus tid to the
 * activity_new_detail URL, either at once or, when a pid extra is present, after
 * GetMyReplyAnchorInfo returns the page that holds that reply. Bridge events open one of two
 * EnrollActivityDialog instances or call the cancel API, and each call that returns status 1
 * reloads the page through getThreadStart. Share, reply and page-load handlers not defined here
 * are inherited.
 */
package com.soldebex.phoneclient.activity.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.dialog.EnrollActivityDialog;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseWebShareActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.ctrl.CtrlShareDialog;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.MyReplyAnchor;
import com.soldebex.phoneclient.util.Util;
import com.soldebex.phoneclient.webview.PWebView;
import com.soldebex.phoneclient.webview.WebJSInterface;
import com.soldebex.phoneclient.webview.WebJsEvent;
import com.tencent.tauth.Tencent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.obvazo.event.ICallBack;
import org.obvazo.http.HttpsRequest;
import org.obvazo.utils.DebugUtils;

/**
 * 最新活动页面
 * 
 */
public class NewActivityActivity extends BaseWebShareActivity {

	private EnrollActivityDialog applyDialog;
	private EnrollActivityDialog completeDialog;

	/**
	 * Starts false. onLoadStart sets it true and onLoadComplete sets it back to false, so it is
	 * true only between a loading_start and the next loading_complete.
	 */
	protected Boolean isStartLoadingProgress=false;
	
	/**
	 * Raised by js_complete_enjoin_info_click: fills completeDialog with the event's
	 * completefields and shows it.
	 */
	protected ICallBack<WebJsEvent> webViewPageCompleteEnjoinActivity = new ICallBack<WebJsEvent>() {
		public void CallBackFunction(WebJsEvent e) {
			completeDialog.setValues(e.completeActivityMode.getCompletefields());
			completeDialog.onCreateDialog(true, "请完善个人信息");
			completeDialog.show();
		}
	};

	protected ICallBack<WebJsEvent> webViewPageCancleEnjoinActivity = new ICallBack<WebJsEvent>() {
		public void CallBackFunction(WebJsEvent e) {
			cancleActivity();
		}
	};

	/**
	 * Raised by js_enjoin_activity_click: fills applyDialog with the event's infos and shows it.
	 */
	protected ICallBack<WebJsEvent> webViewPageEnjoinActivity = new ICallBack<WebJsEvent>() {
		public void CallBackFunction(WebJsEvent e) {
			applyDialog.setValues(e.infos);
			applyDialog.onCreateDialog(true, "请输入个人信息");
			applyDialog.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_activity);
		// Created before initUI, so tencent is already set when the share listeners registered
		// there can fire.
		tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getContext());// 调用android
																				// sdk
		initUI();
	}

	private void initUI() {
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		// A missing pid becomes null, and initWebview then loads the thread from its start instead
		// of jumping to a reply.
		pid = intent.hasExtra("pid") ? intent.getStringExtra("pid") : null;
		initHeader();
		initWebview();
		initApplyDialog();
		initCompleteDialog();
		initShareDialog();

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btn_add_img_replay = (Button) findViewById(R.id.btnSubmit);
		editReply = (EditText) findViewById(R.id.editRelpy);
		btn_add_img_replay = (Button) findViewById(R.id.btn_add_img_replay);

		// Both listeners are inherited; they are attached only after both buttons have been looked
		// up.
		btnSubmit.setOnClickListener(onBtnSubmitClick);
		btn_add_img_replay.setOnClickListener(onBtnImageSubmitClick);
	}

	/**
	 * Pairs each share event of the dialog with the handler returned by the matching inherited
	 * getter.
	 */
	private void initShareDialog() {
		ctrlShareDialog = new CtrlShareDialog(this);
		ctrlShareDialog.AddEventListener("share_sina_click",
				getShareSinaClick());
		ctrlShareDialog.AddEventListener("share_qq_click", getShareQQClick());
		ctrlShareDialog.AddEventListener("share_wx_friend_click", getShareWXF());
		ctrlShareDialog.AddEventListener("share_wx_click", getShareWX());
		ctrlShareDialog.AddEventListener("share_qq_blog_click", getShareQQWBClick());
		ctrlShareDialog.AddEventListener("share_sms_click", getShareSMSClick());
	}

	/**
	 * The OK button does not close this dialog itself; applyActivity closes it only after a status
	 * 1 response.
	 */
	private void initApplyDialog() {
		applyDialog = new EnrollActivityDialog(this);
		applyDialog.setClick_ok(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyActivity();
			}
		});
	}

	private void initCompleteDialog() {
		completeDialog = new EnrollActivityDialog(this);
		completeDialog.setClick_ok(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike applyDialog, this dialog closes before the request is sent, so a failed
				// request leaves no dialog open.
				completeDialog.DismissDialog();
				completeActivity();
			}
		});
	}

	/**
	 * A null field list from the dialog stops here and sends no request. On status 1 the server
	 * message is toasted, the dialog is closed and the page is reloaded from the start. Any other
	 * status leaves the dialog open and shows nothing.
	 */
	protected void applyActivity() {
		List<BasicNameValuePair> list = applyDialog.getBasicNameValuePairs();
		if (list != null) {
			APIManager api = getAPIManager("request_enroll_activity",
					new ICallBack<APIManagerEvent<APIResult<String>>>() {
						@Override
						public void CallBackFunction(
								APIManagerEvent<APIResult<String>> e) {
							if (e.data.getStatus() == 1) {
								showToast(e.data.getMessage());
								applyDialog.DismissDialog();
								getThreadStart();
							}
						}
					},true);
			api.EnrollActivity(getIntent().getStringExtra("tid"), applyDialog.getBasicNameValuePairs());
		}
	}

	/**
	 * Same flow as applyActivity but against CompleteEnrollActivity. The dialog was already
	 * dismissed by its OK handler, so on a non-1 status the user gets no feedback.
	 */
	protected void completeActivity() {
		List<BasicNameValuePair> list = completeDialog.getBasicNameValuePairs();
		if (list != null) {
			APIManager api = getAPIManager("request_complete_enroll_activity",
					new ICallBack<APIManagerEvent<APIResult<String>>>() {
						@Override
						public void CallBackFunction(
								APIManagerEvent<APIResult<String>> e) {
							if (e.data.getStatus() == 1) {
								showToast(e.data.getMessage());
								completeDialog.DismissDialog();
								getThreadStart();
							}
						}
					},false);
			api.CompleteEnrollActivity(getIntent().getStringExtra("tid"),
					completeDialog.getBasicNameValuePairs());
		}
	}

	/**
	 * Sends the cancel request at once, with no dialog. Only status 1 reloads the page; other
	 * statuses are ignored.
	 */
	protected void cancleActivity() {
		APIManager api = getAPIManager("request_cancle_enroll_activity",
				new ICallBack<APIManagerEvent<APIResult<String>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<String>> e) {
						if (e.data.getStatus() == 1) {
							getThreadStart();
						}
					}
				},false);
		api.CancleEnrollActivity(getIntent().getStringExtra("tid"));
	}

	@Override
	protected Context getContext() {
		return this;
	}

	private void initHeader() {
		ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		ctrlHeader.setNewActivityMode();
		ctrlHeader.AddEventListener("header_btn_back_click",
				onHeaderBackClick);
	}

	protected void initWebview() {
		webView = (PWebView) findViewById(R.id.recommendWebview);
		WebJSInterface webjsInterface = new WebJSInterface(webView);
		// Each name is an event raised by the page's JavaScript bridge, mapped to a handler
		// defined here or inherited.
		webjsInterface.AddEventListener("loading_start", onLoadStart);
		webjsInterface.AddEventListener("loading_complete", onLoadComplete);
		webjsInterface.AddEventListener("js_reply_click", onJsReplyClick);
		webjsInterface.AddEventListener("js_share_click", getJsShareClick());
		webjsInterface.AddEventListener("js_show_msg", onJsShowMsg);
		webjsInterface.AddEventListener("js_hostpage_click",onJSForwardToHostpageClick);
		webjsInterface.AddEventListener("js_update_thread_click",onJSUpdateThreadClick);
		webjsInterface.AddEventListener("js_enjoin_activity_click",webViewPageEnjoinActivity);
		webjsInterface.AddEventListener("js_complete_enjoin_info_click",webViewPageCompleteEnjoinActivity);
		webjsInterface.AddEventListener("js_web_loaded", getJsWebLoaded());
		webjsInterface.AddEventListener("js_share_info", getJsShareInfo());
		webjsInterface.AddEventListener("js_cancle_enjoin_info_click",webViewPageCancleEnjoinActivity);

		webView.AddJSInterface(webjsInterface);
		webView.AddEventListener("page_load_start", getWebViewPageLoadStart());
		webView.AddEventListener("page_load_finished", getWebViewPageLoadFinished());
		webView.AddEventListener("page_load_finished_callback",
				webViewPageLoadFinishedCallback);
		webView.AddEventListener("progress_changed", webViewProgressChanged);

		// encodeAuth becomes the URL-encoded POST body made of Util.GetAuthParams plus tid. It is
		// built only here and reused by every later load in this class.
		final String tid = getIntent().getStringExtra("tid");
		ArrayList<BasicNameValuePair> params = Util.GetAuthParams();
		params.add(new BasicNameValuePair("tid", tid));
		encodeAuth = HttpsRequest.EncodeUrl(params);
		// An empty or null encoding is turned into an empty string, so the later getBytes calls
		// never run on null.
		if (TextUtils.isEmpty(encodeAuth)) {
			encodeAuth = "";
		}
		// With no pid the thread opens at its start; with a pid the reply's page is looked up
		// first.
		if (TextUtils.isEmpty(pid)) {
			getThreadStart();
		} else {
			getAnchorInfo(tid, pid);
		}
	}

	@Override
	protected void getThreadStart() {
		url = Util.GetAPIUrl(new BasicNameValuePair("ac","activity_new_detail"),
				new BasicNameValuePair("system", "android"));
		try {
			webView.postUrl(url, encodeAuth.getBytes("utf-8"));// 此处编码必须是utf-8，否则返回乱码
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch only logs.
			DebugUtils.e(e.getMessage());
		}
	}

	/**
	 * 取得页码重定向的数据
	 */
	@Override
	protected void getAnchorInfo(String tid, String pid) {
		// Asks the server which page holds reply pid, then sets the header title and POSTs to
		// activity_new_detail with that tid and page. If the anchor is null, this method loads no
		// page at all.
		super.getAnchorInfo(tid, pid);
		APIManager api = getAPIManager("get_my_reply_anchor",
				new ICallBack<APIManagerEvent<APIResult<MyReplyAnchor>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<MyReplyAnchor>> e) {
						// Overwrites the inherited tempReplyAnchor with each response.
						tempReplyAnchor = e.data.getData();
						if (tempReplyAnchor == null) return;
						String page = tempReplyAnchor.getPage();
						String tid = tempReplyAnchor.getTid();
						String title = tempReplyAnchor.getTitle();
						ctrlHeader.setTitle(title);
						// The anchor's tid goes into the URL, while the POST body still carries
						// the intent's tid through encodeAuth.
						url = Util.GetAPIUrl(
								new BasicNameValuePair("ac","activity_new_detail"),
								new BasicNameValuePair("tid", tid),
								new BasicNameValuePair("system", "android"),
								new BasicNameValuePair("page", page));
						DebugUtils.d(url);
						try {
							webView.postUrl(url,
									encodeAuth.getBytes("utf-8"));
						} catch (UnsupportedEncodingException e1) {
							DebugUtils.e(e1.getMessage());
						}
					}
				});
		api.GetMyReplyAnchorInfo(tid, pid);
	}

	@Override
	protected void gotoReplyResult(String tid, String pid) {
		super.gotoReplyResult(tid, pid);
		APIManager api = getAPIManager("get_my_reply_anchor",
				new ICallBack<APIManagerEvent<APIResult<MyReplyAnchor>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<MyReplyAnchor>> e) {
						tempReplyAnchor = e.data.getData();
						if (tempReplyAnchor == null) return;
						String page = tempReplyAnchor.getPage();
						String tid = tempReplyAnchor.getTid();
						String title = tempReplyAnchor.getTitle();
						ctrlHeader.setTitle(title);
						setResult(RESULT_OK);
						url = Util.GetAPIUrl(
								new BasicNameValuePair("ac","activity_new_detail"),
								new BasicNameValuePair("tid", tid),
								new BasicNameValuePair("system", "android"),
								new BasicNameValuePair("page", page));
						DebugUtils.d(url);
						webView.clearCache(false);// delete htmlcache
						try {
							webView.postUrl(url,
									encodeAuth.getBytes("utf-8"));
						} catch (UnsupportedEncodingException e1) {
							DebugUtils.e(e1.getMessage());
						}
					}
				});
		api.GetMyReplyAnchorInfo(tid, pid);
	}
	protected ICallBack onLoadComplete = new ICallBack() {
		@Override
		public void CallBackFunction(Object e) {
			// The empty background step only exists to run onPostExecute on the main thread,
			// whatever thread raised the bridge event.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					synchronized (isStartLoadingProgress) {
						// Reset on every completion, so the next loading_start is again treated as
						// a first one.
						isStartLoadingProgress = false;
						hideProgressDialog();
					}
				}
			}.execute();
		}
	};
	protected ICallBack onLoadStart = new ICallBack() {

		@Override
		public void CallBackFunction(Object e) {
			new AsyncTask<Void,Void,Void>(){
				@Override
				protected Void doInBackground(Void... voids) {
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					synchronized (isStartLoadingProgress) {
						// Shows the dialog only when a loading_start arrives before the previous
						// one was completed. For example, start, complete, start shows nothing,
						// while start, start shows it on the second.
						if(isStartLoadingProgress){
							showProgressDialog();
						}
						isStartLoadingProgress = true;
						// RESULT_OK is set on every load start, so any page load inside the web
						// view marks this screen's result as OK.
						setResult(RESULT_OK);
					}
				}
			}.execute();
		}
	};
}
