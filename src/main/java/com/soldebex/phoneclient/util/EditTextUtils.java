package com.soldebex.phoneclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.Vector;

import org.obvazo.utils.AsyncImageLoader;

/**
 * Text for editors and labels in which each image tag (such as [attachimg]ID[/attachimg]) is drawn
 * as the bitmap paired with it.
 */
public class EditTextUtils {

	public static class TabImagePairsModel {
		private final String tag;
		private Bitmap bitmap;
		private String url;

		public TabImagePairsModel(String tag, Bitmap bitmap) {
			this.tag = tag;
			this.bitmap = bitmap;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/** Loads the image at the url set with setUrl; the callback gets the bitmap. */
		public void getImageFromNet(Context context, AsyncImageLoader.ICallBack callBack) {
			if (TextUtils.isEmpty(url)) {
				return;
			}
			Bitmap cached = AsyncImageLoader.getImage(context, url, callBack);
			if (cached != null) {
				callBack.callback(cached);
			}
		}
	}

	public static SpannableString getImageEditSpannable(String text, Vector<TabImagePairsModel> pairs) {
		return getImageEditSpannable(text, pairs, 0, 0);
	}

	/** width and height in pixels give the drawn size of every image; 0 keeps each bitmap's size. */
	public static SpannableString getImageEditSpannable(String text, Vector<TabImagePairsModel> pairs, int width,
			int height) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		String source = spannable.toString();
		for (TabImagePairsModel pair : pairs) {
			if (pair.bitmap == null || TextUtils.isEmpty(pair.tag)) {
				continue;
			}
			for (int start = source.indexOf(pair.tag); start >= 0; start = source.indexOf(pair.tag,
					start + pair.tag.length())) {
				BitmapDrawable drawable = new BitmapDrawable(null, pair.bitmap);
				drawable.setBounds(0, 0, width > 0 ? width : pair.bitmap.getWidth(),
						height > 0 ? height : pair.bitmap.getHeight());
				spannable.setSpan(new ImageSpan(drawable), start, start + pair.tag.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
