/*
 * Binds a list of string maps to image cells: an item whose isAddButton is "1" shows the add
 * drawable, and any other item shows a placeholder that AsyncImageLoader replaces from imgUrl when
 * one is given.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soldebex.phoneclient.R;

import java.util.List;
import java.util.Map;

import org.obvazo.utils.AsyncImageLoader;

/**
 * Photo strip of the profile: a thumbnail per photo ("imgUrl"), and the add tile for the item whose
 * "isAddButton" is "1".
 */
public class MyProfilePicAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Map<String, String>> data;

	public MyProfilePicAdapter(Context context, List<Map<String, String>> data) {
		mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// data must not be null, since its size is read directly.
		return data.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.simple_profile_pic_item, parent, false);
		ImageView image = (ImageView) view.findViewById(R.id.img_pic);
		Map<String, String> item = getItem(position);
		// Only the exact string "1" selects the add tile; a missing key or any other value is
		// treated as a photo.
		if ("1".equals(item.get("isAddButton"))) {
			image.setImageResource(R.drawable.profile_pic_add);
		} else {
			// The placeholder is set before loading so a recycled cell does not keep the previous
			// item's image.
			image.setImageResource(R.drawable.pic_replace);
			// An empty or missing URL leaves the placeholder showing.
			if (!TextUtils.isEmpty(item.get("imgUrl")))
				AsyncImageLoader.getImage(mContext, item.get("imgUrl"), image);
		}
		return view;
	}
}
