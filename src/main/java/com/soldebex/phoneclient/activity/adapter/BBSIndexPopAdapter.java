/*
 * Lists board names from a subscription list read once from the data cache at construction; with
 * nobody signed in, or no cached list, it stays empty and the popup shows no rows.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.MySubscribe;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.utils.FileUtils;

/**
 * Board choices of the forum feed's popup: the signed-in user's subscribed boards, as BoardFragment
 * keeps them in the data cache (username + ".boardinfo").
 */
public class BBSIndexPopAdapter extends BaseAdapter {
	private final Context mContext;
	private List<MySubscribe> data = new ArrayList<MySubscribe>();

	public BBSIndexPopAdapter(Context context) {
		mContext = context;
		// The context must be a BaseActivity, because the cache folder comes from it; the file
		// name is built from the signed-in user's username.
		if (UserHelper.isLogin()) {
			List<MySubscribe> cached = (List<MySubscribe>) FileUtils.ReadObjectFile(((BaseActivity) context)
					.getDataCacheDir() + UserHelper.getProfile().getUsername() + ".boardinfo");
			// A null read keeps the empty list, so getCount returns 0 instead of failing.
			if (cached != null) {
				data = cached;
			}
		}
	}

	@Override
	public int getCount() {
		return data.size();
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
		// Reuses convertView when the list offers one; only the name text is bound again.
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.simple_pop_board_item, parent, false);
		((TextView) view.findViewById(R.id.text_board_name)).setText(getItem(position).getName());
		return view;
	}
}
