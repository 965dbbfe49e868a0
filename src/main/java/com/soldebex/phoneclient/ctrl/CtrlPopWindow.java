/*
 * Wraps a PopupWindow that holds a ListView; the changePopState overloads flip isOpenPop and then
 * either build and show the popup through the popAWindow chain or dismiss it. The popup view,
 * listView and window are created only on the first popAWindow call and reused after that, so a
 * layout, width or background given later has no effect once window exists. Item taps become
 * POP_ITEM_CLICK events unless a listener was set, which then replaces that handler. A dismiss
 * listener clears isOpenPop, so the popup stays in step when it closes by an outside touch.
 */
package com.soldebex.phoneclient.ctrl;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.soldebex.phoneclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.obvazo.event.Event;
import org.obvazo.event.EventDispatcher;

public class CtrlPopWindow extends EventDispatcher{

	private Context mContext;
	private LayoutInflater inflater;
	private BaseAdapter adapter;
	public static final String KEY = "key";
	private PopupWindow window;
	private ListView listView;

	private View parent;
	private AdapterView.OnItemClickListener listener;
	private ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private int layout;
	private int x;
	private int y;
	private int resource;
	private boolean isOpenPop = false;
	private boolean isUp = false;
	public static final String POP_ITEM_CLICK = "pop_item_click";
	public CtrlPopWindow(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// The default adapter shows the rows built by CreateData in the platform's one-line item
		// layout, mapping each map's KEY value to text1.
		adapter = new SimpleAdapter(mContext,
				CreateData(), android.R.layout.simple_list_item_1,
				new String[] { KEY }, new int[] { android.R.id.text1 });

		// The default layout must contain popup_window_list and may contain pop_fill; popAWindow
		// looks both up.
		setLayout(R.layout.popup_window_record);
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Dispatches a plain event with no position or view attached; listeners learn only that some
	 * item was tapped.
	 */
	protected void initEvent()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Event event = new Event(POP_ITEM_CLICK);
				DispatchEvent(event);
			}
		});
	}
	/**
	 * 设置自定义适配器
	 * 
	 * @param adapter
	 *            适配器
	 */
	public void setAdapter(BaseAdapter adapter) {
		// Only stores the adapter; listView receives an adapter once, when it is built, so this
		// must be called before the first popup to take effect.
		if (adapter != null) {
			this.adapter = adapter;

		}

	}

	/**
	 * Also pushes the adapter into an existing listView, so it works after the popup has been
	 * built; null is ignored.
	 */
	public void resetAdapter(BaseAdapter adapter) {
		if (adapter != null) {
			this.adapter = adapter;
			if (listView != null) {
				listView.setAdapter(adapter);
			}
		}

	}

	/**
	 * 设置pop的listview背景 如果不设置则listview背景透明
	 * 
	 * @param resource
	 *            背景的drawable id
	 */
	public void setBackground(int resource) {
		// Read only while the popup is first built; 0 means no background is set.
		this.resource = resource;
	}

	/**
	 * 通知更新数据
	 */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	public void dismiss() {
		if (window != null) {
			window.dismiss();
		}
	}

	/**
	 * Appends to items rather than replacing it; the constructor is its only caller, so the list
	 * holds three rows.
	 */
	private ArrayList<Map<String, Object>> CreateData() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put(KEY, "a1");
		items.add(m);
		m = new HashMap<String, Object>();
		m.put(KEY, "a21");
		items.add(m);
		m = new HashMap<String, Object>();
		m.put(KEY, "wa1");
		items.add(m);
		return items;
	}

	/**
	 * Needs listView, so it runs only from popAWindow after the build; it replaces the event
	 * handler from initEvent with the caller's listener.
	 */
	public void setOnItemClickListener() {
		listView.setOnItemClickListener(listener);
		dismiss();
	}

	/**
	 * 设置pop的位置
	 * 
	 * @param y
	 *            pop到parent的距离
	 * @param x
	 *            水平位置
	 */
	public void setLocation(int y, int x) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 设置合适位置
	 * 
	 * @param y
	 */
	public void setLocationY(int y) {
		this.y = y;
	}

	protected void popAWindow(View parent) {
		// Defaults to the parent's width and LEFT|BOTTOM gravity, with the layout from setLayout.
		popAWindow(parent, parent.getWidth(), Gravity.LEFT | Gravity.BOTTOM);
	}

	protected void popAWindow(View parent, int width, int gravity) {
		popAWindow(layout, parent, width, gravity);
	}

	/**
	 * Here resource is a layout id; it shadows the background field of the same name.
	 */
	protected void popAWindow(int resource, View parent) {
		popAWindow(resource, parent, parent.getWidth(), Gravity.LEFT
				| Gravity.BOTTOM);
	}

	protected void popAWindow(int layout, View parent, int width, int gravity,
			int x, int y) {
		this.parent = parent;
		// Later calls skip this block, so layout, width and background apply only to the first
		// popup.
		if (window == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
				View v = inflater.inflate(layout, null, false);
			listView = (ListView) v.findViewById(R.id.popup_window_list);
			View pop_fill = v.findViewById(R.id.pop_fill);
			// pop_fill is optional; when present, tapping it closes the popup.
			if (pop_fill != null) {
				pop_fill.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
			if (resource != 0) {
				listView.setBackgroundResource(resource);
			}
			// 选择模式
			listView.setAdapter(adapter);
			listView.setItemsCanFocus(false);
			// Multiple-choice mode with item focus off lets taps reach the list's item click
			// listener.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			initEvent();
			window = new PopupWindow(v, //
					width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 触发popitem的listener事件
		if (listener != null) {
			setOnItemClickListener();
		}
		// 默认获得焦点
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		// 如果不设置背景透明 外围点击没效果
		window.setBackgroundDrawable(new BitmapDrawable());
		// Clears the flag on any dismissal, so the next changePopState call opens the popup again.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				isOpenPop = false;
			}
		});
		window.update();
		// Upward mode places the popup on screen with gravity; x of 0 or less falls back to the
		// parent's screen left. For example, x = 0 with the parent at screen x 120 shows the popup
		// at x 120, with y used as given.
		if (isUp) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			location[0] = x <= 0 ? location[0] : x;
			window.showAtLocation(parent, gravity, location[0], y);
		} else {
			// Drop-down mode ignores x and gravity and uses y as the vertical offset below parent.
			window.showAsDropDown(parent, 0, y);
		}
	}

	/**
	 * Passes x as 0, so upward popups align with the parent's left, and uses the y stored by
	 * setLocation.
	 */
	protected void popAWindow(int layout, View parent, int width, int gravity) {
		popAWindow(layout, parent, width, gravity, 0, y);
	}

	/**
	 * isUp is stored before popAWindow reads it. The close branch runs only after an open has
	 * built window, because isOpenPop starts false.
	 */
	public void changePopState(View v, boolean isUp) {
		this.isUp = isUp;
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			popAWindow(v);
		} else {
			window.dismiss();
		}
	}

	public void changePopState(View v, boolean isUp, int width, int gravity) {
		this.isUp = isUp;
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			popAWindow(v, width, gravity);
		} else {
			window.dismiss();
		}
	}

	/**
	 * 可设置添加的pop 的layout
	 * 
	 * @param itemLayout
	 *            pop 的布局设置
	 * @param v
	 *            pop在该控件上添加
	 * @param isUp
	 *            是否向上pop
	 */
	public void changePopState(int itemLayout, View v, boolean isUp) {
		this.isUp = isUp;
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			popAWindow(itemLayout, v);
		} else {
			window.dismiss();
		}
	}

	/**
	 * 可设置添加的pop 的layout
	 * 
	 * @param itemLayout
	 *            pop 的布局设置
	 * @param v
	 *            pop在该控件上添加
	 * @param isUp
	 *            是否向上pop
	 * @param width
	 *            window宽度
	 * @param gravity
	 *            向上pop时为整个屏幕的对齐方式 如left top
	 */
	public void changePopState(int itemLayout, View v, boolean isUp, int width,
			int gravity) {
		this.isUp = isUp;
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			popAWindow(itemLayout, v, width, gravity);
		} else {
			window.dismiss();
		}
	}

	/**
	 * 可设置添加的pop 的layout
	 * 
	 * @param itemLayout
	 *            pop 的布局设置
	 * @param v
	 *            pop在该控件上添加
	 * @param isUp
	 *            是否向上pop
	 * @param width
	 *            window宽度
	 * @param gravity
	 *            向上pop时为整个屏幕的对齐方式 如left top
	 * @param x
	 *            向上pop时的水平位置 不大于0时取v的位置
	 * @param y
	 *            pop的偏移量
	 */
	public void changePopState(int itemLayout, View v, boolean isUp, int width,
			int gravity, int x, int y) {
		this.isUp = isUp;
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			popAWindow(itemLayout, v, width, gravity, x, y);
		} else {
			window.dismiss();
		}
	}
}
