/*
 * Binds calendar day cells from string maps with the keys "solar", "lunar", "belong" and "sign".
 * Each cell's background is chosen from "belong", and a record marker is toggled from "sign".
 * Cells are reused through a holder kept in the view tag.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

import java.util.List;
import java.util.Map;

public class CalendarAdapter extends BaseAdapter {
    private List<Map<String, String>> data;
    private LayoutInflater mInflater;
    private Context mContext;

    public CalendarAdapter(Context context, List<Map<String, String>> data) {
        this.data = data;
        mContext = context;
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
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Map<String, String> datum = getItem(position);
        ViewHodler hodler = null;
        if (view == null) {
            hodler = new ViewHodler();
            view = mInflater.inflate(R.layout.item_list_calendar, viewGroup,
                    false);
            hodler.recordSign = (ImageView) view.findViewById(R.id.recordSign);
            hodler.solarTxt = (TextView) view.findViewById(R.id.solarTxt);
            hodler.lunarTxt = (TextView) view.findViewById(R.id.lunarTxt);
            view.setTag(hodler);
        } else {
            hodler = (ViewHodler) view.getTag();
        }
        // An empty or null map leaves a recycled cell exactly as it was.
        if (datum != null && !datum.isEmpty()) {
            hodler.solarTxt.setText(datum.get("solar"));
            // The solar text is also stored as the TextView's tag, so code holding that view can
            // read the day value back without relying on the displayed text.
            hodler.solarTxt.setTag(datum.get("solar"));
            hodler.lunarTxt.setText(datum.get("lunar"));
            // "belong" must be present, since isEmpty on a missing key throws
            // NullPointerException. "prev" and "next" share the off background, "now" gets the
            // normal one and "today" the on one; any other non-empty value leaves the background
            // unchanged, which on a recycled cell is the previous cell's.
            if (!datum.get("belong").isEmpty()) {
                if (datum.get("belong").equals("prev")) {
                    view.setBackgroundResource(R.drawable.calendar_off_bg);
                } else if (datum.get("belong").equals("now")) {
                    view.setBackgroundResource(R.drawable.calendar_normal_bg);
                } else if (datum.get("belong").equals("today")) {
                    view.setBackgroundResource(R.drawable.calendar_on_bg);

                } else if (datum.get("belong").equals("next")) {
                    view.setBackgroundResource(R.drawable.calendar_off_bg);
                }
            }
            // The marker shows only when "sign" is exactly "true"; "false" or any other value
            // hides it, and a missing key throws NullPointerException.
            if (!datum.get("sign").isEmpty()
                    && datum.get("sign").equals("true")) {

                hodler.recordSign.setVisibility(View.VISIBLE);
            } else {

                hodler.recordSign.setVisibility(View.GONE);
            }
        }
        return view;
    }

    class ViewHodler {
        public TextView solarTxt;
        public TextView lunarTxt;
        public ImageView recordSign;
    }

}
