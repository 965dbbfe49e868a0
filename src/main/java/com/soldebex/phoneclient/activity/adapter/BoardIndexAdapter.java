/*
 * Binds board thread rows from string maps read by keys such as "subject", "message", "dateline",
 * "attachment" and "isfavorite". It uses the same ImageHeadAdapter sizing and the same hot, digest
 * and fmstick badge rules as BBSIndexListAdapter. Rows are reused through a holder kept in the
 * view tag.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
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
import org.obvazo.utils.TimeUtils;

public class BoardIndexAdapter extends ImageHeadAdapter {

	private List<Map<String, String>> data;
	private LayoutInflater mInflater;

	public BoardIndexAdapter(Context context,
			List<Map<String, String>> data) {
		super(context);
		this.data = data;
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
			// Inflating with viewGroup and false applies the XML layout params without attaching
			// the row.
			view = mInflater.inflate(R.layout.item_list_board_list, viewGroup,
					false);

			hodler.icon = (ImageView) view.findViewById(R.id.ivIcon);
			// Icon params and text sizes come from the base class and are set once per created
			// row.
			hodler.icon.setLayoutParams(getFrameLayoutParams());
			hodler.subject = (TextView) view.findViewById(R.id.txtTitle);
			hodler.subject.setTextSize(getItemTitleSize());
			hodler.message = (TextView) view.findViewById(R.id.txtDes);
			hodler.message.setTextSize(getItemContextSize());
			hodler.datetime = (TextView) view.findViewById(R.id.txtDate);
			hodler.share = (TextView) view.findViewById(R.id.txtShare);
			hodler.replies = (TextView) view.findViewById(R.id.txtComment);
			hodler.favorite = (ImageView) view.findViewById(R.id.ivFav);

			hodler.ivRecommend = (ImageView) view
					.findViewById(R.id.ivRecommend);
			hodler.ivFmstick = (ImageView) view.findViewById(R.id.ivtop);
			hodler.ivHot = (ImageView) view.findViewById(R.id.ivHot);

			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}

		// Text, date, image and favourite are bound only for a non-null, non-empty map; otherwise
		// a recycled row keeps what it showed before.
		if (datum != null && !datum.isEmpty()) {
			hodler.subject.setText(datum.get("subject"));
			hodler.message.setText(datum.get("message"));

			// "dateline" is parsed with Long.valueOf and formatted as "MM-dd" by TimeUtils; a
			// missing or non-numeric value throws NumberFormatException.
			hodler.datetime.setText(TimeUtils.getFormatMSTime(
					Long.valueOf(datum.get("dateline")),
					"MM-dd"));

			hodler.share.setText(datum.get("sharetimes"));
			hodler.replies.setText(datum.get("replies"));

			// Without an "attachment" URL the row shows a fixed drawable instead, so a recycled
			// icon is replaced.
			if(!TextUtils.isEmpty(datum.get("attachment"))){
				hodler.icon
				.setImageBitmap(AsyncImageLoader
						.getImage(mContext, datum.get("attachment"), hodler.icon));
			}else{
				hodler.icon.setImageResource(R.drawable.record_favorite_icon);
			}

			// Only the exact value "0" shows the unselected icon; any other value, a missing key
			// included, shows the selected one, unlike BBSIndexListAdapter, which selects only on
			// "1".
			if ("0".equals(datum.get("isfavorite"))) {
				hodler.favorite.setImageResource(R.drawable.ico_fav);
			} else {
				hodler.favorite
						.setImageResource(R.drawable.ico_fav_sel);
			}
		}

		// 帖子热门
		String ishot = datum.get("isHot");
		// The badge shows only when "isHot" parses to an int above 0; non-numeric text throws
		// NumberFormatException.
		if (!TextUtils.isEmpty(ishot) && Integer.parseInt(ishot) > 0) {
			hodler.ivHot.setVisibility(View.VISIBLE);
		} else {
			hodler.ivHot.setVisibility(View.GONE);
		}

		// 精华
		String digest = datum.get("digest");
		// Same rule, driven by "digest".
		if (!TextUtils.isEmpty(digest) && Integer.parseInt(digest) > 0) {
			hodler.ivRecommend.setVisibility(View.VISIBLE);
		} else {
			hodler.ivRecommend.setVisibility(View.GONE);
		}

		// 置顶
		String fmstick = datum.get("fmstick");
		// Same rule, driven by "fmstick".
		if (!TextUtils.isEmpty(fmstick) && Integer.parseInt(fmstick) > 0) {
			hodler.ivFmstick.setVisibility(View.VISIBLE);
		} else {
			hodler.ivFmstick.setVisibility(View.GONE);
		}
		return view;
	}

	class ViewHodler {
		public ImageView icon;
		public TextView subject;
		public TextView message;
		public TextView datetime;
		public TextView share;
		public TextView replies;
		public ImageView favorite;
		public ImageView ivRecommend;
		public ImageView ivFmstick;
		public ImageView ivHot;
	}

}
