/*
 * Binds rows of the user's followers and chooses which action buttons appear from the follower's
 * status and mutual flag. The list is set through setListData after the two-argument base
 * constructor. Text and avatar are filled as in the follow list but with getUsername, all four
 * buttons are tagged with the item, and the superclass setVisibleButton runs last.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.base.BaseButtonItemAdapter;
import com.soldebex.phoneclient.model.FollowData;

import java.util.List;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.AsyncImageLoader;

public class MyFollowerAdapter extends BaseButtonItemAdapter {
    
    public MyFollowerAdapter(Context context, ICallBack fragCallBack, List list) {
        super(context, fragCallBack);
        this.setListData(list);
    }

    @Override
    protected void setVisibleButton(FollowData data, ViewHoder hodler) {
        if (data != null) {
            int status = data.getStatus();
            // STATUS_NOMAL with FOLLOW_SINGLE shows btnTakeAttention and btnPullBlack;
            // STATUS_NOMAL with FOLLOW_MUTUAL shows only btnDeleteAttention; STATUS_BLACK shows
            // only btnPushBlack. Any other status or mutual value leaves the buttons as the reused
            // view had them.
            switch (status) {
                case STATUS_NOMAL: {
                    switch (data.getMutual()) {
                        case FOLLOW_SINGLE: {
                            hodler.btnTakeAttention.setVisibility(View.VISIBLE);
                            hodler.btnPullBlack.setVisibility(View.VISIBLE);
                            hodler.btnDeleteAttention.setVisibility(View.GONE);
                            hodler.btnPushBlack.setVisibility(View.GONE);
                        }
                            break;
                        case FOLLOW_MUTUAL: {
                            hodler.btnTakeAttention.setVisibility(View.GONE);
                            hodler.btnPullBlack.setVisibility(View.GONE);
                            hodler.btnDeleteAttention.setVisibility(View.VISIBLE);
                            hodler.btnPushBlack.setVisibility(View.GONE);
                        }
                            break;
                    }
                }
                    break;
                case STATUS_BLACK: {
                    hodler.btnTakeAttention.setVisibility(View.GONE);
                    hodler.btnPullBlack.setVisibility(View.GONE);
                    hodler.btnDeleteAttention.setVisibility(View.GONE);
                    hodler.btnPushBlack.setVisibility(View.VISIBLE);
                }
                    break;
            }

            hodler.textName.setText(data.getUsername());
            String baby = data.getBabyinfo();
            String sex = data.getGender();
            String address = data.getResideprovince();
            String info = "";
            if (!TextUtils.isEmpty(address)) {
                info += "来自" + address + " ";
            }
            if (!TextUtils.isEmpty(baby)) {
                info += baby + "宝宝的" + sex;
            }
            hodler.textIntroduce.setText(info);
            hodler.textIdentity.setText(data.getGrouptitle());
            // The placeholder is set first, so a row with no avatar URL never keeps the previous
            // row's picture.
            hodler.image.setImageResource(R.drawable.pic_replace_bg);
            if (!TextUtils.isEmpty(data.getAvatar())) {
            	AsyncImageLoader.getImage(context,data.getAvatar(), hodler.image);
            }
            hodler.btnTakeAttention.setTag(data);
            hodler.btnPullBlack.setTag(data);
            hodler.btnDeleteAttention.setTag(data);
            hodler.btnPushBlack.setTag(data);
        }
        // Runs even for a null item, after this method's own binding.
        super.setVisibleButton(data, hodler);
    }
}
