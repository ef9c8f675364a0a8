/*
 * Checks Photo2Activity with a linked band. The band's shutter frame takes a picture, shows it and
 * saves it under DCIM/Camera, and closing the screen sends the band a leave frame.
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.widget.ImageView;

import com.otaliastudios.cameraview.CameraView;
import com.zallelin.nologin.stubs.Band;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class CameraTest extends AppTest {
	// The band's shutter frame takes, shows and saves a picture; a second within 3 s is ignored; leaving tells the band.
	@Test
	public void shutterFrameSavesPictureOncePerThreeSeconds() {
		Band band = ScreensTest.link(this);
		shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<Photo2Activity> c = Robolectric.buildActivity(Photo2Activity.class).setup();
		Photo2Activity a = c.get();
		CameraView cam = a.findViewById(R.id.camera);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// 0xAA 0xBB 0xCC is the frame the screen treats as the shutter.
		band.sendFrame(0xAA, 0xBB, 0xCC);
		until(() -> dir.list() != null && dir.list().length == 1);
		assertNotNull(((ImageView) a.findViewById(R.id.photo_iv_preview)).getDrawable());
		band.sendFrame(0xAA, 0xBB, 0xCC);
		ScreensTest.click(a, R.id.photo_iv_start);
		// Still one picture: the second frame and this click both came within 3 s of the first.
		assertEquals(1, cam.pictures);
		// Moving the last capture back 3001 ms puts it just past the 3000 ms window, so the next
		// click counts.
		a.lastCaptureTime -= 3001;
		ScreensTest.click(a, R.id.photo_iv_start);
		assertEquals(2, cam.pictures);
		until(() -> dir.list().length == 2);

		c.pause().stop().destroy();
		idle();
		byte[] leave = new byte[16];
		// The leave frame is 16 bytes, with 0x90 first and last and zeros between.
		leave[0] = leave[15] = (byte) 0x90;
		assertArrayEquals(leave, ScreensTest.last(band));
	}
}
