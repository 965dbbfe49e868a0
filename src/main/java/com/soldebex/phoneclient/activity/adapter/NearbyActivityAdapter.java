/*
 * Shows a list of names, one TextView per row, from maps keyed "name" that are held as passed to
 * the constructor. getView inflates a row once, keeps its TextView in a holder stored as the view
 * tag, and rebinds that holder on reuse.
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

public class NearbyActivityAdapter extends BaseAdapter {
    private Context                    context;
    private List<Map<String, String>> data;
    private LayoutInflater             mInflater;

    public NearbyActivityAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> map = getItem(position);
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.simple_pop_recommend_type_item, parent, false);
            hodler.text = (TextView) convertView.findViewById(R.id.text_pop);
            convertView.setTag(hodler);
        }
        else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // A null or empty map leaves the reused row's previous text in place.
        if (map != null && !map.isEmpty()) {
            hodler.text.setText(map.get("name"));
        }
        return convertView;
    }

    class ViewHodler {
        public TextView text;
    }
}
