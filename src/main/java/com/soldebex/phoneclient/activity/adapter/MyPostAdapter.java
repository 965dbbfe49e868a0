/*
 * Lists the user's posts from maps keyed "groupTime", "imgUrl", "title", "board", "comment" and
 * "money". As in the favorites list, a date header appears only on the first row of each run of
 * equal groupTime values, so rows must arrive grouped by that key. View sizes and image layout
 * come from the ImageHeadAdapter base and are applied when a row is first inflated; the list given
 * to the constructor is held directly.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.base.ImageHeadAdapter;

import java.util.List;
import java.util.Map;

import org.obvazo.utils.AsyncImageLoader;

public class MyPostAdapter extends ImageHeadAdapter {
    protected List<Map<String, String>> data;
    protected LayoutInflater            inflater;
    public MyPostAdapter(Context context,List<Map<String, String>> data){
    	super(context);
        this.data = data;
        inflater = LayoutInflater.from(mContext);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
        	// Inflated without a parent, so the layout root's own layout parameters are not
        	// applied and the list view gives the row default ones.
        	convertView = inflater.inflate(R.layout.item_list_my_post, null);

            viewHolder = new ViewHolder();
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.ivIcon.setLayoutParams(getFrameLayoutParams());
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.txtTitle.setTextSize(getItemTitleSize());
            viewHolder.txtBoard = (TextView) convertView.findViewById(R.id.txtBoard);
            viewHolder.txtBoard.setTextSize(getItemContextSize());
            viewHolder.txtComment = (TextView) convertView.findViewById(R.id.txtComment);
            viewHolder.txtMoney = (TextView) convertView.findViewById(R.id.txtMoney);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 获取每条数据
        Map<String, String> mapData = getItem(position);
        // 时间
        if (position > 0) {
            Map<String, String> preMap = data.get(position - 1);
            // Row 0 always shows the header; a later row hides it when its groupTime equals the
            // previous row's, e.g. times T1, T1, T2 show headers on rows 0 and 2. The previous row
            // must have a groupTime value, since equals is called on it.
            if (preMap.get("groupTime").equals(mapData.get("groupTime"))) {
                viewHolder.txtDate.setVisibility(View.GONE);
            }
            else {
                viewHolder.txtDate.setVisibility(View.VISIBLE);
            }
        }
        else {
            viewHolder.txtDate.setVisibility(View.VISIBLE);
        }
        viewHolder.txtDate.setText(mapData.get("groupTime"));

        // 图片
        if(!TextUtils.isEmpty(mapData.get("imgUrl")))
        	viewHolder.ivIcon.setImageBitmap(AsyncImageLoader.getImage(mContext,mapData.get("imgUrl"), viewHolder.ivIcon));
        else
        	viewHolder.ivIcon.setImageResource(R.drawable.pic_replace);
        // 题目
        viewHolder.txtTitle.setText(mapData.get("title"));
        // 版块
        viewHolder.txtBoard.setText(mapData.get("board"));
        // Comment and money counts are shown as the raw strings from the map.
        viewHolder.txtComment.setText(mapData.get("comment"));
        viewHolder.txtMoney.setText(mapData.get("money"));
        return convertView;
    }

    class ViewHolder {
        public TextView  txtDate;
        public ImageView ivIcon;
        public TextView  txtTitle;
        public TextView txtBoard;
        public TextView txtComment;
        public TextView txtMoney;
    }
}
