/*
 * Adapter for a list of FollowData rows, each with four action buttons (follow, add to blacklist,
 * delete follow, remove from blacklist). getView inflates or reuses a row, caches its widgets in a
 * ViewHoder and lets setVisibleButton hide the buttons on another user's page. A button click
 * reaches onClick, which sends the FollowData held in the button's tag to one of four action
 * methods. Each action asks the hosting BaseActivity for an APIManager and passes the server
 * status to resultAction, which shows a toast or notifies the fragment callback. The context must
 * be a BaseActivity, because resultAction and getAPIManager cast it to one.
 */
package com.soldebex.phoneclient.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.FollowData;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.event.ICallBack;

/**
 * 带有按钮条目的适配器
 * 
 */
public class BaseButtonItemAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Set in getView to the position of the row it rendered most recently. With a scrolling list
	 * this is not the clicked row.
	 */
	protected int position;// 最近加载的条目位置

	// 互相关注
	protected static final int FOLLOW_MUTUAL = 1;

	// 单向关注
	protected static final int FOLLOW_SINGLE = 0;

	// 正常
	protected static final int STATUS_NOMAL = 0;

	// 黑明单
	protected static final int STATUS_BLACK = -1;

	// 接口调用成功
	protected final int STATUS_SUCCESS = 1;

	// 接口调用失败
	protected final int STATUS_FAIL = 0;

	// 需要判断身份
	protected String uid;

	// APIManager
	protected APIManager apiManagerAction;

	// 上下文
	protected Context context;

	// 加载布局对象
	protected LayoutInflater mInflater;
	/**
	 * The adapter keeps its own list. setListData and refreshListData copy the caller's items into
	 * it, so later changes to the caller's list do not show here.
	 */
	protected List<FollowData> listData = new ArrayList<FollowData>();

	// 接口回调
	protected ICallBack<Boolean> fragmentCallBack;

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param fragmentCallBack
	 * 
	 */
	public BaseButtonItemAdapter(Context context,
			ICallBack fragmentCallBack) {
		// Stored for toasts and for the BaseActivity casts in resultAction and getAPIManager, so
		// it should be the hosting BaseActivity.
		this.context = context;
		this.fragmentCallBack = fragmentCallBack;
		mInflater = LayoutInflater.from(context);
	}

	public BaseButtonItemAdapter(Context context,
			ICallBack fragmentCallBack, List<FollowData> listData) {
		// Copies the initial rows after the inflater is ready. No notifyDataSetChanged is needed,
		// because the adapter is not attached yet.
		this(context, fragmentCallBack);
		setListData(listData);
	}

	/**
	 * @return 获取用户uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            设置页面所属用户的uid(用来判断是否显示操作按钮){@see BaseButtonItemAdapter #
	 *            setVisibleButton(FollowData item,ViewHoder holder)}
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public void dataClear() {
		listData.clear();
		// Unlike setListData and refreshListData, this method notifies the list itself.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public FollowData getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHoder hoder;
		// A null convertView means a new row. A recycled row already carries its ViewHoder in its
		// tag, so findViewById and listener setup run once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.simple_friend_list_item,
					parent, false);
			hoder = new ViewHoder();
			initHoder(hoder, convertView);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}

		// Runs on every bind, including recycled rows, so the button state is recomputed for each
		// item.
		setVisibleButton(getItem(position), hoder);
		this.position = position;

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 关注
		case R.id.take_attention:
			// The tag of each button must hold the FollowData of its row. This adapter never sets
			// those tags, so code that binds rows has to put them there before a click.
			actionFollow((FollowData) v.getTag());
			break;

		// 加入黑明单
		case R.id.pull_black:
			actionPullBlack((FollowData) v.getTag());
			break;

		case R.id.delete_attention:
			actionDeleteFollow((FollowData) v.getTag());
			break;

		case R.id.push_black:
			actionPushBlack((FollowData) v.getTag());
			break;
		}
	}

	/**
	 * All four buttons share this adapter as their listener, and onClick tells them apart by view
	 * id.
	 */
	protected void initHoder(ViewHoder hoder, View convertView) {
		hoder.image = (ImageView) convertView.findViewById(R.id.mine_list_image);
		hoder.textName = (TextView) convertView.findViewById(R.id.mine_item_name);
		hoder.textIntroduce = (TextView) convertView.findViewById(R.id.mine_item_introduce);
		hoder.textIdentity = (TextView) convertView.findViewById(R.id.mine_item_identity);

		hoder.btnDeleteAttention = (Button) convertView.findViewById(R.id.delete_attention);
		hoder.btnTakeAttention = (Button) convertView.findViewById(R.id.take_attention);
		hoder.btnPullBlack = (Button) convertView.findViewById(R.id.pull_black);
		hoder.btnPushBlack = (Button) convertView.findViewById(R.id.push_black);
		hoder.btnDeleteAttention.setOnClickListener(this);
		hoder.btnTakeAttention.setOnClickListener(this);
		hoder.btnPullBlack.setOnClickListener(this);
		hoder.btnPushBlack.setOnClickListener(this);
	}

	/**
	 * 处理返回结果
	 * 
	 * @param status
	 */
	protected void resultAction(int status) {
		// Any status other than 1 or 0 is ignored silently.
		switch (status) {
		// 操作失败
		case STATUS_FAIL:
			Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			break;

		// 操作成功
		case STATUS_SUCCESS:

			// With no fragment callback, a success has no visible effect: neither the callback nor
			// setResult runs.
			if (fragmentCallBack != null) {
				fragmentCallBack.CallBackFunction(true);
				((BaseActivity) context).setResult(Activity.RESULT_OK);
			}
			break;
		}
	}

	/**
	 * 获取apiManager
	 * 
	 * @return
	 */
	protected APIManager getAPIManager(String type,
			ICallBack callBack) {
		// Shorthand that shows no progress dialog.
		return getAPIManager(type, callBack, false);
	}

	/**
	 * 获取APIManager
	 * 
	 * @param type
	 * @param callBack
	 * @param isShowProgressDialog
	 * @return
	 */
	protected APIManager getAPIManager(String type,
			ICallBack callBack, boolean isShowProgressDialog) {
		// Each API call is built through the hosting BaseActivity, which owns the APIManager
		// setup.
		return ((BaseActivity) context).getAPIManager(type, callBack, isShowProgressDialog);
	}

	/**
	 * 设置数据
	 * 
	 * @param listData
	 */
	public void setListData(List<FollowData> listData) {
		this.listData.clear();
		// Neither this method nor refreshListData calls notifyDataSetChanged. The caller must do
		// that afterwards.
		this.listData.addAll(listData);
	}

	/**
	 * 刷新数据
	 * 
	 * @param listData
	 * @param still
	 * 
	 */
	public void refreshListData(List<FollowData> listData, boolean still) {
		// When still is true, the new rows replace the current ones (a first page or refresh).
		// When false, they are appended (load more).
		if (still) {
			setListData(listData);
		} else {
			this.listData.addAll(listData);
		}
	}

	/**
	 * 滤掉按钮(用来区分如果是自己页面则显示相应的对象,如果不是显示与传递数据类型相关的按钮)
	 * 
	 * @param data
	 * @param holder
	 */
	protected void setVisibleButton(FollowData data, ViewHoder holder) {

		// 如果传递的空值,则显示全部按钮，否则不是自己的页面时隐藏按钮
		if (uid != null && !UserHelper.getProfile().getUid().equals(uid)) {
			// Hides all four buttons when a page uid is set and is not the signed-in uid.
			holder.btnTakeAttention.setVisibility(View.GONE);
			// Nothing here sets the buttons back to VISIBLE. With a null uid, or the signed-in
			// user's own uid, each button keeps whatever visibility the layout or a recycled row
			// left on it.
			holder.btnPullBlack.setVisibility(View.GONE);
			holder.btnDeleteAttention.setVisibility(View.GONE);
			holder.btnPushBlack.setVisibility(View.GONE);
		}
	}

	/**
	 * 关注
	 * 
	 * @param followData
	 */
	protected void actionFollow(final FollowData followData) {
		// All four actions pass true to show the progress dialog and use their own event name.
		APIManager apiManager = getAPIManager("follow_action_complete",
				new ICallBack<APIManagerEvent<APIResult<String>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<String>> e) {
						// Each of the four actions sends the server status, 1 for success or 0 for
						// failure, through the same resultAction.
						resultAction(e.data.getStatus());
					}
				}, true);
		// Appending "" turns the uid into the string the API call expects.
		apiManager.ActionFollow(followData.getUid() + "");
	}

	/**
	 * 加入黑明单
	 * 
	 * @param followData
	 */
	protected void actionPullBlack(final FollowData followData) {
		APIManager apiManager = getAPIManager("pull_back_action_complete",
				new ICallBack<APIManagerEvent<APIResult<String>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<String>> e) {
						resultAction(e.data.getStatus());
					}
				}, true);
		apiManager.ActionPullBlack(followData.getUid() + "");
	}

	/**
	 * 删除关注
	 * 
	 * @param followData
	 */
	protected void actionDeleteFollow(final FollowData followData) {
		APIManager apiManager = getAPIManager("delete_action_complete",
				new ICallBack<APIManagerEvent<APIResult<String>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<String>> e) {
						resultAction(e.data.getStatus());
					}
				}, true);
		apiManager.ActionDelete(followData.getUid() + "");
	}

	/**
	 * 移除黑明单
	 * 
	 * @param followData
	 */
	protected void actionPushBlack(final FollowData followData) {
		APIManager apiManager = getAPIManager("push_back_action_complete",
				new ICallBack<APIManagerEvent<APIResult<String>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<String>> e) {
						resultAction(e.data.getStatus());
					}
				}, true);
		apiManager.ActionPushBlack(followData.getUid() + "");
	}

	/**
	 * Inner, non-static holder. One is made per inflated row and kept as the row's tag.
	 */
	public class ViewHoder {
		// ListView条目控件集
		public ImageView image;
		public TextView textName;
		public TextView textIntroduce;
		public TextView textIdentity;

		public Button btnDeleteAttention;
		public Button btnTakeAttention;
		public Button btnPullBlack;
		public Button btnPushBlack;
	}
}
