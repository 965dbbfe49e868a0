/*
 * A LinearLayout that also carries its own LayoutParams reference, which callers can read or
 * replace.
 */
package org.obvazo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AnimaLayout extends LinearLayout {
	/**
	 * This is read once while the instance is being constructed. Later changes to the view's real
	 * layout params do not show up here unless setLp replaces the value.
	 */
	private LayoutParams lp = (LayoutParams) getLayoutParams();

	public AnimaLayout(Context context) {
		super(context);
	}

	public AnimaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayoutParams getLp() {
		return lp;
	}

	public void setLp(LayoutParams lp) {
		this.lp = lp;
	}
}
