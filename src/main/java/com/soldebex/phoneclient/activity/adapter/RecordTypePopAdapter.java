/*
 * Supplies a fixed list of two record-type choices, public and private, for a popup; each row is a
 * single TextView showing the choice text.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

/**
 *  记录类型选择
 *
 */
public class RecordTypePopAdapter extends BaseAdapter{

	/**
	 * Public so callers can compare the string from getItem with these constants.
	 */
	public final static String PUBLIC_RECORD = "公开记录";
	public final static String PRIVATE_RECORD = "私密记录";
	

    private Context context;
    /**
     * The array order gives the positions: 0 is public, 1 is private.
     */
    private String[] choice = new String[] {PUBLIC_RECORD,PRIVATE_RECORD};
	public RecordTypePopAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return choice.length;
	}

	@Override
	public String getItem(int position) {
		return choice[position];
	}

	@Override
	public long getItemId(int position) {
		// Both rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A passed-in convertView is reused, and its text is set for this position.
        if(convertView==null){
			convertView = inflater.inflate(R.layout.simple_pop_record_type_item,parent,false);
		}
        TextView textView = (TextView)convertView.findViewById(R.id.text_pop);
        textView.setText(choice[position]);
		return convertView;
	}
	
}
