/*
 * Footer for XListView that inflates a layout with a spinning progress image, a hint text, an
 * empty-result image and a non-empty section. setState moves between normal, ready and loading,
 * starting or clearing the progress rotation. Other methods resize the footer by height or bottom
 * margin, switch between empty and populated content, and hide the whole layout. Every method that
 * touches the hint text leaves it hidden.
 */
package com.soldebex.phoneclient.YPListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

/**
 * footer view that used for XListView
 */
public class XFooterView extends LinearLayout {

	/**
	 * States passed to setState; mState starts at STATE_NORMAL.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mLayout;
	private ImageView empty_result_img;
	private RelativeLayout layout_foot_not_null;
	private View mProgressImg;
	private TextView mHintView;
	private Animation animationProgress;
	private String pushString;

	/**
	 * Duration in milliseconds of the two rotate animations built in initView.
	 */
	private final int ROTATE_ANIM_DURATION = 180;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	/**
	 * Last state applied by setState; a repeated state is ignored.
	 */
	private int mState = STATE_NORMAL;

	public XFooterView(Context context) {
		super(context);
		// pushString must be set before initView, which puts it on the hint view.
		setDefaultState();
		initView(context);
	}

	public XFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDefaultState();
		initView(context);
	}

	/**
	 * Loads the load-more hint; setFreshLoadChange replaces it with the refresh hint.
	 */
	public void setDefaultState() {
		pushString = this.getContext().getResources()
				.getString(R.string.footer_hint_load_normal);
	}

	/**
	 * used with setDefaultState
	 */
	public void setFreshLoadChange() {
		pushString = this.getContext().getResources()
				.getString(R.string.footer_hint_refresh_normal);
		mHintView.setText(pushString);
		mHintView.setVisibility(View.GONE);
	}

	public void setState(int state) {
		// Returning early stops a repeated STATE_LOADING from restarting the progress animation.
		if (state == mState) {
			return;
		}

		// Only loading shows and spins the progress image; normal and ready both hide it and stop
		// its animation.
		if (state == STATE_LOADING) {
			mHintView.setVisibility(View.GONE);
			mProgressImg.setVisibility(View.VISIBLE);
			mProgressImg.startAnimation(animationProgress);
		} else {
			mHintView.setVisibility(View.GONE);
			mProgressImg.setVisibility(View.GONE);
			mProgressImg.clearAnimation();
		}

		switch (state) {
		case STATE_NORMAL:
			mHintView.setVisibility(View.GONE);
			// Returning to normal puts the current pushString back on the hint, which picks up any
			// change made by setFreshLoadChange.
			mHintView.setText(pushString);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
			}
			break;
		case STATE_LOADING:
			break;
		default:

		}
		mState = state;
	}

	public int getBottomMargin() {
		// The cast relies on the LinearLayout params that initView sets on mLayout.
		LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
		return lp.bottomMargin;
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored: setBottomMargin(-5) leaves the margin as it was, while
		// setBottomMargin(40) sets it to 40.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
		lp.bottomMargin = height;
		mLayout.setLayoutParams(lp);
	}

	/**
	 * normal and loading change only the progress image and leave mState as it is, so a later
	 * setState still compares against the old state.
	 */
	public void normal() {
		mProgressImg.setVisibility(View.GONE);
		mProgressImg.clearAnimation();
	}

	public void loading() {
		mProgressImg.setVisibility(View.VISIBLE);
		mProgressImg.startAnimation(animationProgress);
	}

	/**
	 * Collapses the footer by giving the inner layout zero height; show restores wrap-content
	 * height.
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
		lp.height = 0;
		mLayout.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mLayout.setLayoutParams(lp);
	}

	private void initView(Context context) {
		// Inflated without a parent, so layout params are set explicitly before addView.
		mLayout = LayoutInflater.from(context).inflate(R.layout.vw_footer,
				null);
		empty_result_img = (ImageView) mLayout
				.findViewById(R.id.empty_result_img);
		layout_foot_not_null = (RelativeLayout) mLayout
				.findViewById(R.id.layout_foot_not_null);
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mLayout);

		mProgressImg = mLayout.findViewById(R.id.parent_head_progressBar);
		animationProgress = AnimationUtils.loadAnimation(context, R.anim.rotate);// 动画资源文件,用于旋转图片

		LinearInterpolator lir = new LinearInterpolator();// 设置动画效果为线性变化
		animationProgress.setInterpolator(lir);

		mHintView = (TextView) mLayout.findViewById(R.id.footer_hint_text);
		mHintView.setVisibility(View.GONE);
		mHintView.setText(pushString);

		// Half-turn rotations about the view's centre; fill-after keeps the final angle once the
		// animation ends.
		mRotateUpAnim = new RotateAnimation(0.0f, 180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	/**
	 * Shows either the empty-result image or the regular footer section, never both.
	 */
	public void setEmptyResultMode(boolean isEmpty) {
		if (isEmpty) {
			empty_result_img.setVisibility(View.VISIBLE);
			layout_foot_not_null.setVisibility(View.GONE);
		} else {
			empty_result_img.setVisibility(View.GONE);
			layout_foot_not_null.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the hint text, keeps it hidden and switches back to the non-empty section.
	 */
	public void setNoMoreResultMode() {
		mHintView.setText("\u9354\u72ba\u6d47\u7039\u5c7e\u762f");
		mHintView.setVisibility(View.GONE);
		setEmptyResultMode(false);
	}

	public void setNormalResultMode() {
		mHintView.setText("\u9354\u72ba\u6d47\u93c7\u6751\ue63f");
		mHintView.setVisibility(View.GONE);
		setEmptyResultMode(false);
	}

	/**
	 * Toggles the inner layout's visibility, apart from hide and show, which change its height.
	 */
	public void setStartMode(boolean isStart) {
		if (isStart) {
			mLayout.setVisibility(View.GONE);
		} else {
			mLayout.setVisibility(View.VISIBLE);
		}
	}
}
