/*
 * Draws a circular score badge: a ring bitmap stretched over the whole view, a pointer bitmap
 * rotated to one of four sides, and the score number with a text label centered beneath it.
 * onSizeChanged builds every target rectangle from the view size, so it must run before onDraw
 * uses them. setPointerDirection picks which pointer rectangle and rotation onDraw will use and
 * recolors both text paints to match. setScore stores the number and invalidates, so drawScore
 * shows it on the next pass.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zallelin.nologin.R;

public class RingScoreView extends BaseCustomView{

    /**
     * Holds one of TOP, LEFT, BOTTOM or RIGHT; onDraw leaves its pointer rectangle null for any
     * other value.
     */
    private int pointerDirection = BOTTOM;
    private  int score = 0;

    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;

    float v_width;
    float v_height;
    RectF rectf_ring;
    RectF rectf_pointer_left;
    RectF rectf_pointer_top;
    RectF rectf_pointer_bottom;
    RectF rectf_pointer_right;

    float pointer_width;
    float pointer_height;

    Paint paint_scoreNumber;
    Paint paint_score;

    public RingScoreView(Context context) {
        super(context);
        initPaints();
    }
    public RingScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    public RingScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Text sizes scale with the inherited resolution_ratio. No color is set here, so both paints
     * keep the Paint default until setPointerDirection runs.
     */
    private void initPaints(){
        paint_scoreNumber = new Paint();
        paint_scoreNumber.setAntiAlias(true);
        paint_scoreNumber.setTextSize(65*resolution_ratio);
        paint_scoreNumber.setFakeBoldText(true);

        paint_score = new Paint();
        paint_score.setAntiAlias(true);
        paint_score.setTextSize(30*resolution_ratio);
    }

    /**
     * Sets the direction but does not invalidate, so the pointer moves only on the next redraw; an
     * unknown value leaves the colors unchanged.
     */
    public void setPointerDirection(int d){
        pointerDirection = d;
        if(pointerDirection == TOP){
            paint_scoreNumber.setColor(getResources().getColor(R.color.color_text1));
            paint_score.setColor(getResources().getColor(R.color.color_text1));
        }else if(pointerDirection == LEFT){
            paint_scoreNumber.setColor(getResources().getColor(R.color.color_text2));
            paint_score.setColor(getResources().getColor(R.color.color_text2));
        }else if(pointerDirection == BOTTOM){
            paint_scoreNumber.setColor(getResources().getColor(R.color.color_text4));
            paint_score.setColor(getResources().getColor(R.color.color_text4));
        }else if(pointerDirection == RIGHT){
            paint_scoreNumber.setColor(getResources().getColor(R.color.color_text3));
            paint_score.setColor(getResources().getColor(R.color.color_text3));
        }
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
        invalidate();
    }

    /**
     * All positions are fractions of the current size. For a 500×500 view the pointer is 40×40,
     * and the left pointer spans x 120..160 and y 230..270.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        v_width = w;
        v_height = h;

        pointer_width = v_width*0.08f;
        // The pointer box is square and sized from the width only, so a non-square view stretches
        // the pointer's position but not its box.
        pointer_height = pointer_width;

        rectf_ring = new RectF(0, 0, v_width, v_height);

        rectf_pointer_left = new RectF();
        rectf_pointer_left.left = v_width*0.24f;
        rectf_pointer_left.top = v_height*0.46f;
        rectf_pointer_left.right = rectf_pointer_left.left+pointer_width;
        rectf_pointer_left.bottom = rectf_pointer_left.top+pointer_height;

        rectf_pointer_top = new RectF();
        rectf_pointer_top.left = v_width*0.45f;
        rectf_pointer_top.top = v_height*0.24f;
        rectf_pointer_top.right = rectf_pointer_top.left+pointer_width;
        rectf_pointer_top.bottom = rectf_pointer_top.top+pointer_height;

        rectf_pointer_right = new RectF();
        rectf_pointer_right.left = v_width*0.68f;
        rectf_pointer_right.top = v_height*0.45f;
        rectf_pointer_right.right = rectf_pointer_right.left+pointer_width;
        rectf_pointer_right.bottom = rectf_pointer_right.top+pointer_height;

        rectf_pointer_bottom = new RectF();
        rectf_pointer_bottom.left = v_width*0.46f;
        rectf_pointer_bottom.top = v_height*0.69f;
        rectf_pointer_bottom.right = rectf_pointer_bottom.left+pointer_width;
        rectf_pointer_bottom.bottom = rectf_pointer_bottom.top+pointer_height;




    }

    /**
     * Both bitmaps are decoded on every draw. The rotated copy is made before drawing, so its box
     * becomes the destination rectangle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Bitmap ringBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.heart_plus_history_ring);
        canvas.drawBitmap(ringBitmap,null,rectf_ring,null);

        RectF rectf_pointer = null;

        Matrix matrix = new Matrix();
        // Scale 1,1 is the identity, so the mapRect calls below leave the pointer rectangles
        // unchanged; only the postRotate angle differs per direction.
        matrix.setScale(1,1);

        if(pointerDirection == LEFT){
            rectf_pointer = rectf_pointer_left;
            matrix.mapRect(rectf_pointer_left);
            // The pointer image is drawn unrotated for TOP and turned -90, 90 or 180 degrees for
            // LEFT, RIGHT and BOTTOM.
            matrix.postRotate(-90);
        }else if(pointerDirection == TOP){
            rectf_pointer = rectf_pointer_top;
            matrix.mapRect(rectf_pointer_top);
        }else if(pointerDirection == RIGHT){
            rectf_pointer = rectf_pointer_right;
            matrix.mapRect(rectf_pointer_right);
            matrix.postRotate(90);
        }else if(pointerDirection == BOTTOM){
            rectf_pointer = rectf_pointer_bottom;
            matrix.mapRect(rectf_pointer_bottom);
            matrix.postRotate(180);
        }
        Bitmap pointer_bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.heart_plus_history_pointer);
        Bitmap rotatedPointer = Bitmap.createBitmap(pointer_bitmap,0,0,pointer_bitmap.getWidth(),pointer_bitmap.getHeight(),matrix,true);
        canvas.drawBitmap(rotatedPointer,null,rectf_pointer,null);

        drawScore(canvas);



    }

    /**
     * Each string is centered by moving its start left by half its measured width; the number's
     * baseline sits at 54% of the height and the label's at 65%.
     */
    private void drawScore(Canvas canvas){
        String scoreValue = score+"";
        float score_width = paint_scoreNumber.measureText(scoreValue);
        canvas.drawText(scoreValue,v_width/2-score_width/2,v_height*0.54f,paint_scoreNumber);
        String scoreText = getResources().getString(R.string.new_string16);
        float text_width = paint_score.measureText(scoreText);
        canvas.drawText(scoreText,v_width/2-text_width/2,v_height*0.65f,paint_score);
    }
}
