/*
 * Binds forum index rows from a list of string maps, one map per row, read by keys such as
 * "title", "imgUrl", "isFav" and the badge flags. ImageHeadAdapter supplies mContext, the icon's
 * layout params and the title and body text sizes, which are applied once when a row is created.
 * Every later bind resets each field, so recycled rows don't keep an earlier item's image, colour
 * or badges. setSetHot forces the hot badge onto every row. The list is held by reference, so the
 * caller's edits show after notifyDataSetChanged.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.base.ImageHeadAdapter;

import java.util.List;
import java.util.Map;

import org.obvazo.utils.AsyncImageLoader;

public class BBSIndexListAdapter extends ImageHeadAdapter {
	protected List<Map<String, String>> data;
	protected LayoutInflater layoutInflater;
	/**
	 * When true, getView shows the hot badge on every row whatever "isHot" holds.
	 */
	private boolean setHot = false;

	public BBSIndexListAdapter(Context context, List<Map<String, String>> data) {
		super(context);
		this.data = data;
		layoutInflater = LayoutInflater.from(mContext);
	}

	public void setSetHot(boolean setHot) {
		this.setHot = setHot;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// Inflated with a null parent, so the root layout params from the XML are not applied
			// to the row.
			convertView = layoutInflater.inflate(R.layout.item_list_bbs_index,
					null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);

			// Sizes from the base class are set only when the row is created, because a recycled
			// row keeps them.
			holder.ivIcon.setLayoutParams(getFrameLayoutParams());
			holder.tvFrom = (TextView) convertView.findViewById(R.id.txtFrom);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.tvTitle.setTextSize(getItemTitleSize());
			holder.tvDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.tvDes = (TextView) convertView.findViewById(R.id.txtDes);
			holder.tvDes.setTextSize(getItemContextSize());
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.txtComment);
			holder.tvShare = (TextView) convertView.findViewById(R.id.txtShare);
			holder.ivFav = (ImageView) convertView.findViewById(R.id.ivFav);
			holder.ivRecommend = (ImageView) convertView
					.findViewById(R.id.ivRecommend);
			holder.ivFmstick = (ImageView) convertView.findViewById(R.id.ivtop);
			holder.ivHot = (ImageView) convertView.findViewById(R.id.ivHot);
			holder.ico_share = (ImageView) convertView
					.findViewById(R.id.ico_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> mapData = data.get(position);
		// A missing or empty "imgUrl" shows the placeholder drawable, so a recycled row never
		// keeps the previous row's picture.
		if (!TextUtils.isEmpty(mapData.get("imgUrl"))) {
			holder.ivIcon.setImageBitmap(AsyncImageLoader.getImage(mContext,
					mapData.get("imgUrl"), holder.ivIcon));
		} else {
			holder.ivIcon.setImageResource(R.drawable.pic_replace);
		}
		holder.tvFrom.setText(mapData.get("from"));

		// The default colour is set on each bind before the optional "color" override, so a
		// recycled row doesn't keep an earlier item's colour; Color.parseColor throws
		// IllegalArgumentException on a value it cannot parse.
		holder.tvFrom.setTextColor(mContext.getResources().getColor(
				R.color.parent_icon_default_color2));
		if (!TextUtils.isEmpty(mapData.get("color"))) {
			holder.tvFrom.setTextColor(Color.parseColor(mapData.get("color")));
		}
		holder.tvTitle.setText(mapData.get("title"));
		holder.tvDate.setText(mapData.get("date"));
		holder.tvDes.setText(mapData.get("des"));

		holder.tvComment.setText(mapData.get("comment"));
		holder.tvShare.setText(mapData.get("share"));
		// "isFav" must be present, since a missing key makes equals throw NullPointerException;
		// any value other than "1" shows the unselected icon.
		if (mapData.get("isFav").equals("1")) {
			holder.ivFav.setImageResource(R.drawable.ico_fav_sel);
		} else {
			holder.ivFav.setImageResource(R.drawable.ico_fav);
		}

		// 帖子热门
		String ishot = mapData.get("isHot");
		// A badge shows only when the value parses to an int above 0, e.g. "2" shows it and "0"
		// hides it; a non-numeric value makes parseInt throw NumberFormatException.
		if (!TextUtils.isEmpty(ishot) && Integer.parseInt(ishot) > 0) {
			holder.ivHot.setVisibility(View.VISIBLE);
		} else {
			holder.ivHot.setVisibility(View.GONE);
		}
		// Runs after the "isHot" check, so it overrides a GONE set just above.
		if (setHot) {
			holder.ivHot.setVisibility(View.VISIBLE);
		}

		// 精华
		String digest = mapData.get("digest");
		// Same rule as the hot badge, driven by "digest".
		if (!TextUtils.isEmpty(digest) && Integer.parseInt(digest) > 0) {
			holder.ivRecommend.setVisibility(View.VISIBLE);
		} else {
			holder.ivRecommend.setVisibility(View.GONE);
		}

		// 置顶
		String fmstick = mapData.get("fmstick");
		// Same rule again, driven by "fmstick".
		if (!TextUtils.isEmpty(fmstick) && Integer.parseInt(fmstick) > 0) {
			holder.ivFmstick.setVisibility(View.VISIBLE);
		} else {
			holder.ivFmstick.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView ivIcon;
		public TextView tvFrom;
		public TextView tvTitle;
		public TextView tvDate;
		public TextView tvDes;

		public TextView tvComment;
		public TextView tvShare;
		public ImageView ivFav;

		public ImageView ivRecommend;
		public ImageView ivFmstick;
		public ImageView ivHot;
		public ImageView ico_share;
	}
}
