/*
 * Subclass of RecordAdapter that adds only a constructor passing the context up.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;

public class PrivateRecordAdapter extends RecordAdapter {

    public PrivateRecordAdapter(Context mContext) {
        super(mContext);
    }

}
