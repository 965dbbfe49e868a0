/*
 * Shows a notification message in a dialog with a close button, using the base class's ShowDialog
 * and filling the text in initWindow.
 */
package com.soldebex.phoneclient.activity.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManager;

/**
 * 通知内容对话框
 */
public class NotificationShowDialog extends BaseDialog {
    private String message;

    public NotificationShowDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    public void ShowDialog(APIManager apiManager) {
        super.ShowDialog(apiManager, R.layout.simple_dialog_notification_show);
    }

    /**
     * Passes a null APIManager, which initWindow here never uses.
     */
    public void ShowDialog() {
        ShowDialog(null);
    }

    /**
     * Called by the base ShowDialog after the layout is inflated, so view already holds the text
     * and close button.
     */
    @Override
    protected void initWindow(APIManager apiManager) {
        TextView notification_text = (TextView) view.findViewById(R.id.notification_text);
        notification_text.setText(message);

        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
    }
}
