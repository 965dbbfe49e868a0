package com.soldebex.phoneclient.activity.record;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.LoginData;

@RunWith(RobolectricTestRunner.class)
public class WebRecordActivityTest {

	/** A signed-in reader (uid 12) opens user 2's record from a friend's feed, which sends no share link. */
	@Test
	public void aRecordOpenedFromAFriendsFeedShowsTheReadersIcons() {
		UserHelper.login(new Gson().fromJson("{\"profile\":{\"uid\":\"12\",\"username\":\"reader\"}}", LoginData.class));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebRecordActivity.class)
				.putExtra("blogid", 5).putExtra("subject", "日记").putExtra("uid", 2);
		WebRecordActivity activity = Robolectric.buildActivity(WebRecordActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_favorite_icon).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.record_write_icon).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.record_recycle_icon).getVisibility());
	}
}
