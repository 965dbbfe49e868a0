/*
 * Binds rows of the user's follow list and sends each row action to the server. setVisibleButton
 * fills a row from a FollowData item and tags the action buttons with that item before calling the
 * BaseButtonItemAdapter version. Each action override builds an APIManager through getAPIManager
 * with its own event name and a callback that passes the response status to resultAction, then
 * issues the request with the item's followuid as a string.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseButtonItemAdapter;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.FollowData;

import java.util.List;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.AsyncImageLoader;

public class MyFollowAdapter extends BaseButtonItemAdapter {
    
    public MyFollowAdapter(Context context,ICallBack fragCallBack,List<FollowData> list){
        super(context,fragCallBack,list);
    }
    
    @Override
    protected void setVisibleButton(FollowData data, ViewHoder hodler) {
        if (data != null) {
            // Only the delete button is made visible here; the other buttons keep whatever
            // visibility the reused view or the superclass gives them.
            hodler.btnDeleteAttention.setVisibility(View.VISIBLE);
            hodler.textName.setText(data.getFusername());
            String baby = data.getBabyinfo();
            String sex = data.getGender();
            String address = data.getResideprovince();
            // Example: province P and baby info B give "来自P " followed by "B宝宝的" and the gender;
            // with no province only the second part appears, and with neither the text is empty. A
            // null gender appended this way becomes the text "null".
            String info = "";
            if (!TextUtils.isEmpty(address)) {
                info += "来自" + address + " ";
            }
            if (!TextUtils.isEmpty(baby)) {
                info += baby + "宝宝的" + sex;
            }
            hodler.textIntroduce.setText(info);
            hodler.textIdentity.setText(data.getGrouptitle());
            hodler.image.setImageResource(R.drawable.pic_replace_bg);
            if (!TextUtils.isEmpty(data.getAvatar())) {
            	AsyncImageLoader.getImage(context,data.getAvatar(), hodler.image);
            }
            // Each button carries the item it acts on, so the item can be read back from the tag
            // when the button is used.
            hodler.btnTakeAttention.setTag(data);
            hodler.btnPullBlack.setTag(data);
            hodler.btnDeleteAttention.setTag(data);
        }
        else {
            // A null item is dropped from listData (List.remove removes the first null entry) and
            // the list is redrawn.
            listData.remove(data);
            notifyDataSetChanged();
        }
        super.setVisibleButton(data, hodler);
    }

    @Override
    protected void actionFollow(FollowData item) {
        // The event name differs per action; the callback reads the status from event.data, so the
        // response must carry data.
        APIManager manager = getAPIManager("follow_action_complete", new ICallBack<APIManagerEvent<APIResult<String>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<String>> event) {
                MyFollowAdapter.this.resultAction(event.data.getStatus());
            }
        }, true);
        manager.ActionFollow(item.getFollowuid() + "");
    }

    @Override
    protected void actionPullBlack(FollowData item) {
        APIManager manager = getAPIManager("pull_back_action_complete", new ICallBack<APIManagerEvent<APIResult<String>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<String>> event) {
                MyFollowAdapter.this.resultAction(event.data.getStatus());
            }
        }, true);
        manager.ActionPullBlack(item.getFollowuid() + "");
    }

    @Override
    protected void actionDeleteFollow(FollowData item) {
        APIManager manager = getAPIManager("delete_action_complete", new ICallBack<APIManagerEvent<APIResult<String>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<String>> event) {
                MyFollowAdapter.this.resultAction(event.data.getStatus());
            }
        }, true);
        manager.ActionDelete(item.getFollowuid() + "");
    }

    @Override
    protected void actionPushBlack(FollowData item) {
        APIManager manager = getAPIManager("push_back_action_complete", new ICallBack<APIManagerEvent<APIResult<String>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<String>> event) {
                MyFollowAdapter.this.resultAction(event.data.getStatus());
            }
        }, true);
        manager.ActionPushBlack(item.getFollowuid() + "");
    }
    
}
