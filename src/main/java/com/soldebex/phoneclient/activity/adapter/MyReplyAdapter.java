/*
 * Lists the user's replies from maps, groups rows under a date header by "dateline" and renders
 * the reply line as two-colored HTML. getView returns the reused view unchanged for a null or
 * empty map; otherwise it fills the date, the quoted title, the board, the reply text and the up
 * and down counts. transformReplyText turns the "someone" value into the prefix that names the
 * floor replied to.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

import java.util.List;
import java.util.Map;

public class MyReplyAdapter extends BaseAdapter {
    protected Context context;
    protected List<Map<String, String>> data;
    protected LayoutInflater inflater;
    public MyReplyAdapter( Context context,List<Map<String, String>> data){
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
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
        Map<String, String> mapData = getItem(position);
        
        ViewHolder viewHolder;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.item_list_my_reply, null);

            viewHolder = new ViewHolder();
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.txtBoard = (TextView) convertView.findViewById(R.id.txtBoard);
            viewHolder.txtReplyText = (TextView) convertView.findViewById(R.id.txtReplyText);
            viewHolder.txtUp = (TextView) convertView.findViewById(R.id.txtUp);
            viewHolder.txtDown = (TextView) convertView.findViewById(R.id.txtDown);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The early return leaves every field of a reused view as the previous row set it.
        if(mapData == null || mapData.isEmpty()){
        	return convertView;
        }
        //时间
        if (position > 0) {
            Map<String, String> preMap = data.get(position - 1);
            // The header shows on row 0 and on any row whose dateline differs from the previous
            // row's; this row's map must contain "dateline".
            if (mapData.get("dateline").equals(preMap.get("dateline"))) {
                viewHolder.txtDate.setVisibility(View.GONE);
            }
            else {
                viewHolder.txtDate.setVisibility(View.VISIBLE);
            }
        }
        else {
            viewHolder.txtDate.setVisibility(View.VISIBLE);
        }
        viewHolder.txtDate.setText(mapData.get("dateline"));
        
        //标题
        viewHolder.txtTitle.setText("'"+mapData.get("title")+"'");
        //版块
        viewHolder.txtBoard.setText(mapData.get("board"));
        
        //回复文字 someone+record
        String replyRecord = "";
        // Without reply text, replyRecord stays empty and the line below clears the view. With it,
        // the prefix goes in one colored font tag and the reply in another, e.g. someone "3" and
        // text R give "回复3楼：" followed by R. The reply text goes into the HTML as is, so any
        // markup in it is interpreted.
        if(mapData.get("replyTxt")!=null&&!mapData.get("replyTxt").equals("")){
	        replyRecord= "<font color=\"#22bc96\">"
	        				+transformReplyText(mapData.get("someone"))+
	        			 "</font>"+"<font color=\"#444444\">"	
	        				+mapData.get("replyTxt")+
	        			 "</font>";
        }
        viewHolder.txtReplyText.setText(Html.fromHtml(replyRecord));
        
        //Like
        viewHolder.txtUp.setText(mapData.get("up"));
        //Dislike
        viewHolder.txtDown.setText(mapData.get("down"));
        return convertView;
    }

    /**
     * The value "0" gives the fixed prefix "回复楼主："; any other value v gives "回复" + v + "楼：". It is
     * only called when reply text exists, and a null replyId throws NullPointerException.
     */
    protected String transformReplyText(String replyId){
    	return replyId.equals("0")?"回复楼主：":"回复"+replyId+"楼：";
    }
    
    class ViewHolder {
        public TextView  txtDate;
        public TextView txtTitle;
        public TextView txtBoard;
        public TextView txtReplyText;
        public TextView txtUp;
        public TextView txtDown;
    }
}
