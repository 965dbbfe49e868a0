/*
 * A plain ListView with the two-argument constructor used for XML inflation; it declares
 * OnRefreshListener but never stores or calls one itself.
 */
package com.soldebex.phoneclient.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A message list whose owner is told to refresh through OnRefreshListener.
 */
public class MsgListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
