/*
 * Draws a stroked 270° arc that turns 10° each frame while spinning is set. onDraw schedules its
 * own next frame with postInvalidateOnAnimation, so start() needs only one invalidate. After
 * stop(), the next onDraw draws nothing and schedules no further frame.
 */
package com.progress.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A spinning arc: start() starts it, stop() stops it. */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private boolean spinning;
    private float angle;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        spinning = true;
        invalidate();
    }

    public void stop() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!spinning) {
            return;
        }
        // Insetting by the stroke width keeps the stroke and its round caps inside the view: at
        // density 2.0 the stroke is 8 px, so a 96 px view gets the rect 8..88.
        float inset = paint.getStrokeWidth();
        arc.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arc, angle, 270, false, paint);
        // The start angle wraps: 350 + 10 = 360 becomes 0, so one full turn takes 36 frames.
        angle = (angle + 10) % 360;
        postInvalidateOnAnimation();
    }
}
