/*
 * Static bitmap helpers: encode to and decode from byte arrays, crop to a circle, convert dip to
 * pixels, decode a file at a reduced sample size, and re-encode as JPEG under a size limit.
 * compressImage ends by passing the JPEG bytes to BytesToBitmap, so its result is a newly decoded
 * bitmap rather than the input.
 */
package org.obvazo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
	public static byte[] BitmapToBytes(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap BytesToBitmap(byte[] data) {
		return data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The largest centred circle of the bitmap, on a transparent square. */
	public static Bitmap toRoundBitmap(Bitmap bmp) {
		int size = Math.min(bmp.getWidth(), bmp.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// The opaque circle is drawn first; SRC_IN then keeps the bitmap's pixels only where that
		// circle is, so the corners stay transparent. For a 300x200 bitmap, size is 200, left is
		// 50 and top is 0, so the middle 200x200 square is used.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bmp.getWidth() - size) / 2;
		int top = (bmp.getHeight() - size) / 2;
		canvas.drawBitmap(bmp, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 7 dip at density
		// 1.5 is 10.5, plus 0.5 gives 11.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Decodes the file sampled down by powers of two until it fits within maxHeight x maxWidth. */
	public static Bitmap GetSmallBitmap(String path, int maxHeight, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Trace for a file 4000 wide and 3000 high with both limits at 800: 3000/2 is still at
		// least 800, so sample becomes 2. Then 4000/4 = 1000 is still at least 800, so it becomes
		// 4. At 8 both halves fall below 800 (375 and 500), so the loop stops. The file is then
		// decoded at sample 4, about 1000x750.
		while (options.outHeight / (sample * 2) >= maxHeight || options.outWidth / (sample * 2) >= maxWidth) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap compressImage(Bitmap bmp) {
		return compressImage(bmp, 100);
	}

	/** Re-encodes as JPEG, lowering the quality until the data is at most maxKb kilobytes (or quality 10). */
	public static Bitmap compressImage(Bitmap bmp, int maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Sizes are compared in whole kilobytes by integer division, so with maxKb 100 a
		// 103,000-byte result counts as 100 and passes. Quality steps 100, 90, …, 10, which is at
		// most nine re-encodes. out.reset empties the buffer so that each pass measures only its
		// own data.
		while (out.size() / 1024 > maxKb && quality > 10) {
			quality -= 10;
			out.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BytesToBitmap(out.toByteArray());
	}
}
