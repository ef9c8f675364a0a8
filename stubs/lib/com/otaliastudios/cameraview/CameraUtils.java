// Stand-in for CameraView 1.x CameraUtils: decodes a JPEG and hands the Bitmap back on the caller's thread, as the library does.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class CameraUtils {
	public interface BitmapCallback {
		void onBitmapReady(Bitmap bitmap);
	}

	public static void decodeBitmap(byte[] source, BitmapCallback callback) {
		final Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length);
		new Handler(Looper.myLooper()).post(() -> callback.onBitmapReady(bitmap));
	}
}
