/*
 * Builds the callbacks for a shareable web page. The page's JavaScript events set shareContent and
 * open ctrlShareDialog, each dialog button sends shareContent to one target, and page-load events
 * show and hide the progress dialog. shareContent, ctrlShareDialog, tencent and REQUEST_SINA_AUTH
 * are inherited from BaseWebActivity. The getters only build listeners; registering them is left
 * to their callers.
 */
package com.soldebex.phoneclient.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldebex.phoneclient.activity.user.OAuthActivity;
import com.soldebex.phoneclient.ctrl.CtrlShareDialogEvent;
import com.soldebex.phoneclient.helper.ShareInfoHelper;
import com.soldebex.phoneclient.webview.WebJsEvent;
import com.soldebex.phoneclient.webview.WebViewEvent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.obvazo.event.ICallBack;

/**
 * A web page that can be shared: the page hands over what to share (js_share_info, js_share_click),
 * js_share_click opens the share dialog, and each share button sends shareContent to its service.
 */
public abstract class BaseWebShareActivity extends BaseWebActivity {

	protected ICallBack<CtrlShareDialogEvent> getShareSinaClick() {
		return new ICallBack<CtrlShareDialogEvent>() {
			@Override
			public void CallBackFunction(CtrlShareDialogEvent e) {
				// Without a Sina login the OAuth page signs in first; REQUEST_SINA_AUTH then shares.
				if (ShareInfoHelper.isSinaLogin()) {
					shareToSina();
				} else {
					Intent intent = new Intent(getContext(), OAuthActivity.class);
					// The title and shareContent travel with the Intent so the sign-in page has
					// the text to post once login succeeds.
					intent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("title"));
					intent.putExtra(Intent.EXTRA_TEXT, shareContent);
					startActivityForResult(intent, REQUEST_SINA_AUTH);
				}
				// Runs on both branches, so the dialog closes before sign-in or sharing completes.
				ctrlShareDialog.DismissDialog();
			}
		};
	}

	protected ICallBack<CtrlShareDialogEvent> getShareQQClick() {
		return new ICallBack<CtrlShareDialogEvent>() {
			@Override
			public void CallBackFunction(CtrlShareDialogEvent e) {
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", getIntent().getStringExtra("title"));
				// summary and targetUrl both receive shareContent, so the shared link is whatever
				// text the page last supplied.
				params.putString("summary", shareContent);
				params.putString("targetUrl", shareContent);
				params.putString("appName", "父母家");
				// shareListener reports the outcome with a toast later; the dialog is closed
				// without waiting for it.
				tencent.shareToQQ(BaseWebShareActivity.this, params, shareListener);
				ctrlShareDialog.DismissDialog();
			}
		};
	}

	protected ICallBack<CtrlShareDialogEvent> getShareWXF() {
		return new ICallBack<CtrlShareDialogEvent>() {
			@Override
			public void CallBackFunction(CtrlShareDialogEvent e) {
				// The two WX callbacks differ only in the value passed to shareToWX: 1 here and 0
				// in getShareWX.
				shareToWX(1);
			}
		};
	}

	protected ICallBack<CtrlShareDialogEvent> getShareWX() {
		return new ICallBack<CtrlShareDialogEvent>() {
			@Override
			public void CallBackFunction(CtrlShareDialogEvent e) {
				shareToWX(0);
			}
		};
	}

	protected ICallBack<CtrlShareDialogEvent> getShareQQWBClick() {
		return new ICallBack<CtrlShareDialogEvent>() {
			@Override
			public void CallBackFunction(CtrlShareDialogEvent e) {
				// Without a QQ login, QQ signs in first and its login info is kept for the share.
				if (ShareInfoHelper.isQQLogin()) {
					shareToQQBlog();
				} else {
					// An error or a cancel only shows a toast and nothing is shared; no path in
					// this callback dismisses the share dialog.
					tencent.login(BaseWebShareActivity.this, "all", new IUiListener() {
						@Override
						public void onComplete(JSONObject json) {
							ShareInfoHelper.setQQLoginInfo(json.toString());
							shareToQQBlog();
						}

						@Override
						public void onError(UiError uiError) {
							showToast(uiError.errorMessage);
						}

						@Override
						public void onCancel() {
							showToast("登陆取消");
						}
					});
				}
			}
		};
	}

	protected ICallBack<CtrlShareDialogEvent> getShareSMSClick() {
		return new ICallBack<CtrlShareDialogEvent>() {
			@Override
			public void CallBackFunction(CtrlShareDialogEvent e) {
				// ACTION_VIEW with the mms-sms type opens a messaging app with shareContent
				// prefilled as sms_body.
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.putExtra("sms_body", shareContent);
				it.setType("vnd.android-dir/mms-sms");
				startActivity(it);
				ctrlShareDialog.DismissDialog();
			}
		};
	}

	protected ICallBack<WebJsEvent> getJsShareClick() {
		return new ICallBack<WebJsEvent>() {
			@Override
			public void CallBackFunction(WebJsEvent e) {
				// An empty shareData keeps the content from an earlier js_share_info event, so the
				// dialog still has something to send; getJsShareInfo overwrites unconditionally,
				// even with empty text.
				if (!TextUtils.isEmpty(e.shareData)) {
					shareContent = e.shareData;
				}
				ctrlShareDialog.ShowDialog();
			}
		};
	}

	protected ICallBack<WebJsEvent> getJsWebLoaded() {
		return new ICallBack<WebJsEvent>() {
			@Override
			public void CallBackFunction(WebJsEvent e) {
				// Both this page event and the WebView's finish event hide the progress dialog, so
				// whichever arrives first ends it.
				hideProgressDialog();
			}
		};
	}

	protected ICallBack<WebJsEvent> getJsShareInfo() {
		return new ICallBack<WebJsEvent>() {
			@Override
			public void CallBackFunction(WebJsEvent e) {
				shareContent = e.shareData;
			}
		};
	}

	protected ICallBack<WebViewEvent> getWebViewPageLoadStart() {
		return new ICallBack<WebViewEvent>() {
			@Override
			public void CallBackFunction(WebViewEvent e) {
				showProgressDialog();
			}
		};
	}

	protected ICallBack<WebViewEvent> getWebViewPageLoadFinished() {
		return new ICallBack<WebViewEvent>() {
			@Override
			public void CallBackFunction(WebViewEvent e) {
				hideProgressDialog();
			}
		};
	}

	/**
	 * One listener is shared by every tencent.shareToQQ call, so each result ends in one of its
	 * three toasts.
	 */
	private final IUiListener shareListener = new IUiListener() {
		@Override
		public void onComplete(JSONObject json) {
			showToast("分享成功");
		}

		@Override
		public void onError(UiError uiError) {
			showToast("分享失败:" + uiError.errorMessage);
		}

		@Override
		public void onCancel() {
			showToast("分享取消");
		}
	};
}
