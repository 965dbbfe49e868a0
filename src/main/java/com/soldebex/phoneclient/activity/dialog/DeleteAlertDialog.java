/*
 * Builds a themed confirmation dialog from the shared edit layout. The three password fields are
 * hidden, leaving a title and a positive and a negative button wired to the caller's listeners.
 * The caller constructs it, optionally sets listeners, calls onCreateDialog and then show.
 */
package com.soldebex.phoneclient.activity.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManager;

import org.obvazo.utils.CoreUtils;

@SuppressLint("NewApi")
public class DeleteAlertDialog {
    protected Context mContext;

    protected Dialog dialog;
    protected View.OnClickListener positiveListener;
    protected View.OnClickListener negativeListener;
    protected TextView dialog_title;
    protected APIManager apiManager;

    public DeleteAlertDialog(Context context, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        mContext = context;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    public DeleteAlertDialog(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * canCancel decides whether back or outside touch cancels. Listeners are attached here, so the
     * setters only take effect if called before this. With the one-argument constructor and no
     * setters, both buttons get null listeners.
     */
    public Dialog onCreateDialog(boolean canCancel, String title) {
        // A new Dialog is made on each call and replaces any earlier one held in dialog.
        dialog = new Dialog(mContext, R.style.my_dialog_theme);
        dialog.setContentView(R.layout.simple_dialog_edit);
        dialog.setCancelable(canCancel);
        dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(title);

        // The layout is shared with password editing, so its three input fields are hidden to
        // leave only the title and buttons.
        dialog.findViewById(R.id.edt_password).setVisibility(View.GONE);
        dialog.findViewById(R.id.edt_new_password).setVisibility(View.GONE);
        dialog.findViewById(R.id.edt_check_password).setVisibility(View.GONE);

        dialog.findViewById(R.id.dialog_positive_btn).setOnClickListener(positiveListener);
        dialog.findViewById(R.id.dialog_negative_btn).setOnClickListener(negativeListener);

        return dialog;
    }

    /**
     * DismissDialog, isShowing and show all act on the dialog from onCreateDialog and need it to
     * have run first.
     */
    public void DismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void showToast(String message) {
        CoreUtils.ShowMessage(message);
    }
}
