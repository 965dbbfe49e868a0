/*
 * Login screen offering account and password login, QQ login through the Tencent SDK, Sina login
 * through OAuthActivity, registration and password reset. onCreate starts the location client
 * before initUI, so locX and locY, which are sent with every login request, can be filled in.
 * Every successful path stores the user through UserHelper, sets RESULT_OK and finishes, so the
 * caller learns that login happened. Third-party logins call the server, which answers either with
 * an openid (the account is not yet linked, so ThirdLoginBindActivity opens for a result) or with
 * a profile (the account is linked, so login happens directly). onActivityResult routes the
 * results of registration, binding and Sina authorization.
 */
package com.soldebex.phoneclient.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

public class LoginActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The Sina bind flow
     * also uses REQUEST_QQ_BIND, so both bind results are handled by one case.
     */
    public static final int REQUEST_REG = 10000;
    public static final int REQUEST_QQ_BIND = 10020;
    public static final int REQUEST_OAUTH_SINA = 10030;

    protected CheckBox autoLogin;
    protected EditText editAccount, editPwd;

    protected Button btnLogin;
    protected Button btnReg;
    protected Button btnQQLogin;
    protected Button btnSinaLogin;
    protected Button forgetPwd;

    /**
     * Mirrors the auto-login checkbox. It is loaded from UserHelper in initUI and updated by
     * autoLoginClick, and the login callback uses it to decide whether credentials are saved.
     */
    protected boolean isAutoLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // setLocationMode and mLocationClient come from BaseActivity. Starting the client here
        // gives it time to set locX and locY before a login request is sent.
        setLocationMode();
        mLocationClient.start();
        initUI();
    }

    protected void initUI() {
        CtrlHeader ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
        ctrlHeader.setLoginMode();
        ctrlHeader.AddEventListener("header_btn_back_click", onHeaderBackClick);
        isAutoLogin = UserHelper.getAutoLogin();
        autoLogin = (CheckBox) findViewById(R.id.autoLogin);
        autoLogin.setChecked(isAutoLogin);
        autoLogin.setOnCheckedChangeListener(autoLoginClick);
        editAccount = (EditText) findViewById(R.id.txtAccount);
        editPwd = (EditText) findViewById(R.id.txtPwd);

        // Saved credentials are filled in only when auto-login was on; otherwise the fields stay
        // as the layout leaves them.
        if (isAutoLogin) {
            editAccount.setText(UserHelper.getUsername());
            editPwd.setText(UserHelper.getPassword());
        }

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnReg = (Button) findViewById(R.id.btnReg);

        btnQQLogin = (Button) findViewById(R.id.btnQQLogin);
        btnSinaLogin = (Button) findViewById(R.id.btnSinaLogin);

        forgetPwd = (Button) findViewById(R.id.forgetPwd);

        btnQQLogin.setOnClickListener(onBtnQQLoginClick);
        btnSinaLogin.setOnClickListener(onBtnSinaLoginClick);
        btnLogin.setOnClickListener(onBtnLoginClick);
        btnReg.setOnClickListener(onBtnRegClick);
        forgetPwd.setOnClickListener(onBtnForgetPwdClick);
    }

    protected CompoundButton.OnCheckedChangeListener autoLoginClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            isAutoLogin = isChecked;
        }
    };

    /**
     * Opens password reset and finishes this screen. FLAG_ACTIVITY_FORWARD_RESULT passes this
     * activity's reply target to the new activity, so a result meant for this screen's caller is
     * not lost when it finishes.
     */
    protected View.OnClickListener onBtnForgetPwdClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            LoginActivity.this.finish();
        }
    };

    /**
     * The Sina token is obtained inside OAuthActivity, which stores it in ShareInfoHelper. A
     * RESULT_OK from that screen then triggers checkAndLoginSina.
     */
    protected View.OnClickListener onBtnSinaLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(LoginActivity.this, OAuthActivity.class);
            startActivityForResult(intent, REQUEST_OAUTH_SINA);

        }
    };

    /**
     * logout is called before login so each tap begins from a logged-out Tencent instance. The
     * login result comes back through onQQLogin.
     */
    protected View.OnClickListener onBtnQQLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", LoginActivity.this.getApplicationContext());
            tencent.logout(LoginActivity.this);
            tencent.login(LoginActivity.this, "all", onQQLogin);
        }
    };

    /**
     * Receives the SDK's login result. The raw JSON is stored in ShareInfoHelper and also parsed
     * into QQLoginInfo, whose openid and access token are sent to the server along with the
     * current location.
     */
    protected IUiListener onQQLogin = new IUiListener() {
        @Override
        public void onComplete(JSONObject jsonObject) {
            String strQQLogin = jsonObject.toString();
            ShareInfoHelper.setQQLoginInfo(strQQLogin);
            QQLoginInfo qqLoginInfo = new Gson().fromJson(strQQLogin, QQLoginInfo.class);
            APIManager apiManager = LoginActivity.this.getAPIManager("qq_login", new ICallBack<APIManagerEvent<APIResult<LinkedTreeMap>>>() {
                @Override
                public void CallBackFunction(APIManagerEvent<APIResult<LinkedTreeMap>> apiManagerEvent) {
                    LinkedTreeMap data = apiManagerEvent.data.getData();
                    // The server reply decides the path. An openid key opens the bind screen with
                    // that openid and type "tencent". A profile key means the account is linked,
                    // so the user is logged in. Any other reply shows the server's message.
                    if (data.containsKey("openid")) {
                        Intent intent = new Intent(LoginActivity.this, ThirdLoginBindActivity.class);
                        intent.putExtra("openid", data.get("openid").toString());
                        intent.putExtra("type", "tencent");
                        LoginActivity.this.startActivityForResult(intent, REQUEST_QQ_BIND);
                    } else if (apiManagerEvent.data.getData().containsKey("profile")) {
                        Type type = new TypeToken<APIResult<LoginData>>() {
                        }.getType();
                        // The typed callback only gives a LinkedTreeMap, so the raw response is
                        // parsed again. The TypeToken keeps the generic argument, which makes Gson
                        // build a LoginData rather than a map.
                        APIResult<LoginData> apiResult = new Gson().fromJson(apiManagerEvent.rawString, type);
                        UserHelper.login(apiResult.getData());
                        Toast.makeText(LoginActivity.this, "登陆成功!", Toast.LENGTH_LONG).show();
                        LoginActivity.this.setResult(Activity.RESULT_OK);
                        LoginActivity.this.finish();
                    } else {
                        LoginActivity.this.showToast(apiManagerEvent.data.getData().get("message").toString());
                    }
                    DebugUtils.d(apiManagerEvent.data.getData());
                }
            });
            apiManager.QQLogin(qqLoginInfo.getOpenid(), qqLoginInfo.getAccess_token(), locX, locY);

        }

        // SDK errors and cancellation only show a toast; the screen stays open for another
        // attempt.
        @Override
        public void onError(UiError uiError) {
            LoginActivity.this.showToast(uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            LoginActivity.this.showToast("登陆取消");
        }
    };

    /**
     * Sends the account and password with the location. On the "login_complete" event, the
     * previous session is cleared with UserHelper.logout before the new LoginData is stored. The
     * auto-login choice and the credentials are then saved.
     */
    protected View.OnClickListener onBtnLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            APIManager apiManager = getAPIManager("login_complete", new ICallBack<APIManagerEvent<APIResult<LoginData>>>() {
                @Override
                public void CallBackFunction(APIManagerEvent<APIResult<LoginData>> apiManagerEvent) {
                    UserHelper.logout();
                    UserHelper.login(apiManagerEvent.data.getData());

                    Toast.makeText(LoginActivity.this, "登陆成功!", Toast.LENGTH_LONG).show();

                    // The checkbox state is saved. isAutoLogin, which autoLoginClick keeps equal
                    // to the checkbox, decides whether the typed account and password are stored
                    // or replaced with empty strings.
                    UserHelper.setAutoLogin(autoLogin.isChecked());
                    if (isAutoLogin) {
                        UserHelper.setUsername(editAccount.getText().toString());
                        UserHelper.setPassword(editPwd.getText().toString());
                    } else {
                        UserHelper.setUsername("");
                        UserHelper.setPassword("");
                    }
                    LoginActivity.this.setResult(Activity.RESULT_OK);
                    LoginActivity.this.finish();
                }
            });
            apiManager.Login(editAccount.getText().toString(), editPwd.getText().toString(), locX, locY);
        }
    };

    /**
     * Passes this class's name so RegActivity knows it was opened from here; its return-to-login
     * actions then only finish instead of starting another LoginActivity. On RESULT_OK, the
     * registered credentials come back in the extras.
     */
    protected View.OnClickListener onBtnRegClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(LoginActivity.this, RegActivity.class);
            intent.putExtra("classname", LoginActivity.class.getName());
            startActivityForResult(intent, REQUEST_REG);
        }
    };


    /**
     * Results with any code other than RESULT_OK are ignored, so cancelling a child screen leaves
     * this one open and unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REG:
                if (resultCode == Activity.RESULT_OK) {
                    dealRegData(data);
                }
                break;
            case REQUEST_QQ_BIND:
                if (resultCode == Activity.RESULT_OK) {
                    // The bind screen has completed a login, so this activity passes RESULT_OK on
                    // to its own caller and closes.
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                }
                break;
            case REQUEST_OAUTH_SINA:
                if (resultCode == Activity.RESULT_OK) {
                    checkAndLoginSina();
                }
                break;
        }
    }

    /**
     * Uses the SinaLoginInfo stored by OAuthActivity: the uid and access token go to the server.
     * The reply is split like the QQ one. An openid leads to binding with type "sina" and the
     * token passed along, and a profile leads to direct login.
     */
    protected void checkAndLoginSina() {
        APIManager apiManager = getAPIManager("sina_login", new ICallBack<APIManagerEvent<APIResult<LinkedTreeMap>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<LinkedTreeMap>> apiManagerEvent) {
                LinkedTreeMap data = apiManagerEvent.data.getData();
                if (data.containsKey("openid")) {
                    Intent intent = new Intent(LoginActivity.this, ThirdLoginBindActivity.class);
                    intent.putExtra("openid", data.get("openid").toString());
                    intent.putExtra("type", "sina");
                    intent.putExtra("token", ShareInfoHelper.getSinaLoginInfo().getAccess_token());
                    LoginActivity.this.startActivityForResult(intent, REQUEST_QQ_BIND);
                } else if (apiManagerEvent.data.getData().containsKey("profile")) {
                    Type type = new TypeToken<APIResult<LoginData>>() {
                    }.getType();
                    APIResult<LoginData> apiResult = new Gson().fromJson(apiManagerEvent.rawString, type);
                    UserHelper.login(apiResult.getData());
                    Toast.makeText(LoginActivity.this, "登陆成功!", Toast.LENGTH_LONG).show();
                    LoginActivity.this.setResult(Activity.RESULT_OK);
                    LoginActivity.this.finish();
                } else {
                    LoginActivity.this.showToast(apiManagerEvent.data.getData().get("message").toString());
                }
                DebugUtils.d(apiManagerEvent.data.getData());
            }
        });
        SinaLoginInfo sinaLoginInfo = ShareInfoHelper.getSinaLoginInfo();
        apiManager.SinaLogin(sinaLoginInfo.getUid(), sinaLoginInfo.getAccess_token(), locX, locY);
    }

    /**
     * Fills the form with the credentials RegActivity returned. The user still has to press login.
     */
    protected void dealRegData(Intent data) {
        String username = data.getStringExtra("username");
        String password = data.getStringExtra("password");
        editAccount.setText(username);
        editPwd.setText(password);
    }

    /**
     * The header back button closes the screen without setting a result.
     */
    ICallBack onHeaderBackClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object o) {
            LoginActivity.this.finish();
        }
    };


}
