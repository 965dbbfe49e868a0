/*
 * Shows one forum thread in a web view and lets the user reply to it or share it. onCreate runs
 * initUI and then initWebview, and that order is required because initWebview uses the webView
 * field and the pid that initUI sets. initWebview wires page and script events to handlers from
 * the base class, then loads the thread from its first page or, when a pid extra is given, from
 * the page that holds that post. Every load is a POST of the encoded auth parameters to a
 * viewthread URL. After a reply, gotoReplyResult reloads on the page where the new post sits.
 */
package com.soldebex.phoneclient.activity.bbs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseWebShareActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.ctrl.CtrlShareDialog;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.MyReplyAnchor;
import com.soldebex.phoneclient.util.Util;
import com.soldebex.phoneclient.webview.PWebView;
import com.soldebex.phoneclient.webview.WebJSInterface;
import com.tencent.tauth.Tencent;

import java.io.UnsupportedEncodingException;

import org.apache.http.message.BasicNameValuePair;
import org.obvazo.event.ICallBack;
import org.obvazo.http.HttpsRequest;
import org.obvazo.utils.DebugUtils;

public class BBSDetailActivity extends BaseWebShareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bbs_detail);
        // The instance is created with this activity as its context, through the getContext
        // override below.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                getContext());

        this.initUI();
        this.initWebview();
    }

    private void initUI() {

        Intent intent = getIntent();
        tid = intent.getStringExtra("tid");
        // A missing extra gives null, and initWebview treats null and empty the same way: the
        // thread opens at its start.
        pid = intent.hasExtra("pid") ? intent.getStringExtra("pid") : null;
        ctrlHeader = new CtrlHeader(
                (RelativeLayout) this.findViewById(R.id.header));

        // Runs after tid has been read from the intent.
        checkFavorite();
        ctrlHeader.setTitle(intent.getStringExtra("title"));
        ctrlHeader.AddEventListener("header_btn_back_click", onHeaderBackClick);
        ctrlHeader.AddEventListener("header_btn_right_click",
                onHeaderRightClick);

        ctrlShareDialog = new CtrlShareDialog(this);

        // Each share button in the dialog is routed to a handler that the base class supplies
        // through a getter.
        ctrlShareDialog.AddEventListener("share_sina_click",
                getShareSinaClick());
        ctrlShareDialog.AddEventListener("share_qq_click", getShareQQClick());
        ctrlShareDialog.AddEventListener("share_wx_friend_click",
                getShareWXF());
        ctrlShareDialog.AddEventListener("share_wx_click", getShareWX());
        ctrlShareDialog.AddEventListener("share_qq_blog_click",
                getShareQQWBClick());
        ctrlShareDialog.AddEventListener("share_sms_click", getShareSMSClick());

        // webView has to be assigned here because initWebview, which runs next, registers
        // listeners on it and loads pages into it.
        this.webView = (PWebView) findViewById(R.id.bbsWebview);
        btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
        btn_add_img_replay = (Button) this.findViewById(R.id.btnSubmit);
        editReply = (EditText) this.findViewById(R.id.editRelpy);
        btn_add_img_replay = (Button) this.findViewById(R.id.btn_add_img_replay);
        // Both buttons hand their clicks to listeners defined in the base class.
        btnSubmit.setOnClickListener(onBtnSubmitClick);
        btn_add_img_replay.setOnClickListener(onBtnImageSubmitClick);

    }


	protected void initWebview() {
        // The encoded auth string is sent as the POST body of every page load. A null or empty
        // result is normalized to "" so that the getBytes calls never run on null.
        encodeAuth = HttpsRequest.EncodeUrl(Util.GetAuthParams());
        if (TextUtils.isEmpty(encodeAuth)) encodeAuth = "";
        WebJSInterface webJSInterface = new WebJSInterface(webView);
        // The background step is empty. It is there only so that onPostExecute shows the dialog on
        // the UI thread, whichever thread fired the script event.
        webJSInterface.AddEventListener("loading_start", new ICallBack() {

            @Override
            public void CallBackFunction(Object e) {
                (new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        showProgressDialog();
                        // This is set on every load start, so a caller that refreshes on
                        // RESULT_OK, such as BoardIndexActivity with REQUEST_THREAD, reloads after
                        // any thread was shown.
                        setResult(RESULT_OK);
                    }
                }).execute();

            }
        });

        // Same pattern as loading_start, hiding the progress dialog on the UI thread.
        webJSInterface.AddEventListener("loading_complete", new ICallBack() {
            @Override
            public void CallBackFunction(Object e) {
                (new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        hideProgressDialog();
                    }

                }).execute();
            }
        });

        // Event names sent by the page's script, each mapped to a handler from the base class.
        webJSInterface.AddEventListener("js_reply_click", onJsReplyClick);
        webJSInterface.AddEventListener("js_share_click", getJsShareClick());
        webJSInterface.AddEventListener("js_show_msg", onJsShowMsg);
        webJSInterface.AddEventListener("js_hostpage_click",
                onJSForwardToHostpageClick);
        webJSInterface.AddEventListener("js_update_thread_click",
                onJSUpdateThreadClick);
        webJSInterface.AddEventListener("js_web_loaded", getJsWebLoaded());
        webJSInterface.AddEventListener("js_share_info", getJsShareInfo());
        webView.AddJSInterface(webJSInterface);

        webView.AddEventListener("page_load_start", getWebViewPageLoadStart());
        webView.AddEventListener("page_load_finished",
                getWebViewPageLoadFinished());
        webView.AddEventListener("page_load_finished_callback",
                webViewPageLoadFinishedCallback);
        webView.AddEventListener("progress_changed", webViewProgressChanged);

        // For example, a pid of "88" first asks the API which page holds post 88. A null or empty
        // pid posts straight to the thread's first page.
        if (pid != null && !"".equals(pid))
            getAnchorInfo(tid, pid);
        else
            this.getThreadStart();

    }

    @Override
    protected Context getContext() {
        // Also used as the context for the Tencent instance in onCreate.
        return this;
    }


    @Override
    protected void getThreadStart() {
        Intent intent = this.getIntent();

        // The URL has no page parameter, so the thread starts at its first page. The tid comes
        // from the intent extra, which is the same value initUI stored.
        this.url = Util.GetAPIUrl(
                new BasicNameValuePair("ac", "viewthread"),
                new BasicNameValuePair("tid", intent.getStringExtra("tid")),
                new BasicNameValuePair("system", "android"));
        try {
            // If UTF-8 encoding fails, the error is only logged and no page is loaded.
            webView.postUrl(url, encodeAuth.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            DebugUtils.e(e.getMessage());
        }

    }

    /**
     * Asks the API where the reply identified by tid and pid sits, then reloads the thread on that
     * page with the returned title.
     */
    @Override
    protected void gotoReplyResult(String tid, String pid) {
        super.gotoReplyResult(tid, pid);

        APIManager apiManager = getAPIManager("get_my_reply_anchor",
                new ICallBack<APIManagerEvent<APIResult<MyReplyAnchor>>>() {

                    @Override
                    public void CallBackFunction(
                            APIManagerEvent<APIResult<MyReplyAnchor>> e) {
                        // A result without data leaves the page as it is.
                        tempReplyAnchor = e.data.getData();
                        if (tempReplyAnchor == null) return;
                        String pageParam = tempReplyAnchor.getPage();
                        String tidParam = tempReplyAnchor.getTid();
                        String titleParam = tempReplyAnchor.getTitle();

                        ctrlHeader.setTitle(titleParam);
                        // Tells the caller that something changed, so a caller that refreshes on
                        // RESULT_OK reloads its list.
                        setResult(RESULT_OK);

                        // For example, an anchor with tid "123" and page "3" gives a viewthread
                        // URL for thread 123 with page=3, so the view opens where the reply is.
                        url = Util.GetAPIUrl(
                                new BasicNameValuePair("ac", "viewthread"),
                                new BasicNameValuePair("tid", tidParam),
                                new BasicNameValuePair("system", "android"),
                                new BasicNameValuePair("page", pageParam));
                        DebugUtils.d(url);

                        // Passing false clears only the in-memory cache, so the reload does not
                        // reuse a cached copy of the page.
                        webView.clearCache(false);
                        try {
                            webView.postUrl(url,
                                    encodeAuth.getBytes("utf-8"));
                        } catch (UnsupportedEncodingException e1) {
                            DebugUtils.e(e1.getMessage());
                        }
                    }
                });
        apiManager.GetMyReplyAnchorInfo(tid, pid);
    }

    /**
     * Used by initWebview when a pid extra is present. It follows the same anchor lookup as
     * gotoReplyResult but neither sets a result nor clears the cache.
     */
    @Override
    protected void getAnchorInfo(String tid, String pid) {
        super.getAnchorInfo(tid, pid);

        APIManager apiManager = getAPIManager("get_my_reply_anchor",
                new ICallBack<APIManagerEvent<APIResult<MyReplyAnchor>>>() {

                    @Override
                    public void CallBackFunction(
                            APIManagerEvent<APIResult<MyReplyAnchor>> e) {
                        tempReplyAnchor = e.data.getData();
                        // Without anchor data nothing is posted, and the web view keeps whatever
                        // it showed before.
                        if (tempReplyAnchor == null) return;
                        String pageParam = tempReplyAnchor.getPage();
                        String tidParam = tempReplyAnchor.getTid();
                        String titleParam = tempReplyAnchor.getTitle();

                        ctrlHeader.setTitle(titleParam);

                        url = Util.GetAPIUrl(
                                new BasicNameValuePair("ac", "viewthread"),
                                new BasicNameValuePair("tid", tidParam),
                                new BasicNameValuePair("system", "android"),
                                new BasicNameValuePair("page", pageParam));

                        DebugUtils.d(url);

                        try {
                            webView.postUrl(url,
                                    encodeAuth.getBytes("utf-8"));
                        } catch (UnsupportedEncodingException e1) {
                            DebugUtils.e(e1.getMessage());
                        }

                    }
                });

        apiManager.GetMyReplyAnchorInfo(tid, pid);

    }
}
