/*
 * Binds rows of string maps to the same simple_record_item layout, using the keys "dateline",
 * "blogtype", "message" and "imageurl". A row's date is shown unless its raw dateline string
 * equals the previous row's. A non-"text" blogtype shows the icon and indents the message. The
 * image shows a placeholder until imageurl gives a picture.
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

public class RecordListAdapter extends ImageHeadAdapter{
	
	private LayoutInflater inflater;
	private final String BLOG_TYPE_TEXT = "text";	
	/**
	 * The caller's list is kept by reference, not copied, so its later changes appear after a
	 * refresh.
	 */
	private List<Map<String, String>> data;
	
	public RecordListAdapter(Context context,List<Map<String, String>> data){
		super(context);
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
		// Every row reports id 0.
		return 0;
	}

	
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final Map<String, String> item = getItem(position);		
		ViewHodler hodler;
		// Layout params are applied only when a row is inflated; recycled rows keep them.
		if(view==null){
			hodler = new ViewHodler();
			
			view = inflater.inflate(R.layout.simple_record_item, viewGroup,false);
			hodler.image = (ImageView)view.findViewById(R.id.record_item_image);
			hodler.image.setLayoutParams(this.getFrameLayoutParams());
			
			hodler.icon = (ImageView)view.findViewById(R.id.record_item_tag_image);
			hodler.subject = (TextView)view.findViewById(R.id.record_item_text);
			hodler.date = (TextView)view.findViewById(R.id.record_item_date);		
			
			view.setTag(hodler);
		}else{
			hodler = (ViewHodler)view.getTag();
		}

		// A null or empty map returns the row unchanged, so a recycled row keeps the previous
		// contents.
		if(item==null || item.isEmpty()) return view;
		
		if(position>0){
			Map<String, String> preItem = getItem(position-1);
			// The date shows only when the raw dateline string differs from the previous row's,
			// or the previous row is null. Every item needs a dateline key, or equals is called on null.
			if(preItem!=null && item.get("dateline").equals(preItem.get("dateline"))){
				hodler.date.setVisibility(View.GONE);
			}else{
				hodler.date.setVisibility(View.VISIBLE);
			}
		}else{
			hodler.date.setVisibility(View.VISIBLE);
		}
		
		// Every item needs a "blogtype" key; any value other than "text" shows the icon and
		// indents the message by six spaces.
		if(item.get("blogtype").equals(BLOG_TYPE_TEXT)){
			hodler.subject.setText(item.get("message"));
			hodler.icon.setVisibility(View.GONE);
		}else{
			//增加的文字说明，内容头部空出足够的位置以显示icon
			hodler.subject.setText("      "+item.get("message"));
			hodler.icon.setVisibility(View.VISIBLE);
		}
		
		// The raw dateline string is shown without formatting.
		hodler.date.setText(item.get("dateline"));			
		
		//增加默认的图片背景
		hodler.image.setImageResource(R.drawable.pic_replace);
		
		if(!TextUtils.isEmpty(item.get("imageurl"))){
			// The bitmap returned by getImage is set right away over the placeholder, and the
			// loader also gets the view.
			hodler.image.setImageBitmap(AsyncImageLoader.getImage(mContext, item.get("imageurl"),hodler.image));
		}	
		return view;
	}
	
	

	
	class ViewHodler {
		public TextView date;
		public TextView subject;
		public ImageView icon;
		public ImageView image;
	}
}
