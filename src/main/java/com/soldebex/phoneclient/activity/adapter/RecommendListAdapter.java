/*
 * Builds a feed of recommendation groups, one row per RecommendData. Each group's first Recommend
 * is shown as a large image with title and date, and the remaining Recommends are listed beneath
 * as small entries with a status tag. Taps on the large image or on any small entry are not
 * handled here. Instead they become RecommendListItemEvent objects sent through the embedded
 * EventDispatcher, so listeners registered with AddEventListener receive them. An entry whose from
 * field is "new_activity" yields ITEM_CLICK_NEW_ACTIVITY with its aid placed in tid; any other
 * entry yields ITEM_CLICK with aid set.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.model.Recommend;
import com.soldebex.phoneclient.model.RecommendData;

import java.util.ArrayList;

import org.obvazo.event.Event;
import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;
import org.obvazo.event.IEventDispatcher;
import org.obvazo.utils.AsyncImageLoader;
import org.obvazo.utils.BitmapUtils;
import org.obvazo.utils.TimeUtils;

public class RecommendListAdapter extends BaseAdapter implements IEventDispatcher {

    private ArrayList<RecommendData> data;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Every IEventDispatcher method on this adapter delegates to this instance, which holds the
     * registered listeners.
     */
    private EventDispatcher eventDispatcher = new EventDispatcher();

    /**
     * data is kept by reference, so changes to it appear here after notifyDataSetChanged.
     */
    public RecommendListAdapter(Context context, ArrayList<RecommendData> data) {
        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public RecommendData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecommendData viewItem = getItem(position);
        ViewHodler hodler = null;
        ViewHodlerItem hodlerItem = null;
        View view = null;
        // Only the outer row views are cached; the sub-entry views are rebuilt on every call.
        if (convertView == null) {
            hodler = new ViewHodler();
            view = mInflater.inflate(R.layout.item_list_recommend, parent, false);
            hodler.date = (TextView) view.findViewById(R.id.tvDate);
            hodler.bigImg = (ImageView) view.findViewById(R.id.ivBigImg);
            hodler.bigTitle = (TextView) view.findViewById(R.id.tvBigTitle);
            hodler.llRecommendList = (LinearLayout) view.findViewById(R.id.llRecommendItemList);
            view.setTag(hodler);
        } else {
            view = convertView;
            hodler = (ViewHodler) view.getTag();
        }

        // The large image is the screen width minus 32dp wide and two-thirds of that high. If 32dp
        // maps to 96px, a 1080px-wide screen gives 984 by 656.
        Rect rect = new Rect();
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        rect.set(0, 0, w, h);
        int width = rect.width() - BitmapUtils.dip2px(context, 32);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 2 / 3);
        hodler.bigImg.setLayoutParams(params);

        if (viewItem.getList().size() >= 1) {
            // first is captured as final so the click listener reports the entry bound in this
            // call; rebinding a recycled row installs a new listener.
            final Recommend first = viewItem.getList().get(0);
            hodler.date.setText(TimeUtils.getFormatMSTime(first.getDateline().longValue(), "yyyy/MM/dd"));
            hodler.bigTitle.setText(first.getTitle());
            // The placeholder is set before the cover is requested, and an empty cover URL keeps
            // it.
            hodler.bigImg.setImageResource(R.drawable.pic_replace);
            if (!TextUtils.isEmpty(first.getCover())) {
                hodler.bigImg.setImageBitmap(AsyncImageLoader.getImage(context, first.getCover(), hodler.bigImg));
            }

            hodler.bigImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("new_activity".equals(first.getFrom())) {
                        RecommendListItemEvent event_new_activity = new RecommendListItemEvent(
                                RecommendListItemEvent.ITEM_CLICK_NEW_ACTIVITY);
                        event_new_activity.tid = String.valueOf(first.getAid());
                        event_new_activity.title = first.getTitle();
                        DispatchEvent(event_new_activity);
                    }
                    else {
                        RecommendListItemEvent event = new RecommendListItemEvent(RecommendListItemEvent.ITEM_CLICK);
                        event.aid = String.valueOf(first.getAid());
                        event.title = first.getTitle();
                        DispatchEvent(event);
                    }
                }
            });
            // The container is cleared before sub-entries are added again, so a recycled row does
            // not keep the previous group's entries.
            hodler.llRecommendList.removeAllViews();
        }
        else {
            // For an empty group, text, image and click listener are cleared so a recycled row
            // shows nothing stale. The method then returns before building any sub-entries.
            hodler.date.setText("");
            hodler.bigTitle.setText("");
            hodler.bigImg.setImageBitmap(null);
            hodler.bigImg.setOnClickListener(null);
            hodler.llRecommendList.removeAllViews();
            return view;
        }

        if (viewItem.getList().size() >= 2) {
            // Entries from index 1 onward become sub-entries; for example, a group of 4 adds 3
            // rows.
            for (int m = 1; m < viewItem.getList().size(); m++) {
                final Recommend recommend = viewItem.getList().get(m);
                hodlerItem = new ViewHodlerItem();
                LayoutInflater lInflater = LayoutInflater.from(context);
                // Inflated with a null parent and appended with addView, so the layout_ attributes
                // on the XML root are not applied.
                View v = lInflater.inflate(R.layout.item_list_recommend_item, null);
                hodlerItem.icon = (ImageView) v.findViewById(R.id.ivIcon);
                hodlerItem.title = (TextView) v.findViewById(R.id.tvTitle);

                hodlerItem.icon_state = (TextView) v.findViewById(R.id.icon_state_tag);
                hodlerItem.icon_state.setVisibility(View.VISIBLE);
                // Status values 1, 2 and 3 select the is_about_to_begin, ongoing and closed
                // backgrounds with matching labels; any other value hides the tag.
                switch (recommend.getStatus()) {
                    case 1:
                        hodlerItem.icon_state.setBackgroundResource(R.drawable.is_about_to_begin);
                        hodlerItem.icon_state.setText("即将开始");
                        break;

                    case 2:
                        hodlerItem.icon_state.setBackgroundResource(R.drawable.ongoing);
                        hodlerItem.icon_state.setText("进行中");
                        break;

                    case 3:
                        hodlerItem.icon_state.setBackgroundResource(R.drawable.closed);
                        hodlerItem.icon_state.setText("已结束");
                        break;

                    default:
                        hodlerItem.icon_state.setVisibility(View.GONE);
                        break;
                }

                hodlerItem.title.setText(recommend.getTitle());
                hodler.llRecommendList.addView(v);
                AsyncImageLoader.getImage(context, recommend.getCover(), hodlerItem.icon);

                // Each sub-entry view gets its own listener bound to its final recommend.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("new_activity".equals(recommend.getFrom())) {
                            RecommendListItemEvent event_new_activity = new RecommendListItemEvent(
                                    RecommendListItemEvent.ITEM_CLICK_NEW_ACTIVITY);
                            event_new_activity.tid = String.valueOf(recommend.getAid());
                            event_new_activity.title = recommend.getTitle();
                            DispatchEvent(event_new_activity);
                        }
                        else {
                            RecommendListItemEvent event = new RecommendListItemEvent(RecommendListItemEvent.ITEM_CLICK);
                            event.title = recommend.getTitle();
                            event.aid = String.valueOf(recommend.getAid());
                            DispatchEvent(event);
                        }
                    }
                });
            }
        }
        return view;
    }

    class ViewHodler {
        public TextView date;
        public ImageView bigImg;
        public TextView bigTitle;
        public LinearLayout llRecommendList;
    }

    class ViewHodlerItem {
        public ImageView icon;
        public TextView title;
        public TextView icon_state; // "即将开始"，"进行中"，"已结束"tag标志
    }

    /**
     * The type is ITEM_CLICK or ITEM_CLICK_NEW_ACTIVITY. aid or tid is filled according to the
     * type, and title is set for both.
     */
    public static class RecommendListItemEvent extends Event {
        public static final String ITEM_CLICK = "item_click";
        public static final String ITEM_CLICK_NEW_ACTIVITY = "item_click_new_activity";
        public String aid;
        public String title;
        public String tid;

        public RecommendListItemEvent(String type) {
            super(type);
        }
    }

    @Override
    public void AddEventListener(String evtType, ICallBack callback) {
        eventDispatcher.AddEventListener(evtType, callback);
    }

    @Override
    public void RemoveEventListener(String evtType, ICallBack callback) {
        eventDispatcher.RemoveEventListener(evtType, callback);
    }

    @Override
    public boolean HasEventListener(String type) {
        return eventDispatcher.HasEventListener(type);

    }

    @Override
    public void RemoveAllEventListener() {
        eventDispatcher.RemoveAllEventListener();
    }

    @Override
    public void DispatchEvent(Event evt) {
        eventDispatcher.DispatchEvent(evt);
    }
}
