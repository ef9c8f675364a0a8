/*
 * Draws a faint full ring and, over it, an opaque arc that starts at the top and runs clockwise
 * through 360 × share degrees. startAnim sets share and redraws at once, without animating.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// A ring with an arc for a share 0..1 of a goal
public class CicleProgress extends View {

	private float share;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int color = Color.WHITE;

	public CicleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void startAnim(float share) {
		this.share = share;
		invalidate();
	}

	public void changeCicleColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twentieth of the shorter side, and the oval is inset by that amount. For
		// example, a 200 × 200 view gets a 10 px stroke on the oval from 10 to 190.
		float stroke = Math.min(getWidth(), getHeight()) / 20f;
		paint.setStrokeWidth(stroke);
		rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(color);
		paint.setAlpha(60);
		canvas.drawArc(rect, 0, 360, false, paint);
		paint.setAlpha(255);
		// share is not clamped; at 1 or above the arc closes the full circle.
		canvas.drawArc(rect, -90, 360 * share, false, paint);
	}
}
