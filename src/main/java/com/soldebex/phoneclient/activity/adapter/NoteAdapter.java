/*
 * Backs a list of note conversations, one row per NoteListMode, each row a horizontally scrollable
 * item with a delete control. getView fills rows from the shared data list, which clearData,
 * addItems and setData replace or extend before calling notifyDataSetChanged. The delete view and
 * the row body both send taps to this adapter's onClick, which tells them apart by view id. A
 * delete tap goes through the APIManager given to setDeleteAPIManager and marks the hosting
 * activity's result OK. A row tap opens MyNoteReplyActivity for that note's peer. The activity
 * passed in must be a BaseActivity for the delete path to work.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.note.MyNoteReplyActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.model.NoteListMode;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.utils.AsyncImageLoader;
import org.obvazo.utils.TimeUtils;

public class NoteAdapter extends BaseAdapter implements View.OnClickListener {
	private List<NoteListMode> data;
	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * Optional; while it is null, taps on a delete control do nothing.
	 */
	private APIManager deleteAPIManager;

	/**
	 * The activity is kept for resources, the window service, image loading and starting the reply
	 * screen, and onClick casts it to BaseActivity.
	 */
	public NoteAdapter(Activity context) {
		this.mActivity = context;
		data = new ArrayList<NoteListMode>();
		mInflater = LayoutInflater.from(context);
	}

	public void setDeleteAPIManager(APIManager apiManager) {
		this.deleteAPIManager = apiManager;
	}

	public void clearData() {

		data.clear();
		notifyDataSetChanged();
	}

	public void addItems(List<NoteListMode> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * When isStart is true, the caller's list becomes the backing list itself, so later changes
	 * the caller makes to it show up here. Otherwise the items are appended to the current list.
	 */
	public void setData(List<NoteListMode> items, boolean isStart) {
		if (isStart) {
			data = items;
		} else {
			data.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, which setData(null, true) can produce, counts as empty.
		return data != null ? data.size() : 0;
	}

	@Override
	public NoteListMode getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteListMode note = getItem(position);
		ViewHodler viewHodler = null;
		View view = null;
		// When getItem yields null, view stays null and null is returned for that position.
		if (note != null) {
			// The holder is built once per inflated row and stored under the tag_holder key;
			// recycled rows read it back from the same key.
			if (convertView == null) {
				viewHodler = new ViewHodler();
				view = mInflater.inflate(R.layout.simple_my_note_list_item,
						parent, false);
				viewHodler.setImage(view, R.id.note_img_icon);
				viewHodler.setNoteUsername(view, R.id.note_username);
				viewHodler.setTextContext(view, R.id.note_context);
				viewHodler.setNoteDate(view, R.id.note_date);
				viewHodler.setDelete(view, R.id.note_delete);
				viewHodler.relativeLayout = (RelativeLayout) view
						.findViewById(R.id.list_item);
				/** 设置每个列表项的宽度 **/
				WindowManager wm = (WindowManager) mActivity
						.getSystemService(Context.WINDOW_SERVICE);
				// The row body is sized to the full default display width in pixels inside the
				// HorizontalScrollView.
				int width = wm.getDefaultDisplay().getWidth();
				viewHodler.relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
						width, LinearLayout.LayoutParams.WRAP_CONTENT));
				viewHodler.scrollView = (HorizontalScrollView) view
						.findViewById(R.id.scrollView);

				view.setTag(R.string.tag_holder, viewHodler);
			} else {
				view = convertView;
				viewHodler = (ViewHodler) view
						.getTag(R.string.tag_holder);
			}
			// A recycled row may have been left scrolled; resetting to 0,0 shows each row from its
			// start.
			viewHodler.scrollView.scrollTo(0, 0);
			/** 先刷出内容 **/
			viewHodler.textContext.setText(note.getMessage());
			viewHodler.noteUsername.setText(note.getTousername());
			if (note.getIsnew() == 0) {
				viewHodler.noteUsername.setTextColor(mActivity.getResources()
						.getColor(R.color.my_note_username_color_read));
			}
			// The placeholder is set first so a recycled row does not keep another note's avatar
			// while the async load runs; an empty avatar URL keeps the placeholder.
			viewHodler.image.setImageResource(R.drawable.pic_replace_bg);
			if (!TextUtils.isEmpty(note.getAvatar())) {
				AsyncImageLoader.getImage(mActivity, note.getAvatar(),
						viewHodler.image);
			}
			viewHodler.noteDate.setText(TimeUtils.getFormatMSTime(
					note.getDateline().longValue(), "yyyy/MM/dd"));
			// The peer uid travels as a String tag, and onClick reads it back with a cast to
			// String.
			viewHodler.delete.setTag("" + note.getTouid());
			viewHodler.delete.setOnClickListener(this);
			// An isnew value of 1 gets the unread color; any other value gets the read color.
			if (note.getIsnew() == 1) {
				viewHodler.noteUsername.setTextColor(mActivity.getResources()
						.getColor(R.color.my_note_username_color));
			} else {
				viewHodler.noteUsername.setTextColor(mActivity.getResources()
						.getColor(R.color.my_note_username_color_read));
			}
			viewHodler.relativeLayout.setOnClickListener(this);
			// The note is tagged on the row body under tag_notelistmode so that onClick can build
			// the reply Intent from it.
			viewHodler.relativeLayout.setTag(R.string.tag_notelistmode, note);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// Delete views and row bodies share this listener, so the view id decides the action.
		switch (v.getId()) {
		case R.id.note_delete:
			if (deleteAPIManager != null) {
				((BaseActivity) mActivity).showProgressDialog();
				// The request carries the peer uid under the key "uid". The progress dialog is
				// shown first, and the result is set to OK right after the call returns.
				deleteAPIManager.DeleteNote("uid",
						(String) v.getTag());
				mActivity.setResult(Activity.RESULT_OK);
			}
			break;
		case R.id.list_item:
			NoteListMode mode = (NoteListMode) v
					.getTag(R.string.tag_notelistmode);
			Intent intent = new Intent(mActivity, MyNoteReplyActivity.class);
			// touid is sent as a String built by concatenation. The reply screen is started for a
			// result with REQUEST_REPLY_NOTE so the host can react when it returns.
			intent.putExtra("touid", mode.getTouid() + "");
			intent.putExtra("username", mode.getTousername());
			mActivity.startActivityForResult(
					intent, BaseActivity.REQUEST_REPLY_NOTE);
			break;

		default:
			break;
		}
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHodler {

		public RelativeLayout relativeLayout;
		public ImageView image;
		public TextView noteUsername;
		public TextView noteDate;
		public TextView textContext;
		public HorizontalScrollView scrollView;
		public TextView delete;

		public void setImage(View view, int res) {
			image = (ImageView) view.findViewById(res);
		}

		public void setNoteUsername(View view, int res) {
			noteUsername = (TextView) view.findViewById(res);
		}

		public void setNoteDate(View view, int res) {
			noteDate = (TextView) view.findViewById(res);
		}

		public void setTextContext(View view, int res) {
			textContext = (TextView) view.findViewById(res);
		}

		public void setDelete(View view, int res) {
			delete = (TextView) view.findViewById(res);

		}

	}

}
