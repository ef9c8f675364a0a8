// Stand-in for the hellocharts 1.x chart library's ColumnChartView: a plain renderer that draws each
// column as a bar scaled to the viewport, with the axis labels; no zoom, scroll or animation.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Viewport;

public class ColumnChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Viewport maximum = new Viewport();
    private ColumnChartData data;

    public ColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Viewport getMaximumViewport() {
        return maximum;
    }

    public void setMaximumViewport(Viewport viewport) {
        maximum = new Viewport(viewport);
    }

    /**
     * Overwrites the maximum viewport and ignores animate; hellocharts keeps the current viewport
     * apart, inside the maximum.
     */
    public void setCurrentViewport(Viewport viewport, boolean animate) {
        setMaximumViewport(viewport);
        invalidate();
    }

    public void setViewportCalculationEnabled(boolean on) {
    }

    public void setZoomEnabled(boolean on) {
    }

    public void setColumnChartData(ColumnChartData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The viewport is never computed from the data, so nothing is drawn until one is set;
        // hellocharts calculates it by default.
        if (data == null || maximum.right <= maximum.left || maximum.top <= maximum.bottom) return;
        float w = getWidth(), h = getHeight() * 0.85f;
        float step = w / (maximum.right - maximum.left);
        for (int i = 0; i < data.columns.size(); i++) {
            for (lecho.lib.hellocharts.model.ColumnValue v : data.columns.get(i).values) {
                paint.setColor(v.color);
                float top = h - h * (v.value - maximum.bottom) / (maximum.top - maximum.bottom);
                canvas.drawRect(i * step + step * 0.15f, Math.max(top, 0), (i + 1) * step - step * 0.15f, h, paint);
            }
        }
        if (data.axisX == null) return;
        paint.setColor(data.axisX.textColor);
        paint.setTextSize(data.axisX.textSize * getResources().getDisplayMetrics().scaledDensity);
        for (AxisValue a : data.axisX.values) {
            if (a.label != null) canvas.drawText(new String(a.label), a.value * step, getHeight() - 2, paint);
        }
    }
}
