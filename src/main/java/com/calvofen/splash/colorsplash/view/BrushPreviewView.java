package com.calvofen.splash.colorsplash.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Shows the brush of the settings panel: one dot of its radius, edge softness and opacity. */
public class BrushPreviewView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size = 25;
    private int edge = 6;
    private int opacity = 152;

    public BrushPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // BlurMaskFilter is not drawn by hardware layers.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint.setColor(Color.WHITE);
        updatePaint();
    }

    /** The dot's radius; drawn from the next onDraw. */
    public void setSize(int size) {
        this.size = size;
    }

    public void setEdge(int edge) {
        this.edge = edge;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /** Takes the edge and opacity into the paint. */
    public void updatePaint() {
        paint.setMaskFilter(new BlurMaskFilter(edge, BlurMaskFilter.Blur.NORMAL));
        paint.setAlpha(opacity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size, paint);
    }
}
