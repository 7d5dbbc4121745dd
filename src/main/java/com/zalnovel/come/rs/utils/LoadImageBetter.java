package com.zalnovel.come.rs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.zalnovel.come.ComeAPP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LoadImageBetter {
	private static final String TAG = LoadImageBetter.class.getSimpleName();

	private static final int MAX_SIZE = 1024;

	/** Decodes the image file, down-sampled so that neither side is much over MAX_SIZE. */
	public static Bitmap decodeOriginalBitmapFromResource(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size doubles while halving once more still leaves the long side at or above
		// MAX_SIZE. For example, 4000 px gives 4000/2 = 2000, so 2; then 4000/4 = 1000 stops, so
		// it decodes at about 2000 px. An unreadable file reports -1, so the sample size stays 1.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The EXIF orientation tag of the file (ExifInterface.ORIENTATION_*). */
	public static int getOrientation(String path) {
		try {
			return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException ex) {
			Log.e(TAG, "", ex);
			return ExifInterface.ORIENTATION_NORMAL;
		}
	}

	/** The bitmap turned upright for the EXIF orientation, or null when it needs no change. */
	public static Bitmap modifyOrientation(Bitmap bitmap, int orientation) {
		Matrix matrix = new Matrix();
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270);
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.postScale(1, -1);
				break;
			default:
				// NORMAL, UNDEFINED and the transpose cases return null, and callers keep the
				// original bitmap.
				return null;
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Writes the bitmap as JPEG to the cache dir under the given name; null on failure. */
	public static File getNewFile(Bitmap bitmap, String fileName) {
		// An existing file with this name in the cache dir is overwritten.
		File file = new File(ComeAPP.getContext().getCacheDir(), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// JPEG at quality 90. The stream is closed in finally even when compress throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException ex) {
			Log.e(TAG, "", ex);
			return null;
		}
	}
}
