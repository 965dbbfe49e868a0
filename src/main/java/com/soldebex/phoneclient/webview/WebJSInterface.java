package com.soldebex.phoneclient.webview;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldebex.phoneclient.model.CompleteActivityMode;
import com.soldebex.phoneclient.model.KeyValueMode;

import java.util.List;

import org.obvazo.event.EventDispatcher;

/**
 * The object a page reaches as window.WebJSInterface (PWebView.AddJSInterface). Each method raises
 * its event, with the values passed, on the UI thread; lists and records arrive as JSON text.
 */
public class WebJSInterface extends EventDispatcher {
	private final PWebView webView;

	public WebJSInterface(PWebView webView) {
		this.webView = webView;
	}

	private void dispatch(final WebJsEvent event) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				DispatchEvent(event);
			}
		});
	}

	@JavascriptInterface
	public void loadingStart() {
		dispatch(new WebJsEvent("loading_start"));
	}

	@JavascriptInterface
	public void loadingComplete() {
		dispatch(new WebJsEvent("loading_complete"));
	}

	@JavascriptInterface
	public void replyClick(boolean isReply, String tid, String replyid) {
		WebJsEvent e = new WebJsEvent("js_reply_click");
		e.isReply = isReply;
		e.tid = tid;
		e.replyid = replyid;
		dispatch(e);
	}

	@JavascriptInterface
	public void shareClick(String shareData) {
		WebJsEvent e = new WebJsEvent("js_share_click");
		e.shareData = shareData;
		dispatch(e);
	}

	@JavascriptInterface
	public void showMsg(String msg) {
		WebJsEvent e = new WebJsEvent("js_show_msg");
		e.msg = msg;
		dispatch(e);
	}

	@JavascriptInterface
	public void hostpageClick(String uid) {
		WebJsEvent e = new WebJsEvent("js_hostpage_click");
		e.shareData = uid;
		dispatch(e);
	}

	@JavascriptInterface
	public void updateThreadClick(String tid, String fid, String pid) {
		WebJsEvent e = new WebJsEvent("js_update_thread_click");
		e.tid = tid;
		e.fid = fid;
		e.pid = pid;
		dispatch(e);
	}

	@JavascriptInterface
	public void webLoaded() {
		dispatch(new WebJsEvent("js_web_loaded"));
	}

	@JavascriptInterface
	public void shareInfo(String shareData) {
		WebJsEvent e = new WebJsEvent("js_share_info");
		e.shareData = shareData;
		dispatch(e);
	}

	@JavascriptInterface
	public void enjoinActivityClick(String infosJson) {
		WebJsEvent e = new WebJsEvent("js_enjoin_activity_click");
		e.infos = new Gson().fromJson(infosJson, new TypeToken<List<KeyValueMode>>() {
		}.getType());
		dispatch(e);
	}

	@JavascriptInterface
	public void completeEnjoinInfoClick(String completeJson) {
		WebJsEvent e = new WebJsEvent("js_complete_enjoin_info_click");
		e.completeActivityMode = new Gson().fromJson(completeJson, CompleteActivityMode.class);
		dispatch(e);
	}

	@JavascriptInterface
	public void cancleEnjoinInfoClick() {
		dispatch(new WebJsEvent("js_cancle_enjoin_info_click"));
	}
}
