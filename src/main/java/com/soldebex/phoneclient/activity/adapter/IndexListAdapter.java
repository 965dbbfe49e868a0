/*
 * Feeds a list view with User rows, each showing a subject, a type-dependent text line and an
 * image. The adapter owns its list: clearData and addItems change it and then notify the view, so
 * callers never hand in or touch the list directly. getView reuses rows through a holder stored as
 * the view tag, and applies sizes and layout parameters from the ImageHeadAdapter base only when a
 * row is first inflated.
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
import com.soldebex.phoneclient.model.User;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.utils.AsyncImageLoader;

public class IndexListAdapter extends ImageHeadAdapter {
    private LayoutInflater   mInflater;
    /**
     * Created empty here and only changed in place, so the adapter always reads the same list
     * object.
     */
    private List<User>       data         = new ArrayList<User>();

    public IndexListAdapter(Context context){
        super(context);
        mInflater = LayoutInflater.from(context);
    }
    
    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }
    
    public void addItems(List<User> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public User getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = getItem(position);
        ViewHodler hodler;
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.simple_index_list_item, parent, false);
            hodler = new ViewHodler();
            hodler.image = (ImageView) convertView.findViewById(R.id.item_image);
            // Layout params and text sizes are set only on first inflation; a recycled row keeps
            // the values it was given then.
            hodler.image.setLayoutParams(getFrameLayoutParams());
            hodler.title = (TextView) convertView.findViewById(R.id.item_title);
            hodler.title.setTextSize(getItemTitleSize());
            hodler.textContext = (TextView)convertView.findViewById(R.id.item_context);
            hodler.textContext.setTextSize(getItemContextSize());
            convertView.setTag(hodler);
        }
        else {
            hodler = (ViewHodler) convertView.getTag();
        }
        if (user != null) {
            hodler.title.setText(user.getSubject());
            // Only the types "thread" and "acticle" set the second line; any other type leaves
            // whatever text the reused view already held.
            if ("thread".equals(user.getType())) {
                hodler.textContext.setText(user.getDescription());
            }
            else if ("acticle".equals(user.getType())) {
                hodler.textContext.setText(user.getSummary());
            }

            // A null or empty image URL shows the placeholder drawable, so a reused row never
            // keeps the previous user's picture.
            if (!TextUtils.isEmpty(user.getImageurl())) {
            	AsyncImageLoader.getImage(mContext,user.getImageurl(), hodler.image);
            }
            else {
                hodler.image.setImageResource(R.drawable.pic_replace);
            }
        }

        return convertView;
    }

    class ViewHodler {
        ImageView image;
        TextView  title;
        TextView textContext;
    }
}
