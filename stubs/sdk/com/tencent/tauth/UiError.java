// Stand-in for the QQ (Tencent) open SDK: the error a failed sign-in or share reports.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
}
