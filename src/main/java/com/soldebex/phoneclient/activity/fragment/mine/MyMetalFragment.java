/*
 * Shows a medal page in a web view by POSTing to the API URL built for ac=medal. When
 * MyMetalTabFragment reports that a friend is being viewed, the body carries that friend's uid;
 * otherwise it is built from Util.GetAuthParams(). The web view's load start and finish events
 * show and hide the host activity's progress dialog, so the host must be a BaseActivity.
 */
package com.soldebex.phoneclient.activity.fragment.mine;

import android.os.Bundle;
import android.view.View;

import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseWebFragment;
import com.soldebex.phoneclient.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.obvazo.event.ICallBack;
import org.obvazo.http.HttpsRequest;
import org.obvazo.utils.DebugUtils;

public class MyMetalFragment extends BaseWebFragment {

    /**
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWebview(v);
    }

    /**
     * @see com.soldebex.phoneclient.base.BaseWebFragment#initWebview(android.view.View)
     */
    @Override
    public void initWebview(View view) {
        super.initWebview(view);
        // Listeners are added before postUrl below, so the first load's start and finish events
        // are not missed.
        webView.AddEventListener("page_load_start", new ICallBack() {
            
            @Override
            public void CallBackFunction(Object e) {
                ((BaseActivity)getActivity()).showProgressDialog();
            }
            
        });
        
        webView.AddEventListener("page_load_finished", new ICallBack() {
            
            @Override
            public void CallBackFunction(Object e) {
                ((BaseActivity)getActivity()).hideProgressDialog();
            }
            
        });
        
        String url;
        // 判断是用户授权，还是用uid
        url = Util.GetAPIUrl(new BasicNameValuePair("ac", "medal"));
        String params;
        ArrayList<BasicNameValuePair> postParams;
        // MyMetalTabFragment's static state is read only here, at load time, so it must be set
        // before this fragment's activity is created; changing it later has no effect on the page
        // already loaded.
        if (MyMetalTabFragment.isIsFriend()) {
            postParams = new ArrayList<BasicNameValuePair>();
            postParams.add(new BasicNameValuePair("uid",MyMetalTabFragment.getUid()));
            // The encoded pairs form the POST body; the URL carries only the ac=medal parameter.
            params = HttpsRequest.EncodeUrl(postParams);
        } else {
            params = HttpsRequest.EncodeUrl(Util.GetAuthParams());
        }
        try {
            // UTF-8 is always available on the Java platform, so the catch below only logs the
            // message.
            webView.postUrl(url, params.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            DebugUtils.e(e.getMessage());
        } 
    }

}
