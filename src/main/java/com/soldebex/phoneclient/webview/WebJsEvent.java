package com.soldebex.phoneclient.webview;

import com.soldebex.phoneclient.model.CompleteActivityMode;
import com.soldebex.phoneclient.model.KeyValueMode;

import java.util.List;

import org.obvazo.event.Event;

/**
 * An event the page raised through WebJSInterface, with the values the page passed.
 */
public class WebJsEvent extends Event {
	public String msg;
	public boolean isReply;
	public String tid;
	public String replyid;
	public String fid;
	public String pid;
	public String shareData;
	public List<KeyValueMode> infos;
	public CompleteActivityMode completeActivityMode;

	public WebJsEvent(String type) {
		super(type);
	}
}
