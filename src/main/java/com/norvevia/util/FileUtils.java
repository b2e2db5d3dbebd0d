/*
 * Manages the app folder on external storage. It saves bitmaps, creates camera and voice
 * subfolders on demand, makes timestamp file names, clears files and measures folder size.
 */
package com.norvevia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.graphics.Bitmap;
import android.os.Environment;

public class FileUtils {
	/**
	 * Ends with a slash, so names are appended to it directly.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/banjia/";

	public static void saveBitmap(Bitmap bm, String name) {
		try {
			new File(SDPATH).mkdirs();
			FileOutputStream out = new FileOutputStream(SDPATH + name + ".JPEG");
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getCameraPath() {
		return dir("camera");
	}

	public static String getVoicePath() {
		return dir("voice");
	}

	private static String dir(String name) {
		File f = new File(SDPATH + name);
		// mkdirs runs on every lookup so callers can write into the returned path at once; it does
		// nothing if the folder exists.
		f.mkdirs();
		return f.getPath();
	}

	public static String getFileName() {
		// Resolution is one second, so two calls within the same second return the same name.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static void deleteCamera() {
		deleteFiles(new File(getCameraPath()));
	}

	public static void deleteTemp() {
		deleteFiles(new File(SDPATH));
	}

	/**
	 * Deletes only the direct files. Subfolders and their contents stay, so deleteTemp leaves the
	 * camera and voice folders intact.
	 */
	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Recurses into subfolders; a folder that cannot be listed counts as 0.
	 */
	public static long getFolderSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}
}
