/*
 * These tests drive the profile screen through Robolectric against the local test server. The
 * first test opens the screen from the mine tab and edits every field. It saves, checks the user
 * stored on the server and the cached profile, then reopens the screen with the same intent to see
 * each value come back. The second takes a camera photo through the crop step into the picture
 * strip, opens it and deletes it. The third opens the screen signed out. Each test first waits,
 * through profile or a toast, for the screen to finish loading before it touches a field.
 */
package com.soldebex.phoneclient.activity.mine;

import static com.soldebex.phoneclient.Screens.await;
import static com.soldebex.phoneclient.Screens.awaitFinish;
import static com.soldebex.phoneclient.Screens.awaitToast;
import static com.soldebex.phoneclient.Screens.click;
import static com.soldebex.phoneclient.Screens.text;
import static com.soldebex.phoneclient.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvazo.customview.HorizontalListView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.RealTabHost;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.Screens;
import com.soldebex.phoneclient.activity.MainTabActivity;
import com.soldebex.phoneclient.activity.fragment.MineJobsTest;
import com.soldebex.phoneclient.activity.pic.PictureActivity;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.helper.UserHelper;

import server.Store.User;

/** Editing my profile and its photos, from the mine tab (issue 11). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class, shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class MyProfileActivityTest extends ScreenTest {

	// Returns only once the nickname field equals the given name, so callers type into a form that
	// the loaded profile has already filled rather than one still waiting for its data.
	static MyProfileActivity profile(Intent intent, String nickname) throws Exception {
		MyProfileActivity profile = Screens.open(MyProfileActivity.class, intent);
		await(() -> nickname.equals(text(profile, R.id.editNickname)));
		return profile;
	}

	@Test
	public void editedFieldsAreSavedAndShownAgain() throws Exception {
		String name = Screens.name("profile");
		MainTabActivity main = MineJobsTest.mine(name);
		main.findViewById(R.id.btnRight).performClick();
		// The header's right button starts the profile screen for a result. The test keeps that
		// intent so it can reopen the same screen after saving, and checks that the request code
		// is 2001.
		IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2001, edit.requestCode);
		MyProfileActivity profile = profile(edit.intent, name);
		type(profile, R.id.editNickname, "小雨妈妈");
		type(profile, R.id.editMobile, "13800000000");
		type(profile, R.id.editAge, "31");
		type(profile, R.id.editJob, "老师");
		type(profile, R.id.editSign, "陪伴是最好的礼物");
		((Spinner) profile.findViewById(R.id.spSex)).setSelection(2);
		click(profile, R.id.btnBabybirthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is May, and the button is expected to read
		// 2024/05/06.
		date.updateDate(2024, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date-set callback run before the button's text is read.
		ShadowLooper.idleMainLooper();
		assertEquals("2024/05/06", text(profile, R.id.btnBabybirthday));
		// Checking this box disables the sex spinner, as the next assertion shows, and the
		// reopened screen must still show it checked.
		click(profile, R.id.baby_prepare_btn);
		assertFalse(profile.findViewById(R.id.spSex).isEnabled());
		click(profile, R.id.btnRight);
		awaitToast("资料修改成功");
		awaitFinish(profile);
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
		// The saved age is checked both in the locally cached profile and in the server's stored
		// user, and the stored baby birthday must be a positive value.
		assertEquals("31", UserHelper.getProfile().getAge());
		User me = TestServer.start().store.byName(name);
		assertEquals("31", me.age);
		assertTrue(me.babyBirthday > 0);

		// The same intent is reused, but the test now waits for the new nickname, which proves
		// that the reopened screen reads the saved values.
		MyProfileActivity again = profile(edit.intent, "小雨妈妈");
		assertEquals("13800000000", text(again, R.id.editMobile));
		assertEquals("老师", text(again, R.id.editJob));
		assertEquals("陪伴是最好的礼物", text(again, R.id.editSign));
		assertEquals("2024/05/06", text(again, R.id.btnBabybirthday));
		assertEquals(2, ((Spinner) again.findViewById(R.id.spSex)).getSelectedItemPosition());
		assertTrue(((CheckBox) again.findViewById(R.id.baby_prepare_btn)).isChecked());
	}

	@Test
	public void aPhotoFromTheCameraIsAddedOpenedAndDeleted() throws Exception {
		String name = Screens.name("photos");
		Screens.signIn(name);
		MyProfileActivity profile = profile(new Intent(), name);
		HorizontalListView strip = (HorizontalListView) profile.findViewById(R.id.lstPic);
		// With no photos, position 0 is the strip's only item and it opens the photo chooser.
		// After a photo is added the count becomes 2, and position 0 is then the photo, which the
		// second half clicks.
		strip.performItemClick(null, 0, 0);
		MineJobsTest.choose(R.id.llTakePhoto);
		IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		// The camera returns with no data intent, and the screen answers by starting a crop.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// These bytes are compared later with the file behind the URL that is handed to the
		// picture screen.
		byte[] bytes = MineJobsTest.picture(profile, "up_load_image.jpg");
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
		await(() -> strip.getAdapter().getCount() == 2);

		strip.performItemClick(null, 0, 0);
		IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(PictureActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(7012, open.requestCode);
		// The filepath extra is read as a URL, and its content must match the cropped picture byte
		// for byte.
		assertArrayEquals(bytes, new URL(open.intent.getStringExtra("filepath")).openStream().readAllBytes());
		PictureActivity picture = Screens.open(PictureActivity.class, open.intent);
		click(picture, R.id.btnRight);
		awaitToast("删除成功");
		awaitFinish(picture);
		// The picture screen's own result code is passed back to the profile screen, after which
		// the strip drops to one item.
		shadowOf(profile).receiveResult(open.intent, shadowOf(picture).getResultCode(), null);
		await(() -> strip.getAdapter().getCount() == 1);
	}

	@Test
	public void withoutALoadedProfileTheBirthdayAndSaveButtonsDoNothing() throws Exception {
		// The server runs but no one is signed in, so the screen shows 请先登录 and has no profile to
		// work on; pressing either button must not finish it.
		TestServer.start();
		UserHelper.logout();
		MyProfileActivity profile = Screens.open(MyProfileActivity.class, new Intent());
		awaitToast("请先登录");
		click(profile, R.id.btnBabybirthday);
		click(profile, R.id.btnRight);
		assertFalse(profile.isFinishing());
	}
}
