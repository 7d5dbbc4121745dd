/*
 * Bitmap helpers for the app's images. One makes a blurred quarter-size copy by running box blurs
 * over a pixel array. One makes a JPEG thumbnail, re-encoded at falling quality until it fits a
 * byte cap. One finds a local path for a picked image Uri, falling back to copying its content
 * into the cache dir. The methods are independent static calls that share only the constants
 * below, and the path lookup takes its ContentResolver and cache dir from ComeAPP.getContext().
 */
package com.zalnovel.come.rs.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zalnovel.come.ComeAPP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {
	private static final String TAG = ImageUtils.class.getSimpleName();

	/**
	 * Both sides and the radius are divided by this, so a 1080×1920 bitmap is blurred, and
	 * returned, at 270×480.
	 */
	private static final int BLUR_SCALE = 4;
	private static final int THUMB_SIZE = 150;
	private static final int THUMB_MAX_BYTES = 32 * 1024;

	/**
	 * Blurred, down-scaled copy of the bitmap for a page background; the bitmap itself is left as it is.
	 * (A box blur in Java: RenderScript is not available everywhere the app runs.)
	 */
	public static Bitmap blurRenderScript(Context context, Bitmap bitmap, int radius, File cachedFile) {
		int w = Math.max(1, bitmap.getWidth() / BLUR_SCALE);
		int h = Math.max(1, bitmap.getHeight() / BLUR_SCALE);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		// A radius of 10 gives r = 2 at quarter scale; the floor of 1 keeps each window at least 3
		// pixels wide.
		int r = Math.max(1, radius / BLUR_SCALE);
		// Repeating the horizontal-then-vertical pair twice gives a smoother falloff than a single
		// pass.
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pixels, w, h, r, true);
			boxBlur(pixels, w, h, r, false);
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	// running average over 2r+1 pixels along rows (horizontal) or columns
	private static void boxBlur(int[] pixels, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		// Each row or column is copied out first because results are written back into pixels
		// while the sliding window still needs the original values.
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				line[i] = pixels[horizontal ? l * w + i : i * w + l];
			}
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				// Out-of-range indexes clamp to the border pixel: with r = 2 the first window is
				// line[0] three times plus line[1] and line[2].
				int c = line[Math.min(Math.max(i, 0), len - 1)];
				// Alpha uses an unsigned shift so an opaque pixel gives 255 rather than a negative
				// number.
				a += c >>> 24; red += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
			}
			int n = 2 * r + 1;
			for (int i = 0; i < len; i++) {
				pixels[horizontal ? l * w + i : i * w + l] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
				// After pixel i is written, the window slides by adding the clamped pixel at i + r
				// + 1 and dropping the one at i − r, so each output costs the same whatever r is.
				int out = line[Math.max(i - r, 0)];
				int in = line[Math.min(i + r + 1, len - 1)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
				g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
				b += (in & 0xFF) - (out & 0xFF);
			}
		}
	}

	/** JPEG thumbnail under 32 KB (WeChat thumbData). */
	public static byte[] bmpToByteArray(Bitmap bmp) {
		// scale caps the longer side at 150 px and never enlarges: 600×300 gives 0.25 and a 150×75
		// thumbnail, while 100×80 keeps scale 1.
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int quality = 90;
		thumb.compress(Bitmap.CompressFormat.JPEG, quality, output);
		// Quality falls 90, 80 … 10; if even quality 10 stays over the cap, that last encoding is
		// returned as it is.
		while (output.size() > THUMB_MAX_BYTES && quality > 10) {
			// Cleared so the array holds only the newest encoding, not several JPEGs back to back.
			output.reset();
			quality -= 10;
			thumb.compress(Bitmap.CompressFormat.JPEG, quality, output);
		}
		return output.toByteArray();
	}

	/** File path of a picked image: file:// as is, else MediaStore DATA, else a copy in the cache dir. */
	public static String getGalleryImagePath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		ContentResolver resolver = ComeAPP.getContext().getContentResolver();
		try {
			// A failed query or a null DATA value is not fatal; control falls through to the copy
			// below.
			Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst() && cursor.getString(0) != null) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}
		// The fixed name means each fallback copy overwrites the previous one.
		File file = new File(ComeAPP.getContext().getCacheDir(), "gallery_image.jpg");
		try {
			InputStream in = resolver.openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}
		// The path is returned even if the copy failed, so the file may be absent or hold an
		// earlier image.
		return file.getAbsolutePath();
	}
}
