/*
 * Binds board tiles from string maps holding "name" and "todayposts", and colours each tile from a
 * fixed palette by row position. addItem and addItems append to the list passed to the
 * constructor, so the caller's list grows too, and the caller must call notifyDataSetChanged for
 * the tiles to update.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

import java.util.List;
import java.util.Map;

public class FriendBoardListAdapter extends BaseAdapter {

	private List<Map<String, String>> data;
	private LayoutInflater mInflater;
	private Context mcontext;
	
	/**
	 * A seven-colour palette cycled by row position.
	 */
	private String[] colorArr = {"#ff8eb6","#96befb","#88defe","#9eeb7c","#6bdc9b","#f1d874","#c896f7"};
	
	public FriendBoardListAdapter(Context context, List<Map<String, String>> data) {
		mcontext = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	public void addItem(Map<String, String> item){
		data.add(item);
	}

	public void addItems(List<Map<String, String>> items){
		data.addAll(items);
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
			view = mInflater.inflate(R.layout.item_list_board, viewGroup,
					false);
			
			hodler.tvName = (TextView)view.findViewById(R.id.tvBoard);
			hodler.tvNum = (TextView)view.findViewById(R.id.tvNum);
			hodler.llwrap = (LinearLayout)view.findViewById(R.id.llBoard);
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}

		if (datum != null && !datum.isEmpty()) {
			hodler.tvName.setText(datum.get("name"));
			// Clears any background resource on the name, so only the wrapper's colour shows
			// behind it.
			hodler.tvName.setBackgroundResource(0);
			// The colour index is the position modulo the palette length; e.g. position 9 gives 9
			// % 7 = 2, the third colour.
			hodler.llwrap.setBackgroundColor(Color.parseColor(colorArr[position++%colorArr.length]));
			// "todayposts" is parsed with Integer.valueOf and the count shows only when above
			// zero; a missing or non-numeric value throws NumberFormatException.
			if(Integer.valueOf(datum.get("todayposts"))>0){
				hodler.tvNum.setVisibility(View.VISIBLE);
				hodler.tvNum.setText(datum.get("todayposts"));
			}else{
				hodler.tvNum.setVisibility(View.GONE);
			}
		}
		return view;
	}

	class ViewHodler {
		public TextView tvName;
		public TextView tvNum;
		public LinearLayout llwrap;
	}

}
