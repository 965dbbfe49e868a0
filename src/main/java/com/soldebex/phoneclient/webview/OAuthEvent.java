package com.soldebex.phoneclient.webview;

import org.obvazo.event.Event;

public class OAuthEvent extends Event {
	public String code;

	public OAuthEvent(String type, String code) {
		super(type);
		this.code = code;
	}
}
