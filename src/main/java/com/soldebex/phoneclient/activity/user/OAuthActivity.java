/*
 * Runs the Sina authorization page in a PWebView and exchanges the resulting code for an access
 * token. initWebview loads the authorize page. When the web view raises "sina_oauth" with a code,
 * getSinaToken requests the token, saves the raw response through ShareInfoHelper and finishes
 * with RESULT_OK. LoginActivity treats that result as the signal to call its Sina login. The back
 * button finishes with RESULT_CANCELED.
 */
package com.soldebex.phoneclient.activity.user;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.helper.ShareInfoHelper;
import com.soldebex.phoneclient.model.SinaLoginInfo;
import com.soldebex.phoneclient.webview.OAuthEvent;
import com.soldebex.phoneclient.webview.PWebView;

import org.obvazo.event.ICallBack;

public class OAuthActivity extends BaseActivity {
    protected PWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth);
        initUI();
        // initWebview registers the "sina_oauth" listener before it loads the page.
        initWebview();
    }

    protected void initUI() {
        CtrlHeader ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
        ctrlHeader.AddEventListener("header_btn_back_click", onHeaderBackClick);
        ctrlHeader.setAuthMode();
    }

    protected void initWebview() {
        webView = (PWebView) findViewById(R.id.authView);
        webView.AddEventListener("sina_oauth", onSinaOAuth);
        // The address joins the authorize endpoint from the string resources with query parameters
        // that ask for an authorization code on the mobile display.
        webView.loadUrl(getString(R.string.sina_authorize_url) + "?client_id=YOUR_WEIBO_CLIENT_ID&redirect_uri=http://bbs.forum.example/xwb.php?m=xwbAuth.authCallBack&response_type=code&display=mobile");
    }

    /**
     * The raw response string is stored, not the parsed SinaLoginInfo. LoginActivity reads it back
     * through ShareInfoHelper.getSinaLoginInfo.
     */
    protected void getSinaToken(String code) {
        APIManager apiManager = getAPIManager("get_sina_access_token", new ICallBack<APIManagerEvent<SinaLoginInfo>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<SinaLoginInfo> sinaLoginInfoAPIManagerEvent) {
                ShareInfoHelper.setSinaLoginInfo(sinaLoginInfoAPIManagerEvent.rawString);
                OAuthActivity.this.setResult(RESULT_OK);
                OAuthActivity.this.finish();
            }
        });
        apiManager.GetSinaToken(code);
    }

    /**
     * The explicit RESULT_CANCELED makes LoginActivity skip its Sina login.
     */
    protected ICallBack onHeaderBackClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object o) {
            OAuthActivity.this.setResult(RESULT_CANCELED);
            OAuthActivity.this.finish();
        }
    };
    protected ICallBack<OAuthEvent> onSinaOAuth = new ICallBack<OAuthEvent>() {
        @Override
        public void CallBackFunction(OAuthEvent oAuthEvent) {
            String code = oAuthEvent.code;
            getSinaToken(code);
        }
    };
}
