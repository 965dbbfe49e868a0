/*
 * Binds a third-party login to an existing account. When the view is created, it reads openid,
 * type and token from the host activity's intent. On submit, it sends the typed username and
 * password with those values through the API manager. When the call comes back, it logs in with
 * the returned login data, sets RESULT_OK on the host activity and finishes it, so the caller
 * learns the binding succeeded.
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

public class ThirdBindExistFragment extends BaseFragment {
	protected EditText editUserName;
	protected EditText editPassword;
	protected Button btnSubmit;
	protected String openid;
	protected String token;
	protected String type;
	public final static String TAB_TITLE = "绑定已有账号";

	public ThirdBindExistFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout's root layout_* attributes are not applied when
		// inflating.
		return inflater.inflate(R.layout.fragment_bind_exist,null);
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
		btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(onBtnSubmitClick);
	}
	protected OnClickListener onBtnSubmitClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String username = editUserName.getText().toString();
			String password = editPassword.getText().toString();
			// The callback runs when the "qq_bind_exist" request returns. No input check happens
			// first, so empty fields are sent as they are.
			APIManager apiManager = getAPIManager("qq_bind_exist",new ICallBack<APIManagerEvent<APIResult<LoginData>>>(){
				@Override
				public void CallBackFunction(
						APIManagerEvent<APIResult<LoginData>> e) {
					// The login is stored before finishing, so the screen that receives RESULT_OK
					// already sees a logged-in user.
					UserHelper.login(e.data.getData());
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			});
			apiManager.QQBindExist(username, password,openid,type,token);
		}
	};
}
