/*
 * Helpers for picked or captured pictures. They resolve a gallery result to a file path, decode a
 * large file at reduced size, read the EXIF rotation and undo it, save a bitmap as JPEG, and
 * launch a square crop whose result returns with request code 2.
 */
package com.norvevia.util;

import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvevia.entity.SelectPicModle;

public class BitmapUtils {

	public static SelectPicModle getPickPic(Activity activity, Intent data) {
		Uri uri = data.getData();
		// A file Uri already holds the path. Any other Uri is resolved through the media store's
		// DATA column.
		if ("file".equals(uri.getScheme())) {
			return new SelectPicModle(uri.getPath());
		}
		String path = null;
		Cursor c = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// If the query gives no cursor or no row, the model gets a null path.
		if (c != null) {
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		}
		return new SelectPicModle(path);
	}

	public static Bitmap FitSizeImg(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass only fills outWidth and outHeight, without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		// The sample size is the longer side divided by 1024, at least 1, and the decoder rounds
		// it down to a power of two. A 4000x3000 image gives 3, rounded to 2, decoded at
		// 2000x1500. Images up to 2047 px on the long side load at full size.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 1024);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Orientations other than the three rotations, including flips, give 0, as does a file that
	 * cannot be read.
	 */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Produces a new bitmap and leaves the source unchanged; width and height swap for 90 and
		// 270.
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void saveFile(Bitmap bm, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		// Quality 100 keeps the most detail at the largest file size.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 200x200, returned as data in the result intent
	 * under request code 2.
	 */
	public static void crop(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 2);
	}
}
