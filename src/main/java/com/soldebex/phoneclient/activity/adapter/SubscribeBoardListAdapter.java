/*
 * Lists boards from string maps, each row with a colored icon, a name, a description and an add or
 * added button chosen by "status". A click sends an add or delete subscribe request through the
 * hosting BaseActivity's APIManager. When the matching completion event arrives, the activity
 * shows a toast and the optional OnCancelClick is called so the owner can reload. The context
 * passed in must be a BaseActivity.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.model.APIResult;

import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;

public class SubscribeBoardListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mcontext;
    private BaseActivity activity;
    private List<Map<String, String>> data;
    /**
     * Optional; when null, the completion callbacks skip it.
     */
    private OnCancelClick onCancelClick;

    public SubscribeBoardListAdapter(Context context, List<Map<String, String>> data) {
        // A context that is not a BaseActivity throws ClassCastException here.
        activity = (BaseActivity) context;
        mcontext = context;
        mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Neither add method refreshes the list; the caller must call notifyDataSetChanged afterwards.
     */
    public void addItem(Map<String, String> item) {
        data.add(item);
    }

    public void addItems(List<Map<String, String>> items) {
        data.addAll(items);
    }

    public void setOnCancelClick(OnCancelClick onCancelClick) {
        this.onCancelClick = onCancelClick;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final Map<String, String> item = getItem(position);
        ViewHodler hodler;
        if (view == null) {
            hodler = new ViewHodler();
            view = mInflater.inflate(R.layout.item_list_edit_board, viewGroup, false);
            hodler.icon = (ImageView) view.findViewById(R.id.item_icon);
            hodler.name = (TextView) view.findViewById(R.id.item_name);
            hodler.desc = (TextView) view.findViewById(R.id.item_desc);
            hodler.btn = (Button) view.findViewById(R.id.btn_add);
            view.setTag(hodler);
        } else {
            hodler = (ViewHodler) view.getTag();
        }

        // A null or empty map leaves the row as it was, including a recycled row's old contents.
        if (item == null || item.isEmpty()) {
            return view;
        }

        hodler.name.setText(item.get("name"));
        hodler.desc.setText(item.get("desc"));
        // An empty color uses the default resource color; otherwise Color.parseColor needs a form
        // such as "#RRGGBB" and throws IllegalArgumentException on text it cannot parse.
        if (TextUtils.isEmpty(item.get("color"))) {
            hodler.icon.setBackgroundColor(mcontext.getResources().getColor(R.color.parent_icon_default_color2));
        } else {
            hodler.icon.setBackgroundColor(Color.parseColor(item.get("color")));
        }
        // Every item needs "status"; a value other than "2" or "1" leaves the background and
        // listener from the recycled row.
        if (item.get("status").equals("2")) {//未添加状态
            hodler.btn.setBackgroundResource(R.drawable.button_add);
            // The listener is replaced on each bind so it holds this row's item, not an earlier
            // row's from a recycled view.
            hodler.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = item.get("id");
                    String idType = item.get("idtype");
                    sendAddBoard(id, idType);
                }
            });
        } else if (item.get("status").equals("1")) {//已添加状态
            hodler.btn.setBackgroundResource(R.drawable.button_already_add);
            hodler.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = item.get("id");
                    String idType = item.get("idtype");
                    sendDeleteBoard(id, idType);
                }
            });
        }
        return view;
    }

    protected void sendAddBoard(String id, String idType) {
        // The callback is registered under the event name before the request is sent; it does not
        // read e, so the success toast shows whenever the event fires.
        APIManager apiManager = activity.getAPIManager("add_subscribe_complete",
                new ICallBack<APIManagerEvent<APIResult<String>>>() {
                    @Override
                    public void CallBackFunction(APIManagerEvent<APIResult<String>> e) {
                        activity.showToast("订阅成功");
                        if (onCancelClick != null) {
                            onCancelClick.callback();
                        }
                    }
                });
        // Sends the board id and idtype read from the clicked row's map at click time.
        apiManager.AddSubscribe(id, idType);
    }

    protected void sendDeleteBoard(String id, String idType) {
        // Same flow as sendAddBoard, but under its own event name and with a different toast.
        APIManager apiManager = activity.getAPIManager("delete_subscribe_complete",
                new ICallBack<APIManagerEvent<APIResult<String>>>() {
                    @Override
                    public void CallBackFunction(APIManagerEvent<APIResult<String>> e) {
                        activity.showToast("已取消订阅");
                        if (onCancelClick != null) {
                            onCancelClick.callback();
                        }
                    }
                });
        // Sends the delete request after its completion callback is in place.
        apiManager.DeleteSubscribe(id, idType);
    }

    /**
     * Caches one row's views, stored with setTag so they are looked up once.
     */
    class ViewHodler {
        public ImageView icon;
        public TextView name;
        public TextView desc;
        public Button btn;
    }

    /**
     * This is called after either an add or a delete the server has done, so the reloaded list shows it.
     */
    public interface OnCancelClick {
        public void callback();
    }
}
