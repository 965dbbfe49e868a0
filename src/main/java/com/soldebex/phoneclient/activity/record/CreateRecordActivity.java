/*
 * Lets the user write a record (title plus body text with inline bracket tags for attachments),
 * mark it public or private, and either upload it through APIManager or keep it as a draft in a
 * per-user serialized list file. onCreate reads the intent extras, initManager registers the
 * upload callbacks, and initViews wires the header, popups and save dialog, then calls resetUI to
 * fill the fields from the server (when a blogid is given) or from a stored draft (matched by
 * localid). The fields record, pairs, localRecords and filePath are shared by all of these steps.
 * prepareRecord must run before any upload or save so that record reflects the screen. After a
 * successful upload, the matching draft is removed from the file.
 */
package com.soldebex.phoneclient.activity.record;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.CameraPopAdapter;
import com.soldebex.phoneclient.activity.adapter.RecordTypePopAdapter;
import com.soldebex.phoneclient.activity.dialog.DeleteAlertDialog;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BasePagerWithTabHostActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.ImageItem;
import com.soldebex.phoneclient.model.Record;
import com.soldebex.phoneclient.util.EditTextUtils;
import com.soldebex.phoneclient.util.EditTextUtils.TabImagePairsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.AsyncImageLoader;
import org.obvazo.utils.BitmapUtils;
import org.obvazo.utils.DebugUtils;
import org.obvazo.utils.FileUtils;

public class CreateRecordActivity extends BaseActivity {

	public ImageView camera, voice;
	private EditText editTitle, editContext;

	private APIManager recodeAPIManager, voiceAPIManager, videoAPIManager;
	
	private DeleteAlertDialog deleteAlertDialog;

	/**
	 * statue picks create or edit mode, friend is 0 for public and 3 for private, and a blogid of
	 * -1 means there is no server-side record.
	 */
	private int statue, friend, blogid = -1;
	/**
	 * A dateline of 0 makes upLoadRecord use the create call without a date; localid identifies a
	 * draft inside the local file.
	 */
	private long dateline, localid;
	/**
	 * filePath stays null when CacheDir is empty, which turns off local saving; the back button
	 * then closes without asking.
	 */
	public String filePath;
	private Uri mTempTakePhotoUri;

	private List<Record> localRecords;
	private Record record;
	private String smallImagePath;
	/**
	 * Each pair links a tag string to the bitmap drawn in its place; the whole vector is passed to
	 * the spannable builder on every rebuild.
	 */
	private Vector<TabImagePairsModel> pairs = new Vector<TabImagePairsModel>();

	public static final String FILE_LOCAL_RECORDS = "local_records";

	public CtrlHeader ctrlHeader;
	private RecordTypePopAdapter adapterUp;
	private CameraPopAdapter adapterDown;

	public static final int TYPE_PUBLIC_RECORD = 0, TYPE_PRIVATE_RECORD = 3;
	
	private String current_context;
	public static final String IMAGE_TYPE = "image/*";
	public static final String VIDEO_TYPE = "video/*";
	
	/**
	 * Discards the unsaved changes and closes without setting a result.
	 */
	protected android.view.View.OnClickListener negativeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CreateRecordActivity.this.deleteAlertDialog.DismissDialog();
			finish();
		}
	};

	protected android.view.View.OnClickListener positiveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(editContext.getText().toString())) {
				showToast("记录内容不能为空");
			} else if (TextUtils.isEmpty(editTitle.getText().toString()))
				showToast("标题不能为空");
			else {
				saveRecordAtLocation();
				Intent intent = getIntent();
				intent.putExtra("friend", record.getFriend());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			// The dialog is closed on every branch, including a failed check, so the user sees the
			// toast with the dialog already gone.
			if (deleteAlertDialog.isShowing()) {
				deleteAlertDialog.DismissDialog();
			}
		}
	};

	protected android.view.View.OnClickListener cameraListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 已有语音时不能再添加图片或视频
			if (checkTag("voice")) {
				showToast("已经存在语音");
			} else {
				// Anchors the attachment popup at the horizontal middle of the camera button.
				ctrlPopWindowDown.changePopState(v, true, v.getWidth() / 2,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			}
		}
	};

	protected android.view.View.OnClickListener voiceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CreateRecordActivity.this,
					BasePagerWithTabHostActivity.class);
			startActivity(intent);
		}
	};

	private AdapterView.OnItemClickListener listenerUp = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The header title shows the chosen item's text, and prepareRecord later reads that
			// title back, so the item text must equal the private label to make the record
			// private.
			ctrlHeader.setCreateRecordMode(parent.getItemAtPosition(position)
					.toString());
			ctrlPopWindowUp.dismiss();
		}
	};

	private AdapterView.OnItemClickListener listenerDown = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 opens the album, 1 takes a photo and keeps its URI for later, and 2 opens
			// a video picker with request code 3003.
			switch (position) {
			case 0:
				pickPhotoFromAblum();
				break;
			case 1:
				mTempTakePhotoUri = takePhoto();
				break;
			case 2:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(VIDEO_TYPE);
				startActivityForResult(intent, 3003);
				break;
			default:
				break;
			}
			ctrlPopWindowDown.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_record);
		// Gives a path of the form CacheDir + username + ".local_records", so each user has a
		// separate draft file.
		if (!TextUtils.isEmpty(CacheDir)) {
			filePath = CacheDir + UserHelper.getProfile().getUsername() + "."
					+ CreateRecordActivity.FILE_LOCAL_RECORDS;
		}

		// The defaults are create mode, public, no blogid, and 0 for both dateline and localid.
		statue = this.getIntent().getIntExtra("statue", REQUEST_CREATE_RECODE);
		friend = this.getIntent().getIntExtra("friend", 0);
		blogid = this.getIntent().getIntExtra("blogid", -1);
		dateline = this.getIntent().getLongExtra("dateline", 0);
		localid = this.getIntent().getLongExtra("localid", 0);
		// Starts as an empty record; in edit mode it is replaced by the server copy or by the
		// stored draft.
		record = new Record();
		
		
		initManager();
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Takes a snapshot of the body before any upload starts; the voice callback appends its
		// tag to this snapshot.
		current_context = editContext.getText().toString();
		// Every attachment reuses one fixed file name, so each new pick overwrites the previous
		// compressed file.
		String name = "up_load_image.jpg";
		smallImagePath = getImageCacheDir() + name;
		switch (requestCode) {

		// Requests 3000 and 3005 go through dealTakePhoto with 3002 as the next request code (3005
		// also passes the picked URI), while 3001 and 3002 upload directly.
		case 3000:
			if (resultCode == Activity.RESULT_OK) {
				dealTakePhoto(name, -1, -1, -1, -1, 3002);
			}
			break;
		case 3001:
			if (resultCode == RESULT_OK) {
				upLoadImage();
			}
			break;
		case 3002:
			if (resultCode == RESULT_OK) {
				upLoadImage();
			}
			break;
		case 3005:
			if (resultCode == RESULT_OK) {
				dealTakePhoto(data.getData(), name, -1, -1, -1, -1,
						3002);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes the image scaled within 1024 and bitmapMaxWidth, compresses it, and overwrites
	 * smallImagePath; any failure is passed to the caller.
	 */
	private void getSmallImage(String oldPath, int bitmapMaxWidth)
			throws Exception {
		Bitmap bitmap = BitmapUtils.GetSmallBitmap(oldPath, 1024,
				bitmapMaxWidth);
		bitmap = BitmapUtils.compressImage(bitmap);
		FileUtils.WriteFile(smallImagePath, bitmap);
	}

	/**
	 * Same as the two-argument version, but passes resolution on to the compression step.
	 */
	private void getSmallImage(String oldPath, int bitmapMaxWidth,
			int resolution) throws Exception {
		Bitmap bitmap = BitmapUtils.GetSmallBitmap(oldPath, 1024,
				bitmapMaxWidth);
		bitmap = BitmapUtils.compressImage(bitmap, resolution);
		FileUtils.WriteFile(smallImagePath, bitmap);
	}

	private void initViews() {

		// The header is created first because resetUI and the header event listeners write into
		// it.
		ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		deleteAlertDialog = new DeleteAlertDialog(this);
		deleteAlertDialog.setPositiveListener(positiveListener);
		deleteAlertDialog.setNegativeListener(negativeListener);
		// The dialog's positive button saves a local draft and its negative button discards the
		// changes.
		deleteAlertDialog.onCreateDialog(false, "是否保存到本地");

		editTitle = (EditText) findViewById(R.id.create_thread_title);
		editContext = (EditText) findViewById(R.id.create_thread_text);
		voice = (ImageView) findViewById(R.id.record_img_voice);
		camera = (ImageView) findViewById(R.id.thread_img_camera);
		voice.setVisibility(View.GONE);
		camera.setOnClickListener(cameraListener);
		voice.setOnClickListener(voiceListener);

		adapterUp = new RecordTypePopAdapter(this);
		ctrlPopWindowUp.setAdapter(adapterUp);
		ctrlPopWindowUp.setListener(listenerUp);

		adapterDown = new CameraPopAdapter(this);
		ctrlPopWindowDown
				.setLocationY((int) getResources().getDimension(
						R.dimen.create_record_navigate_hight));
		ctrlPopWindowDown.setAdapter(adapterDown);
		ctrlPopWindowDown.setListener(listenerDown);
		
		// Must run after both edit fields are assigned, because edit mode writes the title and
		// body into them.
		resetUI();
		ctrlHeader.AddEventListener("header_btn_right_third_click", new ICallBack() {

			@Override
			public void CallBackFunction(Object e) {
				upLoadRecord();
			}
		});

		ctrlHeader.AddEventListener("header_btn_back_click", new ICallBack() {

			@Override
			public void CallBackFunction(Object e) {
				// Without a file path there is nowhere to save a draft, so back closes at once.
				if (TextUtils.isEmpty(filePath)) {
					finish();
				} else {
					deleteAlertDialog.show();
				}
			}
		});

		ctrlHeader.AddEventListener("header_btn_title_click", new ICallBack() {

			@Override
			public void CallBackFunction(Object e) {
				// Sets the offset to (header_height - title height) / 2; for example, 48 and 20
				// give 14.
				ctrlPopWindowUp
						.setLocationY(((int) getResources().getDimension(
								R.dimen.header_height) - ctrlHeader
								.getTvTitle().getHeight()) / 2);
				ctrlPopWindowUp.changePopState(ctrlHeader.getTvTitle(), false);
			}
		});

	}

	private void resetUI() {
		// Any friend value other than 0 or 3 leaves the header mode as the layout set it.
		switch (friend) {
		case TYPE_PUBLIC_RECORD:
			ctrlHeader.setCreateRecordMode("公开记录");
			break;
		case TYPE_PRIVATE_RECORD:
			ctrlHeader.setCreateRecordMode("私密记录");
			break;
		}

		// Only edit mode changes anything here. A blogid loads the record from the server;
		// otherwise the draft with the same localid is loaded from the file.
		switch (statue) {
		case REQUEST_EDIT_RECODE:
			if (blogid != -1)
				editRecodeView();
			else {
				if (!TextUtils.isEmpty(filePath) && FileUtils.IsFileExist(filePath)) {
					try {
						// An unreadable file is deleted, which loses every draft but still lets
						// the screen open.
						localRecords = (List<Record>) FileUtils.ReadObjectFile(filePath);
					} catch (Exception e) {
						e.printStackTrace();
						FileUtils.DeleteFile(filePath);
					}
				}

				if (localRecords != null) {
					int size = localRecords.size();
					for (int i = 0; i < size; i++) {
						// The first draft with a matching localid wins; if none matches, record
						// stays empty and the fields stay blank.
						if (localRecords.get(i).getLocalid() == localid) {
							record = localRecords.get(i);
							// Keeps the draft's own date, so a later upload sends it with the
							// create call that takes a date.
							dateline = record.getDateline();
							editTitle.setText(record.getSubject());
							// Builds the pairs before setText so that the tags in the message
							// already have bitmaps when the spannable is made.
							setEditModePairs(record.getImagelist());
							editContext.setText(EditTextUtils.getImageEditSpannable(
									record.getMessage(), pairs));
							break;
						}
					}
				}
			}
			break;
		}
	}

	protected void initManager() {
		// Only status 1 deletes the draft, returns friend to the caller and closes; any other
		// status leaves the screen open.
		recodeAPIManager = getAPIManager("create_recode_complete", new ICallBack<APIManagerEvent<APIResult<String>>>() {

			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<String>> e) {
				if (e.data.getStatus() == 1) {
					showToast("上传成功");
					deleteLocalRecord(record.getLocalid(), record.getBlogid());
					CreateRecordActivity.this.getIntent().putExtra("friend",
							record.getFriend());
					CreateRecordActivity.this.setResult(Activity.RESULT_OK,
							CreateRecordActivity.this.getIntent());
					finish();
				}
			}
		}, true);
		
		videoAPIManager = getAPIManager("upload_recode_video_complete", new ICallBack<APIManagerEvent<APIResult<ImageItem>>>() {

			@Override
			public void CallBackFunction(
					APIManagerEvent<APIResult<ImageItem>> e) {
				if(e.data.getStatus() == 1){
					// The thumbnail is read from the shared temporary file, so it shows whatever
					// was written there last.
					Bitmap bitmap = getThumbnail(getTmpRawImageUri("up_load_image.jpg"), 100, 100);
					String name = createImageTag(e.data.getData().getPicid());
					TabImagePairsModel pair = new TabImagePairsModel(name, bitmap);
					pairs.add(pair);
					editContext.setText(EditTextUtils
							.getImageEditSpannable(editContext.getText()
									.toString()
									+ name, pairs));
				}
			}
		}, true);
		
		voiceAPIManager = getAPIManager("upload_recode_voice_complete", new ICallBack<APIManagerEvent<APIResult<ImageItem>>>() {

			@Override
			public void CallBackFunction(
					APIManagerEvent<APIResult<ImageItem>> e) {
				if(e.data.getStatus() == 1){
					// Replaces the body with the earlier snapshot plus the tag, so any typing done
					// after onActivityResult is dropped.
					editContext.setText(current_context + createImageTag(e.data.getData().getPicid()));
				}
			}
		}, true);
		hideProgressDialog();
	}

	private void editRecodeView() {
		APIManager editAPIManager = getAPIManager(
				"edit_recode_complete",
				new ICallBack<APIManagerEvent<APIResult<Record>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<Record>> e) {
						if (e.data.getStatus() == 1) {
							// The server copy replaces record, and its first image becomes the
							// cover URL.
							record = e.data.getData();

							if (record.getImagelist() != null
									&& !record.getImagelist().isEmpty())
								record.setImageurl(record.getImagelist().get(0)
										.getImageurl());
							editTitle.setText(record.getSubject());
							setEditModePairs(record.getImagelist());
							editContext.setText(EditTextUtils
									.getImageEditSpannable(
											record.getMessage(), pairs));
							switch (record.getFriend()) {
							case TYPE_PUBLIC_RECORD:
								ctrlHeader.setCreateRecordMode("公开记录");
								break;
							case TYPE_PRIVATE_RECORD:
								ctrlHeader.setCreateRecordMode("私密记录");
								break;
							}

						}
					}

				});
		// The request is asynchronous; the fields are filled only when the callback above runs.
		editAPIManager.EditRecodeView(blogid);
	}

	private void setEditModePairs(List<ImageItem> imagelist) {
		if (imagelist != null && !imagelist.isEmpty()) {
			int size = imagelist.size();
			for (int i = 0; i < size; i++) {
				String imageTab = createImageTag(imagelist.get(i).getPicid());
				// A placeholder drawable stands in for the image until the network bitmap arrives.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.pic_replace);

				final TabImagePairsModel pair = new TabImagePairsModel(
						imageTab, bitmap);
				pair.setUrl(imagelist.get(i).getImageurl());
				pair.getImageFromNet(this, new AsyncImageLoader.ICallBack() {

					@Override
					public void callback(Bitmap bmp) {
						pair.setBitmap(bmp);
						// Posting to editContext moves the rebuild onto the view's UI thread.
						editContext.post(new Runnable() {
							@Override
							public void run() {
								// Rebuilds from the current text, so the user's typing is kept
								// while every pair is drawn again.
								editContext.setText(EditTextUtils.getImageEditSpannable(
										editContext.getText().toString(), pairs));
								
							}
						});
						
					}
				});
				pairs.add(pair);
			}
		}
	}

	private void upLoadImage() {
		// Compresses first; the upload then sends the file at the temporary URI's path.
		compressImage();
		APIManager imageAPIManager = getAPIManager("upload_recode_image_complete", new ICallBack<APIManagerEvent<APIResult<ImageItem>>>() {

			@Override
			public void CallBackFunction(
					APIManagerEvent<APIResult<ImageItem>> e) {
				if (e.data.getStatus() == 1) {
					Bitmap bitmap = getThumbnail(
							getTmpRawImageUri("up_load_image.jpg"), 100, 100);
					String name = createImageTag(e.data.getData().getPicid());
					TabImagePairsModel pair = new TabImagePairsModel(name,
							bitmap);
					pairs.add(pair);
					// The new tag is added at the end of the text, not at the cursor.
					editContext.setText(EditTextUtils
							.getImageEditSpannable(editContext.getText()
									.toString()
									+ name, pairs));
					// Creates the image list when first needed; the first uploaded image becomes
					// the cover only if no cover is set yet.
					if (record.getImagelist() == null)
						record.setImagelist(new ArrayList<ImageItem>());
					record.getImagelist().add(e.data.getData());
					if (TextUtils.isEmpty(record.getImageurl())) {
						record.setImageurl(e.data.getData().getImageurl());
					}
				}
			}

		}, true);
		
		imageAPIManager.UpLoadRecodeImage(getTmpRawImageUri("up_load_image.jpg").getPath());
	}

	/**
	 * Searches for the opening tag anywhere in the body; for example, "[voice]12[/voice]" contains
	 * "[voice]".
	 */
	private boolean checkTag(String tag) {
		boolean exist = false;
		StringBuffer sb = new StringBuffer();
		sb.append("[" + tag + "]");
		if (editContext.getText().toString().contains(sb.toString())) {
			exist = true;
		}
		return exist;
	}
	
	public void upLoadRecord() {
		// Copies the screen into record, then picks one of three calls: new without a date, new
		// with a date, or edit by blogid.
		prepareRecord();
		showProgressDialog();
		if (record.getBlogid() == -1){
			if (record.getDateline() == 0)
				recodeAPIManager.CreateRecode(record.getSubject(),
						record.getMessage(), record.getFriend());
			else
				recodeAPIManager.CreateRecode(record.getSubject(),
						record.getMessage(), record.getFriend(),
						record.getDateline());
		} else {
			DebugUtils.d("上传编辑日志");
			recodeAPIManager.CreateRecode(
					record.getSubject(),
					record.getMessage(), record.getFriend(),
					record.getBlogid());
		}
	}

	private void saveRecordAtLocation() {
		prepareRecord();
		// Removes the older copy, found by the localid from the intent or by blogid, before the
		// new copy is added.
		deleteLocalRecord(localid, record.getBlogid());
		// Each save gets a new id in seconds (5000 ms gives 5), so a re-saved draft replaces its
		// old entry under a fresh id.
		record.setLocalid(System.currentTimeMillis() / 1000);
		record.setSubject(editTitle.getText().toString());
		record.setMessage(editContext.getText().toString());
		record.setLocalRecord(true);

		// Reads the file again after deleteLocalRecord has rewritten it, so the list no longer
		// holds the old copy.
		if (FileUtils.IsFileExist(filePath)) {
			try {
				localRecords = (List<Record>) FileUtils.ReadObjectFile(filePath);
			} catch (Exception e) {
				e.printStackTrace();
				FileUtils.DeleteFile(filePath);
			}
		}

		if (localRecords == null)
			localRecords = new ArrayList<Record>();

		localRecords.add(record);

		try {
			FileUtils.WriteObjectFile(filePath, localRecords);
		} catch (Exception e) {
			e.printStackTrace();
			FileUtils.DeleteFile(filePath);
			// If writing fails, the file is deleted and the write is tried one more time.
			FileUtils.WriteObjectFile(filePath, localRecords);
		}
	}

	/**
	 * For each item, a matching blogid (when blogid is not -1) removes it; otherwise a matching
	 * localid does. Only the first match is removed, and the list is written back even if nothing
	 * matched.
	 */
	private void deleteLocalRecord(long localid, int blogid) {
		if (TextUtils.isEmpty(filePath)) {
			// The caller is not stopped by this return, so saveRecordAtLocation still goes on.
			showToast("没有存储设备,不能本地保存");
			return;
		} else {
			if (FileUtils.IsFileExist(filePath)) {
				try {
					localRecords = (List<Record>) FileUtils.ReadObjectFile(filePath);
				} catch (Exception e) {
					e.printStackTrace();
					FileUtils.DeleteFile(filePath);
				}
			}

			if (localRecords != null) {
				int size = localRecords.size();
				for (int i = 0; i < size; i++) {
					Record item = localRecords.get(i);
					if (blogid != -1 && item.getBlogid() == blogid) {
						localRecords.remove(item);
						break;
					} else {
						if (item.getLocalid() == localid) {
							localRecords.remove(item);
							break;
						}
					}
				}
			}
			try {
				FileUtils.WriteObjectFile(filePath, localRecords);
			} catch (Exception e) {
				e.printStackTrace();
				FileUtils.DeleteFile(filePath);
				FileUtils.WriteObjectFile(filePath, localRecords);
			}
		}
	}

	protected void prepareRecord() {
		// Privacy comes from the header text: any title other than the private label gives a
		// public record.
		String tag = ctrlHeader.getTvTitle().getText().toString();
		record.setSubject(editTitle.getText().toString());
		record.setMessage(editContext.getText().toString());
		record.setFriend(TYPE_PUBLIC_RECORD);
		// A dateline of 0 here later selects the create call without a date.
		record.setDateline(dateline);

		if (tag.equals("私密记录")) {
			record.setFriend(TYPE_PRIVATE_RECORD);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected String getLatestImage() {
		String path = null;
		// Sorts by _id descending and takes the DATA column of the first row; the result is null
		// when there are no images.
		String sortOrder = MediaStore.Images.Media._ID + " desc";
		String[] items = { "_id", MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items, null,
				null, sortOrder);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				path = cursor.getString(1);

			}
		}
		return path;
	}

	/**
	 * 视频
	 */
	protected String createVideoTag(String id) {
		// For example, id "7" gives "[video]7[/video]".
		StringBuffer tag = new StringBuffer();
		tag.append('[');
		tag.append("video");
		tag.append(']');
		tag.append(id);
		tag.append('[');
		tag.append('/');
		tag.append("video");
		tag.append(']');
		return tag.toString();
	}

	/**
	 * 语音
	 */
	protected String createVocieTag(String id) {
		// For example, id "7" gives "[voice]7[/voice]"; checkTag("voice") finds its opening part.
		StringBuffer tag = new StringBuffer();
		tag.append('[');
		tag.append("voice");
		tag.append(']');
		tag.append(id);
		tag.append('[');
		tag.append('/');
		tag.append("voice");
		tag.append(']');
		return tag.toString();
	}

	/**
	 * 图片
	 */
	@Override
	protected String createImageTag(String id) {
		// For example, id "7" gives "[img]7[/img]"; this string is both the key in pairs and the
		// text placed in the body.
		StringBuffer tag = new StringBuffer();
		tag.append('[');
		tag.append("img");
		tag.append(']');
		tag.append(id);
		tag.append('[');
		tag.append('/');
		tag.append("img");
		tag.append(']');
		return tag.toString();
	}
	
	/**
	 * 图片
	 */
	protected String createImageTag(int id) {
		// Turns the number into text, so 15 gives "[img]15[/img]".
		return createImageTag("" + id);
	}

}
