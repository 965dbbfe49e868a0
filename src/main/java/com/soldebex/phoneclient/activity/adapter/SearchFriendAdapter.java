/*
 * Fills one BaseButtonItemAdapter row for a friend search result from FollowData: buttons by
 * follow code, the name, an introduction line, the group title and the avatar. Each button is
 * tagged with the item, so a clicked button carries the record it acts on.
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

public class SearchFriendAdapter extends BaseButtonItemAdapter {

	public SearchFriendAdapter(Context context,
			ICallBack<Boolean> fragmentCallBack, List<FollowData> list) {
		super(context, fragmentCallBack, list);
	}

	@Override
	protected void setVisibleButton(FollowData item,ViewHoder hoder){
		
		if(item!=null){

			// Code 0 shows only the take-attention button and code 1 shows only the
			// delete-attention button; other codes leave the visibility the recycled row already
			// had.
			switch(item.getFollow()){
			case 0:
				hoder.btnTakeAttention.setVisibility(View.VISIBLE);
				hoder.btnPullBlack.setVisibility(View.GONE);
				hoder.btnDeleteAttention.setVisibility(View.GONE);
				hoder.btnPushBlack.setVisibility(View.GONE);
				break;
			case 1:
				hoder.btnTakeAttention.setVisibility(View.GONE);
				hoder.btnPullBlack.setVisibility(View.GONE);
				hoder.btnDeleteAttention.setVisibility(View.VISIBLE);
				hoder.btnPushBlack.setVisibility(View.GONE);
				break;
			}

			hoder.textName.setText(item.getUsername());

			String babyinfo = item.getBabyinfo();
			String gender = item.getGender();
			String address = item.getResideprovince();
			String introduce = "";
			// Parts are added only when not empty. For example, address "A", babyinfo "B" and
			// gender "G" give "来自A B宝宝的G"; an empty babyinfo leaves "来自A ".
			if(!TextUtils.isEmpty(address))
				introduce += "来自" + address + " ";
			if(!TextUtils.isEmpty(babyinfo))
				introduce += babyinfo +"宝宝的"+ gender;

			hoder.textIntroduce.setText(introduce);
			hoder.textIdentity.setText(item.getGrouptitle());

			// The placeholder stays unless an avatar URL is present and loads.
			hoder.image.setImageResource(R.drawable.pic_replace_bg);
			if(!TextUtils.isEmpty(item.getAvatar()))
				AsyncImageLoader.getImage(context,item.getAvatar(), hoder.image);
			// Every button gets the item as its tag, so the click handler can read which record it
			// acts on.
			hoder.btnTakeAttention.setTag(item);
			hoder.btnPullBlack.setTag(item);
			hoder.btnDeleteAttention.setTag(item);
			hoder.btnPushBlack.setTag(item);

		}
	}
}
