package com.soldebex.phoneclient.webview;

import org.obvazo.event.Event;

public class WebViewEvent extends Event {
	public WebViewEvent(String type) {
		super(type);
	}
}
