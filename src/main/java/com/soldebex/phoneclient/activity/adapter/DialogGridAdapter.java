/*
 * Shows a caller-supplied list of boards as grid cells holding each board's name; the list is kept
 * by reference, so caller changes appear after notifyDataSetChanged.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.model.MySubscribe;

import java.util.List;

/**
 * Grid of the user's boards in the new-thread board picker; each cell shows a board name.
 */
public class DialogGridAdapter extends BaseAdapter {
	private final List<MySubscribe> data;
	private final LayoutInflater mInflater;

	public DialogGridAdapter(Context context, List<MySubscribe> data) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return data == null ? 0 : data.size();
	}

	@Override
	public MySubscribe getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused and only their name text is set again.
		View view = convertView != null ? convertView : mInflater.inflate(R.layout.simple_dialog_grid_item, parent, false);
		((TextView) view.findViewById(R.id.text_board_name)).setText(getItem(position).getName());
		return view;
	}
}
