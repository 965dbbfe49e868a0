/*
 * Shows one web page from fragment_web in a header-less fragment; onCreateView keeps the inflated
 * root in v, and initWebview fills webView from whatever view it is given.
 */
package com.soldebex.phoneclient.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.webview.PWebView;

/**
 * A page of a tab pager that shows one web page (the PWebView "webview" of fragment_web).
 */
public class BaseWebFragment extends BaseWithoutHeaderFragment {
	protected View v;
	protected PWebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_web, container, false);
		return v;
	}

	/**
	 * webView stays null until this runs with a view containing R.id.webview, such as v.
	 */
	public void initWebview(View view) {
		webView = (PWebView) view.findViewById(R.id.webview);
	}
}
