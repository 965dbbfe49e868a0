/*
 * File-system helpers on java.io.File: choose a storage folder, create and delete paths, and read
 * or write raw bytes, JPEG-encoded bitmaps and Java-serialised objects. Both writers first create
 * any missing parent folders through createParent.
 */
package org.obvazo.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * File helpers that throw no checked exceptions: failures are logged and give null, false or no file.
 */
public class FileUtils {
	/**
	 * The SD card root when a card is present, else the context's private files folder, with a trailing
	 * separator; "" when neither is available (no card and a context not yet attached).
	 */
	public static String GetFolderPath(Context context) {
		String path = CoreUtils.GetSDCardPath();
		// A ContextWrapper forwards getFilesDir to its base context, so one with no base context
		// cannot answer; the empty SD path is returned instead.
		if (path.length() > 0 || context == null
				|| (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() == null)) {
			return path;
		}
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}

	public static void CreatDir(String path) {
		if (path != null) {
			new File(path).mkdirs();
		}
	}

	public static boolean IsFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static void DeleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	public static String GuessFileNameFromPath(String url) {
		if (url == null) {
			return null;
		}
		// lastIndexOf gives -1 when there is no slash, so the whole string comes back. "a/b/c.png"
		// gives "c.png", and a trailing slash gives "".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static Bitmap ReadBitmap(String path) {
		return IsFileExist(path) ? BitmapFactory.decodeFile(path) : null;
	}

	public static void WriteFile(String path, byte[] data) {
		try {
			createParent(path);
			// The stream is opened only after createParent; close runs in finally, so a failed
			// write still releases the file.
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			DebugUtils.PrintStackTrace(e);
		}
	}

	public static void WriteFile(String path, Bitmap bmp) {
		if (bmp != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Encoded as JPEG at quality 100, which keeps no transparency; a null bitmap writes no
			// file.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			WriteFile(path, out.toByteArray());
		}
	}

	public static Object ReadObjectFile(String path) {
		if (!IsFileExist(path)) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			DebugUtils.PrintStackTrace(e);
		} catch (ClassNotFoundException e) {
			DebugUtils.PrintStackTrace(e);
		}
		// A stored null object and a failed read both return null, so callers cannot tell them
		// apart.
		return null;
	}

	public static void WriteObjectFile(String path, Object obj) {
		try {
			createParent(path);
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			DebugUtils.PrintStackTrace(e);
		}
	}

	private static void createParent(String path) {
		File parent = new File(path).getParentFile();
		// A bare name such as "x.dat" has no parent, so nothing is created and the path resolves
		// against the process's working folder.
		if (parent != null) {
			parent.mkdirs();
		}
	}
}
