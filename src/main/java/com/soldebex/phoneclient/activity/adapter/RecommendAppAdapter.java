/*
 * Binds string maps to rows with a logo, a title and a description; the logo shows a placeholder
 * until AsyncImageLoader fills it from imgUrl.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

import java.util.List;
import java.util.Map;

import org.obvazo.utils.AsyncImageLoader;

/**
 * Recommended apps: logo ("imgUrl"), name ("title") and description ("des") per row.
 */
public class RecommendAppAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Map<String, String>> data;

	public RecommendAppAdapter(Context context, List<Map<String, String>> data) {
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
				: LayoutInflater.from(mContext).inflate(R.layout.simple_recommend_app_item, parent, false);
		Map<String, String> item = getItem(position);
		ImageView logo = (ImageView) view.findViewById(R.id.img_app_logo);
		// Reset before loading so a recycled row does not show the previous app's logo; with no
		// URL the placeholder stays.
		logo.setImageResource(R.drawable.pic_replace);
		if (!TextUtils.isEmpty(item.get("imgUrl"))) {
			AsyncImageLoader.getImage(mContext, item.get("imgUrl"), logo);
		}
		((TextView) view.findViewById(R.id.txt_app_title)).setText(item.get("title"));
		((TextView) view.findViewById(R.id.txt_app_des)).setText(item.get("des"));
		return view;
	}
}
