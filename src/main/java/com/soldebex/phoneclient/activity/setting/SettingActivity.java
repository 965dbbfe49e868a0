/*
 * Runs the settings screen. Local password protection and a Wi-Fi flag are stored through
 * PreferencesUtils under the KEY_* names. A location (LBS) switch is read from and set on the
 * server. The password can be changed through a dialog that logs in again on success. Further
 * buttons open account binding, feedback, invite, recommended apps and logout. boolSwitchPwd
 * mirrors the stored protection flag and decides whether the password panel sets a new password or
 * checks the current one to turn protection off.
 */
package com.soldebex.phoneclient.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.dialog.PswChangeDialog;
import com.soldebex.phoneclient.activity.fragment.record.PrivateRecordFragment;
import com.soldebex.phoneclient.activity.friend.InviteFriendsActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.helper.ShareInfoHelper;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.LoginData;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.CoreUtils;
import org.obvazo.utils.PreferencesUtils;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity
{
	/**
	 * Preference keys: KEY_SWITCH_PWD holds whether protection is on, KEY_PWD the protection
	 * password, and KEY_SWITCH_WIFI the Wi-Fi flag.
	 */
	public final static String KEY_SWITCH_PWD = "switchPwd";
	public final static String KEY_PWD = "pwd";
	public final static String KEY_SWITCH_WIFI = "switchWIFI";
	private Button btnCancel, btnSure, btnFeedBack, btnCheckVersion;
	private Button btnSwitchPwd, btnSwitchWIFI, btnSwitchLBS, btnShareBind;
	private Button btnPasswordChange;
	private EditText txtPwd, txtPwdAgain;
	private RelativeLayout pwdContainer, relSwitchWIFI;
	private Button btnReommendApp;
	private Button btnLogout, btnShare;
	/**
	 * In-memory copy of KEY_SWITCH_PWD, loaded in initUI; checkPwd updates it together with the
	 * stored value.
	 */
	private Boolean boolSwitchPwd = false;
	/**
	 * Created on the first click of the change-password button and reused after that; the change
	 * callback reads the new password from it.
	 */
	private PswChangeDialog pwdChangeDialog;
	/**
	 * Built once in initManager and passed to the change-password dialog when that dialog is first
	 * created.
	 */
	private APIManager apiManagerChangePSD;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set_global);
		// initManager must run before initUI, because the dialog built from initUI's handler
		// receives apiManagerChangePSD.
		initManager();
		// Location updates are started here; login later sends locX and locY with the credentials.
		mLocationClient.start();
		initUI();
		// The LBS answer sets btnSwitchLBS's background, so the buttons must already be bound by
		// initUI.
		getLBS();
	}

	@Override
	protected Context getActionContext()
	{
		return this;
	}

	protected void initManager()
	{
		apiManagerChangePSD = getAPIManager("change_password_complete", new ICallBack<APIManagerEvent<APIResult<String>>>()
		{
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<String>> e)
			{
				// Status 1 means the change succeeded; any other status only shows the server's
				// message.
				if (e.data.getStatus() == 1)
				{
					showToast("修改成功");
					// Dismissing the dialog does not lose its fields, so the new password can
					// still be read right after.
					pwdChangeDialog.DismissDialog();
					String username = UserHelper.getProfile().getUsername();
					String password = pwdChangeDialog.getNewPassword();
					// The session is renewed with the profile's username and the new password.
					login(username, password);
					// Saved credentials are overwritten only when auto-login is on; otherwise
					// nothing is saved.
					if (UserHelper.getAutoLogin())
					{
						UserHelper.setUsername(username);
						UserHelper.setPassword(password);
					}
				}
				else
					showToast(e.data.getMessage());
			}
		}, false);
	}

	protected void login(String username, String password)
	{
		APIManager apiManager = getAPIManager("login_complete", new ICallBack<APIManagerEvent<APIResult<LoginData>>>()
		{
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<LoginData>> e)
			{
				// All WebView cookies are cleared before the old user is logged out and the
				// returned login data is installed.
				CookieManager.getInstance().removeAllCookie();

				UserHelper.logout();
				UserHelper.login(e.data.getData());
			}
		}, true);
		apiManager.Login(username, password, locX, locY);
	}

	protected ICallBack onHeaderBackClick = new ICallBack()
	{
		@Override
		public void CallBackFunction(Object e)
		{
			finish();
		}
	};

	protected void getLBS()
	{
		APIManager apiManager = new APIManager("get_lbs_complete", new ICallBack<APIManagerEvent<APIResult<String>>>()
		{
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<String>> e)
			{
				if (e.data.getStatus() == 1)
				{
					if (!TextUtils.isEmpty(e.data.getData()))
					{
						// The state arrives as a string: "1" shows the switch on and any other
						// number shows it off. Empty data leaves the switch unchanged, and a
						// non-numeric string makes Integer.valueOf throw NumberFormatException.
						if (Integer.valueOf(e.data.getData()) == 1)
							btnSwitchLBS.setBackgroundResource(R.drawable.switch_on_normal);
						else
							btnSwitchLBS.setBackgroundResource(R.drawable.switch_off_normal);
					}
				}
				else
					showToast(e.data.getMessage());
			}
		});
		apiManager.GetLBSSwitch();

	}

	protected void setLBS()
	{
		APIManager apiManager = new APIManager("set_lbs_complete", new ICallBack<APIManagerEvent<APIResult<String>>>()
		{
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<String>> e)
			{
				// As in getLBS, empty data leaves the switch as it is.
				if (e.data.getStatus() == 1)
				{
					if (!TextUtils.isEmpty(e.data.getData()))
					{
						if (Integer.valueOf(e.data.getData()) == 1)
							btnSwitchLBS.setBackgroundResource(R.drawable.switch_on_normal);
						else
							btnSwitchLBS.setBackgroundResource(R.drawable.switch_off_normal);
					}
				}
				else
					showToast(e.data.getMessage());
			}
		});
		// No state is sent with the request; the switch image changes only when the server's
		// answer arrives.
		apiManager.SetLBSSwitch();
	}

	protected void initUI()
	{
		CtrlHeader headerCtrl = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		headerCtrl.setSettingMode();
		headerCtrl.AddEventListener("header_btn_back_click", onHeaderBackClick);

		btnShareBind = (Button) findViewById(R.id.btnShareBind);
		relSwitchWIFI = (RelativeLayout) findViewById(R.id.relSwitchWIFI);
		btnSwitchWIFI = (Button) findViewById(R.id.btnSwitchWIFI);
		btnSwitchPwd = (Button) findViewById(R.id.btnSwitchPwd);
		btnSwitchLBS = (Button) findViewById(R.id.btnSwitchLBS);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSure = (Button) findViewById(R.id.btnOK);
		pwdContainer = (RelativeLayout) findViewById(R.id.pwdContainer);
		txtPwd = (EditText) findViewById(R.id.txtPwd);
		txtPwdAgain = (EditText) findViewById(R.id.txtPwdAgain);
		btnFeedBack = (Button) findViewById(R.id.btnFeedBack);
		btnCheckVersion = (Button) findViewById(R.id.btnCheckVersion);
		btnReommendApp = (Button) findViewById(R.id.btnRecommendApp);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnShare = (Button) findViewById(R.id.btnShare);

		// The cached flag is loaded here, before any handler below can read it.
		boolSwitchPwd = PreferencesUtils.getBooleanValue(KEY_SWITCH_PWD);
		btnPasswordChange = (Button) findViewById(R.id.password_change_btn);

		// 密码保护开关
		if (PreferencesUtils.getBooleanValue(KEY_SWITCH_PWD))
		{
			btnSwitchPwd.setBackgroundResource(R.drawable.switch_on_normal);
		}
		else
		{
			btnSwitchPwd.setBackgroundResource(R.drawable.switch_off_normal);
		}

		if (PreferencesUtils.getBooleanValue(KEY_SWITCH_WIFI))
		{
			btnSwitchWIFI.setBackgroundResource(R.drawable.checked_on);
		}
		else
		{
			btnSwitchWIFI.setBackgroundResource(R.drawable.checked_off);
		}
		// 分享账户管理
		btnShareBind.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SettingActivity.this, BindAccountActivity.class);
				startActivity(intent);
			}
		});

		btnSwitchLBS.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setLBS();
			}
		});

		// 密码变更
		btnPasswordChange.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// onCreateDialog runs only when the dialog is first built, so later taps reuse the
				// same title and fields.
				if (pwdChangeDialog == null)
				{
					pwdChangeDialog = new PswChangeDialog(SettingActivity.this, apiManagerChangePSD);
					pwdChangeDialog.onCreateDialog(true, "修改密码");
				}
				// The isShowing check keeps repeated taps from showing the dialog twice.
				if (!pwdChangeDialog.isShowing())
					pwdChangeDialog.show();
			}
		});

		// 版本检查
		btnCheckVersion.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				versionCheckApi.CheckVersion();
			}
		});

		// 密码保护设置按钮
		btnSwitchPwd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// With protection off, both fields are shown so the new password is typed twice.
				if (!boolSwitchPwd)
				{
					txtPwdAgain.setVisibility(View.VISIBLE);
					showPwdContainer();
				}
				else
				{
					// 开启密码保护 弹出窗口输入密码 以便关闭密码保护
					txtPwdAgain.setVisibility(View.INVISIBLE);
					showPwdContainer();
				}

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{ // 取消按钮隐藏container
			@Override
			public void onClick(View view)
			{
				hidePwdContainer();
				// Cancel only hides the panel; no preference changes.
				Toast.makeText(SettingActivity.this, "取消设置", Toast.LENGTH_SHORT).show();
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener()
		{ // 确定按钮
			@Override
			public void onClick(View view)
			{
				String strPwd = txtPwd.getText().toString();
				String strPwdAgain = txtPwdAgain.getText().toString();
				// checkPwd reads boolSwitchPwd to decide whether these inputs set a password or
				// turn protection off.
				checkPwd(strPwd, strPwdAgain);
			}
		});

		// The row and the button both call setWIFI, so a tap on either one flips the flag.
		relSwitchWIFI.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setWIFI();
			}
		});

		btnSwitchWIFI.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setWIFI();
			}
		});

		// 意见反馈
		btnFeedBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(SettingActivity.this, SettingFeedBackActivity.class);
				startActivity(intent);
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SettingActivity.this, InviteFriendsActivity.class);
				startActivity(intent);
			}
		});

		btnReommendApp.setOnClickListener(onBtnRecommendAppClick);

		btnLogout.setOnClickListener(onBtnLogoutClick);

	}

	/**
	 * The stored flag is read on each call and flipped, and the checkbox image follows it.
	 * Example: if the stored flag is true, the image becomes checked_off and false is saved.
	 */
	protected void setWIFI()
	{
		if (PreferencesUtils.getBooleanValue(KEY_SWITCH_WIFI))
		{
			btnSwitchWIFI.setBackgroundResource(R.drawable.checked_off);
			PreferencesUtils.setBooleanValue(KEY_SWITCH_WIFI, false);
		}
		else
		{
			btnSwitchWIFI.setBackgroundResource(R.drawable.checked_on);
			PreferencesUtils.setBooleanValue(KEY_SWITCH_WIFI, true);
		}
	}

	protected View.OnClickListener onBtnRecommendAppClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(SettingActivity.this, RecommendAPPActivity.class);
			startActivity(intent);
		}
	};
	protected View.OnClickListener onBtnLogoutClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Clears the user session and both share logins, then closes the screen.
			UserHelper.logout();
			ShareInfoHelper.qqLogout();
			ShareInfoHelper.sinaLogout();
			finish();
		}
	};
	/**
	 * 弹出设置容器
	 */
	protected void showPwdContainer()
	{
		// Both fields are emptied so earlier input doesn't carry over into the next attempt.
		txtPwd.setText("");
		txtPwdAgain.setText("");
		pwdContainer.setVisibility(RelativeLayout.VISIBLE);
		setFocus();
	}

	/**
	 * 隐藏设置容器
	 */
	protected void hidePwdContainer()
	{
		pwdContainer.setVisibility(RelativeLayout.GONE);
		// The panel hides and the soft keyboard closes together.
		CoreUtils.HideSoftInput(txtPwd);
	}

	/**
	 * 让输入框获取焦点
	 */
	protected void setFocus()
	{
		txtPwd.clearFocus();
		txtPwd.requestFocus();
		CoreUtils.ShowSoftInput(txtPwd);
	}

	/**
	 * 密码验证
	 * @param strPwd
	 * @param strPwdAgain
	 */
	protected void checkPwd(String strPwd, String strPwdAgain)
	{
		// The stored password is compared only in the protection-on branch below.
		String pwd = PreferencesUtils.getStringValue(KEY_PWD);
		// 密码保护已开启
		if (boolSwitchPwd)
		{
			// 密码为空
			if (strPwd == null || strPwd.equals(""))
			{
				Toast.makeText(SettingActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}

			// 密码不为空
			else
			{
				// Example: with "1234" stored, typing "1234" turns protection off. The second
				// field is ignored in this branch.
				if (strPwd.equals(pwd))
				{
					// The stored password and flag are both cleared, and boolSwitchPwd follows, so
					// the next tap on the switch shows the two-field setup form.
					PreferencesUtils.setStringValue(KEY_PWD, "");
					PreferencesUtils.setBooleanValue(KEY_SWITCH_PWD, false);
					btnSwitchPwd.setBackgroundResource(R.drawable.switch_off_normal);
					hidePwdContainer();
					boolSwitchPwd = false;
					Toast.makeText(SettingActivity.this, "已关闭", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(SettingActivity.this, "密码输入不正确", Toast.LENGTH_SHORT).show();
				}
			}
		}

		// 密码保护关闭
		else
		{
			// 密码未输入或者密码为空
			if (strPwd == null || strPwd.equals("") || strPwdAgain == null || strPwdAgain.equals(""))
			{
				Toast.makeText(SettingActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}

			// 开启密码保护
			else
			{
				// Example: "abcd" twice stores "abcd" and turns protection on, while "abcd" and
				// "abce" only show the mismatch toast and save nothing.
				if (strPwd.equals(strPwdAgain))
				{
					PreferencesUtils.setStringValue(KEY_PWD, strPwd);
					PreferencesUtils.setBooleanValue(KEY_SWITCH_PWD, true);
					btnSwitchPwd.setBackgroundResource(R.drawable.switch_on_normal);
					hidePwdContainer();
					boolSwitchPwd = true;
					Toast.makeText(SettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
					// Only the enable path makes this call; turning protection off above does not.
					PrivateRecordFragment.setIsReadable(false);
				}
				else
				{
					Toast.makeText(SettingActivity.this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
