/*
 * Draws a rounded track, green when on and grey when off, with a white knob at the matching end,
 * and toggles state on each click.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// On/off switch: a click or setOn(on, true) reports a change, setOn(on) does not; a listener is not re-entered.
public class ShSwitchView extends View {

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(boolean isOn);
	}

	private boolean isOn;
	/**
	 * Guards the listener call: if the listener itself calls setOn(..., true), that change is
	 * applied and drawn but not reported.
	 */
	private boolean reporting;
	private OnSwitchStateChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOn(!isOn, true);
			}
		});
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.listener = listener;
	}

	public boolean isOn() {
		return isOn;
	}

	public void setOn(boolean on) {
		setOn(on, false);
	}

	public void setOn(boolean on, boolean notify) {
		// An unchanged state returns early, so nothing is redrawn or reported.
		if (isOn == on) {
			return;
		}
		isOn = on;
		invalidate();
		if (notify && listener != null && !reporting) {
			reporting = true;
			listener.onSwitchStateChange(on);
			reporting = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// The default size is 50 × 30 dp, used when the parent does not impose one. For example,
		// at density 2 it asks for 100 × 60 px.
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(isOn ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob radius is half the height minus 2 px, and the knob is centred r from the left
		// when off or r from the right when on.
		canvas.drawCircle(isOn ? w - r : r, r, r - 2, paint);
	}
}
