/*
 * Supplies the two fixed choices of a picker pop-up, "相册" (photo album) and "拍照" (take photo),
 * each shown as a one-line text row.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

public class CameraPopAdapter extends BaseAdapter {
    /**
     * Array order fixes positions: 0 is the album entry and 1 the take-photo entry, and getItem
     * returns them by that index.
     */
    private String[] choice = {"相册", "拍照"};
    private Context context;

    public CameraPopAdapter(Context ctx){
        context = ctx;
    }

    public int getCount() {
        return choice.length;
    }

    public String getItem(int position) {
        return choice[position];
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is reused, but with no holder the TextView is looked up again on
        // every call.
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.simple_pop_camera_item,
                    parent, false);
        }
        TextView textChoice = (TextView) convertView
                .findViewById(R.id.text_pop);
        textChoice.setText(choice[position]);

        return convertView;
    }
}
