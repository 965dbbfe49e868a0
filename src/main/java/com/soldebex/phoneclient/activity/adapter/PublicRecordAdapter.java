/*
 * Subclass of RecordAdapter that adds only a constructor passing the context up.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;

public class PublicRecordAdapter extends RecordAdapter {

    public PublicRecordAdapter(Context mContext) {
        super(mContext);
    }

}
