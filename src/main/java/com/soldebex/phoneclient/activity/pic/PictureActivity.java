/*
 * Displays one image from the filepath extra under a picture-mode header; the header's right
 * button sends a delete request for the picid extra, and the answer's message is shown before the
 * screen closes with RESULT_OK.
 */
package com.soldebex.phoneclient.activity.pic;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.model.APIResult;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.AsyncImageLoader;

/**
 * One photo of the user's profile ("filepath"), with a header button that deletes it ("picid");
 * a deletion returns RESULT_OK so the profile reloads.
 */
public class PictureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		CtrlHeader ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		ctrlHeader.setPictureMode(Color.BLACK);
		ctrlHeader.AddEventListener("header_btn_back_click", new ICallBack() {
			@Override
			public void CallBackFunction(Object e) {
				finish();
			}
		});
		ctrlHeader.AddEventListener("header_btn_right_click", new ICallBack() {
			@Override
			public void CallBackFunction(Object e) {
				deletePicture();
			}
		});
		ImageView image = (ImageView) findViewById(R.id.img_picture);
		// Placeholder first; AsyncImageLoader replaces it when the image arrives.
		image.setImageResource(R.drawable.pic_replace);
		AsyncImageLoader.getImage(this, getIntent().getStringExtra("filepath"), image);
	}

	protected void deletePicture() {
		// Runs when the delete_pic_complete event arrives; RESULT_OK then tells the calling screen
		// that a photo was removed.
		getAPIManager("delete_pic_complete", new ICallBack<APIManagerEvent<APIResult<String>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<String>> e) {
				showToast(e.data.getMessage());
				setResult(RESULT_OK);
				finish();
			}
		}, true).DeletePic(getIntent().getStringExtra("picid"));
	}
}
