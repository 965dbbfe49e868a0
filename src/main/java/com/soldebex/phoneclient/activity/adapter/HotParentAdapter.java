/*
 * Implements the setVisibleButton hook of BaseButtonItemAdapter, which receives one FollowData
 * item and its holder. It picks which of four buttons shows from the follow state, then fills in
 * the name, an introduction line, the group title and the avatar. It also tags every button with
 * the item.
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

public class HotParentAdapter extends BaseButtonItemAdapter {

    public HotParentAdapter(Context context, ICallBack fragmentCallBack,
                            List<FollowData> data) {
        super(context, fragmentCallBack, data);
    }


    @Override
    protected void setVisibleButton(FollowData item, BaseButtonItemAdapter.ViewHoder hoder) {
        // A null item returns before any view is touched, so the row keeps whatever it showed
        // before.
        if (item == null) {
            return;
        }

        // Follow 0 leaves only the delete-attention button visible and follow 2 only the
        // take-attention button; any other value leaves all four buttons as they were on the
        // recycled row.
        switch (item.getFollow()) {

            case 0:// 关注
                hoder.btnTakeAttention.setVisibility(View.GONE);
                hoder.btnPullBlack.setVisibility(View.GONE);
                hoder.btnDeleteAttention.setVisibility(View.VISIBLE);
                hoder.btnPushBlack.setVisibility(View.GONE);
                break;
            case 2:
                hoder.btnTakeAttention.setVisibility(View.VISIBLE);
                hoder.btnPullBlack.setVisibility(View.GONE);
                hoder.btnDeleteAttention.setVisibility(View.GONE);
                hoder.btnPushBlack.setVisibility(View.GONE);
                break;
        }
        hoder.textName.setText(item.getUsername());
        String babyinfo = item.getBabyinfo();
        String gender = item.getGender();
        String address = item.getResideprovince();
        // With province P, baby info B and gender G the line reads "来自P B宝宝的G"; gender is added
        // only when baby info is present, and with neither field set the text is empty.
        String introduce = "";
        if (!TextUtils.isEmpty(address)) {
            introduce += "来自" + address + " ";
        }
        if (!TextUtils.isEmpty(babyinfo)) {
            introduce += babyinfo + "宝宝的" + gender;
        }
        hoder.textIntroduce.setText(introduce);
        hoder.textIdentity.setText(item.getGrouptitle());

        // The placeholder is set before loading so a recycled row never shows the previous avatar;
        // the loader's return value is not used here, unlike the other adapters, which set it
        // directly.
        hoder.image.setImageResource(R.drawable.pic_replace_bg);
        if (!TextUtils.isEmpty(item.getAvatar())) {
            AsyncImageLoader.getImage(context, item.getAvatar(), hoder.image);
        }

        // Every button carries the same item as its tag, so a click on any of them can recover the
        // row's data through getTag.
        hoder.btnTakeAttention.setTag(item);
        hoder.btnPullBlack.setTag(item);
        hoder.btnDeleteAttention.setTag(item);
        hoder.btnPushBlack.setTag(item);
    }
}
