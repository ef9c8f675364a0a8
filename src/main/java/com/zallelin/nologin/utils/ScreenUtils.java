/*
 * Screen measurements plus a screenshot helper. The status bar height comes from the platform's
 * dimen resource. snapShotWithoutStatusBar captures the whole window, crops that strip off the top
 * and writes the rest as a PNG.
 */
package com.zallelin.nologin.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenUtils {

	public static int getStatusBarHeight(Context context) {
		// Gives 0 when the platform has no such resource.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// draws the window below the status bar into a PNG in the app's external cache and returns its path
	public static String snapShotWithoutStatusBar(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Raising each size to at least 1 keeps createBitmap from throwing on a view that has not
		// been laid out.
		int width = Math.max(view.getWidth(), 1), height = Math.max(view.getHeight(), 1);
		Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(full));
		// The clamp leaves at least one row. For a height of 1, top becomes 0.
		int top = Math.min(getStatusBarHeight(activity), height - 1);
		Bitmap shot = Bitmap.createBitmap(full, 0, top, width, height - top);
		File file = new File(activity.getExternalCacheDir(), "snapshot_" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// A failed write is rethrown unchecked, so callers get no path back.
			throw new RuntimeException(e);
		}
		return file.getAbsolutePath();
	}
}
