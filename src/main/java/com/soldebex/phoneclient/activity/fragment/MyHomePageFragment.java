/*
 * Drives the user's own home-page screen: it inflates a layout, binds views and click handlers,
 * fetches the user's summary from the API and fills the counters, the sign-in button and two
 * images. Taps on rows open related screens, switch the host's content or raise an event on the
 * host activity. The avatar (tap) and the background banner (long press) share one pipeline: a
 * photo dialog starts a camera or gallery intent under a numeric request code, onActivityResult
 * maps that code to a crop step or an upload, and each upload's callback redraws from the cropped
 * file in the image cache directory. The file-name fields link these steps, so the name one step
 * writes must match the name the next step reads.
 */
package com.soldebex.phoneclient.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.MainTabActivity;
import com.soldebex.phoneclient.activity.friend.ExistFriendActivity;
import com.soldebex.phoneclient.activity.mine.MyFavoriteActivity;
import com.soldebex.phoneclient.activity.mine.MyMetalActivity;
import com.soldebex.phoneclient.activity.mine.MyPostReplyNoteActivity;
import com.soldebex.phoneclient.activity.mine.MyProfileActivity;
import com.soldebex.phoneclient.activity.notification.NotificationActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseFragment;
import com.soldebex.phoneclient.ctrl.CtrlPhotoChooseDialog;
import com.soldebex.phoneclient.ctrl.CtrlPhotoChooseDialogEvent;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.MyIndexInfo;

import java.io.File;

import org.obvazo.event.Event;
import org.obvazo.event.ICallBack;
import org.obvazo.utils.AsyncImageLoader;
import org.obvazo.utils.BitmapUtils;
import org.obvazo.utils.FileUtils;

/**
 * Views are bound in initUI and referenced by the API callbacks, so those callbacks assume initUI
 * has already run on the current view.
 */
public class MyHomePageFragment extends BaseFragment {

    /**
     * Event type raised on the host activity when the board block is tapped; listeners there match
     * on this string.
     */
    public static final String BOARD_CLICK = "board_click";

    protected ImageView pic_home_page;
    protected ImageView ivHead;
    protected Button btnMetal;
    protected Button btnSign;
    protected TextView txtNickname;
    protected TextView txtLevel;
    protected TextView txtMoney;
    protected TextView txtAttention;
    protected TextView txtFollower;
    protected TextView txtBoardNum;
    protected TextView txtPublishNum;
    protected TextView txtReplyNum;
    protected TextView txtFavouriteNum;
    protected TextView txtNoteNew;
    protected TextView txtNoteNum;
    protected TextView txtRecordNum;
    protected TextView txtNoticeNum;
    protected RelativeLayout rlPublish;
    protected RelativeLayout rlReply;
    protected RelativeLayout rlFavourite;
    protected RelativeLayout rlNote;
    protected RelativeLayout rlRecord;
    protected RelativeLayout rlNotice;
    protected LinearLayout llAttention;
    protected LinearLayout llFollower;
    protected LinearLayout llBoard;

    /**
     * The camera writes its full-size shot here, and the crop step reads it back through
     * getTmpRawImageUri.
     */
    private final String rawPhotoName = "rawPhoto.jpg";
    /**
     * Cropped avatar output; setAvatar and uploadAvatar both read this same file in the cache
     * directory.
     */
    private final String avatarimagename = "avatar.jpg";
    /**
     * Cropped banner output, read back by uploadBigImage's callback to redraw the banner.
     */
    private final String bigheadbg = "big_head_bg.jpg";

    /**
     * Sign-in state as last known: set from getIsdaka in getRemoteData and set to true after a
     * successful sign-in, so later taps send no second request.
     */
    private Boolean isSign = false;

    /**
     * Returning true consumes the long press, so no ordinary click also fires on the banner.
     */
    private OnLongClickListener pic_home_page_longClick = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            showBigPhotoChooseDialog();
            return true;
        }
    };

    protected OnClickListener onBtnMetalClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the medal screen in non-friend mode, identified by the logged-in profile's
            // uid.
            Intent intent = new Intent(getActivity(), MyMetalActivity.class);
            intent.putExtra("isFriend", false);
            intent.putExtra("uid", UserHelper.getProfile().getUid());
            startActivity(intent);
        }

    };

    protected OnClickListener onBtnSignClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Once signed in, a tap does nothing.
            if (!isSign) {
                // The callback runs when "signin_complete" arrives and switches the button to the
                // same gray signed-in look that getRemoteData applies when getIsdaka is 1.
                APIManager apiManager = getAPIManager("signin_complete", new ICallBack() {

                    @Override
                    public void CallBackFunction(Object e) {
                        isSign = true;
                        btnSign.setText("已签到");
                        btnSign.setBackgroundResource(R.drawable.btn_gray3_normal);
                        btnSign.setTextColor(Color.parseColor("#b1b1b1"));
                        showToast("签到成功");
                    }
                }, false);
                apiManager.SignIn();
            }

        }

    };

    protected OnClickListener onAttentionClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ExistFriendActivity.class);
            // Tab 0 here and tab 1 in onFollowerClick open the same screen on different tabs.
            intent.putExtra("tab", 0);
            // Started from the activity under REQUEST_MINE_RELATTONSHIP; the default branch of
            // onActivityResult reloads the summary for such codes on RESULT_OK.
            getActivity().startActivityForResult(intent, BaseActivity.REQUEST_MINE_RELATTONSHIP);
        }

    };

    protected OnClickListener onFollowerClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ExistFriendActivity.class);
            intent.putExtra("tab", 1);
            getActivity().startActivityForResult(intent, BaseActivity.REQUEST_MINE_RELATTONSHIP);
        }

    };

    protected OnClickListener onBoardClick = new OnClickListener() {

        // The fragment does not switch screens itself; it raises BOARD_CLICK on the host, which
        // must be a BaseActivity for the cast to succeed.
        @Override
        public void onClick(View v) {
            ((BaseActivity) activity).DispatchEvent(new Event(BOARD_CLICK));
        }

    };

    /**
     * Publish, reply and note rows open one screen on tabs 0, 1 and 2, all under
     * REQUEST_MINE_ACTION.
     */
    protected OnClickListener onPublishClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MyPostReplyNoteActivity.class);
            intent.putExtra("tab", 0);
            getActivity().startActivityForResult(intent, BaseActivity.REQUEST_MINE_ACTION);
        }

    };

    protected OnClickListener onReplyClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MyPostReplyNoteActivity.class);
            intent.putExtra("tab", 1);
            getActivity().startActivityForResult(intent, BaseActivity.REQUEST_MINE_ACTION);
        }

    };

    /**
     * Unlike the other rows, favourites start with no request code, so returning from it triggers
     * no reload.
     */
    protected OnClickListener onFavouriteClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MyFavoriteActivity.class);
            intent.putExtra("tab", 0);
            startActivity(intent);
        }

    };

    protected OnClickListener onNoteClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MyPostReplyNoteActivity.class);
            intent.putExtra("tab", 2);
            getActivity().startActivityForResult(intent, BaseActivity.REQUEST_MINE_ACTION);
        }

    };

    protected OnClickListener onRecordClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ((MainTabActivity) getActivity()).setContentByIndex(2);
        }

    };

    protected OnClickListener onNoticeClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), NotificationActivity.class);
            startActivity(intent);
        }

    };

    protected ICallBack<CtrlPhotoChooseDialogEvent> onChoosePhotoClick = new ICallBack<CtrlPhotoChooseDialogEvent>() {

        @Override
        public void CallBackFunction(CtrlPhotoChooseDialogEvent e) {
            // Avatar gallery choice: a square crop, 512 by 512, written to avatarimagename, with
            // isBig false selecting codes 3005 or 3001.
            pickphoto(e, avatarimagename, 512, 512, 512, 512, false);
        }
    };

    // 背景
    protected ICallBack<CtrlPhotoChooseDialogEvent> onChooseBigPhotoClick = new ICallBack<CtrlPhotoChooseDialogEvent>() {

        @Override
        public void CallBackFunction(CtrlPhotoChooseDialogEvent e) {
            // Banner gallery choice: 540 by 260 output, an aspect of 27 to 13 once reduced, with
            // isBig true selecting codes 3009 or 3006.
            pickphoto(e, bigheadbg, 540, 260, 540, 260, true);
        }

    };

    // 背景
    protected ICallBack<CtrlPhotoChooseDialogEvent> onTakeBigPhotoClick = new ICallBack<CtrlPhotoChooseDialogEvent>() {

        @Override
        public void CallBackFunction(CtrlPhotoChooseDialogEvent e) {
            ((CtrlPhotoChooseDialog) e.GetTarget()).DismissDialog();
            // The dialog is dismissed first, then the camera shoots to the raw file; code 3007
            // later crops it to the banner size.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getTmpRawImageUri(rawPhotoName));
            getActivity().startActivityForResult(intent, 3007);

        }

    };

    protected ICallBack<CtrlPhotoChooseDialogEvent> onTakePhotoClick = new ICallBack<CtrlPhotoChooseDialogEvent>() {

        @Override
        public void CallBackFunction(CtrlPhotoChooseDialogEvent e) {
            ((CtrlPhotoChooseDialog) e.GetTarget()).DismissDialog();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getTmpRawImageUri(rawPhotoName));
            // Code 3000 sends the raw shot to the avatar crop, which reports back as 3002.
            getActivity().startActivityForResult(intent, 3000);

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent means the layout's root attributes are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ctrlHeader comes from the base class and may be absent, hence the check.
        if (ctrlHeader != null) {
            ctrlHeader.setMineMode();
        }
        // initUI must precede getRemoteData because the response callback writes into the views it
        // binds.
        initUI(view);
        getRemoteData();
    }

    /**
     * 获取个人数据
     */
    protected void getRemoteData() {
        // The callback fills every counter, the sign-in state and both images; this runs on view
        // creation, after the profile screen returns, and after other screens return RESULT_OK.
        APIManager apiManager = getAPIManager("get_my_index_complete",
            new ICallBack<APIManagerEvent<APIResult<MyIndexInfo>>>() {

                @Override
                public void CallBackFunction(APIManagerEvent<APIResult<MyIndexInfo>> e) {
                    MyIndexInfo myIndexInfo = e.data.getData();
                    setHead(myIndexInfo.getAvatar());
                    txtNickname.setText(myIndexInfo.getUsername());
                    txtLevel.setText(myIndexInfo.getUsergroup());
                    txtMoney.setText(myIndexInfo.getMoney());
                    txtAttention.setText(String.valueOf(myIndexInfo.getFollow()));
                    txtFollower.setText(String.valueOf(myIndexInfo.getFollower()));
                    txtBoardNum.setText(String.valueOf(myIndexInfo.getNum()));
                    txtPublishNum.setText(String.valueOf(myIndexInfo.getThread()));
                    txtReplyNum.setText(String.valueOf(myIndexInfo.getReply()));
                    txtFavouriteNum.setText(String.valueOf(myIndexInfo.getFavorite()));
                    // The new-item badge shows only for a positive count: 3 shows "3", while 0
                    // hides the badge entirely.
                    if (myIndexInfo.getNews() > 0) {
                        txtNoteNew.setVisibility(View.VISIBLE);
                        txtNoteNew.setText(String.valueOf(myIndexInfo.getNews()));
                    } else {
                        txtNoteNew.setVisibility(View.GONE);
                    }

                    txtNoteNum.setText(String.valueOf(myIndexInfo.getOldnews()));
                    txtRecordNum.setText(String.valueOf(myIndexInfo.getDoings()));
                    txtNoticeNum.setText(String.valueOf(myIndexInfo.getAnnouncepm()));

                    // Only a value of 1 counts as signed in; any other value restores the orange
                    // active style and clears isSign.
                    if (myIndexInfo.getIsdaka() == 1) {
                        btnSign.setVisibility(View.VISIBLE);
                        btnSign.setBackgroundResource(R.drawable.btn_gray3_normal);
                        btnSign.setText("已签到");
                        btnSign.setTextColor(Color.parseColor("#b1b1b1"));
                        isSign = true;
                    } else {
                        btnSign.setVisibility(View.VISIBLE);
                        btnSign.setBackgroundResource(R.drawable.btn_orange_2_normal);
                        btnSign.setText("签到");
                        btnSign.setTextColor(Color.parseColor("#ffffff"));
                        isSign = false;
                    }

                    // An empty top-image URL falls back to the bundled drawable.
                    if (TextUtils.isEmpty(myIndexInfo.getTopimage())) {
                        pic_home_page.setImageResource(R.drawable.pic_home_page);
                    } else {
                        // Dropping the cached copy first forces a fresh load, so a banner replaced
                        // on the server is not shown stale.
                        AsyncImageLoader.removeCache(getActivity(), myIndexInfo.getTopimage());
                        AsyncImageLoader.getImage(getActivity(), myIndexInfo.getTopimage(), pic_home_page);
                    }

                }
            }, true);
        apiManager.GetMyIndex();
    }

    /**
     * Clears the memory, cache and SD copies of the avatar URL so the loader fetches it again,
     * then shows it as a round bitmap.
     */
    protected void setHead(String avatar) {
        AsyncImageLoader.removeMemCache(avatar);
        AsyncImageLoader.removeCache(getActivity(), avatar);
        AsyncImageLoader.removeSDCache(avatar);
        // getImage may return a bitmap at once or deliver it later through the callback; both
        // paths round it before display.
        Bitmap bmpHead = AsyncImageLoader.getImage(getActivity(), avatar, new AsyncImageLoader.ICallBack() {

            @Override
            public void callback(final Bitmap bmp) {
                if (bmp != null) {
                    // post queues the update on the view's UI thread, so the thread the callback
                    // runs on does not matter.
                    ivHead.post(new Runnable() {

                        @Override
                        public void run() {
                            ivHead.setImageBitmap(BitmapUtils.toRoundBitmap(bmp));
                        }
                    });

                }
            }
        });
        // A null return means no immediate copy; the callback covers that case when loading ends.
        if (bmpHead != null) {
            bmpHead = BitmapUtils.toRoundBitmap(bmpHead);
            ivHead.setImageBitmap(bmpHead);
        }
    }

    /**
     * The dialog reports "take_photo_click" or "choose_photo_click", and both are wired to the
     * banner handlers, which end in uploadBigImage.
     */
    protected void showBigPhotoChooseDialog() {
        CtrlPhotoChooseDialog dialog = new CtrlPhotoChooseDialog(getActivity());
        dialog.ShowDialog();
        dialog.AddEventListener("take_photo_click", onTakeBigPhotoClick);
        dialog.AddEventListener("choose_photo_click", onChooseBigPhotoClick);
    }

    protected void initUI(View view) {
        ivHead = (ImageView) view.findViewById(R.id.myHeadImg);
        pic_home_page = (ImageView) view.findViewById(R.id.pic_home_page);
        // A long press on the banner and a tap on the avatar open separate dialogs that differ
        // only in the handlers they wire.
        pic_home_page.setOnLongClickListener(pic_home_page_longClick);
        ivHead.setClickable(true);
        ivHead.setOnClickListener(onHeadClick);

        btnMetal = (Button) view.findViewById(R.id.btnMedal);
        btnSign = (Button) view.findViewById(R.id.btnSign);
        txtNickname = (TextView) view.findViewById(R.id.txtNickname);
        txtLevel = (TextView) view.findViewById(R.id.txtLevel);
        txtMoney = (TextView) view.findViewById(R.id.txtMoney);
        txtAttention = (TextView) view.findViewById(R.id.txtAttention);
        txtFollower = (TextView) view.findViewById(R.id.txtFollower);
        txtBoardNum = (TextView) view.findViewById(R.id.txtBoardNum);
        txtPublishNum = (TextView) view.findViewById(R.id.txtPublishNum);
        txtReplyNum = (TextView) view.findViewById(R.id.txtReplyNum);
        txtFavouriteNum = (TextView) view.findViewById(R.id.txtFavouriteNum);
        txtNoteNew = (TextView) view.findViewById(R.id.txtNoteNew);
        txtNoteNum = (TextView) view.findViewById(R.id.txtNoteNum);
        txtRecordNum = (TextView) view.findViewById(R.id.txtRecordNum);
        txtNoticeNum = (TextView) view.findViewById(R.id.txtNoticeNum);
        rlPublish = (RelativeLayout) view.findViewById(R.id.rlPublish);
        rlReply = (RelativeLayout) view.findViewById(R.id.rlReply);
        rlFavourite = (RelativeLayout) view.findViewById(R.id.rlFavourite);
        rlNote = (RelativeLayout) view.findViewById(R.id.rlNote);
        rlRecord = (RelativeLayout) view.findViewById(R.id.rlRecord);
        rlNotice = (RelativeLayout) view.findViewById(R.id.rlNotice);
        llAttention = (LinearLayout) view.findViewById(R.id.llAttention);
        llFollower = (LinearLayout) view.findViewById(R.id.llFollower);
        llBoard = (LinearLayout) view.findViewById(R.id.llBoard);

        btnMetal.setOnClickListener(onBtnMetalClick);
        btnSign.setOnClickListener(onBtnSignClick);

        rlPublish.setOnClickListener(onPublishClick);
        rlReply.setOnClickListener(onReplyClick);
        rlFavourite.setOnClickListener(onFavouriteClick);
        rlNote.setOnClickListener(onNoteClick);
        rlRecord.setOnClickListener(onRecordClick);
        rlNotice.setOnClickListener(onNoticeClick);
        llAttention.setOnClickListener(onAttentionClick);
        llFollower.setOnClickListener(onFollowerClick);
        llBoard.setOnClickListener(onBoardClick);
    }

    /**
     * 选择头像
     */
    protected void showPhotoChooseDialog() {
        // Avatar counterpart of showBigPhotoChooseDialog, wiring the take and choose handlers that
        // end in uploadAvatar.
        CtrlPhotoChooseDialog dialog = new CtrlPhotoChooseDialog(getActivity());
        dialog.ShowDialog();
        dialog.AddEventListener("take_photo_click", onTakePhotoClick);
        dialog.AddEventListener("choose_photo_click", onChoosePhotoClick);
    }

    protected OnClickListener onHeadClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            showPhotoChooseDialog();
        }
    };

    /**
     * On SDK 19 and up it only picks, under 3009 for the banner or 3005 for the avatar, and
     * onActivityResult crops afterwards. Below 19 the picker itself crops to the given aspect and
     * output size and writes straight to the named cache file, returning 3006 or 3001, which go
     * directly to upload.
     */
    private void pickphoto(CtrlPhotoChooseDialogEvent e, String name, int aspectX, int aspectY, int outputX, int outputY,
        boolean isBig) {
        ((CtrlPhotoChooseDialog) e.GetTarget()).DismissDialog();
        if (Build.VERSION.SDK_INT >= 19) {

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
            if (isBig) {
                getActivity().startActivityForResult(intent, 3009);
            } else {
                getActivity().startActivityForResult(intent, 3005);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTmpAvatarFile(name)));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // With return-data false and EXTRA_OUTPUT set, the crop is requested as a file rather
            // than as a bitmap in the result intent.
            intent.putExtra("return-data", false);
            if (isBig) {
                getActivity().startActivityForResult(intent, 3006);
            } else {
                getActivity().startActivityForResult(intent, 3001);
            }
        }
    }

    /**
     * The cache directory string is joined to the name directly, so it must end with a separator
     * for the file to sit inside it.
     */
    protected File getTmpAvatarFile(String name) {
        return new File(getImageCacheDir() + name);
    }

    /**
     * Same path rule as getTmpAvatarFile, returned as a file Uri for the camera's EXTRA_OUTPUT.
     */
    protected Uri getTmpRawImageUri(String name) {
        File file = new File(getImageCacheDir() + name);
        return Uri.fromFile(file);
    }

    /**
     * The header's right button opens the profile editor; its REQUEST_MY_PROFILE result reloads
     * the summary whatever the result code.
     */
    @Override
    protected void onHeaderBtnRightClick() {
        Intent intent = new Intent(getActivity(), MyProfileActivity.class);
        getActivity().startActivityForResult(intent, BaseActivity.REQUEST_MY_PROFILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes chain the photo steps. Avatar: 3000 camera or 3005 gallery, then crop,
        // then 3002 upload; 3001 is the pre-19 cropped pick. Banner: 3007 or 3009, then 3008
        // upload; 3006 is the pre-19 pick. Each step runs only on RESULT_OK, so a cancelled camera
        // or crop ends the chain.
        switch (requestCode) {
            case BaseActivity.REQUEST_MY_PROFILE:
                getRemoteData();
                break;
            case 3000: {
                if (resultCode == Activity.RESULT_OK) {
                    dealTakePhoto(avatarimagename, 1, 1, 512, 512, 3002);
                }
            }
                break;
            case 3001: {
                if (resultCode == Activity.RESULT_OK) {
                    uploadAvatar(avatarimagename);
                }
            }
                break;
            case 3002: {
                if (resultCode == Activity.RESULT_OK) {
                    uploadAvatar(avatarimagename);
                }
            }
                break;
            // The picked image arrives as data.getData() and is cropped in place of the raw camera
            // file.
            case 3005: {
                if (resultCode == Activity.RESULT_OK) {
                    dealTakePhoto(data.getData(), avatarimagename, 1, 1, 512, 512,
                        3002);
                }
            }
                break;
            case 3007: {
                if (resultCode == Activity.RESULT_OK) {
                    dealTakePhoto(bigheadbg, 540, 260, 540, 260, 3008);
                }
            }
                break;
            case 3006: {
                if (resultCode == Activity.RESULT_OK) {
                    uploadBigImage(bigheadbg);
                }
            }
                break;
            case 3008: {
                if (resultCode == Activity.RESULT_OK) {
                    uploadBigImage(bigheadbg);
                }
            }
                break;
            case 3009: {
                if (resultCode == Activity.RESULT_OK) {
                    dealTakePhoto(data.getData(), bigheadbg, 540, 260, 540, 260,
                        3008);
                }
            }
                break;
            // Any other code, such as those from the relationship and post screens, reloads the
            // summary only on RESULT_OK.
            default: {
                if (resultCode == Activity.RESULT_OK) {
                    getRemoteData();
                }
            }
        }

    }

    /**
     * Shows the freshly cropped avatar file from the cache directory as a round bitmap, without
     * fetching it from the server.
     */
    protected void setAvatar() {
        Bitmap bmp = FileUtils.ReadBitmap(getImageCacheDir() + avatarimagename);
        bmp = BitmapUtils.toRoundBitmap(bmp);
        ivHead.setImageBitmap(bmp);
    }

    /**
     * Uploads the file named by name, but after "send_avatar_complete" it redraws from
     * avatarimagename, so name must be that file for the shown image to match what was sent.
     */
    protected void uploadAvatar(String name) {
        APIManager apiManager = getAPIManager("send_avatar_complete",
            new ICallBack<APIManagerEvent<APIResult<String>>>() {

                @Override
                public void CallBackFunction(APIManagerEvent<APIResult<String>> e) {
                    setAvatar();
                    showToast("头像修改成功!");
                }
            }, true);
        apiManager.ModifyAvatar(getTmpAvatarFile(name).getPath());
    }

    protected void uploadBigImage(String name) {
        APIManager apiManager = getAPIManager("send_home_big_image_complete",
            new ICallBack<APIManagerEvent<APIResult<String>>>() {

                @Override
                public void CallBackFunction(APIManagerEvent<APIResult<String>> e) {
                    // Redraws from the local bigheadbg file rather than the server URL.
                    Bitmap bmp = FileUtils.ReadBitmap(getImageCacheDir() + bigheadbg);
                    pic_home_page.setImageBitmap(bmp);
                }
            }, true);
        apiManager.SendHomeBigImage(getTmpAvatarFile(name).getPath());
    }

    protected void dealTakePhoto(String name, int aspectX, int aspectY, int outputX, int outputY, int result) {
        // Camera path: hands the raw shot's Uri to the base activity's crop helper, which reports
        // under result.
        baseActivity.dealTakePhoto(getTmpRawImageUri(rawPhotoName), name, aspectX, aspectY, outputX, outputY, result);
    }

    /**
     * Gallery path: builds the crop intent with the picked Uri, writing JPEG output to the named
     * cache file and reporting under result, e.g. 3002 for the avatar at 512 by 512 with aspect 1
     * to 1.
     */
    protected void dealTakePhoto(Uri uri, String name, int aspectX, int aspectY, int outputX, int outputY, int result) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTmpAvatarFile(name)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // under the same code.
        startActivityForResult(intent, result);

    }

}
