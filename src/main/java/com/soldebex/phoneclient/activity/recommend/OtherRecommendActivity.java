/*
 * Loads the other_url extra into a PWebView under a header titled from the title extra; a progress
 * dialog shows from a page's load start until its load finishes, and back closes the screen.
 */
package com.soldebex.phoneclient.activity.recommend;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.webview.PWebView;
import com.soldebex.phoneclient.webview.WebViewEvent;

import org.obvazo.event.ICallBack;

/**
 * Shows the web page of the "other_url" extra under the "title" extra.
 */
public class OtherRecommendActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_recommend);
		CtrlHeader ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		ctrlHeader.setOtherRecommandMode(getIntent().getStringExtra("title"));
		ctrlHeader.AddEventListener("header_btn_back_click", new ICallBack() {
			@Override
			public void CallBackFunction(Object e) {
				finish();
			}
		});
		PWebView webView = (PWebView) findViewById(R.id.otherWebview);
		webView.AddEventListener("page_load_start", new ICallBack<WebViewEvent>() {
			@Override
			public void CallBackFunction(WebViewEvent e) {
				showProgressDialog();
			}
		});
		webView.AddEventListener("page_load_finished", new ICallBack<WebViewEvent>() {
			@Override
			public void CallBackFunction(WebViewEvent e) {
				hideProgressDialog();
			}
		});
		// Listeners are attached before loading, so the first page's start event is seen.
		webView.loadUrl(getIntent().getStringExtra("other_url"));
	}
}
