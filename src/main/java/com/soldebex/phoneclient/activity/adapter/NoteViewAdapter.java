/*
 * Renders a reply thread of NoteViewMode messages, choosing for each message between a layout for
 * the signed-in user's own messages and one for the other party's. A message counts as the user's
 * own when its author id, turned into a string, equals the uid from UserHelper.getProfile(). A row
 * shows its date only when isShow finds it starts a new day or a new peer compared with the row
 * above. setData and reFreshData replace the list, and addItems grows it; reFreshData with isStart
 * false prepends instead, and it does not call notifyDataSetChanged.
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
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.NoteViewMode;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.utils.AsyncImageLoader;
import org.obvazo.utils.TimeUtils;

public class NoteViewAdapter extends BaseAdapter {
	public static final String FORMAT = "yyyy/MM/dd";
	private Context mContext;
	private List<NoteViewMode> data;
	private LayoutInflater mInflater;
	private boolean flag;

	public NoteViewAdapter(Context context) {
		this.mContext = context;
		data = new ArrayList<NoteViewMode>();
		mInflater = LayoutInflater.from(context);
	}

	public void clearData() {

		data.clear();
		notifyDataSetChanged();
	}

	public void addItems(List<NoteViewMode> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	public void setData(List<NoteViewMode> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void reFreshData(List<NoteViewMode> data, boolean isStart) {
		if (isStart) {
			this.data = data;
		} else {
			// With isStart false, the new items go in at index 0, so a batch [a,b] placed ahead of
			// [c] gives [a,b,c]. Callers must call notifyDataSetChanged themselves.
			this.data.addAll(0, data);
		}
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public NoteViewMode getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NoteViewMode note = getItem(position);
		// Owner test: an authorid of 42 becomes "42" and is compared with the profile uid string.
		flag = ((note.getAuthorid() + "").equals(UserHelper.getProfile()
				.getUid()));
		// convertView is never reused; each call inflates one of the two layouts afresh, so a row
		// always gets the layout that matches its author.
		ViewHodler viewHolder = new ViewHodler();
		View view = null;

		if (flag) {
			flag = false;
			view = mInflater.inflate(R.layout.simple_my_note_reply, parent,
					false);
		} else {

			flag = true;
			view = mInflater.inflate(R.layout.simple_my_note_reply_other,
					parent, false);
		}

		viewHolder.setImageView(view, R.id.image_user_head);
		viewHolder.setTextContext(view, R.id.text_context);
		viewHolder.setTextDate(view, R.id.reply_date);
		view.setTag(viewHolder);

		viewHolder.textContext.setText(note.getMessage());
		// The date is hidden by default and shown only for rows where isShow returns true.
		viewHolder.textDate.setVisibility(View.GONE);
		if (isShow(position)) {
			String date = TimeUtils.getFormatMSTime(note.getDateline()
					.longValue(), FORMAT);
			viewHolder.textDate.setText(date);
			viewHolder.textDate.setVisibility(View.VISIBLE);
		}

		viewHolder.imageView.setImageResource(R.drawable.pic_replace_bg);
		if (!TextUtils.isEmpty(note.getAvatar())) {
			AsyncImageLoader.getImage(mContext, note.getAvatar(),
					viewHolder.imageView);
		}

		return view;
	}

	/**
	 * Row 0 always shows a date. A later row hides it when it has the same touid and the same
	 * yyyy/MM/dd string as the row above. So two same-day messages with one touid show a single
	 * date, while a change of day or touid shows it again.
	 */
	public boolean isShow(int position) {
		boolean isShowDate = true;
		NoteViewMode currRecord = getItem(position);
		String currDate = "";
		String preDate = "";
		NoteViewMode preRecord;
		if (position > 0) {
			preRecord = getItem(position - 1);
			currDate = TimeUtils.getFormatMSTime(currRecord.getDateline(),
					FORMAT);
			preDate = TimeUtils.getFormatMSTime(preRecord.getDateline(),
					FORMAT);
			if (preRecord.getTouid() == currRecord.getTouid()
					&& currDate.equals(preDate)) {
				isShowDate = false;
			}
		}
		return isShowDate;
	}

	/**
	 * Holds the three child views looked up from whichever layout was inflated.
	 */
	class ViewHodler {

		public ImageView imageView;
		public TextView textContext;
		public TextView textDate;

		public void setImageView(View view, int res) {
			imageView = (ImageView) view.findViewById(res);
		}

		public void setTextContext(View view, int res) {
			textContext = (TextView) view.findViewById(res);
		}

		public void setTextDate(View view, int res) {
			textDate = (TextView) view.findViewById(res);
		}

	}

}
