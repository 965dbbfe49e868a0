/*
 * Shows the user's subscribed boards as a grid in a dimmed dialog. Tapping a board starts
 * NewThreadActivity for that board from the hosting activity with request code 26000. The cancel
 * button dismisses the dialog. It builds its window directly in its own ShowDialog rather than
 * through the base class's initWindow hook.
 */
package com.soldebex.phoneclient.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.DialogGridAdapter;
import com.soldebex.phoneclient.activity.bbs.NewThreadActivity;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.model.MySubscribe;

import java.util.List;

public class NewBBSByBoardDailog extends BaseDialog {
    private GridView gridView;

    private DialogGridAdapter adapter;

    /**
     * Handed straight to DialogGridAdapter, which supplies the grid items.
     */
    List<MySubscribe> mData;

    public NewBBSByBoardDailog(Context context, List<MySubscribe> mData) {
        super(context);
        this.mData = mData;
    }

    public void ShowDialog() {
        dialog = new AlertDialog.Builder(mContext).create();
        // The dialog is shown before its window content is set; listeners are attached afterwards
        // and show is called again at the end.
        dialog.show();
        view = LayoutInflater.from(mContext).inflate(R.layout.simple_dialog_board_selector, null);

        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Darkens what lies behind the dialog by 60%; FLAG_DIM_BEHIND turns the dimming on.
        lp.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        gridView = (GridView) view.findViewById(R.id.board_selector);
        adapter = new DialogGridAdapter(mContext, mData);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        view.findViewById(R.id.dialog_negative_btn).setOnClickListener(negativeListener);
        dialog.setCancelable(true);
        dialog.show();

    }

    private View.OnClickListener negativeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dialog.isShowing()) dialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped item is cast to MySubscribe, and its id is turned into a string for the
            // "fid" extra.
            MySubscribe item = (MySubscribe) parent.getItemAtPosition(position);
            Intent intent = new Intent(mContext, NewThreadActivity.class);
            // mContext must be a BaseActivity for this cast; the result arrives in that activity's
            // onActivityResult under code 26000, and the dialog itself stays open.
            intent.putExtra("fid", item.getId() + "");
            ((BaseActivity) mContext).startActivityForResult(intent, 26000);
        }
    };

}
