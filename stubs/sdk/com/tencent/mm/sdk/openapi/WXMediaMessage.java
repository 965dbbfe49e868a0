// Stand-in for the WeChat open SDK: the message a share request carries.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXTextObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;
}
