/*
 * Adds a pull-down header and a load-more footer to a ListView, driven by its own touch handling
 * and scroll callbacks. A drag at the top grows the header content by part of the finger's travel,
 * and release decides between refreshing and collapsing. mRefreshing and mLoading are shared by
 * every path: a load never starts during a refresh or another load. The owner answers each
 * listener call with stopRefresh or stopLoadMore, which also switches the footer to empty mode
 * when the adapter has no data rows.
 */
package com.soldebex.phoneclient.YPListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

/**
 * Pull-to-refresh list: its own header row (position 0) refreshes when pulled down past its full
 * height; the XFooterView loads more when the list is scrolled to its end or the footer is tapped.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Callbacks for the owner: onRefresh runs when a pull is released at full height, and
	 * onLoadMore runs when a load starts; each is answered later with stopRefresh or stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private XFooterView mFooterView;
	private Animation mRotate;
	private int mHeaderHeight;
	private boolean mEnablePullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means no drag is being tracked; it is set on down, reset on any action other than down or
	 * move, and taken from the first move if no down was seen.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vw_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progress);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		mRotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
		mRotate.setInterpolator(new LinearInterpolator());
		// Starts collapsed; the drag changes only the header content's height, never the header
		// row itself.
		setHeaderHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = new XFooterView(context);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added as not selectable, so the list's item clicks skip it; taps reach the click
		// listener set above instead.
		addFooterView(mFooterView, null, false);
		// The list listens to its own scrolling to detect the end; a later setOnScrollListener
		// call would replace this listener and stop end-of-list loading.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * When disabled, startLoadMore returns at once and the footer shows its no-more mode.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterView.setNormalResultMode();
		} else {
			mFooterView.setNoMoreResultMode();
		}
	}

	/** Resets the footer before a new load. */
	public void setState() {
		mFooterView.setNormalResultMode();
		mFooterView.setState(XFooterView.STATE_NORMAL);
	}

	public void setFreshLoadChange() {
		mFooterView.setFreshLoadChange();
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getResources().getString(R.string.xlistview_header_last_time) + time);
	}

	/**
	 * Collapses the header even when no refresh runs; the animation is cleared only if one was
	 * running.
	 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderProgress.clearAnimation();
		}
		setHeaderHeight(0);
		showEmpty();
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterView.setState(XFooterView.STATE_NORMAL);
		}
		showEmpty();
	}

	/**
	 * The adapter's count includes header and footer rows, so 12 rows with one header and one
	 * footer give 10 data rows; a null adapter or a count of zero or less turns empty mode on.
	 */
	private void showEmpty() {
		ListAdapter adapter = getAdapter();
		int items = adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
		mFooterView.setEmptyResultMode(items <= 0);
	}

	private void startRefresh() {
		mRefreshing = true;
		// mRefreshing is already true here, so setHeaderHeight leaves the hint alone and the
		// loading text set next stays.
		setHeaderHeight(mHeaderHeight);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		mHeaderProgress.startAnimation(mRotate);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A load does nothing while pull-load is disabled, and never overlaps another load or a
		// refresh.
		if (!mEnablePullLoad || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterView.setState(XFooterView.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// An upward drag can ask for a negative height, which is clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		if (!mRefreshing) {
			// The hint compares the unclamped requested height with full height, so reaching
			// mHeaderHeight shows the ready text.
			mHeaderHint.setText(height >= mHeaderHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// The delta is taken between consecutive moves, so the header follows the finger step
			// by step rather than from the down point.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int shown = mHeaderContent.getLayoutParams().height;
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (shown > 0 || deltaY > 0)) {
				// The header grows by the drag divided by 1.8: with mHeaderHeight 150, a 270-pixel
				// downward drag raises it from 0 to 150 and the hint turns to ready; dragging up
				// shrinks it again.
				setHeaderHeight(shown + (int) (deltaY / 1.8f));
				setSelection(0);
				// Consuming the move keeps the list from scrolling while the header is being
				// resized.
				return true;
			}
			break;
		// Up, cancel and any other action end the drag: at or past full height a refresh starts,
		// otherwise the header collapses.
		default:
			mLastY = -1;
			if (!mRefreshing && getFirstVisiblePosition() == 0) {
				if (mHeaderContent.getLayoutParams().height >= mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires once scrolling stops with the last row, the footer, visible, and only if at least
		// one data row exists besides header and footer.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
