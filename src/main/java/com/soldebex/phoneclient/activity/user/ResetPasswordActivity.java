/*
 * Lets a user request a password-reset email or sign in through Sina or QQ instead. A single click
 * listener branches on which view was clicked. The email button checks the text against a regex
 * and sends a lost-password request. Sina sign-in runs OAuthActivity and resumes in
 * onActivityResult through checkAndLoginSina, while QQ sign-in runs the Tencent SDK and resumes in
 * onQQLogin. Both server replies are branched alike: an openid opens ThirdLoginBindActivity, a
 * profile logs the user in and finishes with RESULT_OK, and anything else shows the server
 * message.
 */
package com.soldebex.phoneclient.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.helper.ShareInfoHelper;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.LoginData;
import com.soldebex.phoneclient.model.QQLoginInfo;
import com.soldebex.phoneclient.model.SinaLoginInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Type;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.DebugUtils;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

	private EditText emailEdit;
	private Button sendEmailBtn;
	private ImageView sina, qq;
	private static final String emailFormatterRegex = "^\\w+(\\.\\w+)*@\\w+(\\.\\w+)+$";

	/**
	 * Wired to the header back button in initUI; it closes the screen without setting a result.
	 */
	ICallBack onHeaderBackClick = new ICallBack() {

		@Override
		public void CallBackFunction(Object e) {
			finish();
		}
	};

	/**
	 * Shared by the send button and both logo views, branching on the identity of v.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(sendEmailBtn)) {
				String email = emailEdit.getText().toString();
				// matches() tests the whole string, so leading or trailing spaces fail. On failure
				// no request is sent and the screen stays open.
				if (!email.matches(emailFormatterRegex)) {
					showToast("Email格式有误,请检查");
					return;
				}
				onSendEmailBtnClickEvent(email);
			} else if (v.equals(sina)) {
				Intent intent = new Intent(ResetPasswordActivity.this,
						OAuthActivity.class);
				// The OAuth result comes back to onActivityResult under REQUEST_OAUTH_SINA, where
				// RESULT_OK starts checkAndLoginSina.
				startActivityForResult(intent, LoginActivity.REQUEST_OAUTH_SINA);

			} else if (v.equals(qq)) {
				Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
						getApplicationContext());
				// Login starts only when the current session is not valid; with a valid session
				// the click does nothing. Logout runs first so old session state is dropped before
				// login hands its result to onQQLogin.
				if (!tencent.isSessionValid()) {
					tencent.logout(ResetPasswordActivity.this);
					tencent.login(ResetPasswordActivity.this, "all",
							onQQLogin);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		// initUI must follow setContentView because its findViewById calls search the inflated
		// layout.
		initUI();
	}

	private void initUI() {
		RelativeLayout headerArea = (RelativeLayout) findViewById(R.id.headerContainer);
		CtrlHeader header = new CtrlHeader(headerArea);
		header.setResetPwdMode();
		header.AddEventListener("header_btn_back_click", onHeaderBackClick);

		emailEdit = (EditText) findViewById(R.id.activity_resetpassword_edit_email);
		sendEmailBtn = (Button) findViewById(R.id.activity_resetpassword_btn_sendemail);
		sina = (ImageView) findViewById(R.id.activity_resetpassword_sina);
		qq = (ImageView) findViewById(R.id.activity_resetpassword_qq);

		sendEmailBtn.setOnClickListener(onClickListener);
		sina.setOnClickListener(onClickListener);
		qq.setOnClickListener(onClickListener);
	}

	/**
	 * The callback reads nothing from the event, so any SETTINGS_LOST_PASSWORD event delivered to
	 * it shows the sent toast and closes the screen.
	 */
	private void onSendEmailBtnClickEvent(String email) {
		APIManager apiManager = getAPIManager(APIManagerEvent.SETTINGS_LOST_PASSWORD,
				new ICallBack<APIManagerEvent<APIResult<String>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<String>> e) {
						showToast("密码找回邮件已发送,请注意查收");
						finish();
					}
				});
		apiManager.LostPassword(email);
	}

	/**
	 * Runs only after Sina OAuth returns RESULT_OK. It reads the uid and token that
	 * ShareInfoHelper holds, so they must already be saved there.
	 */
	protected void checkAndLoginSina() {
		APIManager apiManager = getAPIManager(APIManagerEvent.SINA_LOGIN,
				new ICallBack<APIManagerEvent<APIResult<LinkedTreeMap>>>() {

					@SuppressWarnings("unchecked")
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<LinkedTreeMap>> e) {
						LinkedTreeMap data = e.data.getData();
						// With an openid in the reply, the openid, type "sina" and the stored
						// access token go to ThirdLoginBindActivity. Its RESULT_OK returns under
						// REQUEST_QQ_BIND and closes this screen too.
						if (data.containsKey("openid")) {
							Intent intent = new Intent(
									ResetPasswordActivity.this,
									ThirdLoginBindActivity.class);
							intent.putExtra("openid", data.get("openid")
									.toString());
							intent.putExtra("type", "sina");
							intent.putExtra("token", ShareInfoHelper.getSinaLoginInfo().getAccess_token());
							startActivityForResult(intent,
									LoginActivity.REQUEST_QQ_BIND);
						} else if (e.data.getData().containsKey("profile")) {
							// The reply is parsed again from rawString with a TypeToken, so the
							// profile becomes a typed LoginData rather than the generic map held
							// in e.data.
							Type responseType = new TypeToken<APIResult<LoginData>>() {
							}.getType();

							APIResult<LoginData> response = new Gson()
									.fromJson(e.rawString, responseType);
							UserHelper.login(response.getData());
							Toast.makeText(ResetPasswordActivity.this, "登陆成功!",
									Toast.LENGTH_LONG).show();
							// The result is set before finish so the caller receives RESULT_OK.
							setResult(RESULT_OK);
							finish();
						} else {
							showToast(e.data.getData().get("message")
									.toString());
						}

						// Runs after whichever branch ran, even after finish(), since finish only
						// schedules the close.
						DebugUtils.d(e.data.getData());

					}
				});

		SinaLoginInfo loginInfo = ShareInfoHelper.getSinaLoginInfo();
		apiManager.SinaLogin(loginInfo.getUid(), loginInfo.getAccess_token(),
				0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the two request codes started here; every other code goes to BaseActivity.
		switch (requestCode) {
		case LoginActivity.REQUEST_QQ_BIND:
			// A successful bind counts as a login, so RESULT_OK is passed on to this screen's own
			// caller.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case LoginActivity.REQUEST_OAUTH_SINA:
			if (resultCode == RESULT_OK) {
				checkAndLoginSina();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Receives the Tencent login result. onComplete stores the raw JSON through ShareInfoHelper,
	 * reads openid and token into QQLoginInfo, then calls QQLogin. The reply is branched like the
	 * Sina one, except the bind screen gets type "tencent" and no token.
	 */
	protected IUiListener onQQLogin = new IUiListener() {

		@Override
		public void onComplete(JSONObject jsonObject) {
			String jsonStr = jsonObject.toString();
			ShareInfoHelper.setQQLoginInfo(jsonStr);
			QQLoginInfo qqLoginInfo = new Gson().fromJson(jsonStr,
					QQLoginInfo.class);
			APIManager apiManager = getAPIManager(APIManagerEvent.QQ_LOGIN,
					new ICallBack<APIManagerEvent<APIResult<LinkedTreeMap>>>() {

						@SuppressWarnings("unchecked")
						@Override
						public void CallBackFunction(
								APIManagerEvent<APIResult<LinkedTreeMap>> e) {
							LinkedTreeMap data = e.data.getData();
							if (data.containsKey("openid")) {
								Intent intent = new Intent(
										ResetPasswordActivity.this,
										ThirdLoginBindActivity.class);
								intent.putExtra("openid", data.get("openid")
										.toString());
								intent.putExtra("type", "tencent");
								startActivityForResult(intent,
										LoginActivity.REQUEST_QQ_BIND);
							} else if (e.data.getData().containsKey("profile")) {
								Type responseType = new TypeToken<APIResult<LoginData>>() {
								}.getType();

								APIResult<LoginData> response = new Gson()
										.fromJson(e.rawString, responseType);
								UserHelper.login(response.getData());
								Toast.makeText(ResetPasswordActivity.this, "登陆成功!",
										Toast.LENGTH_LONG).show();
								setResult(RESULT_OK);
								finish();
							} else {
								showToast(e.data.getData().get("message")
										.toString());
							}

							DebugUtils.d(e.data.getData());
						}
					});

			apiManager.QQLogin(qqLoginInfo.getOpenid(),
					qqLoginInfo.getAccess_token(), 0, 0);
		}

		@Override
		public void onError(UiError uiError) {
			showToast(uiError.errorMessage);
		}

		@Override
		public void onCancel() {
			showToast("登陆取消");
		}
	};
}
