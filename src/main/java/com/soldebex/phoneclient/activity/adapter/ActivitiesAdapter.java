/*
 * Binds a list of NewActivityModel entries to rows that each show a thumbnail, a status badge and
 * a shortened subject. The adapter owns its list: setData copies entries into it and getData hands
 * back that same instance. getView reuses rows by keeping a ViewHolder in the row's tag, and each
 * bind rescales the row's height to the screen width.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.model.NewActivityModel;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.utils.AsyncImageLoader;

public class ActivitiesAdapter extends BaseAdapter {

    private BaseActivity activity;
    /**
     * Owned by the adapter: setData adds the caller's entries into this list and never keeps the
     * caller's list, while getData returns this instance, so changes made through it show on the
     * next refresh.
     */
    private List<NewActivityModel> data = new ArrayList<>();

    public ActivitiesAdapter(BaseActivity activity) {
        this.activity = activity;
    }


    public List<NewActivityModel> getData() {
        return data;
    }

    /**
     * When isStart is true the list is replaced, otherwise the entries are appended. This method
     * does not notify the view, so the caller has to call notifyDataSetChanged.
     */
    public void setData(List<NewActivityModel> data,boolean isStart) {
        if(isStart){
            this.data.clear();
        }
        this.data.addAll(data);
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public NewActivityModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewActivityModel item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false applies the layout params from the
            // XML without adding the row to the parent; the adapter view adds it itself.
            convertView = LayoutInflater.from(activity).inflate(R.layout.simple_activities_adapter, parent, false);
            holder = new ViewHolder();
            holder.imgBackground = (ImageView) convertView.findViewById(R.id.image_bg);
            holder.imgFlag = (ImageView) convertView.findViewById(R.id.image_flag);
            holder.txtInfo = (TextView) convertView.findViewById(R.id.txt_info);
            holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout_inner);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Keeps the row at a 540:302 width-to-height ratio of the screen width, using float math
        // truncated by the cast; e.g. width 1080 gives 1080 / 540 * 302 = 604.
        int heigth = (int) (width / 540.0f * 302.0f);
        // Changes the existing params object in place on every bind, so recycled rows also get the
        // current height.
        holder.layout.getLayoutParams().height = heigth;
        // The loader's returned bitmap is set at once, and the same ImageView is passed to the
        // loader along with it.
        holder.imgBackground.setImageBitmap(AsyncImageLoader.getImage(activity,item.getThumb(),holder.imgBackground));
        // Status 2 and 3 select the on_going and on_closed badges; any other status hides the
        // badge with GONE, which also clears a badge left on a recycled row.
        if (item.getStatus() == 2) {
            holder.imgFlag.setVisibility(View.VISIBLE);
            holder.imgFlag.setImageResource(R.drawable.on_going);
        } else if (item.getStatus() == 3) {
            holder.imgFlag.setVisibility(View.VISIBLE);
            holder.imgFlag.setImageResource(R.drawable.on_closed);
        } else {
            holder.imgFlag.setVisibility(View.GONE);
        }
        String info = item.getSubject();
        // Subjects longer than 16 characters keep their first 16 plus "...", so a 20-character
        // subject shows as 19 characters; a null subject throws NullPointerException here.
        if(info.length() > 16){
            info = info.substring(0,16)+"...";
        }
        holder.txtInfo.setText(info);
        return convertView;
    }

    class ViewHolder {
        public RelativeLayout layout;
        public ImageView imgBackground;
        public ImageView imgFlag;
        public TextView txtInfo;
    }
}
