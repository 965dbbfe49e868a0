/*
 * Hosts the app's four main tabs in a FragmentTabHost, shares one header control with its
 * fragments, and sends both taps and app events to a chosen tab. initUI builds one indicator view
 * per tab and replaces each indicator's click handler, so every switch goes through
 * setContentByIndex, which sets the selected state and the current tab together. Events from the
 * index and home-page fragments jump to tab 1 and leave a flag in the activity intent plus a child
 * index for the target page to read. Activity results go first to the visible fragment, then
 * finish a pending tab switch after login or record creation.
 */
package com.soldebex.phoneclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.fragment.BBSFragment;
import com.soldebex.phoneclient.activity.fragment.IndexFragment;
import com.soldebex.phoneclient.activity.fragment.MyHomePageFragment;
import com.soldebex.phoneclient.activity.fragment.RecordTabPagerFragment;
import com.soldebex.phoneclient.activity.pinterface.IHeaderActivity;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.push.PushService;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.event.Event;
import org.obvazo.event.ICallBack;

public class MainTabActivity extends BaseActivity implements IHeaderActivity {
	public static final String TAB_INDEX = "tab_index";
	public static final String TAB_BBS = "tab_bbs";
	public static final String TAB_RECORD = "tab_record";
	public static final String TAB_MINE = "tab_mine";
	@Override
	public CtrlHeader getCtrlHeader() {
		return ctrlHeader;
	}
	protected CtrlHeader ctrlHeader;
	protected FragmentTabHost tabHost;
	
	/**
	 * Stays -1 until an event picks a sub-page: 1 after the hot-read event, 2 after the board
	 * click.
	 */
	private int childIndex=-1;             //用来标记当前选择哪个子页面。
	
	/**
	 * tab_tags, tab_titles, tab_icons and fragments are parallel arrays: position i of each
	 * describes the same tab, so all four must keep the same length and order.
	 */
	protected String[] tab_tags = new String[]{TAB_INDEX,TAB_BBS,TAB_RECORD,TAB_MINE};
	
	protected int[] tab_titles = new int[]{R.string.TAB_INDEX,R.string.TAB_BBS,R.string.TAB_RECORD,R.string.TAB_MINE};
	protected int[] tab_icons = new int[]{R.drawable.tab_index,R.drawable.tab_bbs,R.drawable.tab_record,R.drawable.tab_mine};
	protected Class[] fragments = new Class[]{IndexFragment.class,BBSFragment.class ,RecordTabPagerFragment.class,MyHomePageFragment.class};
	/**
	 * Filled in tab order by initUI, so indexOf on a clicked indicator yields its tab position.
	 */
	protected List<View> lstTabWidgetView = new ArrayList<View>();
	/**
	 * Stays -1 unless a tap on tab 3 needed a login; onActivityResult switches to it after a
	 * successful REQUEST_LOGIN.
	 */
	protected int prepareGoToIndex = - 1;     // 准备跳转到第几页标签。
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		initUI();
		initEventListener();
	}
	
	/**
	 * Must run after initUI, since both handlers call setContentByIndex, which needs the tab host
	 * and the filled indicator list.
	 */
	protected void initEventListener() {
		AddEventListener(MyHomePageFragment.BOARD_CLICK, onMyHomePageBoardClick);
		AddEventListener(IndexFragment.READ_HOT,onIndexReadHotClick);
	}
	
	
	/**
	 * Switches to tab 1, records sub-page 1 and replaces the activity's intent with a new one
	 * carrying gotoHotThread=true, so code reading getIntent() afterwards sees only this flag.
	 */
	protected ICallBack onIndexReadHotClick = new ICallBack(){
		@Override
		public void CallBackFunction(Object data) {
			setContentByIndex(1);
			Intent intent = new Intent();        //给intent中附加数据。	
			setChildIndex(1);
			intent.putExtra("gotoHotThread", true);     //设置是否进入到热帖中。
			setIntent(intent);                        //将intent设置给MainTabActivity。
		}
	};
	
	/**
	 * Same flow as onIndexReadHotClick but for the board: tab 1, child index 2 and a
	 * gotoBoard=true flag.
	 */
	protected ICallBack onMyHomePageBoardClick = new ICallBack(){
		@Override
		public void CallBackFunction(Object data) {
			setContentByIndex(1);
			Intent intent = new Intent();
			setChildIndex(2);
			intent.putExtra("gotoBoard", true);
			setIntent(intent);
			
		}
			
	};
	
	protected void initUI() {
		ctrlHeader = new CtrlHeader((RelativeLayout)findViewById(R.id.headerContainer));
		
		tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// Tab contents are placed into the R.id.tabct container.
		tabHost.setup(this,getSupportFragmentManager(),R.id.tabct);
		for (int i = 0;i<tab_tags.length;i++){
		   View view = getTabItemView(i);
		   tabHost.addTab(tabHost.newTabSpec(tab_tags[i])
				.setIndicator(view),fragments[i],null);
		   View tabWidgetView = tabHost.getTabWidget().getChildAt(i);
		   lstTabWidgetView.add(tabWidgetView);
		   // Replacing the indicator's click listener stops the tab host from switching tabs by
		   // itself; every tap goes through onTabWidgetViewClick.
		   tabWidgetView.setOnClickListener(onTabWidgetViewClick);
		}
	}
	
	
	protected View.OnClickListener onTabWidgetViewClick = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			
			// Drops any intent flags left by an earlier event, so a plain tap does not reopen the
			// hot thread or board page.
			setIntent(null);
			
			int index = lstTabWidgetView.indexOf(view);
			
			// Tab 3 is the personal page; when checkAndLogin returns false the current tab stays
			// and the index is kept for onActivityResult.
			if (index == 3 && checkAndLogin() == false){   //判断是否登录,若未登录,则记下要跳转的标签.
				prepareGoToIndex = index;
			}else{
				setContentByIndex(index);
			}
		}
	};
	
	/**
	 * Expects 0 to 3; any other index makes lstTabWidgetView.get throw. Clearing every indicator
	 * first leaves exactly one selected, e.g. index 2 clears all four and re-selects the third.
	 */
	public void setContentByIndex(int index){
		for (int i = 0;i<lstTabWidgetView.size();i++){
			lstTabWidgetView.get(i).setSelected(false);
		}
		lstTabWidgetView.get(index).setSelected(true);
		tabHost.setCurrentTab(index);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		
		// 将结果回传给当前标签以供处理。
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
		if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, result);
		}
		
		switch (requestCode) {
		case REQUEST_CREATE_RECODE:
			if (resultCode == RESULT_OK) {
				// After a record is created, the record tab at index 2 is shown.
				setContentByIndex(2);
			}
			break;
		case REQUEST_LOGIN:
			if (resultCode == RESULT_OK && prepareGoToIndex != -1){
				setContentByIndex(prepareGoToIndex);
			}
			break;
		case REQUEST_LOGIN_FOR_READ_HOT:
			if (resultCode == RESULT_OK){
				// Fires READ_HOT again, which runs onIndexReadHotClick and opens the hot thread
				// now that login succeeded.
				DispatchEvent(new Event(IndexFragment.READ_HOT));
			}
			break;
		default:
			break;
		}
	}
	
	public int getChildIndex() {
		return childIndex;
	}
	
	public void setChildIndex(int childIndex) {   //子索引
		this.childIndex = childIndex;
	}
	
	/**
	 * Inflates one indicator using the icon and title at the given position of the parallel
	 * arrays.
	 */
	protected View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_main_button,null);
		
		ImageView ivIcon = (ImageView) view.findViewById(R.id.imgIcon);
		ivIcon.setBackgroundResource(tab_icons[index]);
		
		TextView tvTitle = (TextView) view.findViewById(R.id.txtTitle);
		tvTitle.setText(tab_titles[index]);
		
		return view;
		
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down action is handled, so one press opens one dialog rather than one for down
		// and one for up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("您是否要退出?");

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Finishes, stops the push service, then ends the whole process with
							// System.exit.
							MainTabActivity.this.finish(); // 结束当前activity
							PushService.actionStop(getActionContext());
							System.exit(0);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			// 显示一个Dialog对话框
			builder.create().show();
			// Returning false without calling super keeps the default back handling from closing
			// the activity; only the dialog decides.
			return false;

		} else
			return super.dispatchKeyEvent(event);
	}

}
