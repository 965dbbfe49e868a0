/*
 * Builds a password-change dialog, checks the three entered passwords when the positive button is
 * pressed, and passes them to APIManager.ChangePassword only if every check passes. onCreateDialog
 * creates the Dialog and binds the field references, so it must run before show, isShowing,
 * DismissDialog or getNewPassword, which all read those fields. The negative button dismisses the
 * dialog, while the positive button leaves it open, so DismissDialog is the way to close it after
 * a request.
 */
package com.soldebex.phoneclient.activity.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManager;

import org.obvazo.utils.CoreUtils;

@SuppressLint("NewApi")
public class PswChangeDialog {
    protected Context mContext = null;
    protected Dialog dialog = null;
    protected EditText edt_password;
    protected EditText edt_new_password;
    protected EditText edt_check_password;
    protected TextView dialog_title;
    protected APIManager apiManager;

    public PswChangeDialog(Context context, APIManager apiManager) {
        this.mContext = context;
        this.apiManager = apiManager;
    }

    public Dialog onCreateDialog(boolean canCancel, String title) {
        // Each call replaces the stored dialog and view references, so an earlier dialog made by
        // this object is no longer reached by the other methods.
        dialog = new Dialog(mContext, R.style.progress_dialog);
        dialog.setContentView(R.layout.simple_dialog_edit);
        dialog.setCancelable(canCancel);
        dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(title);
        edt_password = (EditText) dialog.findViewById(R.id.edt_password);
        edt_new_password = (EditText) dialog.findViewById(R.id.edt_new_password);
        edt_check_password = (EditText) dialog.findViewById(R.id.edt_check_password);
        dialog.findViewById(R.id.dialog_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psw = edt_password.getText().toString();
                String pswNew = edt_new_password.getText().toString();
                String pswAgain = edt_check_password.getText().toString();
                // A failed check has already shown its own message, so nothing else happens here;
                // with a null apiManager even a valid submit does nothing.
                if (checkPassword(psw, pswNew, pswAgain)) {
                    if (apiManager != null) {
                        apiManager.ChangePassword(psw, pswNew, pswAgain);
                    }
                }
            }
        });
        dialog.findViewById(R.id.dialog_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public void DismissDialog() {
        // Dismisses only when showing; throws NullPointerException if onCreateDialog has not run
        // yet.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    protected boolean checkPassword(String psw, String pswNew, String pswAgain) {
        // The checks run in order and stop at the first match, each showing one toast, so the user
        // sees one message at a time; true is returned only when no branch matches.
        boolean result = false;
        if (TextUtils.isEmpty(psw)) {
            showToast("请输入原密码");
        } else if (TextUtils.isEmpty(pswNew)) {
            showToast("请输入新密码");
        }   else if (TextUtils.isEmpty(pswAgain)) {
            showToast("请再次输入新密码");
        }   else if (pswNew.length() < 6 && pswAgain.length() < 6) {
            showToast("密码长度小于6");
        }   else if (!pswNew.equals(pswAgain)) {
            showToast("两次输入密码不相同");
        }   else {
            result = true;
        }
        return result;
    }

    public void showToast(String msg) {
        CoreUtils.ShowMessage(msg);
    }

    public String getNewPassword() {
        // Reads the field live, so it returns what is typed now, not what was last submitted.
        return edt_new_password.getText().toString();
    }
}
