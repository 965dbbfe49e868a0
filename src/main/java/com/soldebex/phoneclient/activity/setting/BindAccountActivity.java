/*
 * Lets the user bind or unbind QQ and Sina accounts. Each button's label is set in initUI from
 * ShareInfoHelper's login state, and a click toggles that state. If the account is bound, the
 * click logs out and relabels the button. If not, the click starts a login: QQ through the Tencent
 * SDK, with onQQLogin storing the result, and Sina through OAuthActivity, whose answer comes back
 * in onActivityResult.
 */
package com.soldebex.phoneclient.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.user.OAuthActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.helper.ShareInfoHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.obvazo.event.ICallBack;
import org.json.JSONObject;

public class BindAccountActivity extends Activity
{
	/**
	 * Request code for the Sina OAuth screen; onActivityResult matches on it to know which button
	 * to relabel.
	 */
	public static final int REQUEST_OAUTH_SINA = 10040;
	protected Button btnBindQQ;
	protected Button btnBindSina;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_account);
		initUI();
	}

	protected void initUI()
	{
		CtrlHeader header = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		header.setBindAccountMode();
		header.AddEventListener("header_btn_back_click", onBtnHeaderClick);
		btnBindQQ = (Button) findViewById(R.id.btnBindQQ);
		btnBindSina = (Button) findViewById(R.id.btnBindSina);
		// The labels show the current state: "注销" means a bound account whose click will log out,
		// and "绑定" means an unbound one whose click will start a login.
		if (ShareInfoHelper.isQQLogin())
			btnBindQQ.setText("注销");
		else
			btnBindQQ.setText("绑定");
		if (ShareInfoHelper.isSinaLogin())
			btnBindSina.setText("注销");
		else
			btnBindSina.setText("绑定");
		btnBindQQ.setOnClickListener(onBtnBindQQClick);
		btnBindSina.setOnClickListener(onBtnBindSinaClick);
	}

	protected View.OnClickListener onBtnBindQQClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (ShareInfoHelper.isQQLogin())
			{
				ShareInfoHelper.qqLogout();
				btnBindQQ.setText("绑定");
			}
			else
			{
				Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", BindAccountActivity.this);
				// When the Tencent session is already valid, no login starts and the label stays
				// as it is.
				if (!mTencent.isSessionValid())
				{
					mTencent.logout(BindAccountActivity.this);
					// The label only changes later, in onQQLogin.onComplete, once the SDK reports
					// success.
					mTencent.login(BindAccountActivity.this, "all", onQQLogin);
				}
			}
		}
	};
	protected IUiListener onQQLogin = new IUiListener()
	{
		@Override
		public void onComplete(JSONObject jsonObject)
		{
			// The whole JSON answer from the SDK is stored as one string through ShareInfoHelper.
			String strQQLogin = jsonObject.toString();
			ShareInfoHelper.setQQLoginInfo(strQQLogin);
			btnBindQQ.setText("注销");
		}

		// Errors and cancels leave the stored info and the label untouched, so the button still
		// reads "绑定".
		@Override
		public void onError(UiError uiError)
		{
		}

		@Override
		public void onCancel()
		{
		}
	};
	protected View.OnClickListener onBtnBindSinaClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (ShareInfoHelper.isSinaLogin())
			{
				ShareInfoHelper.sinaLogout();
				btnBindSina.setText("绑定");
			}
			else
			{
				Intent intent = new Intent(BindAccountActivity.this, OAuthActivity.class);
				startActivityForResult(intent, REQUEST_OAUTH_SINA);
			}
		}
	};
	protected ICallBack onBtnHeaderClick = new ICallBack()
	{
		@Override
		public void CallBackFunction(Object e)
		{
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case REQUEST_OAUTH_SINA:
			// Any other result code, such as a cancelled OAuth screen, keeps the "绑定" label.
			if (resultCode == RESULT_OK)
				btnBindSina.setText("注销");
			break;
		default:
			break;
		}
	}
}
