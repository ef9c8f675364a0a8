// Stand-in for CameraView 1.x CameraView (the camera is a device): once started, capturePicture() hands the listeners a JPEG encoded from a plain frame.
package com.otaliastudios.cameraview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
	private final List<CameraListener> listeners = new ArrayList<>();
	private Facing facing = Facing.BACK;
	private boolean started;
	public int pictures;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addCameraListener(CameraListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			Context c = getContext();
			while (!(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			((Activity) c).requestPermissions(new String[]{Manifest.permission.CAMERA}, 16);
			return;
		}
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void destroy() {
		stop();
		listeners.clear();
	}

	public void setFacing(Facing facing) {
		this.facing = facing;
	}

	public void capturePicture() {
		if (!started) {
			return;
		}
		// A plain 640x480 frame, dark grey for the back camera and light grey for the front,
		// stands in for the camera image.
		Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		frame.eraseColor(facing == Facing.BACK ? Color.DKGRAY : Color.LTGRAY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		final byte[] jpeg = out.toByteArray();
		pictures++;
		new Handler(Looper.getMainLooper()).post(() -> {
			for (CameraListener l : new ArrayList<>(listeners)) {
				l.onPictureTaken(jpeg);
			}
		});
	}
}
