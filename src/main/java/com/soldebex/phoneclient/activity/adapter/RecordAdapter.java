/*
 * Shows a list of records, one row each from the simple_record_item layout, kept in whatever order
 * GroupUtils.Order returns. setRecords and addRecords replace or extend the list, re-order it and
 * refresh the list. getView reuses rows through a ViewHoder and resets each optional part before
 * filling it. isDateShow compares each row with the one above it, so the sort order decides where
 * the date headers fall. For local records, deleteTag strips [voice], [video] and [img] blocks
 * from the text, and images are loaded asynchronously after a placeholder is set.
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
import com.soldebex.phoneclient.model.Record;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.utils.AsyncImageLoader;
import org.obvazo.utils.GroupUtils;
import org.obvazo.utils.TimeUtils;

/**
 * 简单日志的适配器
 * 
 */
public class RecordAdapter extends ImageHeadAdapter{
		
	/**
	 * Held as Comparable for GroupUtils.Order, but getItem casts each element to Record, so every
	 * element must be a Record or a ClassCastException follows.
	 */
	protected List<Comparable> records;
	protected LayoutInflater mInflater;
	/**
	 * Used both to display the date and to decide whether two uploaded records fall on the same
	 * day in isDateShow.
	 */
	protected final String FORMATE = "yyyy/MM/dd";
	
	public RecordAdapter(Context context){
		super(context);
		records = new ArrayList<Comparable>();
		mInflater = LayoutInflater.from(context);
	}	
	
	/**
	 * 设置默认的微记录
	 */
	public void setRecords(List<Comparable> list) {
		records = list;
		// The adapter keeps the list that GroupUtils.Order returns, and date grouping in getView
		// depends on that order.
		records = GroupUtils.Order(list);
		// 通知具有了改变
		this.notifyDataSetChanged();
	}
	/**
	 * 添加微记录
	 */
	public void addRecords(List<Comparable> list) {
		// addAll changes the list left by the last setRecords or Order call, so that list must
		// accept additions.
		records.addAll(list);
		records = GroupUtils.Order(records);
		this.notifyDataSetChanged();
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		// Empties the current list in place, so getCount returns 0 until new records are set or
		// added.
		records.clear();
		this.notifyDataSetChanged();		
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return this.records==null?0:records.size();
	}

	@Override
	public Record getItem(int position) {
		return (Record)records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHoder viewHoder;
		// Text size and image layout params are applied only when a row is first inflated, because
		// a recycled row keeps them.
		if(convertView==null){
			
			convertView = mInflater.inflate(R.layout.simple_record_item, parent,false);
			
			viewHoder = new ViewHoder();
			viewHoder.record_item_date = (TextView)convertView.findViewById(R.id.record_item_date);
			viewHoder.record_item_text = (TextView)convertView.findViewById(R.id.record_item_text);		
			viewHoder.record_item_text.setTextSize(this.getItemContextSize());
			viewHoder.record_item_image = (ImageView)convertView.findViewById(R.id.record_item_image);
			
			viewHoder.record_item_image.setLayoutParams(this.getFrameLayoutParams());
			viewHoder.record_item_tag_image = (ImageView)convertView.findViewById(R.id.record_item_tag_image);
			convertView.setTag(viewHoder);
		}else{
			viewHoder = (ViewHoder)convertView.getTag();
		}
		
		Record record = getItem(position);
		
		//设置时间
		viewHoder.record_item_date.setVisibility(View.GONE);
		if(isDateShow(position)){
			viewHoder.record_item_date.setVisibility(View.VISIBLE);	
			if(record.isLocalRecord()){
				// A local record shows a fixed label in place of its dateline.
				viewHoder.record_item_date.setText("未上传");	
			}else{
				viewHoder.record_item_date.setText(TimeUtils.getFormatMSTime(record.getDateline(),FORMATE));					
			}
		}	
		
		//设置微记录内容
		viewHoder.record_item_tag_image.setVisibility(View.GONE);
		
		// Video and voice rows show an icon and get the getTagTest prefix; all other types show
		// the message with only deleteTag applied.
		if("video".equals(record.getBlogtype())){
			viewHoder.record_item_tag_image.setImageResource(R.drawable.small_icon_video);
			viewHoder.record_item_tag_image.setVisibility(View.VISIBLE);				
			viewHoder.record_item_text.setText(deleteTag(this.getTagTest(record.getMessage()),record.isLocalRecord()));
		}else if("voice".equals(record.getBlogtype())){
			viewHoder.record_item_tag_image.setImageResource(R.drawable.small_icon_voice);
			viewHoder.record_item_tag_image.setVisibility(View.VISIBLE);					
			viewHoder.record_item_text.setText(deleteTag(this.getTagTest(record.getMessage()),record.isLocalRecord()));
		}else{
			viewHoder.record_item_text.setText(deleteTag(record.getMessage(),record.isLocalRecord()));
		}

		//设置图片
		viewHoder.record_item_image.setImageResource(R.drawable.pic_replace_bg);
		if(!TextUtils.isEmpty(record.getImageurl())){
			AsyncImageLoader.getImage(mContext, record.getImageurl(),viewHoder.record_item_image);						
		}
		return convertView;
	}
	
	/**
	 * 将文本进行加特效量处理
	 * @param text
	 * @return 加特效的文本
	 */
	protected String getTagTest(String text){
	   // Prepends two spaces to the text; it is protected, so a subclass can change the prefix.
	   return "  "+text;
	}
	
	/**
	 * 判断对应位置的日期是否要显示，微记录是按日期进行分组显示
	 * @param position 位置
	 * @return 是否显示
	 */
	protected boolean isDateShow(int position){
		// Cases when position > 0: both local gives false; uploaded after local gives true; both
		// uploaded gives false only when their datelines format to the same FORMATE string; local
		// after uploaded matches no branch and stays true.
		boolean isShowDate = true;	
		Record currRecord = getItem(position);
		//第一项永远显示
		if(position==0) isShowDate = true;
		
		//当前项的时间和前一项时间不一样，则显示
		if(position>0){
			Record preReord = getItem(position-1);
			if(currRecord.isLocalRecord()&&preReord.isLocalRecord()){
				isShowDate = false;
				
			}else if(!currRecord.isLocalRecord()&&preReord.isLocalRecord()){
				isShowDate = true;
				
			}else if(!currRecord.isLocalRecord()&&!preReord.isLocalRecord()){
				String currDate = TimeUtils.getFormatMSTime(currRecord.getDateline(), FORMATE);
				String preDate = TimeUtils.getFormatMSTime(preReord.getDateline(), FORMATE);
				if(currDate.equals(preDate)){
					isShowDate = false;
				}
			}	
		}
		return isShowDate;
	}
	
	protected String deleteTag(String str,boolean isLocal){
		
		// Only local records are stripped, in the order voice, video, img; uploaded text is
		// returned unchanged.
		return isLocal?deleteTag(deleteTag(deleteTag(str,"voice"),"video"),"img"):str;
	}
	
	/**
	 * 去除文本中的标签(包括标签以内的文本)
	 * @param str 文本
	 * @param tag 标签名称
	 * @return String 去除后的文本
	 */
	protected String deleteTag(String str,String tag){
		
		// Copies the text between blocks and drops each [tag]…[/tag] block with its content; str
		// must not be null. Example with tag img and "a[img]x[/img]b": "[img]" is at 1, so "a" is
		// appended, "[/img]" is found at 7, and copying resumes at 13, which appends "b" and gives
		// "ab".
		String tagStart = "["+tag+"]";
		String tagEnd = "[/"+tag+"]";	
		
		StringBuffer strB = new StringBuffer();
		int positionStart = 0;
		int positionEnd = str.length();
		
		while( positionEnd <= str.length() && positionStart>=0 ){
			
			positionEnd = str.indexOf(tagStart,positionStart);

			if(positionEnd>=0){
				strB.append(str.substring(positionStart, positionEnd));
				positionStart = str.indexOf(tagEnd,positionEnd);
				// A start tag with no end tag drops the rest of the text, because copying resumes
				// at str.length().
				positionStart = positionStart < 0 ? str.length() : positionStart + tagEnd.length();
			}else{
				strB.append(str.substring(positionStart, str.length()));
				// Setting -1 ends the loop once the last stretch with no tag is copied.
				positionStart = -1;
			}
		}
		return strB.toString();
	}

	/**
	 * 列表item对应的布局控件
	 *
	 */
	protected class ViewHoder {
		public TextView record_item_date;
		public TextView record_item_text;
		public ImageView record_item_tag_image;
		public ImageView record_item_image;
	}
}
