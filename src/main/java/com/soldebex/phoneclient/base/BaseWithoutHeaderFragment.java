/*
 * Base fragment with no header that forwards API, toast, directory and login helpers to its host
 * activity, casting getActivity() to BaseActivity. That means the fragment must be attached to a
 * BaseActivity whenever these helpers are called. It also keeps paging state for list loading and
 * implements IEventDispatcher by delegating to its own private EventDispatcher.
 */
package com.soldebex.phoneclient.base;

import android.support.v4.app.Fragment;

import com.soldebex.phoneclient.api.APIManager;

import org.obvazo.event.Event;
import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;
import org.obvazo.event.IEventDispatcher;

public class BaseWithoutHeaderFragment extends Fragment implements IEventDispatcher  {
	
	private EventDispatcher eventDispatcher = new EventDispatcher();
	/**
	 * Page size in items.
	 */
	protected final int LIMIT = 10;// 每页显示项
	protected boolean isStart = true;// 是否是下拉刷新还是上拉刷新
	protected int page = 1;// 每页页码

	/**
	 * 获得页数
	 */
	public String getPage() {
		// Returns the page as a string; for example, page 3 gives "3".
		return page + "";
	}

	/**
	 * 设置listview的加载状态
	 */
	public void setStartState(boolean start) {
		// true means refresh, which resets page to 1; false means load more, which increments it,
		// so two load-more calls from page 1 reach page 3.
		isStart = start;
		if (isStart) {
			page = 1;
		} else {
			page++;
		}
	}

	/**
	 * getActivity() is null when the fragment is detached, and a host that is not a BaseActivity
	 * throws ClassCastException.
	 */
	public APIManager getAPIManager(String type, ICallBack callBack) {
		return ((BaseActivity) getActivity()).getAPIManager(type, callBack);
	}

	public APIManager getAPIManager(String type, ICallBack callBack, boolean isShowProgressDialog) {
		return ((BaseActivity) getActivity()).getAPIManager(type, callBack, isShowProgressDialog);
	}
	
	public APIManager getAPIManager(String type, ICallBack callBack, boolean isAddProgressDialog, boolean isShowProgressDialog) {
		return ((BaseActivity) getActivity()).getAPIManager(type, callBack, isAddProgressDialog, isShowProgressDialog);
	}

	protected void showToast(String msg) {
		((BaseActivity) getActivity()).showToast(msg);
	}

	protected String getHomeDir() {
		return ((BaseActivity) getActivity()).getHomeDir();
	}

	protected String getImageCacheDir() {
		return ((BaseActivity) getActivity()).getImageCacheDir();
	}

	protected String getDataCacheDir() {
		return ((BaseActivity) getActivity()).getDataCacheDir();
	}

	protected boolean checkAndLogin() {
		return ((BaseActivity) getActivity()).checkAndLogin();
	}

	protected boolean checkAndLogin(int requestCode) {
		return ((BaseActivity) getActivity()).checkAndLogin(requestCode);
	}

	/**
	 * Listeners are kept per fragment instance in the private dispatcher.
	 */
	@Override
	public void AddEventListener(String type, ICallBack callBack) {
		eventDispatcher.AddEventListener(type, callBack);
	}

	@Override
	public void RemoveEventListener(String type, ICallBack callBack) {
		eventDispatcher.RemoveEventListener(type, callBack);
	}

	@Override
	public boolean HasEventListener(String type) {
		return eventDispatcher.HasEventListener(type);
	}

	@Override
	public void RemoveAllEventListener() {
		eventDispatcher.RemoveAllEventListener();
	}

	@Override
	public void DispatchEvent(Event aEvent) {
		eventDispatcher.DispatchEvent(aEvent);
	}
}
