package com.soldebex.phoneclient.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.obvazo.event.Event;
import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;
import org.obvazo.event.IEventDispatcher;

/**
 * A WebView that reports page loading and an OAuth redirect carrying code=... as events.
 */
public class PWebView extends WebView implements IEventDispatcher {
	public static final String JS_NAME = "WebJSInterface";
	private EventDispatcher eventDispatcher = new EventDispatcher();

	@SuppressLint("SetJavaScriptEnabled")
	public PWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return dispatchOAuthCode(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (dispatchOAuthCode(url)) {
					view.stopLoading();
					return;
				}
				DispatchEvent(new WebViewEvent("page_load_start"));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				DispatchEvent(new WebViewEvent("page_load_finished"));
				DispatchEvent(new WebViewEvent("page_load_finished_callback"));
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				DispatchEvent(new WebViewEvent("progress_changed"));
			}
		});
	}

	protected boolean dispatchOAuthCode(String url) {
		String code = Uri.parse(url).getQueryParameter("code");
		if (code == null || !HasEventListener("sina_oauth")) {
			return false;
		}
		DispatchEvent(new OAuthEvent("sina_oauth", code));
		return true;
	}

	@SuppressLint("JavascriptInterface")
	public void AddJSInterface(Object jsInterface) {
		addJavascriptInterface(jsInterface, JS_NAME);
	}

	public void CallJsFunction(String function, int[] args) {
		StringBuilder js = new StringBuilder("javascript:").append(function).append("(");
		for (int i = 0; i < args.length; i++) {
			js.append(i > 0 ? "," : "").append(args[i]);
		}
		loadUrl(js.append(")").toString());
	}

	@Override
	public void AddEventListener(String type, ICallBack callBack) {
		eventDispatcher.AddEventListener(type, callBack);
	}

	@Override
	public void RemoveEventListener(String type, ICallBack callBack) {
		eventDispatcher.RemoveEventListener(type, callBack);
	}

	@Override
	public boolean HasEventListener(String type) {
		return eventDispatcher.HasEventListener(type);
	}

	@Override
	public void RemoveAllEventListener() {
		eventDispatcher.RemoveAllEventListener();
	}

	@Override
	public void DispatchEvent(Event event) {
		eventDispatcher.DispatchEvent(event);
	}
}
