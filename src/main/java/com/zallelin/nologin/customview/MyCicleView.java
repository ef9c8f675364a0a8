/*
 * Paints a bitmap as a circle by filling a circle with a clamped BitmapShader. onBoundsChange
 * scales and centres the shader so the bitmap covers the bounds, cropping the longer side.
 */
package com.zallelin.nologin.customview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

// A round Drawable of a Bitmap (centre-cropped to the bounds)
public class MyCicleView extends Drawable {

	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyCicleView(Bitmap bitmap) {
		this.bitmap = bitmap;
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// Taking the larger ratio makes the bitmap cover both sides of the bounds. For example, a
		// 100 × 200 bitmap in 50 × 50 bounds gets scale 0.5, becomes 50 × 100, and is shifted up
		// by 25 to centre it.
		float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2, bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2);
		paint.getShader().setLocalMatrix(m);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		// The intrinsic size is the bitmap's shorter side, which makes the default bounds square.
		return Math.min(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public int getIntrinsicHeight() {
		return getIntrinsicWidth();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
