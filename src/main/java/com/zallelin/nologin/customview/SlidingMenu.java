package com.zallelin.nologin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

// A menu (first child, 80% of the width) that the content (second child) moves aside for while open.
public class SlidingMenu extends FrameLayout {

	public boolean isOpen;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).getLayoutParams().width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
		apply();
	}

	public void toggle() {
		isOpen = !isOpen;
		apply();
	}

	private void apply() {
		View menu = getChildAt(0), content = getChildAt(1);
		menu.setVisibility(isOpen ? VISIBLE : INVISIBLE);
		content.setTranslationX(isOpen ? menu.getLayoutParams().width : 0);
	}

	// while open, a touch on the visible part of the content closes the menu
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isOpen && ev.getX() > getChildAt(1).getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && isOpen) {
			toggle();
		}
		return true;
	}
}
