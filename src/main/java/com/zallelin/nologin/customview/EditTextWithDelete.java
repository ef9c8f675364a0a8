/*
 * Shows the views_edit_delete drawable as the right compound drawable while the field has focus
 * and holds text, and clears the text when a touch ends over that right area. It listens to its
 * own focus changes and passes each one on to an optional onMyFocusChangeListener.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zallelin.nologin.R;

// An EditText showing a clear control at its right end while it has focus and text
public class EditTextWithDelete extends EditText implements View.OnFocusChangeListener {

	public interface onMyFocusChangeListener {
		void onFocusChange(boolean hasFocus, View v);
	}

	private final Drawable delete;
	private onMyFocusChangeListener focusListener;

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		delete = getResources().getDrawable(R.drawable.views_edit_delete);
		delete.setBounds(0, 0, delete.getIntrinsicWidth(), delete.getIntrinsicHeight());
		// The view takes the standard focus listener slot for itself, so callers use
		// setFocusChangeListener instead.
		super.setOnFocusChangeListener(this);
	}

	public void setFocusChangeListener(onMyFocusChangeListener listener) {
		focusListener = listener;
	}

	private void showDelete(boolean show) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], show ? delete : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release anywhere in the right padding area, which includes the drawable, counts as a
		// tap on delete, but only while the drawable is shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		showDelete(hasFocus && length() > 0);
		if (focusListener != null) {
			focusListener.onFocusChange(hasFocus, this);
		}
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int before, int after) {
		super.onTextChanged(s, start, before, after);
		// The EditText constructor sets text before delete is assigned, which calls onTextChanged
		// early, so the null check is required.
		if (delete != null) {
			showDelete(hasFocus() && s.length() > 0);
		}
	}
}
