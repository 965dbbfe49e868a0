/*
 * Loads bitmaps by URL through three tiers: a process-wide map of soft references, a file on disk
 * named after the URL, and a background DownloadThread. getImage serves a live memory entry
 * directly and otherwise falls through to readLocalOrRemoteImage. That method returns the disk
 * copy if there is one; if not, it starts a download and at once hands back insteadBitmap. When a
 * download completes, its listener decodes the bytes, stores them on disk, records them in the
 * shared map and passes the bitmap to an ICallBack. The ImageView path uses that callback to post
 * the result onto the view.
 */
package org.obvazo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

import org.obvazo.download.DownloadEvent;
import org.obvazo.download.DownloadThread;

//图像加载类 添加了对本地图片的缓存 (需要 Application的WroteExternalStorage权限)
public class AsyncImageLoader {
	/**
	 * Hashtable synchronizes each call, so puts from download listeners and lookups from callers
	 * can interleave. A soft reference can be cleared by the garbage collector under memory
	 * pressure, leaving a key whose get() is null; getImage treats that as a miss.
	 */
	protected static final Hashtable<String, SoftReference<Bitmap>> mapBitmaps = new Hashtable<String, SoftReference<Bitmap>>();
	/**
	 * The URL-only loader and removeSDCache build paths as cachePath + "/" + name. An empty value
	 * makes them skip the disk tier.
	 */
	protected static String cachePath;// 本地图片缓存路径
	/**
	 * This is what callers get back while a download is still running. It stays null until
	 * setInsteadBitmap is called.
	 */
	protected static Bitmap insteadBitmap;// 图片尚未加载到时的替代图

	public static String getCachePath() {
		return cachePath;
	}

	public static void setCachePath(String path) {
		cachePath = path;
	}

	public static Bitmap getInsteadBitmap() {
		return insteadBitmap;
	}

	public static void setInsteadBitmap(Bitmap bmp) {
		insteadBitmap = bmp;
	}

	// 异步下载图片
	public static Bitmap getImage(final Context context, final String url,
			final ImageView imageView) {
		Bitmap bitmap = null;
		if (mapBitmaps.containsKey(url)) {
			SoftReference<Bitmap> softBitmap = mapBitmaps.get(url);
			bitmap = softBitmap.get();
			// On a memory hit the view is set right away and nothing is read or downloaded.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				// The key exists but its bitmap was reclaimed, so this reloads exactly like a
				// first request.
				bitmap = readLocalOrRemoteImage(context, url, imageView);
			}
		} else {
			bitmap = readLocalOrRemoteImage(context, url, imageView);
		}
		return bitmap;
	}

	/**
	 * Unlike the ImageView overload, a memory or disk hit is only returned and callBack is not
	 * invoked. callBack fires only when a download finishes.
	 */
	public static Bitmap getImage(final Context context, final String url,
			final ICallBack callBack) {
		Bitmap bitmap = null;
		if (mapBitmaps.containsKey(url)) {
			SoftReference<Bitmap> softBitmap = mapBitmaps.get(url);
			bitmap = softBitmap.get();
			if (bitmap == null) {
				bitmap = readLocalOrRemoteImage(context, url, callBack);
			}
		} else {
			bitmap = readLocalOrRemoteImage(context, url, callBack);
		}
		return bitmap;
	}

	/**
	 * Only the memory entry is dropped; the private file and any copy under cachePath stay in
	 * place.
	 */
	public static void removeMemCache(final String url) {
		if (mapBitmaps != null && mapBitmaps.containsKey(url)) {
			mapBitmaps.remove(url);
		}
	}

	/**
	 * The name is resolved inside the app's private files directory. A missing file raises
	 * FileNotFoundException, which is an IOException, so the result is null and callers then
	 * download.
	 */
	private static Bitmap read(Context context, String name) {
		Bitmap bitmap = null;
		try {
			FileInputStream in = context.openFileInput(name);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	private static void writeFile(Context context, String name, Bitmap bitmap) {
		// MODE_PRIVATE replaces any existing file of that name. A failed write is only logged, so
		// the next miss simply downloads again.
		try (FileOutputStream fos = context.openFileOutput(name,
					Context.MODE_PRIVATE)) {
			fos.write(BitmapUtils.BitmapToBytes(bitmap));
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void removeSDCache(String url) {
		// When cachePath is empty there is no external cache to clear, and nothing happens.
		if (!TextUtils.isEmpty(AsyncImageLoader.cachePath)) {
			String fileName = FileUtils.GuessFileNameFromPath(url);
			String filePath = AsyncImageLoader.cachePath + "/" + fileName;
			if (FileUtils.IsFileExist(filePath)) {
				FileUtils.DeleteFile(filePath);
			}
		}
	}

	protected static Bitmap readLocalOrRemoteImage(final Context context,
			final String url, final ICallBack callBack) {
		// The disk key is only the file name guessed from the URL, so two URLs that yield the same
		// name share one cached file.
		String fileName = FileUtils.GuessFileNameFromPath(url);
		final String filePath = cachePath + "/" + fileName;
		Bitmap bmp = read(context, fileName);
		if (bmp != null) {
			final SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
					bmp);
			mapBitmaps.put(url, softBitmap);
		} else {
			// 设置一个临时的图片
			downloadImage(context, url, filePath, callBack); // 下载之后回调
			bmp = insteadBitmap;
		}
		return bmp;
	}

	/**
	 * This removes only the private-file copy; the memory entry still serves until removeMemCache
	 * is called.
	 */
	public static void removeCache(Context context, String url) {
		String fileName = FileUtils.GuessFileNameFromPath(url);
		context.deleteFile(fileName);
	}

	protected static Bitmap readLocalOrRemoteImage(final String url,
			final ICallBack callBack) {
		Bitmap bitmap = null;
		// This overload works on files under cachePath through FileUtils. Without a cachePath it
		// still downloads but passes a null storePath, so nothing is written to disk.
		if (!TextUtils.isEmpty(AsyncImageLoader.cachePath)) {
			String fileName = FileUtils.GuessFileNameFromPath(url);
			final String filePath = AsyncImageLoader.cachePath + "/" + fileName;
			if (FileUtils.IsFileExist(filePath)) {
				bitmap = FileUtils.ReadBitmap(filePath);
				SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
						bitmap);
				mapBitmaps.put(url, softBitmap);
			} else {
				downloadImage(url, filePath, callBack);
				bitmap = insteadBitmap;
			}
		} else {
			downloadImage(url, null, callBack);
			bitmap = insteadBitmap;
		}
		return bitmap;
	}

	protected static Bitmap readLocalOrRemoteImage(final Context context,
			final String url, final ImageView setImageView) {
		// The callback may fire off the UI thread. View.post queues setImageBitmap onto the thread
		// that owns the view.
		Bitmap retBmp = readLocalOrRemoteImage(context, url, new ICallBack() {
			@Override
			public void callback(Bitmap bmp) {
				final Bitmap setBmp = bmp;
				setImageView.post(new Runnable() {
					@Override
					public void run() {
						setImageView.setImageBitmap(setBmp);
					}
				});
			}
		});
		// The result is null only when there is no disk copy and no placeholder has been set; the
		// view is then left unchanged.
		if (retBmp != null) {
			setImageView.setImageBitmap(retBmp);
		}
		return retBmp;
	}

	protected static void downloadImage(final Context context,
			final String url, final String storePath, final ICallBack callBack) {
		DownloadThread dt = new DownloadThread(url);
		// The listener is attached before start(), so a quick completion cannot fire with no one
		// listening.
		dt.getDownloadTask().AddEventListener("download_complete",
				new org.obvazo.event.ICallBack<DownloadEvent>() {
					@Override
					public void CallBackFunction(DownloadEvent e) {
						Bitmap downloadBmp = BitmapUtils
								.BytesToBitmap(e.Data);
						String fileName = FileUtils
								.GuessFileNameFromPath(url);
						// This writes the bitmap re-encoded by BitmapUtils.BitmapToBytes, whereas
						// the URL-only variant stores the raw downloaded bytes.
						writeFile(context, fileName, downloadBmp); // 先存到本地文件
						SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
								downloadBmp);
						// The entry is keyed by the event's SourceUrl, so a later getImage hits
						// memory only if that string equals the requested url.
						mapBitmaps.put(e.SourceUrl, softBitmap);
						if (callBack != null) {
							callBack.callback(downloadBmp);
						}
					}
				});
		dt.start();
	}

	protected static void downloadImage(final String url,
			final String storePath, final ICallBack callBack) {
		DownloadThread dt = new DownloadThread(url);
		dt.getDownloadTask().AddEventListener("download_complete",
				new org.obvazo.event.ICallBack<DownloadEvent>() {
					@Override
					public void CallBackFunction(DownloadEvent e) {
						Bitmap downloadBmp = BitmapUtils
								.BytesToBitmap(e.Data);
						if (!TextUtils.isEmpty(storePath)) {
							// The raw response bytes are written unchanged, so the file keeps the
							// server's original encoding.
							FileUtils.WriteFile(storePath, e.Data); // 先存到本地文件
						}
						SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
								downloadBmp);
						mapBitmaps.put(e.SourceUrl, softBitmap);
						if (callBack != null) {
							callBack.callback(downloadBmp);
						}
					}
				});
		dt.start();
	}

	/**
	 * Receives the freshly downloaded bitmap after it has been written to disk and put in the
	 * memory map. It runs on whatever thread raises the download event.
	 */
	public interface ICallBack {
		public void callback(Bitmap bmp);
	}
}
