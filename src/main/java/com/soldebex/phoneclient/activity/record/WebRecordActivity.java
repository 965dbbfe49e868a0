/*
 * Displays one record as a server-rendered page and offers edit, delete, favorite and share
 * actions on it. onCreate reads the Intent extras, starts the favorite-status request, builds the
 * share text and calls initView, which binds views, sets icon visibility from ownership and POSTs
 * the view request into the PWebView. Clicks go through onClick; favorite changes and deletes call
 * the server and then refresh state or finish with a result. Each share target uses shareContent;
 * Sina and QQ blog shares need stored login info, obtained first through OAuthActivity or the
 * Tencent login flow when missing.
 */
package com.soldebex.phoneclient.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.dialog.DeleteAlertDialog;
import com.soldebex.phoneclient.activity.user.OAuthActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.ctrl.CtrlShareDialog;
import com.soldebex.phoneclient.ctrl.CtrlShareDialogEvent;
import com.soldebex.phoneclient.helper.ShareInfoHelper;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.IsFavorite;
import com.soldebex.phoneclient.model.QQLoginInfo;
import com.soldebex.phoneclient.util.Util;
import com.soldebex.phoneclient.webview.PWebView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.obvazo.event.ICallBack;
import org.obvazo.http.HttpsRequest;
import org.obvazo.utils.DebugUtils;
import org.obvazo.utils.FileUtils;
import org.json.JSONObject;

public class WebRecordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView writeIcon;
    private ImageView recycleIcon;
    private ImageView favouriteIcon;
    private ImageView shareIcon;
    private RelativeLayout layout_favorite_icon;
    private int blogid;
    private int uid;
    private String subject;
    private PWebView webView;
    private CtrlHeader ctrlHeader;
    /**
     * 1 means favorited, any other value is treated as not favorited; first taken from the
     * "isfavorite" extra, then overwritten by the server reply.
     */
    private int isFavorite;
    private DeleteAlertDialog deleteAlertDialog;
    /**
     * Record type compared against CreateRecordActivity's constants, and returned to the caller
     * after a delete.
     */
    private int friend;
    /**
     * The "shareurl" extra, with the viewer's UID appended when logged in; used as text or link by
     * every share target.
     */
    private String shareContent;
    private CtrlShareDialog ctrlShareDialog;
    private Tencent tencent;
    private TextView text_favorite_count;
    /**
     * Favorite count from the last status reply, shown in text_favorite_count.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_record);
        blogid = getIntent().getIntExtra("blogid", 0);
        uid = getIntent().getIntExtra("uid", 0);
        subject = getIntent().getStringExtra("subject");
        isFavorite = getIntent().getIntExtra("isfavorite", 0);
        getFavoriteStatue();
        friend = getIntent().getIntExtra("friend", 0);
        shareContent = getIntent().getStringExtra("shareurl");
        // Picks the separator from whether a query string exists: "view?id=3" becomes
        // "view?id=3&UID=7", and "view" becomes "view?UID=7". Skipped when not logged in or when
        // no share URL was passed.
        if (UserHelper.isLogin() && shareContent != null) {
            if (shareContent.contains("?")){
                shareContent = shareContent + "&UID=" + UserHelper.getProfile().getUid();
            } else {
                shareContent = shareContent + "?UID=" + UserHelper.getProfile().getUid();
            }
        }
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        initView();
    }

    // Logs the WebView cache directories found in the app cache dir
    private void getWebImageInfo() {
        // Checks the two fixed directory names first; otherwise scans every entry of the cache
        // dir, and when several names contain "webviewCache" the last one wins. Only
        // subdirectories of the chosen folder are logged.
        File[] files = null;
        if (FileUtils.IsFileExist(getCacheDir().getPath()+"/webviewCache")) {
            files = (new File(getCacheDir().getPath()+"/webviewCache")).listFiles();
        } else if (FileUtils.IsFileExist(getCacheDir().getPath()+"/webviewCacheChromium")) {
            files = (new File(getCacheDir().getPath() + "/webviewCacheChromium")).listFiles();
        } else {
            File[] tempfiles = getCacheDir().listFiles();
            int len = tempfiles.length;
            for (int i = 0; i < len; i++) {
                if (tempfiles[i].getName().contains("webviewCache")) {
                    files = tempfiles[i].listFiles();
                }
            }
        }
        if (files != null) {
            int len = files.length;
            for (int i = 0; i < len; i++) {
                if (files[i].isDirectory()) {
                    DebugUtils.d(files[i].getPath());
                }
            }
        }
    }

    //收藏接口
    private void getFavoriteStatue() {
        // The reply sets isFavorite and count and redraws the label and icon from them; the method
        // is also rerun after each add or delete so the shown count matches the server.
        APIManager apiManagerFavoriteStatue = getAPIManager("get_is_favorite_complete", new ICallBack<APIManagerEvent<APIResult<IsFavorite>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<IsFavorite>> event) {
                isFavorite = event.data.getData().getIsfavorite();
                count = event.data.getData().getFavorite_count();
                text_favorite_count.setText(count+"");
                favouriteIcon.setImageResource(isFavorite == 1 ? R.drawable.record_favorite_icon : R.drawable.record_unfavorite_icon);
            }
        });
        // The record is identified to the server by the "blogid" key.
        apiManagerFavoriteStatue.CheckFavorite("blogid", ""+blogid);
    }

    private void setVisibilityImage() {
        // Ownership is a string comparison of the profile uid with uid + "", e.g. uid 42 matches
        // "42". The owner never sees the favorite control, and a private record also hides share;
        // if friend matches neither constant, visibility stays as the layout defines it.
        // Non-owners get only favorite and share.
        if (UserHelper.getProfile() != null &&  !TextUtils.isEmpty(UserHelper.getProfile().getUid()) && (UserHelper.getProfile().getUid()).equals(uid+"")) {
            switch (friend) {
                case CreateRecordActivity.TYPE_PUBLIC_RECORD:
                    writeIcon.setVisibility(View.VISIBLE);
                    recycleIcon.setVisibility(View.VISIBLE);
                    layout_favorite_icon.setVisibility(View.GONE);
                    shareIcon.setVisibility(View.VISIBLE);
                    break;
                case CreateRecordActivity.TYPE_PRIVATE_RECORD:
                    writeIcon.setVisibility(View.VISIBLE);
                    recycleIcon.setVisibility(View.VISIBLE);
                    layout_favorite_icon.setVisibility(View.GONE);
                    shareIcon.setVisibility(View.GONE);
                    break;
            }
        } else {
            writeIcon.setVisibility(View.GONE);
            recycleIcon.setVisibility(View.GONE);
            layout_favorite_icon.setVisibility(View.VISIBLE);
            shareIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        ctrlHeader = new CtrlHeader((RelativeLayout)findViewById(R.id.headerContainer));
        ctrlHeader.setReadRecordMode(subject);
        ctrlHeader.AddEventListener("header_btn_back_click", new ICallBack() {
            @Override
            public void CallBackFunction(Object e) {
                finish();
            }
        });
        writeIcon = (ImageView)findViewById(R.id.record_write_icon);
        recycleIcon = (ImageView)findViewById(R.id.record_recycle_icon);
        favouriteIcon = (ImageView)findViewById(R.id.record_favorite_icon);
        layout_favorite_icon = (RelativeLayout)findViewById(R.id.layout_favorite_icon);
        text_favorite_count = (TextView)findViewById(R.id.text_favorite_count);
        shareIcon = (ImageView)findViewById(R.id.record_share_icon);
        webView = (PWebView)findViewById(R.id.read_record);

        writeIcon.setOnClickListener(this);
        recycleIcon.setOnClickListener(this);
        // Zero shows the unfavorited icon and any other value the favorited one, until the status
        // reply replaces it.
        if (isFavorite == 0) {
            favouriteIcon.setImageResource(R.drawable.record_unfavorite_icon);
        } else {
            favouriteIcon.setImageResource(R.drawable.record_favorite_icon);
        }

        favouriteIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        // Must run after the findViewById calls above, since it sets visibility on those fields.
        setVisibilityImage();

        ctrlShareDialog = new CtrlShareDialog(this);
        ctrlShareDialog.AddEventListener("share_sina_click", onShareSinaClick);
        ctrlShareDialog.AddEventListener("share_qq_click", onShareQQClick);
        ctrlShareDialog.AddEventListener("share_wx_friend_click", onShareWXFriendClick);
        ctrlShareDialog.AddEventListener("share_wx_click", onShareWXClick);
        ctrlShareDialog.AddEventListener("share_qq_blog_click", onShareQQBlogClick);
        ctrlShareDialog.AddEventListener("share_sms_click", onShareSMSClick);

        // The URL carries ac=blog and op=view; the auth params plus blogid and uid are
        // form-encoded into the POST body.
        String url = Util.GetAPIUrl(new BasicNameValuePair("ac", "blog"), new BasicNameValuePair("op", "view"));
        ArrayList<BasicNameValuePair> params = Util.GetAuthParams();
        params.add(new BasicNameValuePair("blogid", blogid+""));
        params.add(new BasicNameValuePair("uid", uid+""));
        String request_params = HttpsRequest.EncodeUrl(params);
        // TextUtils.isEmpty also covers null, so getBytes below always has a string.
        if (TextUtils.isEmpty(request_params)) {
            request_params = "";
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the catch only logs.
            webView.postUrl(url, request_params.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            DebugUtils.e(e.getMessage());
        }
    }

    /**
     * A stored Sina login shares at once; otherwise OAuthActivity is started for a result and
     * onActivityResult completes the share. The dialog closes in both cases.
     */
    protected ICallBack<CtrlShareDialogEvent> onShareSinaClick = new ICallBack<CtrlShareDialogEvent>() {
        @Override
        public void CallBackFunction(CtrlShareDialogEvent event) {
            if (ShareInfoHelper.isSinaLogin()) {
                shareToSina();
            } else {
                Intent intent = new Intent(WebRecordActivity.this, OAuthActivity.class);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                startActivityForResult(intent, REQUEST_SINA_AUTH);
            }
            ctrlShareDialog.DismissDialog();
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the Sina auth screen triggers the share; cancel or other
        // request codes do nothing here.
        if (requestCode == REQUEST_SINA_AUTH && resultCode == RESULT_OK) {
            shareToSina();
        }
    }

    protected ICallBack<CtrlShareDialogEvent> onShareQQClick = new ICallBack<CtrlShareDialogEvent>() {
        @Override
        public void CallBackFunction(CtrlShareDialogEvent event) {
            shareToQQ();
            ctrlShareDialog.DismissDialog();
        }
    };

    protected ICallBack<CtrlShareDialogEvent> onShareWXFriendClick = new ICallBack<CtrlShareDialogEvent>() {
        @Override
        public void CallBackFunction(CtrlShareDialogEvent event) {
            // Scene type 1 here and 0 in onShareWXClick are the only difference between the two WX
            // targets; shareToWX(int) closes the dialog.
            shareToWX(1);
        }
    };

    protected ICallBack<CtrlShareDialogEvent> onShareWXClick = new ICallBack<CtrlShareDialogEvent>() {
        @Override
        public void CallBackFunction(CtrlShareDialogEvent event) {
            shareToWX(0);
        }
    };
    protected ICallBack<CtrlShareDialogEvent> onShareQQBlogClick = new ICallBack<CtrlShareDialogEvent>() {
        @Override
        public void CallBackFunction(CtrlShareDialogEvent event) {
            // With stored QQ info the share is sent directly. Otherwise, when the Tencent session
            // is not valid, it logs out and logs in with scope "all"; on success the response JSON
            // is parsed by Gson into QQLoginInfo, stored, and the share sent. shareToQQBlog closes
            // the dialog.
            if (ShareInfoHelper.isQQLogin()) {
                shareToQQBlog();
            } else if (!tencent.isSessionValid()) {
                tencent.logout(WebRecordActivity.this);
                tencent.login(WebRecordActivity.this, "all", new IUiListener() {
                    @Override
                    public void onComplete(JSONObject jsonObject) {
                        ShareInfoHelper.setQQLoginInfo(new Gson().fromJson(jsonObject.toString(), QQLoginInfo.class));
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
    protected ICallBack<CtrlShareDialogEvent> onShareSMSClick = new ICallBack<CtrlShareDialogEvent>() {
        @Override
        public void CallBackFunction(CtrlShareDialogEvent event) {
            // ACTION_VIEW with the mms-sms type opens an SMS composer with sms_body prefilled as
            // shareContent.
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.putExtra("sms_body", shareContent);
            it.setType("vnd.android-dir/mms-sms");
            startActivity(it);
            ctrlShareDialog.DismissDialog();
        }
    };  //点击分享到短信

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.record_write_icon:
                // On a uid match the editor opens with "statue" set to REQUEST_EDIT_RECODE;
                // FLAG_ACTIVITY_FORWARD_RESULT hands this screen's result target to the editor, so
                // finishing here leaves the editor to answer the original caller.
                if (UserHelper.getProfile().getUid().equals(uid+"")) {
                    Intent intent = new Intent(this, CreateRecordActivity.class);
                    intent.putExtra("statue", REQUEST_EDIT_RECODE);
                    intent.putExtra("blogid", blogid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    finish();
                } else {
                    showToast("您没有此权限");
                }
                break;
            case R.id.record_share_icon:
                // Unlike the write branch, this checks for a null profile first, so a logged-out
                // viewer only gets the toast.
                if (UserHelper.getProfile() != null && (uid+"").equals(UserHelper.getProfile().getUid())) {
                    ctrlShareDialog.ShowDialog();
                } else {
                    showToast("您不能分享他人的日志！");
                }
                break;
            case R.id.record_favorite_icon:
                // Toggles by the last known state: 1 removes the favorite, anything else adds it.
                if (isFavorite == 1) {
                    deleteFavoriteRemateData();
                } else {
                    addFavoriteRemateData();
                }

                break;
            case R.id.record_recycle_icon:
                // A new dialog is built on each tap; its positive listener starts the delete and
                // its negative one only dismisses.
                deleteAlertDialog = new DeleteAlertDialog(this, positiveListener, negativeListener);
                deleteAlertDialog.onCreateDialog(false, "确定要删除");
                deleteAlertDialog.show();
                break;
        }
    }
    //取消收藏
    protected void deleteFavoriteRemateData(){
        APIManager apiManagerFavoriteDelete = getAPIManager("delete_favorite_recode_complete", new ICallBack<APIManagerEvent<APIResult<String>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<String>> event) {
                // Only status 1 counts as success: the icon flips at once, RESULT_OK tells the
                // caller to refresh, and getFavoriteStatue refetches the count.
                if (event.data.getStatus() == 1) {
                    showToast("已取消收藏");
                    setResult(RESULT_OK);
                    favouriteIcon.setImageResource(R.drawable.record_unfavorite_icon);
                    getFavoriteStatue();
                }
            }
        }, true);
        apiManagerFavoriteDelete.DeleteFavoriteRecode(blogid, uid);
    }
    //添加收藏
    protected void addFavoriteRemateData(){
        APIManager apiManagerFavoriteAdd = getAPIManager("add_favorite_recode_complete", new ICallBack<APIManagerEvent<APIResult<String>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<String>> event) {
                // Same success handling as removal, with the icon set to favorited.
                if (event.data.getStatus() == 1) {
                    showToast("已收藏");
                    setResult(RESULT_OK);
                    favouriteIcon.setImageResource(R.drawable.record_favorite_icon);
                    getFavoriteStatue();
                }
            }
        }, true);
        apiManagerFavoriteAdd.AddFavoriteRecode(blogid, uid);
    }


    protected void deleteRomateData(){
        APIManager apiManagerDelete = getAPIManager("delete_recode_complete", new ICallBack<APIManagerEvent<APIResult<String>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<String>> event) {
                // The server's data string is shown whatever the status; only status 1 also
                // finishes the screen.
                showToast(event.data.getData());
                if (event.data.getStatus() == 1) {
                    // friend is written into this activity's own Intent and returned as the result
                    // data, so the caller learns which record type was deleted.
                    WebRecordActivity.this.getIntent().putExtra("friend", friend);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        }, true);
        apiManagerDelete.DeleteRecode(blogid);
    }

    private View.OnClickListener negativeListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            deleteAlertDialog.DismissDialog();
        }
    };

    private View.OnClickListener positiveListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The request is started before the dialog closes; its outcome arrives later through
            // the callback in deleteRomateData.
            deleteRomateData();
            deleteAlertDialog.DismissDialog();
        }
    };
    
    protected void shareToWX(int sceneType) {
        // Delegates to the inherited four-argument shareToWX with the record subject and
        // shareContent, then closes the dialog.
        shareToWX(this, subject, shareContent, sceneType);
        ctrlShareDialog.DismissDialog();
    }

    protected void shareToQQ() {
        final Bundle params = new Bundle();
        // req_type 1 with the header title, shareContent as both summary and target URL, and a
        // fixed app name.
        params.putInt("req_type", 1);
        params.putString("title", ctrlHeader.getTvTitle().getText().toString());
        params.putString("summary", shareContent);
        params.putString("targetUrl", shareContent);
        params.putString("appName", "亲子圈");
        tencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                String loginInfo = jsonObject.toString();
                ShareInfoHelper.setQQLoginInfo(new Gson().fromJson(jsonObject.toString(), QQLoginInfo.class));
                DebugUtils.d(loginInfo);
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

    protected void shareToQQBlog() {
        APIManager apiManager = getAPIManager("send_qq_blog", new ICallBack(){
            @Override
            public void CallBackFunction(Object e) {
                showToast("分享成功");
            }
        });

        // Precondition: QQ login info is stored, since its access token and openid are read
        // directly. The success toast appears for any reply.
        QQLoginInfo loginInfo = ShareInfoHelper.getQQLoginInfo();
        apiManager.SendQQBlogShare(loginInfo.getAccess_token(), "YOUR_QQ_APP_ID", loginInfo.getOpenid(), shareContent);
        ctrlShareDialog.DismissDialog();
    }

    protected void shareToSina() {
        APIManager apiManager = getAPIManager("send_sina_blog", new ICallBack<APIManagerEvent<LinkedTreeMap>>(){
            @Override
            public void CallBackFunction(APIManagerEvent<LinkedTreeMap> e) {
                // The reply is a generic map; an "error" key marks failure and its value is shown,
                // any other reply counts as success.
                if (e.data.containsKey("error")) {
                    showToast("分享失败:" + e.data.get("error").toString());
                } else {
                    showToast("分享成功");
                }
            }
        });
        // A fixed promotional sentence is prefixed to shareContent, and the stored Sina access
        // token is required.
        String text = "亲子圈’帮你结识志同道合的爸爸妈妈们并分享”带孩子”中的各种体验，如育儿，美食，shopping败，瘦身、亲子游等您关心的话题。" + shareContent;
        apiManager.SendSinaShare(text, ShareInfoHelper.getSinaLoginInfo().getAccess_token(), "", "");
    }
}
