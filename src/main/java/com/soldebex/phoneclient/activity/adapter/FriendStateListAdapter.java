/*
 * Binds friend activity rows from string maps. The action text is coloured by the "color" key, the
 * title is wrapped in quotation marks and the "time" value is formatted as "MM-dd". Rows are
 * reused through a holder kept in the view tag, and an empty map leaves a recycled row unchanged.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

import java.util.List;
import java.util.Map;

import org.obvazo.utils.TimeUtils;

public class FriendStateListAdapter extends BaseAdapter {

	private List<Map<String, String>> data;
	private LayoutInflater mInflater;
	private Context mContext;

	public FriendStateListAdapter(Context context, List<Map<String, String>> data) {
		this.data = data;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Map<String, String> datum = getItem(position);
		ViewHodler hodler = null;
		if (view == null) {
			hodler = new ViewHodler();
			view = mInflater.inflate(R.layout.item_list_friend_state, viewGroup,
					false);

			hodler.action = (TextView)view.findViewById(R.id.tvAction);
			hodler.title = (TextView)view.findViewById(R.id.tvTitle);
			hodler.time = (TextView)view.findViewById(R.id.tvTime);
			
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}

		if (datum != null && !datum.isEmpty()) {
			hodler.action.setText(datum.get("action"));
			// Each test checks whether the "color" value is a suffix of the literal, in the order
			// green, purple, red, so "green" takes the first branch. A value that matches none
			// leaves the text colour as it was, which on a recycled row is the previous row's; a
			// missing key makes endsWith throw NullPointerException.
			if("green".endsWith(datum.get("color"))){
				hodler.action.setTextColor(ColorStateList.valueOf(Color.parseColor("#74a126")));
			}else if("purple".endsWith(datum.get("color"))){
				hodler.action.setTextColor(ColorStateList.valueOf(Color.parseColor("#dc54ec")));
			}else if("red".endsWith(datum.get("color"))){
				hodler.action.setTextColor(ColorStateList.valueOf(Color.parseColor("#ec5a54")));
			}
			// Wraps the title in curly quotation marks; a missing title is shown as "null" by
			// string concatenation.
			hodler.title.setText("“"+datum.get("title")+"”");
			// "time" is parsed with Long.valueOf, so a missing or non-numeric value throws
			// NumberFormatException.
			hodler.time.setText(TimeUtils.getFormatMSTime(Long.valueOf(datum.get("time")), "MM-dd"));
		}
		return view;
	}

	class ViewHodler {
		public TextView action;
		public TextView title;
		public TextView time;
	}

}
