/*
 * Shows one recommendation's web page. The header title and the page URL come from the intent
 * extras "title" and "url", and the URL is loaded as a POST whose body is postParams encoded as
 * UTF-8. A progress dialog is shown when the web view reports that a page load has started and is
 * hidden when it reports the load finished; the header back button closes the screen.
 */
package com.soldebex.phoneclient.activity.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.webview.PWebView;
import com.soldebex.phoneclient.webview.WebViewEvent;

import java.io.UnsupportedEncodingException;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.DebugUtils;

public class RecommendDetailActivity extends BaseActivity {
	
	protected PWebView webView;
	protected String url;
	/**
	 * Nothing in this class sets postParams before initWebview, so it is null there and becomes
	 * "", giving a zero-byte POST body.
	 */
	protected String postParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_detail);
		// initUI must come first because it finds webView, which initWebview uses.
		initUI();
		initWebview();
	}

	protected void initUI() {
		CtrlHeader ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		ctrlHeader.setRecommendDetailMode(getIntent().getStringExtra("title"));
		ctrlHeader.AddEventListener("header_btn_back_click", onHeaderBackClick);

		webView = (PWebView)findViewById(R.id.recommendWebview);
		webView.AddEventListener("page_load_start", webViewPageLoadStart);
		webView.AddEventListener("page_load_finished", webViewPageLoadFinished);
	}

	protected void initWebview() {
		url = getIntent().getStringExtra("url");
		// TextUtils.isEmpty is true for both null and "", so either case ends as "".
		if (TextUtils.isEmpty(postParams)) {
			postParams = "";
		}

		try {
			webView.postUrl(url, postParams.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			DebugUtils.e(e.getMessage());
		}
	}

	protected ICallBack onHeaderBackClick = new ICallBack() {
		@Override
		public void CallBackFunction(Object e) {
			finish();
		}
	};
	
	protected ICallBack<WebViewEvent> webViewPageLoadStart = new ICallBack<WebViewEvent>() {
		@Override
		public void CallBackFunction(WebViewEvent e) {
			showProgressDialog();
		}
	};
	
	protected ICallBack<WebViewEvent> webViewPageLoadFinished = new ICallBack<WebViewEvent>() {
		@Override
		public void CallBackFunction(WebViewEvent e) {
			hideProgressDialog();
		}
	};


}
