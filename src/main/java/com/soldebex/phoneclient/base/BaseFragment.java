/*
 * Base fragment for screens inside the main activity. onViewCreated saves the host as a
 * BaseActivity and, unless isSetHeader is false, routes the shared header's click events to five
 * overridable no-op hooks. Size and refresh queries are passed on to that BaseActivity, so they
 * work only after onViewCreated. The fragment also reports page start and end to Umeng analytics
 * and forwards activity results to child fragments.
 */
package com.soldebex.phoneclient.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.soldebex.phoneclient.activity.pinterface.IHeaderActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.obvazo.event.ICallBack;

/**
 * 主界面下的fragment的基类
 * 
 * 
 */
public class BaseFragment extends BaseWithoutHeaderFragment {

	protected BaseActivity baseActivity;
	protected IHeaderActivity activity;

	protected CtrlHeader ctrlHeader;

	/**
	 * Must be set to false before onViewCreated runs to keep the fragment away from the activity's
	 * header.
	 */
	protected boolean isSetHeader = true; // 默认添加事件

	protected String type;

	/** 添加兴趣圈 */
	public final static int REQUEST_ADD_BOARD = 25000;
	/** openboard回调 */
	public final static int REQUEST_OPEN_BOARD = 26000;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Every delegating method below uses this field and fails before this line has run.
		baseActivity = (BaseActivity) getActivity();

		if (isSetHeader) {
			setHeader();
		}
	}

	// 友盟页面统计
	@Override
	public void onResume() {
		super.onResume();
		// Every fragment built on this class reports under the same fixed page name.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	public int getPartOfWindowWidth(float parts, float rate) {
		return baseActivity.getPartOfWindowWidth(parts, rate);
	}

	/**
	 * 获得Item标题大小
	 */
	public int getItemTitleSize() {
		return baseActivity.getItemTitleSize();
	}

	/**
	 * 获得Item内容大小
	 */
	public int getItemContextSize() {
		return baseActivity.getItemContextSize();
	}

	protected void setHeader() {

		FragmentActivity fa = getActivity();

		// Hosts that are not IHeaderActivity get no header wiring, and the header hooks never
		// fire.
		if (fa instanceof IHeaderActivity) {
			activity = (IHeaderActivity) fa;

			ctrlHeader = activity.getCtrlHeader();

			// The header belongs to the activity and is shared. Clearing it first means only the
			// fragment that last called setHeader receives header clicks.
			ctrlHeader.RemoveAllEventListener();
			ctrlHeader.AddEventListener("header_btn_right_click",
					new ICallBack() {
						@Override
						public void CallBackFunction(Object data) {
							onHeaderBtnRightClick();
						}
					});
			ctrlHeader.AddEventListener("header_btn_back_click",
					new ICallBack() {
						@Override
						public void CallBackFunction(Object data) {
							onHeaderBtnBackClick();
						}
					});

			ctrlHeader.AddEventListener(
					"header_btn_right_second_click", new ICallBack() {
						@Override
						public void CallBackFunction(Object data) {

							onHeaderBtnRightSecondlyClick();

						}
					});

			ctrlHeader.AddEventListener(
					"header_btn_right_third_click", new ICallBack() {

						@Override
						public void CallBackFunction(Object data) {
							onHeaderBtnRightThirdlyClick();

						}
					});

			ctrlHeader.AddEventListener("header_btn_title_click",
					new ICallBack() {
						@Override
						public void CallBackFunction(Object data) {
							onHeaderTitleClick();
						}
					});
		}
	}

	protected void onHeaderBtnRightClick() {

	}

	protected void onHeaderBtnBackClick() {

	}

	protected void onHeaderBtnRightSecondlyClick() {

	}

	protected void onHeaderBtnRightThirdlyClick() {

	}

	protected void onHeaderTitleClick() {

	}

	/**
	 * 转发activity result
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	protected void dispatchFragmentResult(int requestCode, int resultCode,
			Intent data) {
		// getFragments can return null or hold null slots, so both are checked before results are
		// forwarded to the child fragments.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (f != null)
					f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 刷新点击，交由所属activity处理
	 */
	public boolean intreRefreshClick(int position) {
		return baseActivity.intreRefreshClick(position);
	}

}
