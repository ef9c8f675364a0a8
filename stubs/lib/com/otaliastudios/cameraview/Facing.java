// Stand-in for CameraView 1.x Facing.
package com.otaliastudios.cameraview;

public enum Facing {
	BACK, FRONT
}
