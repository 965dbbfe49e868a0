/*
 * Builds one invite link and sends it with fixed promotional text through six channels: email,
 * SMS, two WeChat targets, QQ Zone and Sina Weibo. onCreate fills shareContent first, then finds
 * the views and routes every click through the single onClick switch to one share method.
 * shareContent is the shared state that every channel appends or passes as a target URL. Sina
 * sharing needs a login first: without one, dealSinaClick opens OAuthActivity, and
 * onActivityResult calls shareToSina only when that screen returns RESULT_OK.
 */
package com.soldebex.phoneclient.activity.friend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.user.OAuthActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.helper.ShareInfoHelper;
import com.soldebex.phoneclient.helper.UserHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.obvazo.event.ICallBack;
import org.json.JSONObject;

/**
 * 地址：邀请好友
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {

	private CtrlHeader ctrlHeader;

	private EditText edit_invite_from_contacts;
	private Button btn_invite_from_contacts;

	private EditText edit_invite_from_email;
	private Button btn_invite_from_email;

	private LinearLayout llWX;
	private LinearLayout llWXFriend;
	private LinearLayout llQQZone;
	private LinearLayout llSina;

	/**
	 * Invite link, built once in initShareContent; a login made after onCreate does not add the
	 * UID until the activity is recreated.
	 */
	private String shareContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);

		// Runs before the listeners are attached, so shareContent is already set when any share
		// handler reads it.
		initShareContent();

		initView();
		setListener();

	}

	private void initView() {
		ctrlHeader = new CtrlHeader(
				(RelativeLayout) findViewById(R.id.headerContainer));
		ctrlHeader.setInviteMode();
		edit_invite_from_contacts = (EditText) findViewById(R.id.edit_invite_from_contacts);
		btn_invite_from_contacts = (Button) findViewById(R.id.btn_invite_from_contacts);
		edit_invite_from_email = (EditText) findViewById(R.id.edit_invite_from_email);
		btn_invite_from_email = (Button) findViewById(R.id.btn_invite_from_email);

		llWX = (LinearLayout) findViewById(R.id.llWX);
		llWXFriend = (LinearLayout) findViewById(R.id.llWXFriend);
		llQQZone = (LinearLayout) findViewById(R.id.llQQZone);
		llSina = (LinearLayout) findViewById(R.id.llSina);

	}

	private void setListener() {
		ctrlHeader.AddEventListener("header_btn_back_click", new ICallBack() {
			@Override
			public void CallBackFunction(Object arg) {
				finish();
			}
		});
		btn_invite_from_contacts.setOnClickListener(this);
		btn_invite_from_email.setOnClickListener(this);

		llWX.setOnClickListener(this);
		llWXFriend.setOnClickListener(this);
		llQQZone.setOnClickListener(this);
		llSina.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// llWX passes scene 0 and llWXFriend passes scene 1 to the inherited shareToWX overload;
		// any other clicked id matches no case and is ignored.
		switch (v.getId()) {
		case R.id.llWX:
			shareToWX(0);
			break;
		case R.id.llWXFriend:
			shareToWX(1);
			break;
		case R.id.llQQZone:
			shareToQZone();
			break;
		case R.id.llSina:
			dealSinaClick();
			break;
		case R.id.btn_invite_from_contacts:
			shareMMS();
			break;
		case R.id.btn_invite_from_email:
			shareEmail();
			break;
		}
	}

	/**
	 * 邮件分享方法
	 */
	private void shareEmail() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("plain/text");
		String emailSubject = "共享软件";
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		// An empty field gives "", which leaves the body ending with the link.
		String userText = TextUtils.isEmpty(edit_invite_from_email.getText().toString()) ? "" : edit_invite_from_email.getText().toString();
		String emailBody = "父母家’帮你结识志同道合的爸爸妈妈们并分享”带孩子”中的各种体验，如育儿，美食，shopping败，瘦身、亲子游等您关心的话题。"+shareContent+""+userText;
		email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		// The chooser lets the user pick the mail app; result code 1001 matches no case in
		// onActivityResult, so nothing runs on return.
		startActivityForResult(Intent.createChooser(email, "请选择邮件发送软件"), 1001);
	}

	/**
	 * 短信分享方法
	 */
	private void shareMMS() {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		// When the field is empty, its hint text is used as the message prefix instead, so the SMS
		// always opens with some greeting before the fixed text and the link.
		sendIntent.putExtra("sms_body",(TextUtils.isEmpty(edit_invite_from_contacts.getText().toString()) ? edit_invite_from_contacts.getHint().toString() : edit_invite_from_contacts.getText().toString()) + "父母家’帮你结识志同道合的爸爸妈妈们并分享”带孩子”中的各种体验，如育儿，美食，shopping败，瘦身、亲子游等您关心的话题。" + shareContent);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 1002);
	}

	/**
	 * 处理新浪点击
	 */
	private void dealSinaClick() {
		// A Sina login already stored by ShareInfoHelper skips OAuth and posts at once.
		if (ShareInfoHelper.isSinaLogin()) {
			shareToSina();
		} else {

			Intent intent=new Intent(this, OAuthActivity.class);
			// REQUEST_SINA_OAUTH must match the case in onActivityResult, or the share never runs after login.
			startActivityForResult(intent, REQUEST_SINA_OAUTH);

		}
	}

	/**
	 * 分享到新浪
	 */
	private void shareToSina() {
		// The callback registered under "send_sina_blog" only shows a success toast; it does not
		// retry or post again.
		APIManager apiManager = getAPIManager("send_sina_blog",
				new ICallBack() {

					@Override
					public void CallBackFunction(Object arg) {
						showToast("新浪分享成功");
					}
				});
		apiManager.SendSinaShare(
				"父母家’帮你结识志同道合的爸爸妈妈们并分享”带孩子”中的各种体验，如育儿，美食，shopping败，瘦身、亲子游等您关心的话题。"+shareContent,
				ShareInfoHelper.getSinaLoginInfo().getAccess_token(), "", "");
	}

	/**
	 * 分享微信
	 */
	protected void shareToWX(int sceneType) {
		shareToWX(this, "亲们，我手机安装了“父母家”，这里有妈妈们的育儿交流、晒娃大赛、亲子游攻略、有趣的话题讨论...赶快点击链接一起来吧。",
				shareContent, sceneType);
	}

	/**
	 * 初始化分享的地址
	 */
	private void initShareContent() {
		// Example: with a logged-in user whose uid is 42, the base has no "?", so the result is
		// "d.share.example?UID=42"; a logged-out user gets the base alone.
		shareContent ="d.share.example";
		if (UserHelper.isLogin()) {
			if (shareContent.contains("?")) {
				shareContent += "&UID="
						+ UserHelper.getProfile().getUid();
			} else {
				shareContent += "?UID="
						+ UserHelper.getProfile().getUid();
			}
		}
	}

	/**
	 * QQ空间分享
	 */
	protected void shareToQZone() {
		// A new Tencent instance is created on every click, not cached in a field.
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "分享父母网");
		params.putString("targetUrl", shareContent);
		params.putString(
				"summary",
				"父母家’帮你结识志同道合的爸爸妈妈们并分享”带孩子”中的各种体验，如育儿，美食，shopping败，瘦身、亲子游等您关心的话题。"
						+ shareContent);
		mTencent.shareToQzone(InviteFriendsActivity.this, params,
				new IUiListener() {
					@Override
					public void onError(UiError uiError) {
						// Errors are shown to the user as the SDK's message; a cancel does
						// nothing.
						showToast(uiError.errorMessage);
					}

					@Override
					public void onComplete(JSONObject jsonObject) {
						showToast("分享成功!");
					}

					@Override
					public void onCancel() {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Sina OAuth request code is handled; if OAuth fails or is cancelled, the share
		// is dropped without a message.
		switch (requestCode) {
		case REQUEST_SINA_OAUTH:
			if (resultCode == RESULT_OK) {
				shareToSina();
			}
			break;
		}
	}
}
