/*
 * Lets the user write a reply to a forum thread, attach images to it and post it. A popup under
 * the camera icon starts an album pick or a camera shot. The results come back through
 * onActivityResult, which hands them to dealTakePhoto with request code 3002; that result in turn
 * starts uploadThreadImage. Each upload that succeeds appends an image tag and thumbnail to the
 * text and adds the returned id to aids. replyThread then sends the text and aids together. On
 * success it returns the server data with RESULT_OK and finishes, while back actions return
 * RESULT_CANCELED.
 */
package com.soldebex.phoneclient.activity.bbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.CameraPopAdapter;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.NewThreadImg;
import com.soldebex.phoneclient.util.EditTextUtils;

import java.util.Vector;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.CoreUtils;

public class ReplyThreadActivity extends BaseActivity {

    public static final String IMAGE_TYPE = "image/*";

    private EditText editTitle;
    private EditText editContext;

    private String current_context;

    private CtrlHeader ctrlHeader;
    /**
     * Read once from the starting intent ("isreply", "replyid", "tid") and passed unchanged to
     * ReplyThread.
     */
    private boolean isReply;
    private String replyid;
    private String tid;
    /**
     * Comma-separated list of uploaded attachment ids sent with the reply; after uploads returning
     * aids 12 and 15 it reads "12,15".
     */
    private String aids = "";
    /**
     * Every tag/thumbnail pair inserted so far; the whole list is passed each time the text is
     * rebuilt, so earlier images keep rendering.
     */
    private Vector<EditTextUtils.TabImagePairsModel> pairs = new Vector<EditTextUtils.TabImagePairsModel>();

    /**
     * Sets RESULT_CANCELED before the default handling finishes the activity, yet returns super's
     * result so the key is not swallowed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
        }

        return super.onKeyDown(keyCode, event);
    }

    public ImageView camera;

    private CameraPopAdapter adapterDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_thread);
        Intent intent = getIntent();

        // Defaults to false when the caller omits the extra.
        isReply = intent.getBooleanExtra("isreply", false);
        replyid = intent.getStringExtra("replyid");
        tid = intent.getStringExtra("tid");

        initViews();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled pick or shot leaves the text as it
        // was.
        if (resultCode == RESULT_OK) {
            current_context = editContext.getText().toString();
            switch (requestCode) {
                // Passes the fixed temp file name to dealTakePhoto with request code 3002, so its
                // result comes back through the 3002 branch and starts the upload.
                case 3000:
                    if (resultCode == RESULT_OK) {
                        dealTakePhoto("up_load_image.jpg", -1, -1, -1, -1, 3002);
                    }

                    break;
                case 3001:
                    if (resultCode == RESULT_OK && resultCode == RESULT_OK) {
                        uploadThreadImage();
                    }
                    break;
                case 3002:
                    if (resultCode == RESULT_OK) {
                        uploadThreadImage();
                    }
                    break;
                // Same as 3000 but starts from the Uri the picker returned in data.
                case 3005:
                    if (resultCode == RESULT_OK) {
                        dealTakePhoto(data.getData(), "up_load_image.jpg", -1, -1, -1, -1, 3002);
                    }
                    break;
                default:

            }
        }
    }

    /**
     * Posts the current text with the collected attachment ids; on status 1 it clears the text,
     * hides the keyboard, returns the server map under "linked_tree_map_data" and finishes, and on
     * any other status the screen stays open with the text intact.
     */
    protected void replyThread() {
        APIManager apiManager = getAPIManager("send_reply_thread", new ICallBack<APIManagerEvent<APIResult<LinkedTreeMap<String, String>>>>() {

                    @Override
                    public void CallBackFunction(APIManagerEvent<APIResult<LinkedTreeMap<String, String>>> evt) {

                        if (evt.data.getStatus() == 1) {


                            editContext.setText("");
                            CoreUtils.HideSoftInput(editContext);


                            Intent intent = new Intent();

                            intent.putExtra("linked_tree_map_data", evt.data.getData());

                            setResult(RESULT_OK, intent);

                            finish();
                        }

                    }
                }
                , true);
        apiManager.ReplyThread(tid, editContext.getText().toString(), isReply, replyid, aids);

    }

    /**
     * Compresses and uploads the single fixed temp file, so each new image overwrites the previous
     * one before its upload; the progress dialog cannot be cancelled while the request runs.
     */
    private void uploadThreadImage() {
        compressImage();

        setProgressDialogCancelable(false);

        APIManager apiManager = getAPIManager("upload_thread_img_complete", new ICallBack<APIManagerEvent<APIResult<NewThreadImg>>>() {

                    @Override
                    public void CallBackFunction(APIManagerEvent<APIResult<NewThreadImg>> evt) {
                        if (evt.data.getStatus() == 1) {

                            // 获取生成的图片
                            Bitmap thumbnail = getThumbnail(getTmpRawImageUri("up_load_image.jpg"), 100, 100);
                            // The tag embeds the server-assigned aid, so each uploaded image gets
                            // its own tag in the text.
                            String currentTag = createImageTag(evt.data.getData().getAid());
                            EditTextUtils.TabImagePairsModel pair = new EditTextUtils.TabImagePairsModel(currentTag, thumbnail);
                            pairs.add(pair);
                            // The new tag is appended at the end of the text, not at the cursor,
                            // and the whole text is rebuilt into a spannable from all pairs.
                            editContext.setText(EditTextUtils.getImageEditSpannable(editContext.getText() + currentTag, pairs));

                            if (aids == "") {
                                aids = evt.data.getData().getAid();
                            } else {
                                aids = aids.substring(0) + "," + evt.data.getData().getAid();
                            }


                        }
                    }
                }
                , true);
        apiManager.UploadThreadImg(getTmpRawImageUri("up_load_image.jpg").getPath());
    }

    /**
     * Reuses the new-thread layout with the title field hidden, since a reply has only a body; the
     * third right header button posts and the back button cancels.
     */
    private void initViews() {
        editTitle = (EditText) findViewById(R.id.create_thread_title);
        editTitle.setVisibility(View.GONE);
        editContext = (EditText) findViewById(R.id.create_thread_text);

        ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
        ctrlHeader.setReplyThreadMode();

        ctrlHeader.AddEventListener(
                "header_btn_right_third_click",
                onHeaderRightThirdlyClick
        );
        ctrlHeader.AddEventListener(
                "header_btn_back_click",
                onHeaderBackClick
        );
        camera = (ImageView) findViewById(R.id.thread_img_camera);
        adapterDown = new CameraPopAdapter(this);
        // Places the attach popup at the navigation-bar height so it opens below the header.
        this.ctrlPopWindowDown.setLocationY((int) getResources().getDimension(R.dimen.create_record_navigate_hight));
        this.ctrlPopWindowDown.setAdapter(adapterDown);
        this.ctrlPopWindowDown.setListener(listenerDown);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images cannot be attached once the text contains a "[voice]" tag.
                if (checkTag("voice")) {
                    showToast("已经存在语音");
                } else {
                    CoreUtils.HideSoftInput();
                    ctrlPopWindowDown.changePopState(v, true);
                }
            }
        });

    }

    /**
     * Position 0 opens the album and position 1 the camera; the Uri returned by takePhoto is kept,
     * and the popup closes after either choice.
     */
    private AdapterView.OnItemClickListener listenerDown = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (position) {
                case 0:
                    pickPhotoFromAblum();
                    break;
                case 1:
                    mTempTakePhotoUri = takePhoto();
                    break;
            }
            ctrlPopWindowDown.dismiss();
        }
    };
    private Uri mTempTakePhotoUri;

    /**
     * Plain substring search for the bracketed tag, so "voice" matches any occurrence of "[voice]"
     * in the text.
     */
    private boolean checkTag(String tag) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[" + tag + "]");
        return editContext.getText().toString().contains(buffer.toString());
    }

    /**
     * Header "third right" button: posts the reply.
     */
    ICallBack onHeaderRightThirdlyClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object event) {
            replyThread();
        }
    };

    ICallBack onHeaderBackClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object event) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };


}
