/*
 * Drives an XListView with synthetic touch events inside a bare activity and records which
 * listener methods fire. The refresh threshold is pinned against the header-height resource: a
 * pull of exactly that height must not refresh, while a pull of twice that height must.
 */
package com.soldebex.phoneclient.YPListView;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.soldebex.phoneclient.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Down, move and up events at the same x, 50 ms apart, with the move and up points lowered by
	 * distance pixels.
	 */
	private void pull(XListView list, float distance) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void onlyAPullPastTheHeaderRefreshesAndAnEmptyAnswerShowsTheEmptyImage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		activity.setContentView(list);
		// The adapter is empty, so after stopRefresh the list has no rows and the empty-result
		// image must be visible.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		int header = activity.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);

		pull(list, header);
		assertEquals("[]", calls.toString());
		pull(list, header * 2);
		assertEquals("[refresh]", calls.toString());

		list.stopRefresh();
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty_result_img).getVisibility());
	}
}
