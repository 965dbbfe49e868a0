/*
 * Base for AlertDialog-backed dialogs that can dispatch events. ShowDialog creates and shows the
 * dialog, inflates the given layout into its window and then calls the initWindow hook.
 */
package com.soldebex.phoneclient.activity.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.soldebex.phoneclient.api.APIManager;

import org.obvazo.event.EventDispatcher;
import org.obvazo.utils.CoreUtils;

@SuppressLint("NewApi")
public abstract class BaseDialog extends EventDispatcher {
    protected Context mContext;
    protected View view;
    protected AlertDialog dialog;

    public BaseDialog(Context context) {
        mContext = context;
    }

    public void ShowDialog(APIManager apiManager, int id) {
        dialog = new AlertDialog.Builder(mContext)
                .create();

        dialog.show();
        view = LayoutInflater.from(mContext).inflate(id, null);

        dialog.getWindow().setContentView(view);

        // Runs after view is inflated and set on the window, so overrides can look up child views
        // in it.
        initWindow(apiManager);
    }

    protected void initWindow(APIManager apiManager) {
    }

    /**
     * Only valid after ShowDialog, since dialog is unset until then.
     */
    public void DismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showToast(String message) {
        CoreUtils.ShowMessage(message);
    }
}
