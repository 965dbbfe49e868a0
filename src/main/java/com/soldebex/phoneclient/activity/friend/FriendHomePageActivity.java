/*
 * Shows another user's profile page: a header with their avatar, name, level and counts, a follow
 * or unfollow button, and a list of their recent activity that opens the matching post, reply,
 * diary or board when tapped. onCreate reads the target uid from the intent, binds the views, asks
 * for the profile (getRemoteData), creates the list's backing data (setAdapterList) and then asks
 * for the activity list (getStateData). Each server reply arrives through an ICallBack. The
 * profile callback updates the views and the shared isFollow flag. The activity callback rebuilds
 * adapterData, the same list the adapter was given, so setAdapterList must run before fillData can
 * fill it. A successful follow or unfollow reloads the profile, and returning from a reading
 * screen with RESULT_OK reloads the activity list.
 */
package com.soldebex.phoneclient.activity.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.FriendStateListAdapter;
import com.soldebex.phoneclient.activity.bbs.BBSDetailActivity;
import com.soldebex.phoneclient.activity.bbs.BoardIndexActivity;
import com.soldebex.phoneclient.activity.mine.MyMetalActivity;
import com.soldebex.phoneclient.activity.note.MyNoteReplyActivity;
import com.soldebex.phoneclient.activity.record.WebRecordActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseFragment;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.FriendStateList;
import com.soldebex.phoneclient.model.MyIndexInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.AsyncImageLoader;
import org.obvazo.utils.BitmapUtils;
import org.obvazo.utils.DebugUtils;

public class FriendHomePageActivity extends BaseActivity {
	protected CtrlHeader ctrlHeader;//页头
	protected ImageView ivHead;//头像

	protected Button btnMetal;//奖章
	protected Button btnSign;//关注

	protected TextView txtNickname, txtLevel, txtAttention, txtFollower,
			txtBoardNum;
	/**
	 * Activity list; taps on its rows are handled by onItemClick.
	 */
	private ListView lv;
	private LinearLayout textAttentionLaytout, textFollowerLayout,
			layoutforboard;
	/**
	 * Adapter built once around adapterData; fillData changes that list in place and then notifies
	 * this adapter.
	 */
	private FriendStateListAdapter fslAdapter;
	/**
	 * Raw activity items from the last getStateData reply; fillData turns each one into a row map.
	 */
	private List<FriendStateList> fslModelData;

	/**
	 * One string map per row, keyed "action", "color", "uid", "blogid", "tid", "idtype", "pid",
	 * "fid", "title", "shareurl", "time" and "special"; onItemClick reads the same keys back.
	 */
	private List<Map<String, String>> adapterData;
	/**
	 * Button label used while not following; CANCEL_FOLLOW_TEXT is used while following, and the
	 * success toasts match each action.
	 */
	private static final String FOLLOW_TEXT = "关注";// 按钮文字1
	private static final String FOLLOW_SUCCESS_TEXT = "关注成功";// 提示文字
	private static final String CANCEL_FOLLOW_TEXT = "取消关注";// 按钮文字2

	private static final String CANCEL_FOLLOW_SUCCESS_TEXT = "取消关注成功";// 提示文字

	// 数据项监听，点击进入显示数据项内容界面--日记、主题、版块、回复
	public AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row object is the map built in fillData, so every value here is a string,
			// including the numeric ones.
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) parent
					.getItemAtPosition(position);

			// The row's "idtype" picks the target screen: a diary for "blogid", a thread for
			// "tid", a board for "fid" and a reply inside a thread for "pid"; any other value does
			// nothing.
			if ("blogid".equals(map.get("idtype"))) {
				Intent intent = new Intent(getActionContext(),
						WebRecordActivity.class);
				// "blogid" and "uid" are parsed as ints, so they must hold digits; fillData stores
				// blogid as "" + the number, for example 15 becomes "15".
				intent.putExtra("blogid", Integer.parseInt(map.get("blogid")));
				intent.putExtra("subject", map.get("title"));
				intent.putExtra("uid", Integer.parseInt(map.get("uid")));
				intent.putExtra("shareurl", map.get("shareurl"));
				startActivityForResult(intent, REQUEST_READ_RECODE);
			} else if ("tid".equals(map.get("idtype"))) {
				// For a thread whose "special" is "4" the helper opens the same screen with only
				// tid and title, since its empty pid is skipped.
				if ("4".equals(map.get("special"))) {
					gotoBBSDetail(map.get("tid"), map.get("title"));
					return;
				}
				Intent intent = new Intent(getActionContext(),
						BBSDetailActivity.class);
				intent.putExtra("tid", map.get("tid"));
				intent.putExtra("title", map.get("title"));
				startActivityForResult(intent, REQUEST_READ_BBS);
			} else if ("fid".equals(map.get("idtype"))) {
				Intent intent = new Intent(getActionContext(),
						BoardIndexActivity.class);
				intent.putExtra("fid", map.get("fid"));
				startActivityForResult(intent, BaseFragment.REQUEST_OPEN_BOARD);
			}

			else if ("pid".equals(map.get("idtype"))) {
				Intent intent = new Intent(getActionContext(),
						BBSDetailActivity.class);
				intent.putExtra("tid", map.get("tid"));
				intent.putExtra("pid", map.get("pid"));
				intent.putExtra("title", map.get("title"));
				// Exactly one of the two branches runs: when special is not "4" the intent built
				// above, with pid, is started; when it is "4" the helper adds pid only if it is
				// non-empty.
				if (!"4".equals(map.get("special")))
					startActivityForResult(intent, REQUEST_READ_BBS);
				if ("4".equals(map.get("special"))) {
					gotoBBSDetail(map.get("pid"), map.get("tid"),
							map.get("title"));
				}
			}

		}

	};

	/**
	 * Whose page this is; it comes from the starting intent and is passed to every API call and to
	 * each screen opened from here.
	 */
	private String uid;// 用户ID
	/**
	 * Taken from the intent first and then replaced by the name in the profile reply; it is sent
	 * to the note screen.
	 */
	private String username;// 用户名

	/**
	 * Opens the medal screen for this uid, with isFriend set to true.
	 */
	protected View.OnClickListener onBtnMetalClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FriendHomePageActivity.this,
					MyMetalActivity.class);
			intent.putExtra("isFriend", true);
			intent.putExtra("uid", uid);
			startActivity(intent);
		}
	};

	/**
	 * The header's right button opens a note to this user, passing username, touid and a
	 * "resource" tag naming this screen.
	 */
	protected ICallBack<Object> onHeaderRightBtnClick = new ICallBack<Object>() {

		@Override
		public void CallBackFunction(Object e) {
			Intent intent = new Intent(FriendHomePageActivity.this,
					MyNoteReplyActivity.class);
			intent.putExtra("username", username);
			intent.putExtra("touid", uid);
			intent.putExtra("resource", "FriendHomePageActivity");
			startActivity(intent);
		}
	};

	protected ICallBack<Object> onHeaderBackBtnClick = new ICallBack<Object>() {

		@Override
		public void CallBackFunction(Object e) {
			finish();
		}
	};

	/**
	 * True while the current user follows this page's owner. It starts true, so a tap on the
	 * button before the profile arrives runs an unfollow. The profile and follow callbacks keep it
	 * in step with the button.
	 */
	private Boolean isFollow = true;

	private View.OnClickListener onBtnSignClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Flips the follow state: follow when not following, unfollow when following.
			if (!isFollow) {
				actionFollow();
			} else {
				actionDelete();
			}

		}

	};

	private View.OnClickListener onTextAttentionClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FriendHomePageActivity.this,
					ExistFriendActivity.class);
			intent.putExtra("uid", uid);
			// "tab" 0 opens the list of users this user follows; onTextFollowerClick passes 1 for
			// the users following them.
			intent.putExtra("tab", 0);
			startActivityForResult(intent, REQUEST_EXIT_FRIEND);
		}

	};

	private View.OnClickListener onTextFollowerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FriendHomePageActivity.this,
					ExistFriendActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("tab", 1);
			startActivityForResult(intent, REQUEST_EXIT_FRIEND);
		}

	};

	/**
	 * Opens this user's board list.
	 */
	private View.OnClickListener onLayoutforboardClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FriendHomePageActivity.this,
					FriendBoardActivity.class);
			intent.putExtra("uid", uid);
			startActivity(intent);
		}
	};

	/**
	 * Sends a follow request; on reply the button switches to the unfollow look and label.
	 */
	protected void actionFollow() {
		// 调用api关注
		APIManager apiManager = new APIManager("follow_action_complete",
				new ICallBack<APIManagerEvent<APIResult<String>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<String>> e) {

						isFollow = true;
						btnSign.setText(CANCEL_FOLLOW_TEXT);
						btnSign.setBackgroundResource(R.drawable.btn_gray3);
						showToast(FOLLOW_SUCCESS_TEXT, Toast.LENGTH_SHORT);
						// RESULT_OK lets the calling screen know the follow state changed.
						setResult(RESULT_OK);
						// Reloads the profile so the follower count and button state come from the
						// server.
						getRemoteData();
					}

				});
		apiManager.ActionFollow(uid);

	}

	/**
	 * Opens a thread without a pid; the empty pid is never put into the intent.
	 */
	private void gotoBBSDetail(String tid, String title) {
		gotoBBSDetail("", tid, title);

	}

	private void gotoBBSDetail(String pid, String tid, String title) {
		Intent intent = new Intent(getActionContext(), BBSDetailActivity.class);
		// Adds a pid only when one is given, so the thread opens with that reply only if a pid is
		// set.
		if (!TextUtils.isEmpty(pid)) {
			intent.putExtra("pid", pid);
		}
		intent.putExtra("tid", tid);
		intent.putExtra("title", title);
		startActivityForResult(intent, REQUEST_READ_BBS);
	}

	/**
	 * Sends an unfollow request; its reply mirrors actionFollow with the opposite label, colour
	 * and toast.
	 */
	protected void actionDelete() {
		APIManager apiManager = new APIManager("delete_action_complete",
				new ICallBack<APIManagerEvent<APIResult<String>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<String>> e) {

						isFollow = false;
						btnSign.setText(FOLLOW_TEXT);
						btnSign.setBackgroundResource(R.drawable.btn_orange_2);
						showToast(CANCEL_FOLLOW_SUCCESS_TEXT,
								Toast.LENGTH_SHORT);
						setResult(RESULT_OK);
						getRemoteData();
					}

				});
		apiManager.ActionDelete(uid);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_home_page);

		// Both extras may be absent, in which case uid and username stay null.
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");
		initUI();
		getRemoteData();
		// Creates adapterData and the adapter; fillData relies on both existing when the activity
		// reply comes in.
		setAdapterList();
		getStateData();

	}

	private void initUI() {
		// 加载页头
		ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));

		// Puts the header into its friend-page mode; the title set here is replaced by
		// "<username>的个人主页" once the profile loads.
		ctrlHeader.setFriendIndexMode();
		ctrlHeader.setTitle("个人主页");
		// Header events arrive by name through the ICallBack objects declared above.
		ctrlHeader.AddEventListener("header_btn_right_click",
				onHeaderRightBtnClick);
		ctrlHeader.AddEventListener("header_btn_back_click",
				onHeaderBackBtnClick);

		lv = (ListView) findViewById(R.id.lvFriendState);

		ivHead = (ImageView) findViewById(R.id.myHeadImg);

		btnMetal = (Button) findViewById(R.id.btnMedal);
		btnSign = (Button) findViewById(R.id.btnSign);

		txtNickname = (TextView) findViewById(R.id.txtNickname);
		txtLevel = (TextView) findViewById(R.id.txtLevel);
		txtAttention = (TextView) findViewById(R.id.txtAttention);
		txtFollower = (TextView) findViewById(R.id.txtFollower);
		txtBoardNum = (TextView) findViewById(R.id.txtBoardNum);

		textFollowerLayout = (LinearLayout) findViewById(R.id.layoutForFriendTextFollower);
		textAttentionLaytout = (LinearLayout) findViewById(R.id.layoutForFriendTextAttention);
		layoutforboard = (LinearLayout) findViewById(R.id.layoutforboard);

		btnSign.setOnClickListener(onBtnSignClick);
		btnMetal.setOnClickListener(onBtnMetalClick);
		textFollowerLayout.setOnClickListener(onTextFollowerClick);
		textAttentionLaytout.setOnClickListener(onTextAttentionClick);
		layoutforboard.setOnClickListener(onLayoutforboardClick);
		lv.setOnItemClickListener(onItemClick);
	}

	/**
	 * Fetches the profile through the base class's getAPIManager and fills in the header, counts,
	 * avatar and follow button from the reply.
	 */
	protected void getRemoteData() {

		APIManager apiManager = getAPIManager("get_my_index_complete",
				new ICallBack<APIManagerEvent<APIResult<MyIndexInfo>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<MyIndexInfo>> e) {
						MyIndexInfo myIndexInfo = e.data.getData();

						ctrlHeader.setTitle(e.data.getData().getUsername()
								+ "的个人主页");

						// isfollow 1 means already following; any other value shows the follow
						// label. The "_normal" backgrounds here differ from the ones set after a
						// tap.
						if (myIndexInfo.getIsfollow() == 1) {
							isFollow = true;
							btnSign.setText(CANCEL_FOLLOW_TEXT);
							btnSign.setBackgroundResource(R.drawable.btn_gray3_normal);
						} else {
							isFollow = false;
							btnSign.setText(FOLLOW_TEXT);
							btnSign.setBackgroundResource(R.drawable.btn_orange_2_normal);
						}
						// myself 0 means the page belongs to someone else; on the user's own page
						// the follow button is hidden.
						if (myIndexInfo.getMyself() == 0) {
							btnSign.setVisibility(View.VISIBLE);
						} else {
							btnSign.setVisibility(View.GONE);
						}
						setHead(myIndexInfo.getAvatar());

						username = myIndexInfo.getUsername();
						txtNickname.setText(myIndexInfo.getUsername());
						txtLevel.setText(myIndexInfo.getUsergroup());
						txtAttention.setText(String.valueOf(myIndexInfo
								.getFollow()));
						txtFollower.setText(String.valueOf(myIndexInfo
								.getFollower()));
						txtBoardNum.setText(String.valueOf(myIndexInfo.getNum()));
					}

				});
		apiManager.GetFriendIndex(uid);
	}

	/**
	 * Puts a round version of the avatar into ivHead, either right away from the cache or later
	 * when the image loader calls back.
	 */
	protected void setHead(String avatar) {
		// 如果在缓存中，就直接显示缓存中的图片，如果不存在，就执行异步加载
		final Bitmap bmpHead = AsyncImageLoader.getImage(this, avatar,
				new org.obvazo.utils.AsyncImageLoader.ICallBack() {

					@Override
					public void callback(final Bitmap bmp) {
						if (bmp != null) {
							// The loader's callback is posted to ivHead so that the view is
							// updated on the UI thread.
							ivHead.post(new Runnable() {
								public void run() {
									Bitmap round = BitmapUtils.toRoundBitmap(bmp);
									ivHead.setImageBitmap(round);
								}
							});
						}
					}
				});

		// 注意，在加载网络图片时，有可能会出现图片没有加载的情况，所以在这里，如果图片不存在，则先不做处理
		if (bmpHead != null) {
			// getImage returned a bitmap, so it is shown now; on null the callback above fills the
			// view later.
			Bitmap round = BitmapUtils.toRoundBitmap(bmpHead);
			ivHead.setImageBitmap(round);
		}
	}

	/**
	 * Replaces adapterData and the adapter; calling it again would give a new adapter that the
	 * list then uses.
	 */
	public void setAdapterList() {
		adapterData = new ArrayList<Map<String, String>>();
		fslAdapter = new FriendStateListAdapter(this, adapterData);
		this.lv.setAdapter(fslAdapter);
	}

	/**
	 * Fetches the activity list for uid; an empty or null reply leaves the current rows untouched.
	 */
	public void getStateData() {
		APIManager apiManager = new APIManager(
				"get_selfinfo_complete",
				new ICallBack<APIManagerEvent<APIResult<List<FriendStateList>>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<List<FriendStateList>>> e) {
						fslModelData = e.data.getData();

						if (fslModelData != null && !fslModelData.isEmpty()) {
							DebugUtils.d(fslModelData);
							fillData();
						}
					}

				});
		apiManager.GetFriendState(uid);
	}

	/**
	 * Rebuilds every row from fslModelData, clearing the list first so that a reload does not add
	 * duplicates.
	 */
	protected void fillData() {
		adapterData.clear();
		for (int i = 0; i < fslModelData.size(); i++) {
			Map<String, String> mapData = new HashMap<String, String>();

			// The row's action label and colour come from the item's "doing" field through
			// endsWith tests. Any value that matches none of the three tests leaves out the
			// "action" and "color" keys.
			if ("publish".endsWith(fslModelData.get(i).getDoing())) {
				mapData.put("action", "发布");
				mapData.put("color", "red");
			} else if ("favorite".endsWith(fslModelData.get(i).getDoing())) {
				mapData.put("action", "收藏");
				mapData.put("color", "green");
			} else if ("reply".endsWith(fslModelData.get(i).getDoing())) {
				mapData.put("action", "回复");
				mapData.put("color", "purple");
			}
			mapData.put("uid", fslModelData.get(i).getUid());
			// Numeric fields are turned into strings with "" + value so that each row stays a map
			// of strings.
			mapData.put("blogid", "" + fslModelData.get(i).getBlogid());
			mapData.put("tid", fslModelData.get(i).getTid());
			mapData.put("idtype", fslModelData.get(i).getIdtype());
			mapData.put("pid", fslModelData.get(i).getPid());
			mapData.put("fid", fslModelData.get(i).getFid());
			mapData.put("title", fslModelData.get(i).getTitle());
			mapData.put("shareurl", fslModelData.get(i).getShareurl());
			mapData.put("time", fslModelData.get(i).getDateline().toString());
			mapData.put("special", "" + fslModelData.get(i).getSpecial());

			adapterData.add(mapData);
		}
		// The adapter holds the same adapterData list, so this notification is enough to redraw
		// it.
		fslAdapter.notifyDataSetChanged();

	}

	/**
	 * When a reading screen returns RESULT_OK, the activity list is fetched again; other results,
	 * and any other request codes, are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_READ_RECODE:
			if (resultCode == RESULT_OK) {
				getStateData();
			}
			break;
		case REQUEST_READ_BBS:
			if (resultCode == RESULT_OK) {
				getStateData();
			}
			break;
		// The request code 26000 is handled the same way as the two reading requests above.
		case 26000:
			if (resultCode == RESULT_OK) {
				getStateData();
			}
			break;
		}
	}
}
