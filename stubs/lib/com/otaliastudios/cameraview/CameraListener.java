// Stand-in for CameraView 1.x CameraListener (picture callback only).
package com.otaliastudios.cameraview;

public abstract class CameraListener {
	public void onPictureTaken(byte[] jpeg) {
	}
}
