/*
 * Draws a horizontally scrollable bar chart of heart-rate values, one colored column per value,
 * with x-axis labels and a fixed y-axis scale. onSizeChanged lays out every column in chart
 * coordinates across a range six view-widths wide, and a view-sized window (rectf_currentViewPort)
 * selects the part that is shown. Drag gestures move that window through onScroll,
 * constrainViewPort clamps it to the full range, and onDraw converts each column into view
 * coordinates by subtracting the window's left edge. The value list and the type array are
 * supplied separately through the setters and must match in length.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.zallelin.nologin.R;

import java.util.List;

public class RyansColumnChart extends BaseCustomView {

    List<Float> heartRateValues = null;
    int[] heartRateTypes;
    float v_width;
    float v_height;
    Paint paint_column;
    Paint paint_spacing;

    Paint paint_text;


    RectF rectf_currentViewPort;
    RectF rectf_initViewPort;
    RectF rectf_viewPort;
    RectF[] rect_columns;
    RectF[] rect_spacing;

    float columnWidth;
    float columnSpacing;
    float columnBottom;

    int columnsCountPerPage;

    Context mContext = null;

    float truncatedLeft  = 0;

    boolean canLeft = false;
    boolean canRight = false;

    /**
     * onDown returns true so the detector keeps tracking the gesture and later delivers onScroll.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector reports distanceX as previous minus current x, so dragging left
            // gives a positive value and slides the window right. Both flags start false, so the
            // first scroll event only runs constrainViewPort, which sets them.
            if(canLeft){
                rectf_currentViewPort.left += distanceX;
                rectf_currentViewPort.right += distanceX;
            }else if(canRight){
                rectf_currentViewPort.left += distanceX;
                rectf_currentViewPort.right += distanceX;
            }
            Log.e("abc","Left : "+rectf_currentViewPort.left+" Right:"+rectf_currentViewPort.right);
            Log.e("abc","GlobalLeft : "+rectf_viewPort.left+" GlobalRight:"+rectf_viewPort.right);
            constrainViewPort();
            ViewCompat.postInvalidateOnAnimation(RyansColumnChart.this);
            return true; 
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    private MyGestureDetector mGestureDetector = null;
    Scroller mScroller = null;

    // Keeps the visible window inside the full chart range
    private void constrainViewPort(){
        // Hitting the left bound snaps the window to start at the range's left and span one view
        // width; hitting the right bound snaps it to end there. With a 480px view the range ends
        // at 2928, so the window becomes 2448..2928.
        if(rectf_currentViewPort.left<rectf_viewPort.left){
            rectf_currentViewPort.left = Math.max(rectf_currentViewPort.left,rectf_viewPort.left);
            rectf_currentViewPort.right = v_width;
            canLeft = false;
        }else if(rectf_currentViewPort.right>rectf_viewPort.right){
            rectf_currentViewPort.right= Math.min(rectf_currentViewPort.right,rectf_viewPort.right);
            rectf_currentViewPort.left = rectf_viewPort.right-v_width;
            canRight = false;
        }else {
            canLeft = true;
            canRight = true;
        }

    }

    public RyansColumnChart(Context context) {
        super(context);
        this.mContext = context;

        initPaints();
    }
    public RyansColumnChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initPaints();
    }
    public RyansColumnChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initPaints();
    }

    /**
     * The gesture detector is created here because every constructor calls this after mContext is
     * set.
     */
    private void initPaints(){
        mScroller = new Scroller(mContext);
        mGestureDetector = new MyGestureDetector(mContext,gestureListener);

        paint_text = new Paint();
        paint_text.setColor(getResources().getColor(R.color.white));
        paint_text.setAntiAlias(true);
        paint_text.setTextSize(15*resolution_ratio);

        paint_column = new Paint();
        paint_column.setAntiAlias(true);
        paint_column.setStyle(Paint.Style.FILL);

        paint_spacing = new Paint();
        paint_spacing.setAntiAlias(true);
        paint_spacing.setStyle(Paint.Style.FILL);
        paint_spacing.setColor(getResources().getColor(R.color.transparent));

    }

    /**
     * With a 480px-wide view columnWidth is 1, giving 1440 columns: column i spans 2i..2i+0.9 and
     * its spacing 2i+1..2i+1.9. The full range is 6×480 + 48 = 2928, with the 48 being
     * truncatedLeft.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.v_width = w;
        this.v_height = h;
        truncatedLeft = v_width*0.1f;

        // The initial window is copied into rectf_initViewPort so setHeartRateValues can return to
        // it.
        rectf_currentViewPort = new RectF(0,0,v_width,v_height);
        rectf_initViewPort = new RectF();
        rectf_initViewPort.set(rectf_currentViewPort);
        rectf_viewPort = new RectF(0,0,rectf_currentViewPort.width()*6+truncatedLeft,v_height);

        columnBottom = v_height*0.8f;

        columnsCountPerPage = 240;
        columnWidth = rectf_currentViewPort.width()/(columnsCountPerPage*2);
        columnSpacing = columnWidth;
        rect_columns = new RectF[columnsCountPerPage*6];
        rect_spacing = new RectF[columnsCountPerPage*6];
        for(int i=0;i<columnsCountPerPage*6;i++){
            float c_left = i*2*columnWidth;
            float c_right = c_left + columnWidth-0.1f;
            // Columns start with zero height; drawColumnsAndSpacings sets each top from the data
            // at draw time.
            float c_top = columnBottom;
            float c_bottom = columnBottom;
            RectF rectf_column = new RectF(c_left,c_top,c_right,c_bottom);
            rect_columns[i] = rectf_column;

            float s_left = c_right+0.1f;
            float s_right = s_left + columnSpacing-0.1f;
            float s_top = columnBottom;
            float s_bottom = columnBottom;
            RectF rectf_spacing = new RectF(s_left,s_top,s_right,s_bottom);
            rect_spacing[i] = rectf_spacing;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * Returning true on ACTION_UP marks the gesture as consumed even when the detector itself did
     * not handle it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = mGestureDetector.onTouchEvent(event);
        if(event.getAction() == MotionEvent.ACTION_UP)
            b = true;
        return b|| super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Keeps parent containers from intercepting touches, so horizontal drags reach the gesture
        // detector.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColumnsAndSpacings(canvas);
        drawVerticalText(canvas);
    }
    /**
     * Does nothing when no type array is set; types outside 0..5 leave the paint's previous color.
     */
    private void setColor(int i) {
        if (heartRateTypes == null) {
            return;
        }
        int type = heartRateTypes[i];
        if (type == 0) {
            paint_column.setColor(getResources().getColor(R.color.transparent));
        } else if (type == 1) {
            paint_column.setColor(getResources().getColor(R.color.black));
        } else if (type == 2) {
            paint_column.setColor(getResources().getColor(R.color.color_2));
        } else if (type == 3) {
            paint_column.setColor(getResources().getColor(R.color.color_3));
        } else if (type == 4) {
            paint_column.setColor(getResources().getColor(R.color.color_4));
        } else if (type == 5) {
            paint_column.setColor(getResources().getColor(R.color.color_5));
        }
    }

    // Column height relative to a 220 maximum
    private float columnHeight(float value ) {
        // Scales 0..220 to 0..columnBottom: for a 300px view columnBottom is 240, so a value of
        // 110 is 120px tall. The fixed labels match this scale, since 50 lands near 0.8 − 0.18 =
        // 0.62 of the height.
        if (value>0) {
            setColor(0);
        }
        return value/220f*columnBottom;
    }
    private void drawColumnsAndSpacings(Canvas canvas){
        if(heartRateValues == null){
            return;
        }
        for (int i = 0; i < rect_columns.length; i++) {
            // Each column is shifted by the scroll offset and then right by truncatedLeft, so the
            // column at the window's left edge lands 10% into the view. Both heartRateValues and
            // heartRateTypes must hold at least rect_columns.length entries; setColor tolerates a
            // null heartRateTypes, but the checks below index it directly.
            if((rectf_currentViewPort.left < rect_columns[i].right ) || (rect_columns[i].left < rectf_currentViewPort.right) ){
                RectF rectf_column = new RectF(rect_columns[i].left-rectf_currentViewPort.left+truncatedLeft,
                        rect_columns[i].top,
                        rect_columns[i].right-rectf_currentViewPort.left+truncatedLeft,
                        rect_columns[i].bottom);
                setColor(i);
                // Height is applied before coloring; the type checks below then override whatever
                // color setColor and columnHeight picked.
                rectf_column.top = rectf_column.bottom - columnHeight( heartRateValues.get(i));
                if(heartRateTypes[i]==0){
                    paint_column.setColor(getResources().getColor(R.color.color_0));
                }else if(heartRateTypes[i]==1){
                    paint_column.setColor(getResources().getColor(R.color.color_1));
                }else if(heartRateTypes[i]==2){
                    paint_column.setColor(getResources().getColor(R.color.color_2));
                }else if(heartRateTypes[i]==3){
                    paint_column.setColor(getResources().getColor(R.color.color_3));
                }else if(heartRateTypes[i]==4){
                    paint_column.setColor(getResources().getColor(R.color.color_4));
                }else if(heartRateTypes[i]==5){
                    paint_column.setColor(getResources().getColor(R.color.color_5));
                }
                canvas.drawRect(rectf_column,paint_column);

                // A label is drawn every 60 columns under the column's left edge, numbered i/60,
                // so 1440 columns give labels 0 through 23.
                if(i%60==0){
                    canvas.drawText((i/60)+"",rectf_column.left,0.9f*v_height,paint_text);
                }
            }
        }
    }
    /**
     * The x position of 15 is in pixels and is not scaled, unlike the text size.
     */
    private void drawVerticalText(Canvas canvas){
        canvas.drawText("50",15,v_height*0.61f,paint_text);
        canvas.drawText("100",15,v_height*0.44f,paint_text);
        canvas.drawText("150",15,v_height*0.27f,paint_text);
        canvas.drawText("200",15,v_height*0.1f,paint_text);
    }

    /**
     * When the size is already known, a new list resets the window to the start of the chart.
     * Neither setter invalidates, so the new data appears on the next redraw.
     */
    public void setHeartRateValues(List<Float> heartRateValues) {
        this.heartRateValues = heartRateValues;
        if(rectf_currentViewPort != null) {
            rectf_currentViewPort.set(rectf_initViewPort);
        }
    }

    public void setHeartRateTypes(int[] heartRateTypes) {
        this.heartRateTypes = heartRateTypes;
    }
}
