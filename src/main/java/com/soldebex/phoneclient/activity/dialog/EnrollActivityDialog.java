/*
 * Builds a form dialog with one input field per KeyValueMode entry. An entry's key becomes the
 * field tag, its value the hint and its data the prefilled text. The caller sets values and
 * click_ok before onCreateDialog, then shows the dialog. In the save handler it reads
 * getBasicNameValuePairs, which yields tag/text pairs, or null when a required field is empty.
 * With more than three fields the scroll area is capped at a third of the screen height.
 */
package com.soldebex.phoneclient.activity.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.model.KeyValueMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.obvazo.utils.CoreUtils;

@SuppressLint("NewApi")
public class EnrollActivityDialog {
    protected Context mContext;

    protected Dialog dialog;
    protected TextView dialog_title;
    protected TextView dialog_positive_btn;
    protected TextView dialog_negative_btn;
    protected LinearLayout dialog_layout;
    protected ScrollView scorll_edits;
    protected View.OnClickListener click_ok;

    protected LinearLayout layout_edits;
    /**
     * Fields created by setEdits, in the same order as values; getBasicNameValuePairs reads them.
     */
    protected List<EditText> editTexts;
    /**
     * Must be non-null when onCreateDialog runs, because its size is read there before setEdits.
     */
    protected List<KeyValueMode> values;

    public EnrollActivityDialog(Context context) {
        mContext = context;
        editTexts = new ArrayList<>();
    }

    public void setClick_ok(View.OnClickListener click_ok) {
        this.click_ok = click_ok;
    }

    public void setValues(List<KeyValueMode> values) {
        this.values = values;
    }

    public Dialog onCreateDialog(boolean canCancel, String title) {
        dialog = new Dialog(mContext, R.style.my_dialog_theme);
        dialog.setContentView(R.layout.simple_dialog_edit_enjoin);

        dialog_layout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
        // A 1920-pixel-tall screen gives a 640-pixel cap.
        int maxHeight = mContext.getResources().getDisplayMetrics().heightPixels / 3;
        scorll_edits = (ScrollView) dialog.findViewById(R.id.scorll_edits);
        // Four or more fields get the fixed cap and scroll; zero to three wrap their content.
        if (values.size() > 3) {
            scorll_edits.getLayoutParams().height = maxHeight;
        } else {
            scorll_edits.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }

        dialog.setCancelable(canCancel);
        dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(title);

        layout_edits = (LinearLayout) dialog.findViewById(R.id.layout_edits);
        // Only the fields of this dialog are read, not those of one built before on this instance.
        editTexts.clear();
        setEdits();

        dialog_positive_btn = (TextView) dialog.findViewById(R.id.dialog_positive_btn);
        dialog_positive_btn.setText("保存");
        // The save listener is the caller's own and does not dismiss the dialog by itself; only
        // the cancel button dismisses here.
        dialog_positive_btn.setOnClickListener(click_ok);

        dialog_negative_btn = (TextView) dialog.findViewById(R.id.dialog_negative_btn);
        dialog_negative_btn.setText("取消");
        dialog_negative_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * A field counts as required when its hint contains "必填". The first empty required field shows
     * a toast and makes the method return null, discarding pairs already collected. Empty optional
     * fields are still included with an empty value. With hints "姓名(必填)" and "备注", an empty name
     * yields null, while an empty note yields a pair whose value is "".
     */
    public List<BasicNameValuePair> getBasicNameValuePairs() {
        List<BasicNameValuePair> valuePairs = new ArrayList<>();
        BasicNameValuePair valuePair;
        for (EditText editText : editTexts) {
            // A field without a tag gets the name "null" from String.valueOf.
            String name = String.valueOf(editText.getTag());
            String value = editText.getText().toString();
            String hint = editText.getHint().toString();
            if (TextUtils.isEmpty(value)) {
                if (!TextUtils.isEmpty(hint) && hint.contains("必填")) {
                    showToast("请补全必填选项");
                    valuePairs = null;
                    break;
                }
            }
            valuePair = new BasicNameValuePair(name, value);
            valuePairs.add(valuePair);
        }
        return valuePairs;
    }

    /**
     * Inflates one simple_edit_normal row per entry and adds the whole row to layout_edits; a null
     * values list adds no rows.
     */
    protected void setEdits() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        EditText edit;
        if (values != null) {
            for (KeyValueMode value : values) {
                view = inflater.inflate(R.layout.simple_edit_normal, null);
                edit = (EditText) view.findViewById(R.id.simple_edit);
                edit.setTag(value.getKey());
                edit.setHint(value.getValue());
                edit.setText(value.getData());

                editTexts.add(edit);
                layout_edits.addView(view);
            }
        }
    }

    public void DismissDialog() {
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

    /**
     * Checks that the first value is non-empty and the second is non-empty and exactly 11
     * characters long. It stops at the first failure with a toast and returns false, so a
     * 10-character second value fails and an 11-character one passes.
     */
    protected boolean checkPassword(String psw, String pswNew, String pswAgain) {
        boolean ok = false;
        if (TextUtils.isEmpty(psw)) {
            showToast("请输入姓名");
            return ok;
        }
        if (TextUtils.isEmpty(pswNew)) {
            showToast("请输入号码");
            return ok;
        }
        if (pswNew.length() != 11) {
            showToast("号码有误,请重新输入");
            return ok;
        }
        ok = true;
        return ok;
    }

    public void showToast(String message) {
        CoreUtils.ShowMessage(message);
    }
}
