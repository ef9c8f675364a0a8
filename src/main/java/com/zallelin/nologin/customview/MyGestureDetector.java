/*
 * A GestureDetector that adds no behaviour, built from a context and a listener.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.view.GestureDetector;

public class MyGestureDetector extends GestureDetector {

	public MyGestureDetector(Context context, OnGestureListener listener) {
		super(context, listener);
	}
}
