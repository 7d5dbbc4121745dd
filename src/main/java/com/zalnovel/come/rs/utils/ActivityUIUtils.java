/*
 * Static helpers for toasts and AlertDialogs. Every dialog goes through builder, which sets the
 * message and adds a title only when one is given. showDialogMessage shows a single okay button
 * whose default listener only dismisses; showDialog takes two button labels and two listeners.
 */
package com.zalnovel.come.rs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zalnovel.come.R;

public class ActivityUIUtils {
	private static final String TAG = ActivityUIUtils.class.getSimpleName();

	public static void showToastMessage(Context context, String message) {
		showToastMessage(context, message, false);
	}

	public static void showToastMessage(Context context, int resId) {
		showToastMessage(context, context.getString(resId), false);
	}

	public static void showToastMessage(Context context, String message, boolean isLong) {
		// isLong chooses LENGTH_LONG; otherwise the toast is LENGTH_SHORT.
		Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showDialogMessage(Activity activity, String title, String message) {
		showDialogMessage(activity, title, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public static void showDialogMessage(Activity activity, String title, String message,
			DialogInterface.OnClickListener okListener) {
		// A caller's listener replaces the default dismiss-only one.
		builder(activity, title, message)
				.setPositiveButton(R.string.okay, okListener)
				.show();
	}

	public static void showDialog(Activity activity, String title, String message, int positiveTextRes,
			int negativeTextRes, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		builder(activity, title, message)
				.setPositiveButton(positiveTextRes, positiveListener)
				.setNegativeButton(negativeTextRes, negativeListener)
				.show();
	}

	// an empty title means no title
	private static AlertDialog.Builder builder(Activity activity, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
		// A null title is treated the same as an empty one.
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		return builder;
	}
}
