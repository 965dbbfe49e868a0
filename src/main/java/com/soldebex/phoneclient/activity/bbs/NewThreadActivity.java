/*
 * Composes a forum thread, either a new one in forum fid or an edit of post pid in thread tid when
 * the "isedit" extra is true. In edit mode the server's subject, message and attachment ids are
 * loaded first, with placeholder images built for each attachment. Images come from a
 * camera/gallery popup, pass through dealTakePhoto with result code 3002, and are then uploaded
 * from the temp file up_load_image.jpg. Each uploaded image's aid becomes an inline tag in the
 * text, a tag/bitmap pair in pairs (used by EditTextUtils to draw tags as images), and an entry in
 * the comma-separated aids. The header upload button checks the input and sends the title, content
 * and aids, and success returns RESULT_OK to the caller.
 */
package com.soldebex.phoneclient.activity.bbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.CameraPopAdapter;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.ImageItem;
import com.soldebex.phoneclient.model.NewThreadImg;
import com.soldebex.phoneclient.model.ThreadInfo;
import com.soldebex.phoneclient.util.EditTextUtils;

import java.util.List;
import java.util.Vector;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.AsyncImageLoader;
import org.obvazo.utils.CoreUtils;

/**
 * @说明:发新帖
 */
public class NewThreadActivity extends BaseActivity {

	private EditText editTitle, editContext;							//标题，内容
	private CtrlHeader ctrlHeader;										//标题栏
	private boolean isEditMode;											//是编辑模式?
	private String fid, pid, tid;										//版块fid, 帖子pid, 主题tid
	public final static String IMAGE_TYPE = "image/*";					//图片文件类型
	private CameraPopAdapter adapterDown;								//相机
	public ImageView camera;											//相机按钮
	private String current_context;										//当前内容
	private Uri mTempTakePhotoUri;										//当前相机URI
	/**
	 * For example, after uploads returning aids 12 and 15 this holds "12,15".
	 */
	private String aids = "";											//图文列表里每个图片的对应aid以逗号划分形成的字符串
	private String fidpw = "";
	
	/**
	 * Tag/bitmap pairs that getImageEditSpannable uses to draw each image tag in the content as a
	 * picture; entries are only added, never removed.
	 */
	private Vector<EditTextUtils.TabImagePairsModel> pairs = new Vector<EditTextUtils.TabImagePairsModel>();

	/**
	 * @说明:初始化
	 * @param savedInstanceState
	 * @return void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_thread);
		
		// 获取上一界面提供的参数
		Intent intent = getIntent();
		isEditMode = intent.getBooleanExtra("isedit", false);
		fid = intent.getStringExtra("fid");
		pid = intent.getStringExtra("pid");
		tid = intent.getStringExtra("tid");

		// Views must exist before getThreadinfo, because its response handler writes into
		// editTitle and editContext, and the title is set on ctrlHeader.
		initViews();
		
		if (isEditMode) {
			getThreadinfo();
			ctrlHeader.setTitle("编辑帖子");
		}
	}

	/**
	 * @说明:处理拍照、选图及压缩后的返回结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return void
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK, such as a cancelled camera or gallery pick, is dropped
		// before the request code is examined.
		if (resultCode == RESULT_OK) {
			current_context = editContext.getText().toString();
			switch (requestCode) {
			// 3000 is a camera capture, processed from the temp file by name; 3005 is a gallery
			// pick, processed from the URI in the returned intent. Both hand 3002 to
			// dealTakePhoto, and a result with that code, or with 3001, leads to the upload.
			case 3000:
				if (resultCode == RESULT_OK) {
					dealTakePhoto(
							"up_load_image.jpg", -1, -1, -1, -1,
							3002);
				}
				break;

			case 3005:
				if (resultCode == RESULT_OK) {
					dealTakePhoto(data.getData(), "up_load_image.jpg", -1,
							-1, -1, -1, 3002);
				}
				break;
			case 3002:
				if (resultCode == RESULT_OK) {
					uploadThreadImage();
				}
				break;
			case 3001:
				if (resultCode == RESULT_OK) {
					//将压缩后的图片上传服务器
					if (resultCode == RESULT_OK) {
						uploadThreadImage();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @说明:上传图片
	 * @return void
	 */
	private void uploadThreadImage() {

		// The image is compressed before upload, and the progress dialog is made non-cancelable
		// while the file is sent.
		compressImage();
		setProgressDialogCancelable(false);
		APIManager imageAPIManager = getAPIManager(
				"upload_thread_img_complete",
				new ICallBack<APIManagerEvent<APIResult<NewThreadImg>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<NewThreadImg>> e) {

						// Only status 1 adds the image; any other status leaves the text, pairs
						// and aids unchanged.
						if (e.data.getStatus() == 1) {
							// The thumbnail is read back from the same temp file that was uploaded
							// and scaled to 100x100 for inline display.
							Bitmap bitmap = getThumbnail(
									getTmpRawImageUri("up_load_image.jpg"),
									100, 100);
							
							final String name = createImageTag(e.data.getData()
									.getAid());
							EditTextUtils.TabImagePairsModel pair = new EditTextUtils.TabImagePairsModel(
									name, bitmap);
							pairs.add(pair);
							// The new tag is appended to the end of the current text, and the
							// whole text is re-rendered so the new tag and all earlier tags show
							// as images.
							editContext.setText(EditTextUtils
									.getImageEditSpannable(editContext.getText() + name, pairs));

							// Builds the comma-separated list: starting from empty, aid 12 gives
							// "12", and a later aid 15 gives "12,15".
							if (aids == "") {
								aids = e.data.getData().getAid() ;
							} else {
								aids = aids.substring(0) + ","
										+ e.data.getData().getAid();
							}
						}
					}
				}, true);
		imageAPIManager.UploadThreadImg(getTmpRawImageUri(
				"up_load_image.jpg").getPath());
	}

	/**
	 * Each image first gets the pic_replace placeholder. When the network image arrives, the
	 * text as it stands (with the user's edits) is rendered again.
	 */
	private void setEditModePairs(ThreadInfo threadInfo) {
		List<ImageItem> imagelist = threadInfo.getImagelist();
		// No images means no pairs are added, so the message is later rendered as plain text.
		if(imagelist == null || imagelist.isEmpty()){
			return ;
		}
		int size = imagelist.size();
		for (int i = 0; i < size; i++) {
			String imageTab = createImageTag("" + imagelist.get(i).getAid());
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.pic_replace);
			final EditTextUtils.TabImagePairsModel pair = new EditTextUtils.TabImagePairsModel(imageTab, bitmap);
			pair.setUrl(imagelist.get(i).getImageurl());
			// The pair is added to pairs right after this call, so when the image arrives, the
			// re-render can find it there and show the real bitmap in place of the placeholder.
			pair.getImageFromNet(this, new AsyncImageLoader.ICallBack(){

				@Override
				public void callback(Bitmap bmp) {
					pair.setBitmap(bmp);
					// Posting to editContext runs setText on the UI thread, since the loader
					// callback may arrive on another thread.
					editContext.post(new Runnable() {
						
						@Override
						public void run() {
							editContext.setText(EditTextUtils
									.getImageEditSpannable(editContext.getText().toString(), pairs));
						}
					});
				}
				
			});
			pairs.add(pair);
		}
	}

	/**
	 * @说明:初始化页面控件
	 * @return void
	 */
	private void initViews() {

		editTitle = (EditText) findViewById(R.id.create_thread_title);
		editContext = (EditText) findViewById(R.id.create_thread_text);
		
		ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		ctrlHeader.setNewThreadMode();
		ctrlHeader.AddEventListener("header_btn_right_third_click", onHeaderRightThirdlyClick);
		ctrlHeader.AddEventListener("header_btn_back_click",onHeaderBackClick);

		
		camera = (ImageView) findViewById(R.id.thread_img_camera);
		
		// 相机按钮
		adapterDown = new CameraPopAdapter(this);
		// The popup's vertical offset comes from the create_record_navigate_hight dimension
		// resource.
		ctrlPopWindowDown.setLocationY((int) getResources().getDimension(	R.dimen.create_record_navigate_hight));
		ctrlPopWindowDown.setAdapter(adapterDown);
		ctrlPopWindowDown.setListener(listenerDown);

		// 相机按钮监听
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A "[voice]" tag already in the content blocks the image popup and shows a toast
				// instead.
				if (checkTag("voice")) {
					showToast("已经存在语音");
				} else {
					// The soft keyboard is hidden before the popup opens.
					CoreUtils.HideSoftInput();
					ctrlPopWindowDown.changePopState(v, true);
				}
			}
		});
	}

	/**
	 * @说明:查看当前标签是否存在,目前只针对音频标签
	 * @param tag
	 * @return boolean
	 */
	private boolean checkTag(String tag) {
		
		// For example, tag "voice" is searched for as the literal text "[voice]" in the content.
		StringBuffer sb = new StringBuffer();
		sb.append("[" + tag + "]");
		return editContext.getText().toString().contains(sb.toString());
	}

	/**
	 * @说明:编辑模式，获取当前帖子内容
	 * @return void
	 */
	private void getThreadinfo() {
	
		// Unlike the image upload, this loading dialog may be cancelled.
		setProgressDialogCancelable(true);
		APIManager apiManager = getAPIManager(
				"get_update_thread_info",
				new ICallBack<APIManagerEvent<APIResult<ThreadInfo>>>() {
					@Override
					public void CallBackFunction(APIManagerEvent<APIResult<ThreadInfo>> e) {
						editTitle.setText(e.data.getData().getSubject());
						// Pairs must exist before the message is rendered, so the image tags in
						// the server text are drawn with their placeholders.
						setEditModePairs(e.data.getData());
						editContext.setText(EditTextUtils.getImageEditSpannable(e.data.getData().getMessage(),pairs));
						
						// Seeding aids with the existing attachments keeps them in the list sent
						// by SendEidtThread; for example, [3, 7] gives "3,7", and later uploads
						// are appended after them.
						int[] aid = e.data.getData().getAids();
						int size = aid.length;
						for (int i = 0; i < size; i++) {
							if (aids == "") {
								aids = "" + aid[i];
							} else {
								aids = aids.substring(0) + "," + aid[i];
							}
						}
					}
				});
		apiManager.GetEditThreadInfo(fid, tid, pid);
	}

	/**
	 * @说明:标题栏上传按钮监听
	 */
	ICallBack onHeaderRightThirdlyClick = new ICallBack() {
		@Override
		public void CallBackFunction(Object e) {
			upLoadRecord();
		}
	};
	
	/**
	 * @说明:监听函数，标题栏返回事件
	 */
	ICallBack onHeaderBackClick = new ICallBack() {
		
		@Override
		public void CallBackFunction(Object e) {
			
			// Leaving by the back button also reports RESULT_OK, even when nothing was posted, so
			// the caller reloads either way.
			setResult(RESULT_OK);
			NewThreadActivity.this.finish();
		}
	};

	/**
	 * @说明:监听上传事件
	 * @return void
	 */
	public void upLoadRecord() {

		String title = editTitle.getText().toString();
		String content = editContext.getText().toString();
		// An empty title or empty content stops the send with a toast; otherwise isEditMode
		// chooses between editing and creating.
		if (title == null || title.equals("") || content == null	|| content.equals("")) {
			showToast("标题或内容不能为空", Toast.LENGTH_SHORT);
		} else {
			if (isEditMode) {
				SendEidtThread(title, content);
			} else {
				SendNewThread(title, content);
			}
		}
	}

	/**
	 * @说明:发送，上传新帖
	 * @param title
	 * @param content
	 * @return void
	 */
	protected void SendNewThread(String title, String content) {

		setProgressDialogCancelable(true);
		APIManager threadAPIManager = getAPIManager(
				"send_new_thread_complete",
				new ICallBack<APIManagerEvent<APIResult<String>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<String>> e) {
						// Only status 1 closes the screen with RESULT_OK; any other status leaves
						// the editor open with its content intact.
						if (e.data.getStatus() == 1) {

							showToast("上传成功");
							//通知父页面改变数据
							setResult(RESULT_OK,getIntent());
							NewThreadActivity.this.finish();
						}	
					}
				}, true);
		// aids carries every uploaded image's id, so the server can link the attachments that the
		// inline tags refer to.
		threadAPIManager.SendNewThread(fid, fidpw, title, content, aids);
	}
	
	/**
	 * @说明:发送，上传编辑过的帖子
	 * @param title
	 * @param content
	 * @return void
	 */
	protected void SendEidtThread(String title, String content) {

		APIManager threadAPIManager = getAPIManager(
				"send_update_thread",
				new ICallBack<APIManagerEvent<APIResult<String>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<String>> e) {
						if (e.data.getStatus() == 1) {
							showToast("上传成功");
							//通知父页面改变数据
							setResult(RESULT_OK,getIntent());
							NewThreadActivity.this.finish();
						}
					}
				}, true);
		// The edit request names the post by fid, tid and pid, the same identifiers used to load
		// it in getThreadinfo.
		threadAPIManager.SendEditThread(fid, tid, pid, title, content, aids);
	}
	
	// 弹出框点击监听:点击拍照或选择图库
	private AdapterView.OnItemClickListener listenerDown = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// Popup row 0 opens the gallery and row 1 the camera; the camera URI is kept so the
			// capture can be found when the result returns.
			switch (index) {
			case 0:
				// 从图库获取图片
				pickPhotoFromAblum();
				break;
			case 1:
				// 拍照获取图片
				mTempTakePhotoUri = takePhoto();
				break;
			default:
				break;
			}
			// The popup is dismissed for every row, including indexes with no action.
			ctrlPopWindowDown.dismiss();
		}
	};

}
