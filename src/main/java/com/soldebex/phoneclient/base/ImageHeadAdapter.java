/*
 * Base adapter for lists whose items carry a header image. It casts the context to BaseActivity to
 * reach window-width and text-size helpers, and it sizes each header image from the window width
 * at a 110:80 aspect ratio.
 */
package com.soldebex.phoneclient.base;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * 父类：图片上是标题adapter,提供一些必要操作函数和字符串常量
 */
public abstract class ImageHeadAdapter extends BaseAdapter {
	protected static final String COLOR = "#0cae8d";

	protected ImageHeadAdapter(Context context) {
		mContext = context;
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		baseActivity = (BaseActivity) context;
	}

	protected Context mContext;
	protected BaseActivity baseActivity;

	// 获得图片高度
	public int getHeaderImageHeigth() {
		// 110 宽 80高
		return (int) (((float) getHeaderImageWidth() / 110) * 80);
	}

	/**
	 * The width is getPartOfWindowWidth(4, 1) less 20 pixels, and the height scales it by 80/110;
	 * for example, a width of 220 gives a height of 160.
	 */
	public int getHeaderImageWidth() {
		return baseActivity.getPartOfWindowWidth(4, 1) - 20;
	}

	/**
	 * Both dimensions are recomputed on each call.
	 */
	public FrameLayout.LayoutParams getFrameLayoutParams() {
		return new FrameLayout.LayoutParams(getHeaderImageWidth(),
				getHeaderImageHeigth());
	}

	public int getItemContextSize() {
		return baseActivity.getItemContextSize();
	}

	public int getItemTitleSize() {
		return baseActivity.getItemTitleSize();
	}

}
