/*
 * Loads the user's profile from the server and lets the user edit it. The editable fields are
 * nickname, mobile, age, job, signature, sex, a baby birthday, a "baby prepare" flag and a
 * horizontal strip of photos. initUI() binds the views, switches to edit mode, which appends an
 * "add" tile to the photo list, and requests the profile; the load callback fills personInfo and
 * rebuilds the list. The header's right button runs sendPersonInfo(), which copies the field
 * values into personInfo, uploads them, and on success updates the cached profile and finishes
 * with RESULT_OK. Photos picked with the camera or from the album go through dealTakePhoto and are
 * uploaded; after each upload the profile is reloaded.
 */
package com.soldebex.phoneclient.activity.mine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.MyProfilePicAdapter;
import com.soldebex.phoneclient.activity.pic.PictureActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.ctrl.CtrlPhotoChooseDialog;
import com.soldebex.phoneclient.ctrl.CtrlPhotoChooseDialogEvent;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.PersonInfo;
import com.soldebex.phoneclient.model.Pic;
import com.soldebex.phoneclient.model.Profile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.customview.HorizontalListView;
import org.obvazo.event.ICallBack;
import org.obvazo.utils.TimeUtils;

public class MyProfileActivity extends BaseActivity {
    protected CtrlHeader ctrlHeader;
    /**
     * Null until the first successful getRemoteData(); several handlers return early while it is
     * null.
     */
    protected PersonInfo personInfo;
    protected TextView txtNickname;
    protected EditText editNickname;
    protected TextView txtMobile;
    protected EditText editMobile;
    protected TextView txtAge;
    protected EditText editAge;
    protected TextView txtJob;
    protected EditText editJob;
    protected TextView txtSign;
    protected EditText editSign;
    protected CheckBox btnBabyPrepare;
    protected Button btnBabybirthday;
    protected TextView textBirthday;
    protected Spinner spSex;
    protected TextView textSex;
    protected HorizontalListView horizontalListView;
    protected MyProfilePicAdapter listAdapter;
    /**
     * Backs the photo strip: one map per photo with KEY_ITEM_ADD_BUTTON "0" plus imgUrl, filepath
     * and picid, and, in edit mode, one trailing map with "1" that marks the add tile.
     */
    protected List<Map<String, String>> listData;
    /**
     * getRemoteData() reads this after rebuilding the list to decide whether to append the add
     * tile again.
     */
    protected boolean isEditingMode = false;
    /**
     * Pattern used to show the baby birthday on its button, both after loading and after picking a
     * date.
     */
    public static final String BABY_DATE_FORMAT = "yyyy/MM/dd";

    public static final String KEY_ITEM_ADD_BUTTON = "isAddButton";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_profile);
        this.initUI();
    }

    /**
     * When the box is checked, the sex spinner and birthday button are greyed out and disabled;
     * unchecking restores them.
     */
    protected CompoundButton.OnCheckedChangeListener onBabyPrepareChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // saveInfo() reads isSelected(), not isChecked(), so this line is what carries the
            // checkbox state into the saved flag.
            buttonView.setSelected(isChecked);
            if (isChecked) {
                textSex.setTextColor(Color.parseColor("#999999"));
                textBirthday.setTextColor(Color.parseColor("#999999"));
                btnBabybirthday.setClickable(false);
                spSex.setEnabled(false);
            } else {
                textSex.setTextColor(Color.parseColor("#111111"));
                textBirthday.setTextColor(Color.parseColor("#111111"));
                btnBabybirthday.setClickable(true);
                spSex.setEnabled(true);
            }
        }
    };

    protected AdapterView.OnItemClickListener onPicItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The add tile is recognised by its "1" marker. Any other position indexes
            // personInfo.getPic() directly, which works because photo maps are added in getPic()
            // order and the add tile is always last.
            if (MyProfileActivity.this.listData.get(position).get(KEY_ITEM_ADD_BUTTON).equals("1")) {
                MyProfileActivity.this.showBigPhotoChooseDialog();
            } else {
                MyProfileActivity.this.checkFile(MyProfileActivity.this.personInfo.getPic().get(position));
            }
        }
    };

    protected ICallBack onHeaderBtnBackClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object e) {
            MyProfileActivity.this.finish();
        }
    };

    protected ICallBack onHeaderBtnRightClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object e) {
            MyProfileActivity.this.sendPersonInfo();
        }
    };

    /**
     * The listeners are attached after ShowDialog(); they fire only later, when the user taps an
     * option.
     */
    protected void showBigPhotoChooseDialog() {
        CtrlPhotoChooseDialog dialog = new CtrlPhotoChooseDialog(this);
        dialog.ShowDialog();
        dialog.AddEventListener("take_photo_click", this.onTakePhotoClick);
        dialog.AddEventListener("choose_photo_click", this.onChoosePhotoClick);
    }

    /**
     * Header and views are bound first, then listData and the adapter are created. setEditMode()
     * needs both because it appends the add tile, and the remote load comes last.
     */
    protected void initUI() {
        this.ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
        this.ctrlHeader.setShowMyProfileMode();
        this.ctrlHeader.AddEventListener("header_btn_back_click", this.onHeaderBtnBackClick);
        this.ctrlHeader.AddEventListener("header_btn_right_click", this.onHeaderBtnRightClick);

        this.txtNickname = (TextView) this.findViewById(R.id.txtNickname);
        this.editNickname = (EditText) this.findViewById(R.id.editNickname);
        this.txtMobile = (TextView) this.findViewById(R.id.txtMobile);
        this.editMobile = (EditText) this.findViewById(R.id.editMobile);
        this.txtAge = (TextView) this.findViewById(R.id.txtAge);
        this.editAge = (EditText) this.findViewById(R.id.editAge);
        this.txtJob = (TextView) this.findViewById(R.id.txtJob);
        this.editJob = (EditText) this.findViewById(R.id.editJob);
        this.txtSign = (TextView) this.findViewById(R.id.txtSign);
        this.editSign = (EditText) this.findViewById(R.id.editSign);
        this.btnBabyPrepare = (CheckBox) this.findViewById(R.id.baby_prepare_btn);
        this.btnBabybirthday = (Button) this.findViewById(R.id.btnBabybirthday);
        this.textBirthday = (TextView) this.findViewById(R.id.textBirthday);
        this.textSex = (TextView) this.findViewById(R.id.textSex);
        this.btnBabybirthday.setOnClickListener(onBtnBabyClick);
        this.spSex = (Spinner) this.findViewById(R.id.spSex);

        this.horizontalListView = (HorizontalListView) this.findViewById(R.id.lstPic);
        this.listData = new ArrayList<Map<String, String>>();
        this.listAdapter = new MyProfilePicAdapter(this, this.listData);
        this.horizontalListView.setAdapter(this.listAdapter);
        this.horizontalListView.setOnItemClickListener(this.onPicItemClickListener);

        this.btnBabyPrepare.setOnCheckedChangeListener(this.onBabyPrepareChange);

        // The text views are still empty here, so the edit fields start empty until the load
        // callback's resetEditModeUI() fills them.
        this.setEditMode();
        this.getRemoteData();
    }

    protected void checkFile(Pic pic) {
        Intent intent = new Intent(this, PictureActivity.class);
        // Concatenating with "" turns the value into a String, and a null becomes the text "null".
        intent.putExtra("filepath", pic.getFilepath() + "");
        intent.putExtra("picid", pic.getPicid() + "");
        // REQUEST_PICTURE returns to onActivityResult, which reloads the profile on RESULT_OK.
        this.startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * Opens a date picker preset to the stored baby birthday and writes the picked date back to
     * the button and to personInfo.
     */
    protected View.OnClickListener onBtnBabyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // personInfo stays null until getRemoteData() first succeeds; until then the tap does
            // nothing.
            if (MyProfileActivity.this.personInfo == null) {
                return;
            }
            final Calendar c = Calendar.getInstance();
            // getBabybirthday() is epoch milliseconds.
            c.setTime(new Date(MyProfileActivity.this.personInfo.getBabybirthday()));
            DatePickerDialog dialog = new DatePickerDialog(MyProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // set(year, month, day) changes only the date fields and keeps the
                            // time of day from the old birthday. monthOfYear is 0-based, so
                            // picking March gives 2.
                            c.set(year, monthOfYear, dayOfMonth);
                            MyProfileActivity.this.btnBabybirthday.setText(TimeUtils.getFormatMSTime(c.getTimeInMillis(), BABY_DATE_FORMAT));
                            // The new birthday is only kept in memory; it reaches the server when
                            // sendPersonInfo() runs.
                            MyProfileActivity.this.personInfo.setBabybirthday(c.getTimeInMillis());
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
    };

    /**
     * Switches to read-only display: shows the text views, hides the edit fields, disables the
     * spinner and birthday button, and drops the add tile.
     */
    protected void setShowMode() {
        this.txtNickname.setVisibility(View.VISIBLE);
        this.editNickname.setVisibility(View.GONE);
        this.txtMobile.setVisibility(View.VISIBLE);
        this.editMobile.setVisibility(View.GONE);
        this.txtAge.setVisibility(View.VISIBLE);
        this.editAge.setVisibility(View.GONE);
        this.txtJob.setVisibility(View.VISIBLE);
        this.editJob.setVisibility(View.GONE);
        this.txtSign.setVisibility(View.VISIBLE);
        this.editSign.setVisibility(View.GONE);
        this.spSex.setEnabled(false);
        this.spSex.setBackgroundDrawable(null);
        this.btnBabybirthday.setEnabled(false);
        this.btnBabybirthday.setBackgroundDrawable(null);
        this.isEditingMode = false;
        // Only the first entry marked "1" is removed. Removing inside the loop is harmless because
        // the loop breaks at once.
        for (int i = 0; i < this.listData.size(); i++) {
            if (this.listData.get(i).get(KEY_ITEM_ADD_BUTTON).equals("1")) {
                this.listData.remove(i);
                break;
            }
        }
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Copies each text view's content into its edit field, enables the spinner and birthday
     * button, and appends one add tile. Each call adds one more add tile.
     */
    protected void setEditMode() {
        this.txtNickname.setVisibility(View.GONE);
        this.editNickname.setVisibility(View.VISIBLE);
        this.editNickname.setText(this.txtNickname.getText());
        this.txtMobile.setVisibility(View.GONE);
        this.editMobile.setVisibility(View.VISIBLE);
        this.editMobile.setText(this.txtMobile.getText());
        this.txtAge.setVisibility(View.GONE);
        this.editAge.setVisibility(View.VISIBLE);
        this.editAge.setText(this.txtAge.getText());
        this.txtJob.setVisibility(View.GONE);
        this.editJob.setVisibility(View.VISIBLE);
        this.editJob.setText(this.txtJob.getText());
        this.txtSign.setVisibility(View.GONE);
        this.editSign.setVisibility(View.VISIBLE);
        this.editSign.setText(this.txtSign.getText());
        this.spSex.setEnabled(true);
        this.spSex.setBackgroundResource(R.drawable.select_bg);
        this.btnBabybirthday.setEnabled(true);
        this.btnBabybirthday.setBackgroundResource(R.drawable.select_bg);
        this.isEditingMode = true;
        Map<String, String> mapAdd = new HashMap<String, String>();
        mapAdd.put(KEY_ITEM_ADD_BUTTON, "1");
        this.listData.add(mapAdd);
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the full person info. Only status 1 updates the screen; any other status leaves
     * fields and photos unchanged.
     */
    protected void getRemoteData() {
        APIManager apiManager = this.getAPIManager("get_person_info_complete",
                new ICallBack<APIManagerEvent<APIResult<PersonInfo>>>() {
                    @Override
                    public void CallBackFunction(APIManagerEvent<APIResult<PersonInfo>> e) {
                        if (e.data.getStatus() == 1) {
                            MyProfileActivity.this.personInfo = e.data.getData();
                            // Fills the edit fields, which are the visible ones in edit mode,
                            // rather than the read-only text views.
                            MyProfileActivity.this.resetEditModeUI();
                            int sexIndex = MyProfileActivity.this.personInfo.getGender();
                            // A gender outside 0 to 2 falls back to 0; a stored 5, for example,
                            // selects position 0.
                            if(sexIndex != 0 && sexIndex != 1 && sexIndex != 2){
                                sexIndex = 0;
                            }
                            MyProfileActivity.this.spSex.setSelection(sexIndex);
                            MyProfileActivity.this.btnBabybirthday.setText(TimeUtils.getFormatMSTime(MyProfileActivity.this.personInfo.getBabybirthday(), BABY_DATE_FORMAT));
                            // An ide of 0 or 1 sets the checkbox, and any other value leaves it as
                            // it was. setChecked fires onBabyPrepareChange only when the state
                            // actually changes.
                            if(MyProfileActivity.this.personInfo.getIde() ==0){
                                btnBabyPrepare.setChecked(false);
                            }else if (MyProfileActivity.this.personInfo.getIde() ==1){
                                btnBabyPrepare.setChecked(true);
                            }

                            // The list is rebuilt from scratch, so repeated reloads after viewing
                            // or uploading a photo don't duplicate tiles. The add tile is appended
                            // again only in edit mode, which keeps it last.
                            MyProfileActivity.this.listData.clear();
                            for (int i = 0; i < MyProfileActivity.this.personInfo.getPic().size(); i++) {
                                Map<String, String> mapData = new HashMap<String, String>();
                                mapData.put(KEY_ITEM_ADD_BUTTON, "0");
                                mapData.put("imgUrl", MyProfileActivity.this.personInfo.getPic().get(i).getThumb());
                                mapData.put("filepath", MyProfileActivity.this.personInfo.getPic().get(i).getFilepath());
                                mapData.put("picid", MyProfileActivity.this.personInfo.getPic().get(i).getPicid());
                                MyProfileActivity.this.listData.add(mapData);
                            }
                            if (MyProfileActivity.this.isEditingMode) {
                                Map<String, String> mapAdd = new HashMap<String, String>();
                                mapAdd.put(KEY_ITEM_ADD_BUTTON, "1");
                                MyProfileActivity.this.listData.add(mapAdd);
                            }
                            MyProfileActivity.this.listAdapter.notifyDataSetChanged();
                        }
                    }
                });
        apiManager.GetPersonInfo();
    }

    /**
     * Runs when the header's right button is tapped.
     */
    protected void sendPersonInfo() {
        // Nothing is saved before getRemoteData() first succeeds, as there is no personInfo yet.
        if (this.personInfo == null) {
            return;
        }
        // Must run before SendPersonInfo so the upload carries the edited values, not the loaded
        // ones.
        this.saveInfo();
        APIManager apiManager = this.getAPIManager("send_person_info_complete",
                new ICallBack<APIManagerEvent<APIResult<String>>>() {
                    @Override
                    public void CallBackFunction(APIManagerEvent<APIResult<String>> e) {
                        // Only status 1 updates the cached profile's baby birthday and age and
                        // closes the screen with RESULT_OK. Any other status keeps the screen open
                        // and shows nothing.
                        if (e.data.getStatus() == 1) {
                            Profile profile = UserHelper.getProfile();
                            profile.setBaby_birthday(MyProfileActivity.this.personInfo.getBabybirthday());
                            profile.setAge(MyProfileActivity.this.personInfo.getAge());
                            UserHelper.setProfile(profile);
                            MyProfileActivity.this.ctrlHeader.setShowMyProfileMode();
                            MyProfileActivity.this.showToast(e.data.getMessage());
                            MyProfileActivity.this.setResult(RESULT_OK);
                            MyProfileActivity.this.finish();
                        }
                    }
                });
        apiManager.SendPersonInfo(this.personInfo);
    }

    /**
     * Fills the read-only text views from personInfo; resetEditModeUI() does the same for the edit
     * fields.
     */
    protected void resetUI() {
        this.txtNickname.setText(this.personInfo.getNickname());
        this.txtMobile.setText(this.personInfo.getMobile());
        this.txtAge.setText(this.personInfo.getAge());
        this.txtJob.setText(this.personInfo.getOccupation());
        this.txtSign.setText(this.personInfo.getInfo());
    }

    protected void resetEditModeUI() {
        this.editNickname.setText(this.personInfo.getNickname());
        this.editMobile.setText(this.personInfo.getMobile());
        this.editAge.setText(this.personInfo.getAge());
        this.editJob.setText(this.personInfo.getOccupation());
        this.editSign.setText(this.personInfo.getInfo());
    }

    private void saveInfo() {
        this.personInfo.setAge(this.editAge.getText().toString());
        this.personInfo.setNickname(this.editNickname.getText().toString());
        this.personInfo.setMobile(this.editMobile.getText().toString());
        this.personInfo.setInfo(this.editSign.getText().toString());
        this.personInfo.setOccupation(this.editJob.getText().toString());
        // Gender is saved as the spinner position, the same index getRemoteData() selects when
        // loading.
        this.personInfo.setGender(this.spSex.getSelectedItemPosition());
        // The flag is read from the selected state that onBabyPrepareChange mirrors. It is loaded
        // from getIde() but saved through setBeiyun().
        if (btnBabyPrepare.isSelected()){
            personInfo.setBeiyun(1);
        }else
            personInfo.setBeiyun(0);
    }

    protected ICallBack<CtrlPhotoChooseDialogEvent> onTakePhotoClick = new ICallBack<CtrlPhotoChooseDialogEvent>() {
        @Override
        public void CallBackFunction(CtrlPhotoChooseDialogEvent e) {
            ((CtrlPhotoChooseDialog) e.GetTarget()).DismissDialog();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to the temporary "rawPhoto.jpg" URI, so the result
            // intent carries no image and case 3000 reads only resultCode.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, MyProfileActivity.this.getTmpRawImageUri("rawPhoto.jpg"));
            MyProfileActivity.this.startActivityForResult(intent, 3000);
        }
    };

    protected ICallBack<CtrlPhotoChooseDialogEvent> onChoosePhotoClick = new ICallBack<CtrlPhotoChooseDialogEvent>() {
        @Override
        public void CallBackFunction(CtrlPhotoChooseDialogEvent e) {
            ((CtrlPhotoChooseDialog) e.GetTarget()).DismissDialog();
            MyProfileActivity.this.pickPhotoFromAblum();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Built for every result, although only the 3001 and 3002 cases use it. Its file name
        // matches the name given to dealTakePhoto.
        String smallImagePath = this.getImageCacheDir() + "up_load_image.jpg";

        switch (requestCode) {
            case REQUEST_PICTURE:
                if (resultCode == RESULT_OK) {
                    // A viewed picture returning RESULT_OK leads to a reload so the photo strip
                    // matches the server.
                    MyProfileActivity.this.getRemoteData();
                }
                break;
            case 3000:
                if (resultCode == RESULT_OK) {
                    // Passes 3002 as the last argument, which is the request code whose case below
                    // uploads smallImagePath.
                    this.dealTakePhoto("up_load_image.jpg", -1, -1, -1, -1, 3002);
                }
                break;
            case 3005:
                if (resultCode == RESULT_OK) {
                    // For the album case the picked image's Uri comes from data.getData(), unlike
                    // the camera case, which works from the file name.
                    this.dealTakePhoto(data.getData(), "up_load_image.jpg", -1, -1, -1, -1, 3002);
                }
                break;
            case 3001:
                if (resultCode == RESULT_OK) {
                    this.sendPersonPic(smallImagePath);
                }
                break;
            case 3002:
                if (resultCode == RESULT_OK) {
                    this.sendPersonPic(smallImagePath);
                }
                break;
        }
    }

    /**
     * The callback reloads the profile no matter what status the upload returned, so the strip is
     * refreshed from the server after every attempt.
     */
    private void sendPersonPic(String imagePath) {
        APIManager apiManager = this.getAPIManager("send_person_pic_complete", new ICallBack() {
            @Override
            public void CallBackFunction(Object e) {
                MyProfileActivity.this.getRemoteData();
            }
        });
        apiManager.SendPersonPic(imagePath);

    }
}
