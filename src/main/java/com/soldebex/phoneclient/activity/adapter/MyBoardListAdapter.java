/*
 * Shows board entries, each a map with "name", an optional "color" and "todayposts", as colored
 * tiles with a post counter. The list passed to the constructor is held, not copied, and addItem
 * and addItems append to it without notifying the view, so callers must call notifyDataSetChanged
 * themselves. getView takes the tile background from the row's own color or from a palette by
 * position, and turns the last uncolored row into the add-board tile.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

import java.util.List;
import java.util.Map;

public class MyBoardListAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> data;
    private LayoutInflater mInflater;
    //颜色值
    private String[] colorArr = new String[]{
            "#ff8eb6","#96befb","#88defe"
            ,"#9eeb7c","#6bdc9b","#f1d874","#c896f7"
    };
    
    public MyBoardListAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }
    
    public void addItem(Map<String, String> item) {
        data.add(item);
    }
    
    public void addItems(List<Map<String, String>> items) {
        data.addAll(items);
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
        Map<String, String> map = getItem(position);
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.item_list_board, parent, false);
            hodler.tvName = (TextView) convertView.findViewById(R.id.tvBoard);
            hodler.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            hodler.llwrap = (LinearLayout) convertView.findViewById(R.id.llBoard);
            hodler.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(hodler);
        }
        else {
            hodler = (ViewHodler) convertView.getTag();
        }
        //Default visible
        hodler.icon.setVisibility(View.VISIBLE);
        if (map != null && !map.isEmpty()) {
        	hodler.tvName.setText(map.get("name"));
        	//清楚添加背景
            hodler.tvName.setBackgroundResource(0);
        	//获取colorstr
        	String colorstr = map.get("color");
        	if(!TextUtils.isEmpty(colorstr)){
        		hodler.llwrap.setBackgroundColor(Color.parseColor(colorstr));
        	}else{
        		// The post-increment uses the original position for the palette index, e.g. row 9
        		// picks entry 9 % 7 = 2, and then leaves position one larger for the check below.
        		hodler.llwrap.setBackgroundColor(Color.parseColor(
        			colorArr[position++ % colorArr.length]
        		));
        	}
        	
            String todayPost = map.get("todayposts");
            // The todayposts value must be a decimal integer string; a missing or non-numeric
            // value makes Integer.valueOf throw NumberFormatException.
            int num = Integer.valueOf(todayPost);
            if (num > 0) {
                hodler.tvNum.setVisibility(View.VISIBLE);
                hodler.tvNum.setText(map.get("todayposts"));
            }
            else {
                hodler.tvNum.setVisibility(View.GONE);
            }
            // the last item without its own color is the "add board" entry
            if (position == getCount()) {
                hodler.tvName.setBackgroundResource(R.drawable.btn_add_board);
                hodler.llwrap.setBackgroundResource(R.drawable.bg_add_board);
                //Invisible
                hodler.icon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHodler {
        public TextView   tvName;
        public TextView   tvNum;
        public LinearLayout llwrap;
        public ImageView icon;
    }
}
