package com.fentenix.pas.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/** Images kept as PNG files in the pas folder of external storage (e.g. pas/share.png). */
public class BitmapSaver {

	private static File fileOf(String name) {
		// A name with a leading slash ("/x.png") lands in the same folder.
		return new File(new File(Environment.getExternalStorageDirectory(), "pas"), name);
	}

	/** Writes the bitmap; false when it could not be written. */
	public static boolean saveBitmap(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return false;
		}
		File file = fileOf(name);
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			LogUtil.debug("BitmapSaver", "save failed: " + file + " " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public static boolean save(Bitmap bitmap, String name) {
		return saveBitmap(bitmap, name);
	}

	/** The saved image, or null when there is none. */
	public static Bitmap readBitmap(String name) {
		File file = fileOf(name);
		return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}
}
