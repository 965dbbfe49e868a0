/*
 * Shows a popup list of types, one TextView per map in the supplied list, each displaying the
 * map's "name" entry. The list is held by reference, so the caller's edits appear after
 * notifyDataSetChanged.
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

public class RecommendTypeAdapter extends BaseAdapter {

    private List<Map<String,String>> data;
    private LayoutInflater mInflater;
    private Context context;

    public RecommendTypeAdapter(Context context, List<Map<String,String>> data) {
        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Map<String,String> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String,String> map = getItem(position);
        ViewHodler hodler = null;
        View view = null;
        // The holder is created once per inflated view and reused through the view tag.
        if (convertView == null) {
            hodler = new ViewHodler();
            view = mInflater.inflate(R.layout.simple_pop_recommend_type_item, parent, false);
            hodler.text = (TextView) view.findViewById(R.id.text_pop);
            view.setTag(hodler);
        } else {
            view = convertView;
            hodler = (ViewHodler) view.getTag();
        }

        // A null or empty map leaves the recycled TextView's previous text unchanged.
        if(map != null && !map.isEmpty()){
            hodler.text.setText(map.get("name"));
        }

        return view;
    }

    class ViewHodler {
        public TextView text;
    }
}
