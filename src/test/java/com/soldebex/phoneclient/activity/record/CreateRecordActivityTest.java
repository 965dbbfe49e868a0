/*
 * These tests exercise the record editor. They cover publishing with album and camera photos from
 * the records tab, and keeping or discarding a draft with its empty-field messages. They also
 * cover the tab pager opened by the voice button, editing a draft and a published record, and
 * keeping text typed before a draft's picture loads. setUp reports external storage as mounted and
 * keeps the started server in a field for store lookups. drafts gives the per-user file the editor
 * writes drafts to, saveDialog finds the open save prompt, and newest looks a record up in the
 * server's store by subject.
 */
package com.soldebex.phoneclient.activity.record;

import static com.soldebex.phoneclient.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvazo.utils.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.RealTabHost;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.activity.MainTabActivity;
import com.soldebex.phoneclient.activity.MainTabActivityTest;
import com.soldebex.phoneclient.activity.fragment.record.PublicRecordFragment;
import com.soldebex.phoneclient.activity.fragment.record.RecordJobsTest;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.base.BasePagerWithTabHost;
import com.soldebex.phoneclient.base.BasePagerWithTabHostActivity;
import com.soldebex.phoneclient.model.ImageItem;
import com.soldebex.phoneclient.model.Record;

import server.Server;

/** Writing records: publish with a photo, keep or discard a draft, edit a draft or a published record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class, shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class CreateRecordActivityTest extends ScreenTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		// External storage is reported as mounted before each test, because the draft and photo
		// steps write files through FileUtils.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = TestServer.start();
	}

	private static String drafts(String name) {
		// Drafts live in one file per user name, for example
		// parent_client/dataCache/rec_drafter.local_records under the app's folder path.
		return FileUtils.GetFolderPath(RuntimeEnvironment.getApplication()) + "parent_client/dataCache/" + name + ".local_records";
	}

	private static void awaitText(final EditText edit, final String part) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return edit.getText().toString().contains(part);
			}
		});
	}

	/** The shown "是否保存到本地" dialog. */
	private static Dialog saveDialog() {
		// Closed dialogs stay in the shown list, so the match requires isShowing as well as the
		// title. When no dialog matches, an AssertionError fails the test at the step that
		// expected the prompt.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
			if (dialog.isShowing() && title != null && "是否保存到本地".equals(title.getText().toString())) {
				return dialog;
			}
		}
		throw new AssertionError("no save dialog");
	}

	private static Map<String, Object> newest(Server server, String subject) {
		synchronized (server.store) {
			// Returns the first record with that subject in the store's list order, under the
			// store's lock. It returns null when none exists, which the discard check relies on.
			for (Map<String, Object> record : server.store.records) {
				if (subject.equals(record.get("subject"))) {
					return record;
				}
			}
		}
		return null;
	}

	@Test
	public void aRecordWithAlbumAndCameraPhotosIsPublishedAndTheRecordsTabShowsIt() throws Exception {
		String uid = signIn(name("rec_writer"));
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		MainTabActivityTest.settle();
		assertEquals("公开日志", text(main, R.id.headerTitle));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnRigthSecondly).getVisibility());
		click(main, R.id.btnRigthSecondly);
		IntentForResult write = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(6001, write.requestCode);
		CreateRecordActivity create = open(CreateRecordActivity.class, write.intent);
		type(create, R.id.create_thread_title, "去公园");
		type(create, R.id.create_thread_text, "看到了鸭子");

		click(create, R.id.thread_img_camera);
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_window_list);
		// Chooser item 0 is the album (request 3005) and item 1 the camera (request 3000). Both
		// lead to a crop with request 3002.
		choices.performItemClick(null, 0, 0);
		IntentForResult album = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(3005, album.requestCode);
		// The album result carries a content URI for the chosen image, after which the screen asks
		// for a crop.
		shadowOf(create).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(3002, crop.requestCode);
		// A 64x48 bitmap is written to the crop's output path so the screen finds a file when the
		// crop result arrives.
		FileUtils.WriteFile(((Uri) crop.intent.getParcelableExtra("output")).getPath(), Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, null);
		EditText text = (EditText) create.findViewById(R.id.create_thread_text);
		// Each photo is inserted into the text as [img]…[/img] markup drawn with an ImageSpan: one
		// span after the album photo, two after the camera photo.
		awaitText(text, "[/img]");
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);

		click(create, R.id.thread_img_camera);
		choices.performItemClick(null, 1, 0);
		IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(3000, camera.requestCode);
		FileUtils.WriteFile(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
		shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(3002, crop.requestCode);
		FileUtils.WriteFile(((Uri) crop.intent.getParcelableExtra("output")).getPath(), Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
		shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length == 2;
			}
		});

		click(create, R.id.btnRightThirdly);
		awaitToast("上传成功");
		awaitFinish(create);
		Map<String, Object> record = newest(server, "去公园");
		// The record is public (friend 0) with both images. Its web page must show the text
		// followed by an img tag for imageurl, and that URL must serve at least one byte.
		assertEquals(0, record.get("friend"));
		assertEquals(2, ((List<?>) record.get("imagelist")).size());
		String html = WebRecordActivityTest.page((Integer) record.get("blogid"), Integer.parseInt(uid));
		assertTrue(html, html.contains("看到了鸭子<img src=\"" + record.get("imageurl") + "\""));
		InputStream picture = new URL((String) record.get("imageurl")).openStream();
		assertTrue(picture.read() >= 0);
		picture.close();

		// The editor's result is passed back to the main screen, whose records tab must then list
		// the new subject.
		shadowOf(main).receiveResult(write.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		RecordJobsTest.awaitSubject(RecordJobsTest.list(main, PublicRecordFragment.class), "去公园");
	}

	@Test
	public void aDraftOfTheChosenTypeIsKeptOnTheDeviceOrDiscardedAndEmptyFieldsShowTheirMessage() throws Exception {
		String name = name("rec_drafter");
		signIn(name);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateRecordActivity.class);
		CreateRecordActivity create = open(CreateRecordActivity.class, intent);
		assertEquals("公开记录", text(create, R.id.headerTitle));
		click(create, R.id.headerTitle);
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_window_list);
		// Choosing item 1 switches the header to 私密记录, and the draft saved later carries friend 3.
		types.performItemClick(null, 1, 0);
		assertEquals("私密记录", text(create, R.id.headerTitle));
		type(create, R.id.create_thread_text, "今天很累");
		click(create, R.id.btnRightThirdly);
		awaitToast("标题不能为空");
		assertFalse(create.isFinishing());

		// The logo button asks whether to save locally. Saving runs the same checks as publishing:
		// first the missing title, then the missing content after the title is filled and the text
		// cleared.
		click(create, R.id.layout_imgLogo);
		saveDialog().findViewById(R.id.dialog_positive_btn).performClick();
		awaitToast("标题不能为空");
		type(create, R.id.create_thread_title, "晚上");
		type(create, R.id.create_thread_text, "");
		click(create, R.id.layout_imgLogo);
		saveDialog().findViewById(R.id.dialog_positive_btn).performClick();
		awaitToast("记录内容不能为空");
		assertFalse(create.isFinishing());

		type(create, R.id.create_thread_text, "今天很累");
		click(create, R.id.layout_imgLogo);
		saveDialog().findViewById(R.id.dialog_positive_btn).performClick();
		// A valid save finishes the screen with friend 3 in its result. The drafts file holds
		// exactly one local record titled 晚上.
		assertTrue(create.isFinishing());
		assertEquals(3, shadowOf(create).getResultIntent().getIntExtra("friend", -1));
		List<Record> saved = (List<Record>) FileUtils.ReadObjectFile(drafts(name));
		assertEquals(1, saved.size());
		assertEquals("晚上", saved.get(0).getSubject());
		assertTrue(saved.get(0).isLocalRecord());
		assertEquals(3, saved.get(0).getFriend());

		CreateRecordActivity discard = open(CreateRecordActivity.class, intent);
		type(discard, R.id.create_thread_title, "不要了");
		type(discard, R.id.create_thread_text, "不要了");
		click(discard, R.id.layout_imgLogo);
		// Declining finishes the screen without writing: the drafts file still holds one record
		// and the server has none with that subject.
		saveDialog().findViewById(R.id.dialog_negative_btn).performClick();
		assertTrue(discard.isFinishing());
		assertEquals(1, ((List<?>) FileUtils.ReadObjectFile(drafts(name))).size());
		assertEquals(null, newest(server, "不要了"));
	}

	/** The tab-paged screen that the voice button starts opens with no tabs; tabs added after clear() are the ones shown. */
	@Test
	public void theVoiceButtonsTabPagedScreenOpensAndShowsTheTabsAddedAfterClear() throws Exception {
		signIn(name("rec_voice"));
		CreateRecordActivity create = open(CreateRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateRecordActivity.class));
		click(create, R.id.record_img_voice);
		Intent started = shadowOf(create).getNextStartedActivity();
		assertEquals(BasePagerWithTabHostActivity.class.getName(), started.getComponent().getClassName());
		BasePagerWithTabHost pager = (BasePagerWithTabHost) open(BasePagerWithTabHostActivity.class, started).findViewById(R.id.pager_tabHost);
		// The tab added before clear() is dropped. The tab added afterwards, once set as default,
		// shows its selector.
		pager.addTab(pager.getTabView("旧"), pager.getDefaultDivider(), new Fragment());
		pager.clear();
		View tab = pager.getTabView("新");
		pager.addTab(tab, pager.getDefaultDivider(), new Fragment());
		pager.getAdapter().notifyDataSetChanged();
		pager.setDefaultTab(0);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.image_selector).getVisibility());
	}

	@Test
	public void aDraftAndAPublishedRecordAreEditedAndPublished() throws Exception {
		String name = name("rec_editor");
		String uid = signIn(name);
		CreateRecordActivity create = open(CreateRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateRecordActivity.class).putExtra("friend", 0));
		type(create, R.id.create_thread_title, "草稿标题");
		type(create, R.id.create_thread_text, "草稿内容");
		click(create, R.id.layout_imgLogo);
		saveDialog().findViewById(R.id.dialog_positive_btn).performClick();
		Record draft = ((List<Record>) FileUtils.ReadObjectFile(drafts(name))).get(0);

		// statue 6002 together with localid opens the saved draft. Publishing it stores the new
		// message on the server and empties the drafts file.
		Intent fromList = new Intent(RuntimeEnvironment.getApplication(), CreateRecordActivity.class).putExtra("statue", 6002)
				.putExtra("friend", draft.getFriend()).putExtra("localid", draft.getLocalid());
		CreateRecordActivity edit = open(CreateRecordActivity.class, fromList);
		assertEquals("草稿标题", text(edit, R.id.create_thread_title));
		type(edit, R.id.create_thread_text, "草稿改好了");
		click(edit, R.id.btnRightThirdly);
		awaitFinish(edit);
		assertEquals("草稿改好了", newest(server, "草稿标题").get("message"));
		assertTrue(((List<?>) FileUtils.ReadObjectFile(drafts(name))).isEmpty());

		int blogid = (Integer) newest(server, "草稿标题").get("blogid");
		WebRecordActivity read = WebRecordActivityTest.open(server, blogid);
		click(read, R.id.record_write_icon);
		Intent editor = shadowOf(read).getNextStartedActivity();
		// The reading screen hands its pending result on to the editor with FORWARD_RESULT and
		// finishes itself.
		assertTrue((editor.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertTrue(read.isFinishing());
		CreateRecordActivity published = open(CreateRecordActivity.class, editor);
		awaitText((EditText) published.findViewById(R.id.create_thread_text), "草稿改好了");
		assertEquals("草稿标题", text(published, R.id.create_thread_title));
		type(published, R.id.create_thread_title, "改过的标题");
		click(published, R.id.btnRightThirdly);
		awaitFinish(published);
		assertEquals(Activity.RESULT_OK, shadowOf(published).getResultCode());
		// The edited record keeps its blogid and uid, so the existing record was updated rather
		// than a new one created.
		assertEquals(blogid, newest(server, "改过的标题").get("blogid"));
		assertEquals(Integer.parseInt(uid), newest(server, "改过的标题").get("uid"));
	}

	@Test
	public void textTypedIntoADraftBeforeItsPictureArrivesIsKept() throws Exception {
		String name = name("rec_picture_draft");
		signIn(name);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ImageItem image = new ImageItem();
		// The picture is kept in the server's store, and the draft's message refers to it by picid
		// inside [img]…[/img].
		image.setPicid(server.store.keepImage(png.toByteArray()));
		image.setImageurl(server.store.imageUrl(image.getPicid()));
		Record draft = new Record();
		draft.setSubject("有图的草稿");
		draft.setMessage("[img]" + image.getPicid() + "[/img]");
		draft.setImagelist(new ArrayList<ImageItem>(Arrays.asList(image)));
		draft.setLocalRecord(true);
		draft.setLocalid(5);
		FileUtils.WriteObjectFile(drafts(name), new ArrayList<Record>(Arrays.asList(draft)));

		// Only create() runs, so text is typed before start and resume. The draft and its picture
		// arrive later, and the typed tail must survive alongside the one image span.
		ActivityController<CreateRecordActivity> edit = Robolectric.buildActivity(CreateRecordActivity.class, new Intent().putExtra("statue", 6002).putExtra("localid", 5L)).create();
		type(edit.get(), R.id.create_thread_text, draft.getMessage() + "又写了一句");
		edit.start().resume().visible();
		final EditText text = (EditText) edit.get().findViewById(R.id.create_thread_text);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length == 1;
			}
		});
		assertEquals(draft.getMessage() + "又写了一句", text.getText().toString());
	}
}
