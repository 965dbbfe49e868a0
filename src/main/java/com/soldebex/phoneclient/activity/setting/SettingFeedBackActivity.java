/*
 * Lets the user type feedback and send it to the server through the header's right button, while
 * the header's back button closes the screen. onCreate inflates the layout and runs initUI. initUI
 * wires both header callbacks, then focuses the text field with the soft keyboard shown. The
 * right-button callback reads the field and sends it through an APIManager bound to the
 * "send_feedback_complete" event. When that event fires, the server's message is shown as a toast.
 */
package com.soldebex.phoneclient.activity.setting;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.model.APIResult;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.CoreUtils;

public class SettingFeedBackActivity extends BaseActivity {

    /**
     * Set in initUI; both setFocus and the send callback read it, so initUI must run before either
     * of them.
     */
    private EditText txtFeedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_feedback);
        initUI();
    }

    protected void initUI() {
        CtrlHeader ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
        ctrlHeader.setSettingFeedBackMode();
        ctrlHeader.AddEventListener("header_btn_back_click", onHeaderBackClick);
        ctrlHeader.AddEventListener("header_btn_right_click", onHeaderRightClick);
        txtFeedBack = (EditText) findViewById(R.id.txtFeedBack);

        setFocus();
    }

    /**
     * Clearing focus before requesting it makes the field take focus again even if it already had
     * it, and the keyboard is then shown for that field.
     */
    protected void setFocus() {
        txtFeedBack.clearFocus();
        txtFeedBack.requestFocus();

        CoreUtils.ShowSoftInput(txtFeedBack);

    }

    protected ICallBack onHeaderBackClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object o) {
            SettingFeedBackActivity.this.finish();
        }
    };
    /**
     * The keyboard is hidden right after the request starts, and the activity stays open. The
     * toast appears only when the completion event arrives. The text is sent exactly as typed,
     * with no check made on it here.
     */
    protected ICallBack onHeaderRightClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object o) {
            String strFeedBackTxt = SettingFeedBackActivity.this.txtFeedBack.getText().toString();
            APIManager apiManager = SettingFeedBackActivity.this.getAPIManager("send_feedback_complete", new ICallBack<APIManagerEvent<APIResult<String>>>() {
                @Override
                public void CallBackFunction(APIManagerEvent<APIResult<String>> e) {
                    SettingFeedBackActivity.this.showToast(e.data.getMessage());
                }
            });
            apiManager.SendFeedback(strFeedBackTxt);
            CoreUtils.HideSoftInput(SettingFeedBackActivity.this.txtFeedBack);
        }
    };

}
