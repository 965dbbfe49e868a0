/*
 * Registration form. The header's right button and the "had" button return to login, the protocol
 * button shows the agreement, and the birthday button opens a date picker. The register button
 * checks the phone length and the agreement checkbox, then sends the account, both passwords and
 * the email. On a status of 1, it returns the account and password to its caller as RESULT_OK
 * extras, which LoginActivity uses to fill its form. classname, read from the launching intent,
 * tells the form whether LoginActivity opened it.
 */
package com.soldebex.phoneclient.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.RegData;

import java.util.Calendar;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.TimeUtils;

public class RegActivity extends BaseActivity {
    /**
     * Pattern used to show the chosen birthday on the button.
     */
    public static final String BABY_DATE_FORMAT = "yyyy/MM/dd";
    protected EditText editAccount, editPwd, editPwd2, editEmail;
    protected String classname;
    protected CheckBox cbProtocol;
    protected Button btnReg, btnProtocol, childBirthday, btnHad;
    protected String phoneNum;
    protected EditText txtPhoneNum;
    /**
     * The last date picked, in milliseconds. Once the button shows a date, reopening the picker
     * starts from it.
     */
    protected long preTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        classname = getIntent().getStringExtra("classname");
        initUI();
    }

    protected void initUI() {
        CtrlHeader ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
        ctrlHeader.setRegMode();
        ctrlHeader.AddEventListener("header_btn_back_click", onHeaderBackClick);
        ctrlHeader.AddEventListener("header_btn_right_click", onHeaderRightClick);
        editAccount = (EditText) findViewById(R.id.txtAccount);
        editPwd = (EditText) findViewById(R.id.txtPwd);
        editPwd2 = (EditText) findViewById(R.id.txtPwd2);
        editEmail = (EditText) findViewById(R.id.txtEmail);
        cbProtocol = (CheckBox) findViewById(R.id.cbProtocol);
        btnProtocol = (Button) findViewById(R.id.btnProtocol);
        childBirthday = (Button) findViewById(R.id.childBirthday);
        txtPhoneNum = (EditText) findViewById(R.id.txtPhoneNum);

        btnReg = (Button) findViewById(R.id.btnReg);
        btnHad = (Button) findViewById(R.id.btnHad);

        btnProtocol.setOnClickListener(onBtnProtocolClick);
        btnReg.setOnClickListener(onBtnRegClick);
        btnHad.setOnClickListener(onBtnHadClick);
        childBirthday.setOnClickListener(onChildBirthdayClick);
    }

    protected View.OnClickListener onChildBirthdayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The calendar starts at the current time and moves to preTime only when the button
            // already shows text, so the first open starts on today. The same instance then
            // collects the picked date.
            final Calendar c = Calendar.getInstance();
            if (!TextUtils.isEmpty(childBirthday.getText())) {
                c.setTimeInMillis(preTime);
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(RegActivity.this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker's month is zero-based, as Calendar.set expects, so picking the
                    // fourth month gives monthOfYear 3 with no adjustment. The time of day stays
                    // whatever the calendar already held.
                    c.set(year, monthOfYear, dayOfMonth);
                    preTime = c.getTimeInMillis();
                    childBirthday.setText(TimeUtils.getFormatMSTime(preTime, BABY_DATE_FORMAT));
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
            datePickerDialog.show();
        }
    };

    protected View.OnClickListener onBtnHadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When LoginActivity opened this form (classname ends with its name), finishing
            // returns to that screen. Otherwise a new LoginActivity is started first, so the user
            // still lands on login.
            if (!LoginActivity.class.getName().endsWith(classname)) {
                Intent intent = new Intent(RegActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            RegActivity.this.finish();
        }
    };
    protected View.OnClickListener onBtnProtocolClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(RegActivity.this, ProtocolActivity.class);
            startActivity(intent);
        }
    };
    protected View.OnClickListener onBtnRegClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The phone number is optional: an empty field passes, while any non-empty entry must
            // be exactly 11 characters. For example, a 7-character entry shows the toast and stops
            // here.
            if (!TextUtils.isEmpty(txtPhoneNum.getText()) && txtPhoneNum.getText().toString().length() != 11) {

                showToast("手机号码格式不对,请重新输入");
                return;
            }
            // The agreement must be ticked before anything is sent to the server.
            if (!cbProtocol.isChecked()) {

                showToast("请勾选接受协议", 200);
                return;
            } else {
                APIManager apiManager = getAPIManager("reg_complete", new ICallBack<APIManagerEvent<APIResult<RegData>>>() {
                    @Override
                    public void CallBackFunction(APIManagerEvent<APIResult<RegData>> regDataAPIResultAPIManagerEvent) {
                        // Only status 1 counts as success; any other status leaves the form open
                        // with its contents.
                        if (regDataAPIResultAPIManagerEvent.data.getStatus() == 1) {
                            showToast("注册成功,跳转登陆页面!");
                            Intent intent = new Intent();
                            // The fields are read when the reply arrives, so any edits made while
                            // the request is in flight are what get returned.
                            intent.putExtra("username", editAccount.getText().toString());
                            intent.putExtra("password", editPwd.getText().toString());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                // Both password fields go to the server; they are not compared with each other
                // here.
                apiManager.Regist(editAccount.getText().toString(), editPwd.getText().toString(), editPwd2.getText().toString(), editEmail.getText().toString());
            }
        }
    };

    ICallBack onHeaderBackClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object o) {
            RegActivity.this.finish();
        }
    };

    /**
     * Same behaviour as onBtnHadClick: it returns to login, starting LoginActivity only when this
     * form was not opened by it.
     */
    ICallBack onHeaderRightClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object o) {
            if (!LoginActivity.class.getName().endsWith(classname)) {
                Intent intent = new Intent(RegActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            RegActivity.this.finish();
        }
    };
}
