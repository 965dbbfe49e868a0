/*
 * Creates a new account for a third-party login. The openid, type and token come from the host
 * activity's intent when the view is created. On submit, the typed username, email and password
 * are checked locally first, and only input that passes is sent through the API manager. A
 * successful response logs the user in with the returned data, sets RESULT_OK and finishes the
 * host activity. Input that fails the check shows a toast and sends no request.
 */
package com.soldebex.phoneclient.activity.fragment.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseFragment;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.LoginData;

import org.obvazo.event.ICallBack;

public class ThirdCreateNewFragment extends BaseFragment {
	protected EditText editUserName;
	protected EditText editPassword;
	protected EditText editEmail;
	protected Button btnSubmit;
	protected String openid;
	protected String token;
	protected String type;
	public final static String TAB_TITLE = "创建新用户";

	public ThirdCreateNewFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_create_new, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);

		Intent intent = getActivity().getIntent();
		openid = intent.getStringExtra("openid");
		type = intent.getStringExtra("type");
		// "tencent" sends an empty token, "sina" takes the token extra, and any other type leaves
		// token null.
		if (type.equals("tencent")) {
			token = "";
		} else if(type.equals("sina")) {
			token = intent.getStringExtra("token");
		}
	}

	protected void initUI(View v) {
		editUserName = (EditText) v.findViewById(R.id.editUserName);
		editPassword = (EditText) v.findViewById(R.id.editPassword);
		editEmail = (EditText) v.findViewById(R.id.editUserEmail);
		btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(onBtnSubmitClick);
	}

	protected OnClickListener onBtnSubmitClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String username = editUserName.getText().toString();
			String email = editEmail.getText().toString();
			String password = editPassword.getText().toString();
			if (check(username, email)) {
				APIManager apiManager = getAPIManager("qq_regist_new",
						new ICallBack<APIManagerEvent<APIResult<LoginData>>>() {
							@Override
							public void CallBackFunction(
									APIManagerEvent<APIResult<LoginData>> e) {
								UserHelper.login(e.data.getData());
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}
						});
				// The argument order here is username, password, email, which differs from the
				// order the fields are read above.
				apiManager.QQRegistNew(username, password, email, openid,type,token);
			}
		}
	};

	/**
	 * Returns true only when the username has at least 3 characters and the email contains both
	 * "@" and ".". Only the first failing rule shows its toast. For example, "ab" fails on length,
	 * and "a@b" passes the length rule but fails because it has no dot.
	 */
	protected boolean check(String username, String email) {
		boolean check = false;
		if (username.length() < 3) {
			showToast("用户名需要3-15个字符");
		} else {
			if (email.indexOf("@") == -1 || email.indexOf(".") == -1) {
				showToast("邮箱格式不正确");
			} else {
				check = true;
			}
		}
		return check;
	}
}
