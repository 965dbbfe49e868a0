/*
 * Lists notification titles, with a date header above the first entry of each day. resetItems
 * either replaces the list or puts the current items after the new ones, then passes the combined
 * list to GroupUtils.Order and keeps the result. Items are stored as Comparable, but getItem casts
 * each one to NotiTitle, so every element must be a NotiTitle.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.model.NotiTitle;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.utils.GroupUtils;
import org.obvazo.utils.TimeUtils;

public class NotificationAdapter extends BaseAdapter {
    private List<Comparable> items = new ArrayList<Comparable>();

    protected final String FORMATE = "yyyy/MM/dd";
    private Context mContext;

    private class ViewHoder {
        public TextView textDate;
        public TextView textView;
    }
    
    public NotificationAdapter(Context context) {
    	mContext=context;
    }

    public void resetItems(List<Comparable> newItems, boolean isStart) {
        if (!isStart) {
            // newItems itself is changed: the old items are appended to the caller's list before
            // ordering.
            newItems.addAll(items);
        }
        items = GroupUtils.Order(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NotiTitle getItem(int position) {
        return (NotiTitle) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // A holder is created only for newly inflated rows; recycled rows take theirs from the
        // untyped view tag.
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = mInflater.inflate(R.layout.simple_list_item_text, parent, false);
            viewHoder.textDate = (TextView) convertView.findViewById(R.id.txtDate);
            viewHoder.textView = (TextView) convertView.findViewById(R.id.txtTitle);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }

        // The date shows on the first row and wherever the formatted day differs from the row
        // above. Same-day items therefore share one header only when they sit next to each other
        // in the ordered list.
        if (isDateShow(position)) {
            viewHoder.textDate.setVisibility(View.VISIBLE);
            viewHoder.textDate.setText(TimeUtils.getFormatMSTime(getItem(position).getDateline(), FORMATE));
        } else {
            viewHoder.textDate.setVisibility(View.GONE);
        }

        viewHoder.textView.setTextColor(mContext.getResources().getColor(R.color.notification_title_color));
        viewHoder.textView.setText(getItem(position).getMessage());
        return convertView;
    }

    /**
     * Compares the yyyy/MM/dd strings of this row and the row above. For example, a row dated the
     * same day as its predecessor returns false, while a row from the next day returns true.
     */
    protected boolean isDateShow(int position) {
        boolean isShowDate = true;
        NotiTitle currRecord = getItem(position);
        NotiTitle preRecord;
        if (position == 0) {
            isShowDate = true;
        }
        if (position > 0) {
            preRecord = getItem(position - 1);
            String currDate = TimeUtils.getFormatMSTime(currRecord.getDateline(), FORMATE);
            String preDate = TimeUtils.getFormatMSTime(preRecord.getDateline(), FORMATE);
            if (currDate.equals(preDate)) {
                isShowDate = false;
            }
        }
        return isShowDate;
    }

}
