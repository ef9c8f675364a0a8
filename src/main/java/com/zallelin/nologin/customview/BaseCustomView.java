package com.zallelin.nologin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BaseCustomView extends View {

	// screen width relative to the 720 px design width, used to scale text
	protected float resolution_ratio;

	public BaseCustomView(Context context) {
		this(context, null);
	}

	public BaseCustomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		resolution_ratio = getResources().getDisplayMetrics().widthPixels / 720f;
	}
}
