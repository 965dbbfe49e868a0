/*
 * Adds no behaviour to RecordAdapter; its constructor only passes the context up.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;

public class HotRecordAdapter extends RecordAdapter {

	public HotRecordAdapter(Context mContext) {
		super(mContext);
	}

}
