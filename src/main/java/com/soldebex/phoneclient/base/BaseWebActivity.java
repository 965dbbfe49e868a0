/*
 * Base activity for screens that show a thread in a PWebView and let the user reply, edit,
 * favorite and share it. JavaScript and header callbacks start other activities for a result.
 * onActivityResult then routes each request code: photo codes end in upLoadImage, a finished reply
 * reposts the page, and a finished login retries the reply. The fields tid, pid, replyid, isReply,
 * isFavorite, aids and pairs carry state between these steps. Subclasses must supply getContext
 * and getThreadStart, and must assign webView, ctrlHeader, editReply and ctrlShareDialog before
 * the callbacks that use them fire.
 */
package com.soldebex.phoneclient.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.internal.LinkedTreeMap;
import com.soldebex.phoneclient.activity.bbs.NewThreadActivity;
import com.soldebex.phoneclient.activity.bbs.ReplyThreadActivity;
import com.soldebex.phoneclient.activity.friend.FriendHomePageActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.ctrl.CtrlPhotoChooseDialog;
import com.soldebex.phoneclient.ctrl.CtrlPhotoChooseDialogEvent;
import com.soldebex.phoneclient.ctrl.CtrlShareDialog;
import com.soldebex.phoneclient.helper.ShareInfoHelper;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.IsFavorite;
import com.soldebex.phoneclient.model.MyReplyAnchor;
import com.soldebex.phoneclient.model.NewThreadImg;
import com.soldebex.phoneclient.model.QQLoginInfo;
import com.soldebex.phoneclient.util.EditTextUtils;
import com.soldebex.phoneclient.webview.PWebView;
import com.soldebex.phoneclient.webview.WebJsEvent;
import com.soldebex.phoneclient.webview.WebViewEvent;
import com.tencent.tauth.Tencent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.DebugUtils;

public abstract class BaseWebActivity extends BaseActivity {

	/**
	 * Assigned by subclasses; onRepleyResult and the page-finished callback dereference it without
	 * a null check.
	 */
	protected PWebView webView;
	protected String url;
	/**
	 * Request body posted to url when a reply comes back; it is encoded as UTF-8 bytes, so it must
	 * be non-null by then.
	 */
	protected String encodeAuth;
	protected CtrlHeader ctrlHeader;
	/**
	 * Thread id shared by the reply, favorite and reply-result flows; it is overwritten both by
	 * onJsReplyClick and by the reply result data.
	 */
	protected String tid;
	protected String pid;
	protected String replyid;
	protected Button btn_add_img_replay;
	
	protected EditText editReply;
	protected Button btnSubmit;
	protected boolean isReply = false;
	/**
	 * Starts empty and grows by one aid per successful upload, comma-separated after the first;
	 * for example, uploads returning 7 and then 9 give "7,9".
	 */
	protected String aids = "";

	protected Tencent tencent;

	// 分享对话框
	protected CtrlShareDialog ctrlShareDialog;
	protected String shareContent;
	
	/**
	 * 0 means not favorited; checkFavorite sets it from the server, and a successful add or delete
	 * sets it to 1 or 0.
	 */
	protected int isFavorite;
	/**
	 * When non-null at page load finish, the page jumps to its #pid anchor and the field is
	 * cleared, so the jump happens once.
	 */
	protected MyReplyAnchor tempReplyAnchor;
	
	/**
	 * Used as the source context for every Intent built here.
	 */
	protected abstract Context getContext();
	/**
	 * Called to reload the thread after an edit returns RESULT_OK.
	 */
	protected abstract void getThreadStart();
	
	/**
	 * webview 加载进度变化
	 */
	protected ICallBack<WebViewEvent> webViewProgressChanged = new ICallBack<WebViewEvent>() {

		@Override
		public void CallBackFunction(WebViewEvent e) {
		}
	};

	/**
	 * javascript显示Toast
	 */
	protected ICallBack<WebJsEvent> onJsShowMsg = new ICallBack<WebJsEvent>() {
		@Override
		public void CallBackFunction(WebJsEvent e) {
			showToast(e.msg);
		}
	};

	/**
	 * webView的提交按钮点击事件
	 */
	protected View.OnClickListener onBtnSubmitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			gotReplyActiviy();
		}
	};
	
	/**
	 * webView的回复中添加图片按钮的事件
	 */
	protected View.OnClickListener onBtnImageSubmitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPhotoChooseDialog();			
		}
	};

	/**
	 * 显示提示 选择提示
	 */
	protected void showPhotoChooseDialog() {
		// A new dialog is built on each call, and its two listeners are attached to that instance
		// only.
		CtrlPhotoChooseDialog ctrlPhotoChooseDialog = new CtrlPhotoChooseDialog(
				this);
		ctrlPhotoChooseDialog.ShowDialog();
		ctrlPhotoChooseDialog.AddEventListener("take_photo_click",
				onTakePhotoClick);
		ctrlPhotoChooseDialog.AddEventListener("choose_photo_click",
				onChoosePhotoClick);
	}
	
	/**
	 * 照相提示中- 拍照按钮点击事件
	 */
	protected ICallBack<CtrlPhotoChooseDialogEvent> onTakePhotoClick = new ICallBack<CtrlPhotoChooseDialogEvent>() {
		@Override
		public void CallBackFunction(CtrlPhotoChooseDialogEvent e) {
			((CtrlPhotoChooseDialog) e.GetTarget()).DismissDialog();
			takePhoto();
		}
	};

	/**
	 * 照相提示中- 选择照片按钮点击事件
	 */
	protected ICallBack<CtrlPhotoChooseDialogEvent> onChoosePhotoClick = new ICallBack<CtrlPhotoChooseDialogEvent>() {
		@Override
		public void CallBackFunction(CtrlPhotoChooseDialogEvent e) {
			((CtrlPhotoChooseDialog) e.GetTarget()).DismissDialog();
			pickPhotoFromAblum();
		}
	};

	//javascript帖子或回复
	protected ICallBack onJsReplyClick = new ICallBack<WebJsEvent>() {
		@Override
		public void CallBackFunction(WebJsEvent e) {
			// Stored in fields so that a retry after login under REQUEST_LOGIN_FOR_REPLY reuses the same
			// tid, isReply and replyid.
			isReply = e.isReply;
			tid = e.tid;
			replyid = e.replyid;
			gotReplyActiviy();
		}
	};
	//javascript编辑帖子
	protected ICallBack<WebJsEvent> onJSUpdateThreadClick = new ICallBack<WebJsEvent>() {
		@Override
		public void CallBackFunction(WebJsEvent e) {
				// REQUEST_UPDATE_THREAD reloads the thread through getThreadStart once the edit returns
				// RESULT_OK.
				Intent intent = new Intent(getContext(), NewThreadActivity.class);
				intent.putExtra("isedit", true);
				intent.putExtra("tid", e.tid);
				intent.putExtra("fid", e.fid);
				intent.putExtra("pid", e.pid);
				startActivityForResult(intent, REQUEST_UPDATE_THREAD);
			
		}
	};
	
	/**
	 * Here shareData carries the uid; only logged-in users are sent to FriendHomePageActivity,
	 * others get a toast.
	 */
	protected ICallBack<WebJsEvent> onJSForwardToHostpageClick = new ICallBack<WebJsEvent>() {
		@Override
		public void CallBackFunction(WebJsEvent e) {
			if (UserHelper.isLogin()) {
				String uid = e.shareData;
				Intent intent = new Intent(getContext(), FriendHomePageActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			} else {
				showToast("您需要登录才能继续本操作");
			}
		}
	};
	//////////////////////////////////////////////////
	// Tool Bar
	//////////////////////////////////////////////////

	protected ICallBack onHeaderBackClick = new ICallBack() {

		@Override
		public void CallBackFunction(Object e) {
			finish();
		}
	};
	protected ICallBack onHeaderRightClick = new ICallBack() {

		@Override
		public void CallBackFunction(Object e) {
			// Toggles on the cached state: 0 adds the thread, and any other value deletes it.
			if(isFavorite == 0){
				addFavorite(tid);
			}else{
				deleteFavorite(tid);
			}
		}
	};

	protected ICallBack<WebViewEvent> webViewPageLoadFinishedCallback = new ICallBack<WebViewEvent>() {
		@Override
		public void CallBackFunction(WebViewEvent e) {
			//处理经验回复后自动跳转到回复结果页
			if(isReplySubmit){
				// Cleared first so that later page loads, such as the anchor jump below, do not
				// repeat the result jump; then the page scrolls to its content height, which is
				// the bottom.
				isReplySubmit = false;
				gotoReplyResult(tid, pid);
				webView.CallJsFunction("window.scrollTo", new int[]{0,
						webView.getContentHeight()});	
			}
			if(tempReplyAnchor != null){
				DebugUtils.e("#pid"+tempReplyAnchor.getPid());
				String pid = tempReplyAnchor.getPid();
				// Setting location.hash through a javascript: URL scrolls the loaded page to that
				// anchor; for example, pid 42 gives #pid42.
				webView.loadUrl("javascript:location.hash='#pid"+pid+"'");
				tempReplyAnchor = null;
			}
			
		}
	};

	/**
	 * Empty hook that subclasses override; it is called once a page finishes loading after a
	 * reply.
	 */
	protected void gotoReplyResult(String tid, String pid) {

	}

	protected void getAnchorInfo(String tid, String pid) {

	}

	/**
	 * Set by onRepleyResult right after postUrl; the reload finishes later, so the page-finished
	 * callback sees it as true.
	 */
	protected boolean isReplySubmit;

	private void gotReplyActiviy() {
		// When this returns false, a RESULT_OK under REQUEST_LOGIN_FOR_REPLY calls this method again.
		if (checkAndLogin(REQUEST_LOGIN_FOR_REPLY)) {
			Intent intent = new Intent(getContext(),
					ReplyThreadActivity.class);
			intent.putExtra("tid", tid);
			intent.putExtra("isreply", this.isReply);
			intent.putExtra("replyid", this.replyid);
			startActivityForResult(intent, REQUEST_THREAD_REPLY);
		}
	}

	/**
	 * Holds every tag/thumbnail pair uploaded so far, so getImageEditSpannable can render all the
	 * tags in the reply box as images, not just the newest one.
	 */
	private Vector<EditTextUtils.TabImagePairsModel> pairs = new Vector<EditTextUtils.TabImagePairsModel>();

	private void onRepleyResult(LinkedTreeMap<String, String> data) {
		try {
			// Reloading the page with the auth body shows the new reply; UTF-8 is always
			// supported, so the catch only logs.
			webView.postUrl(url, encodeAuth.getBytes("utf-8"));
			isReplySubmit = true;
			// tid and pid from the reply result are kept for gotoReplyResult, which runs when the
			// reload finishes.
			this.tid = data.get("tid");
			this.pid = data.get("pid");
		} catch (UnsupportedEncodingException e) {
			DebugUtils.e(e.getMessage());
		}
	}

	/**
	 * For example, id "15" gives "[attachimg]15[/attachimg]".
	 */
	@Override
	protected String createImageTag(String id) {
		StringBuffer tag = new StringBuffer();
		tag.append("[attachimg]");
		tag.append(id);
		tag.append("[/attachimg]");
		return tag.toString();
	}

	/**
	 * 添加收藏
	 * @param threadId  帖子id
	 */
	protected void addFavorite(String threadId) {
		APIManager apiManager = getAPIManager(
				"add_favorite_thread_complete",
				new ICallBack<APIManagerEvent<APIResult<String>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<String>> e) {
						// Only status 1 counts as success; any other status leaves the state and
						// header unchanged and shows nothing.
						if(e.data.getStatus() == 1){
							showToast(e.data.getMessage());
							isFavorite = 1;
							ctrlHeader.setBBSDetailMode(getIntent().getStringExtra("title"), isFavorite);
							// RESULT_OK tells the calling screen that the favorite state changed.
							setResult(RESULT_OK);
						}
					}
				});
		apiManager.AddFavoriteThread(threadId);
	}

	/**
	 * 删除收藏
	 * @param threadId  帖子id
	 */
	protected void deleteFavorite(String threadId) {
		APIManager apiManager = getAPIManager(
				"delete_favorite_recode_complete",
				new ICallBack<APIManagerEvent<APIResult<String>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<String>> e) {
						if(e.data.getStatus() == 1){
							showToast(e.data.getMessage());
							isFavorite = 0;
							setResult(RESULT_OK);
							ctrlHeader.setBBSDetailMode(getIntent().getStringExtra("title"), isFavorite);
						}
					}
				});
		apiManager.DeleteFavoriteThread(threadId);
	}

	/**
	 * 检查收藏状态
	 */
	protected void checkFavorite() {
		APIManager apiManager = getAPIManager(
				"get_is_favorite_complete",
				new ICallBack<APIManagerEvent<APIResult<IsFavorite>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<IsFavorite>> e) {
						// The status is not checked here; the flag is read straight from the
						// returned data and shown in the header.
						isFavorite = e.data.getData().getIsfavorite();
						ctrlHeader.setBBSDetailMode(getIntent().getStringExtra("title"), isFavorite);
					}
				});
		// The first argument names the id type, and tid supplies its value.
		apiManager.CheckFavorite("tid", tid);
	}
	
	/**
	 * 分享到新浪微博
	 */
	protected void shareToSina() {
		APIManager apiManager = getAPIManager(
				"send_sina_blog",
				new ICallBack<APIManagerEvent<LinkedTreeMap>>() {
					@Override
					public void CallBackFunction(APIManagerEvent<LinkedTreeMap> e) {
						// A response carrying an "error" key is reported as a failure with that
						// value; anything else counts as success.
						if (e.data.containsKey("error")) {
							showToast("分享失败:" + e.data.get("error").toString());
						} else {										
							setResult(RESULT_OK);
							showToast("分享成功");
						}
					}
				});
		// The share text is a fixed prefix followed by shareContent, sent with the stored Sina
		// access token and two empty trailing arguments.
		apiManager.SendSinaShare("父母家’帮你结识志同道合的爸爸妈妈们并分享”带孩子”中的各种体验，如育儿，美食，shopping败，瘦身、亲子游等您关心的话题。" + shareContent,
				ShareInfoHelper.getSinaLoginInfo().getAccess_token(), "", "");
	}

	/**
	 * 分享到微信
	 */
	protected void shareToWX(int sceneType) {
		shareToWX(getContext(), getIntent().getStringExtra("title"), shareContent,
				sceneType);
		// The dialog is dismissed right after the share call, so ctrlShareDialog must already be
		// set.
		this.ctrlShareDialog.DismissDialog();
	}

	/**
	 * 分享到QQ微博
	 */
	protected void shareToQQBlog() {
		// Without a stored QQ login nothing is sent and the share dialog stays open.
		if (ShareInfoHelper.isQQLogin()) {
			APIManager apiManager = getAPIManager(
					"send_qq_blog", new ICallBack<APIManagerEvent>() {
						@Override
						public void CallBackFunction(APIManagerEvent e) {
							showToast(((LinkedTreeMap) e.data).get("msg").toString());
							setResult(RESULT_OK);
						}
					});
			QQLoginInfo qqLoginInfo = ShareInfoHelper.getQQLoginInfo();
			apiManager.SendQQBlogShare(qqLoginInfo.getAccess_token(),
					"YOUR_QQ_APP_ID", qqLoginInfo.getOpenid(),
					"父母家’帮你结识志同道合的爸爸妈妈们并分享”带孩子”中的各种体验，如育儿，美食，shopping败，瘦身、亲子游等您关心的话题。" + shareContent);
			this.ctrlShareDialog.DismissDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Code 0 uploads the temp image directly on success.
		case 0:
			if (RESULT_OK == resultCode) {
				upLoadImage();
			}
			break;
		// A camera capture is processed by dealTakePhoto with request code 3002, so its result
		// comes back under case 3002 and is then uploaded.
		case 3000:
			if (resultCode == RESULT_OK) {
				dealTakePhoto("up_load_image.jpg", -1, -1, -1, -1,
						3002);
			}
			break;
		case 3001:
			if (resultCode == RESULT_OK) {
				if (resultCode == RESULT_OK) {
					upLoadImage();
				}
			}
			break;
		case 3002:
			if (resultCode == RESULT_OK) {
				upLoadImage();
			}
			break;
		// The picked image's URI goes through the same processing and also returns under 3002.
		case 3005:
			if (resultCode == RESULT_OK) {
				dealTakePhoto(data.getData(), "up_load_image.jpg", -1, -1,
						-1, -1, 3002);
			}
			break;
		case REQUEST_THREAD_REPLY:
			// isReply is reset whatever the result, so the next submit-button reply is not treated
			// as a reply to a reply.
			isReply = false;
			if (resultCode == RESULT_OK) {
				// The result arrives as a HashMap and is copied into a LinkedTreeMap because
				// onRepleyResult takes that type.
				HashMap<String, String> hashMap = (HashMap<String, String>) data.getSerializableExtra("linked_tree_map_data");
				LinkedTreeMap<String, String> replyData = new LinkedTreeMap<String, String>();
				replyData.putAll(hashMap);
				onRepleyResult(replyData);
			}
			break;
		case REQUEST_UPDATE_THREAD:
			if (RESULT_OK == resultCode) {
				getThreadStart();
			}
			break;
		// Login succeeded, so the reply attempt is repeated with the stored tid, isReply and
		// replyid.
		case REQUEST_LOGIN_FOR_REPLY:
			if (resultCode == RESULT_OK) {
				gotReplyActiviy();
			}
			break;
		// Sina authorization returning OK starts the share; any other result shows a cancellation
		// toast.
		case REQUEST_SINA_AUTH:
			if (RESULT_OK == resultCode) {
				shareToSina();
			}else{
				showToast("登陆授权取消");
			}
			break;	
		}
	}
	
	/**
	 * 上传图片
	 */
	private void upLoadImage() {
		// Compresses the temp image before upload; the upload and the thumbnail below both read
		// that same file.
		compressImage();
		APIManager imageAPIManager = getAPIManager(
				"upload_thread_img_complete",
				new ICallBack<APIManagerEvent<APIResult<NewThreadImg>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<NewThreadImg>> e) {

						if (e.data.getStatus() == 1) {
							// A 100 x 100 thumbnail is built from the uploaded temp file and
							// paired with its attachment tag.
							Bitmap bitmap = getThumbnail(
									getTmpRawImageUri("up_load_image.jpg"), 100,
									100);
							String name = createImageTag(e.data.getData()
									.getAid());
							EditTextUtils.TabImagePairsModel pair = new EditTextUtils.TabImagePairsModel(
									name, bitmap);
							pairs.add(pair);
							// Appends the new tag to the current reply text and rebuilds the
							// spannable from all the pairs.
							editReply.setText(EditTextUtils
									.getImageEditSpannable(
											editReply.getText().toString()
													+ name, pairs));
							if (aids == "") {
								aids = e.data.getData().getAid();
							} else {
								aids = aids.substring(0) + "," + e.data.getData().getAid();
							}
						}
					}
				}, true);
		// The upload reads the temp image's file path; the callback above handles the server
		// response.
		imageAPIManager.UploadThreadImg(getTmpRawImageUri("up_load_image.jpg")
				.getPath());
	}

}
