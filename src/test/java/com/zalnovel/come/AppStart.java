/*
 * Finds the launcher activity through the package manager's launch intent, so no activity class is
 * named here. It builds that activity with the same intent and runs the main looper for two
 * seconds of real time. It then walks the window's views, and those of a dialog if one is showing,
 * for their texts, and draws both onto one bitmap.
 */
package com.zalnovel.come;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the app launched as Android would, against the stub server; prints the screen's texts and writes target/start.png. Not a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.setUp();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zalnovel.come");
		// The launch intent names the class only as a string, so it is loaded by reflection and
		// narrowed to Activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// Real time, not the Robolectric clock, so answers from the stub server can arrive and
		// their callbacks run.
		TestSupport.settle(2000);
		View screen = activity.getWindow().getDecorView();
		print(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog is used only while it is still showing. A dismissed one is neither
		// printed nor drawn.
		View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
		if (dialogView != null) {
			System.out.println("-- dialog --");
			print(dialogView);
		}
		// Math.max keeps both sides at least 1 because createBitmap refuses a width or height of
		// zero, which a decor view that was never laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialogView != null) {
			// Centres the dialog over the screen. A 1080×1920 screen and an 800×600 dialog
			// translate the canvas by (140, 660).
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(activity.getClass().getName() + " -> " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first, in child order. A view that is INVISIBLE or GONE is skipped
	 * together with all of its children, and empty texts are not printed.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
