/*
 * Lists favorites from maps with "date" and "title", showing a date header only on the first row
 * of each run of equal dates. Rows are expected in date order so equal dates sit next to each
 * other; getView compares each row with the one before it to decide whether the header is visible.
 * The list passed in is held as given.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

import java.util.List;
import java.util.Map;

public class MyFavoriteListAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> data;
    private LayoutInflater mInflater;
    
    public MyFavoriteListAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.data = data;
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
            convertView = mInflater.inflate(R.layout.item_list_my_favorite, parent, false);
            hodler.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            hodler.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            convertView.setTag(hodler);
        }
        else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // A null or empty map skips all binding, leaving the reused view's previous date and
        // title.
        if (map != null && !map.isEmpty()) {
            // Row 0 always shows its date; a later row hides it when its "date" equals the
            // previous row's, e.g. dates A, A, B show headers on rows 0 and 2.
            if (position > 0) {
                Map<String, String> preMap = getItem(position - 1);
                // Each row's map must contain "date", since equals is called on this row's value.
                if (map.get("date").equals(preMap.get("date"))) {
                    hodler.txtDate.setVisibility(View.GONE);
                }
                else {
                    hodler.txtDate.setVisibility(View.VISIBLE);
                }
            }
            else {
                hodler.txtDate.setVisibility(View.VISIBLE);
            }
            hodler.txtDate.setText(map.get("date"));
            hodler.txtTitle.setText(map.get("title"));
        }
        return convertView;
    }
    
    class ViewHodler {
        public TextView txtDate;
        public TextView txtTitle;
    }
}
