package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * The tilt-shift layer over the editor's picture: a blurred copy of it with a clear focus area, a circle (radial
 * mode) or a horizontal band (linear mode), through which the sharp picture shows. One finger moves the focus area,
 * two fingers size it. The blur is worked out here in plain Java on a copy of at most WORK_SIDE pixels a side.
 */
public class TiltShiftImageView extends View {
    public static final int MODE_RADIAL = 0, MODE_LINEAR = 1, MODE_NONE = 5;
    private static final int WORK_SIDE = 800;
    /** The focus area's edge fades from clear to blurred over this share of its size. */
    private static final float FEATHER = 0.5f;

    public int mode = MODE_NONE;
    public ModeController modeController;

    private EditImageActivity activity;
    private TiltShiftTouchListener touchListener;
    private int blurRadius = 5;
    private int[] pixels;
    private int workWidth, workHeight;
    private Bitmap blurred;
    /** The focus centre as a share of the width and height, and its size (radius or half band) as a share of the shorter side. */
    private float focusX, focusY, focusSize;
    private float lastX, lastY;
    private double lastSpan;
    private final Matrix displayMatrix = new Matrix();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface TiltShiftTouchListener {
        void hidePanel();

        void showPanel();
    }

    /** Switches between the focus shapes. */
    public final class ModeController {
        public void switchMode(int newMode) {
            mode = newMode;
            setVisibility(VISIBLE);
            invalidate();
        }
    }

    public TiltShiftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        outlinePaint.setColor(0x99ffffff);
        clearState();
    }

    /** The editor whose current picture is blurred. */
    public void setActivity(EditImageActivity activity) {
        this.activity = activity;
        modeController = new ModeController();
    }

    public void setTiltShiftImageViewTouchListener(TiltShiftTouchListener listener) {
        touchListener = listener;
    }

    public void setRadialMode() {
        modeController.switchMode(MODE_RADIAL);
    }

    /** 0 leaves the picture sharp; 10 blurs it most. */
    public void setBlurRadius(int radius) {
        if (radius != blurRadius) {
            blurRadius = radius;
            recycleBlurred();
            invalidate();
        }
    }

    /** Drops the working copies, so that the next use starts from the editor's picture as it is then. */
    public void reset() {
        recycleBlurred();
        pixels = null;
    }

    /** Puts the focus area back in the middle at its first size. */
    public void clearState() {
        focusX = 0.5f;
        focusY = 0.5f;
        focusSize = 0.2f;
        invalidate();
    }

    /** The blurred layer with its clear focus area, the size of the working copy; null when there is no picture or mode. */
    public Bitmap getTiltShiftBitmap() {
        if (mode == MODE_NONE || !prepare()) {
            return null;
        }
        Bitmap layer = Bitmap.createBitmap(workWidth, workHeight, Bitmap.Config.ARGB_8888);
        drawLayer(new Canvas(layer));
        return layer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == MODE_NONE || !prepare()) {
            return;
        }
        displayMatrix.setRectToRect(new RectF(0, 0, workWidth, workHeight), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.saveLayer(null, null);
        canvas.concat(displayMatrix);
        drawLayer(canvas);
        canvas.restore();
        float[] center = {focusX * workWidth, focusY * workHeight};
        displayMatrix.mapPoints(center);
        float size = displayMatrix.mapRadius(focusSize * Math.min(workWidth, workHeight));
        if (mode == MODE_RADIAL) {
            canvas.drawCircle(center[0], center[1], size, outlinePaint);
        } else {
            canvas.drawLine(0, center[1] - size, getWidth(), center[1] - size, outlinePaint);
            canvas.drawLine(0, center[1] + size, getWidth(), center[1] + size, outlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_NONE || workWidth == 0) {
            return false;
        }
        float shown = displayMatrix.mapRadius(1f);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.hidePanel();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    double span = span(event);
                    if (lastSpan > 0) {
                        focusSize = Math.max(0.05f, Math.min(1f, (float) (focusSize * span / lastSpan)));
                    }
                    lastSpan = span;
                } else {
                    focusX = Math.max(0f, Math.min(1f, focusX + (event.getX() - lastX) / (shown * workWidth)));
                    focusY = Math.max(0f, Math.min(1f, focusY + (event.getY() - lastY) / (shown * workHeight)));
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastSpan = 0;
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null) {
                    touchListener.showPanel();
                }
                break;
        }
        return true;
    }

    private static double span(MotionEvent event) {
        return Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Makes the working copy and its blur when missing; false when the editor has no picture. */
    private boolean prepare() {
        if (pixels == null) {
            Bitmap picture = activity == null ? null : activity.mainBitmap;
            if (picture == null || picture.isRecycled()) {
                return false;
            }
            float scale = Math.min(1f, (float) WORK_SIDE / Math.max(picture.getWidth(), picture.getHeight()));
            Bitmap work = scale < 1f ? Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                    Math.max(1, Math.round(picture.getHeight() * scale)), true) : picture;
            workWidth = work.getWidth();
            workHeight = work.getHeight();
            pixels = new int[workWidth * workHeight];
            work.getPixels(pixels, 0, workWidth, 0, 0, workWidth, workHeight);
            if (work != picture) {
                work.recycle();
            }
        }
        if (blurred == null) {
            int[] blurPixels = pixels.clone();
            int radius = Math.round(blurRadius * Math.max(workWidth, workHeight) / 300f);
            if (radius > 0) {
                // three box blurs come close to a gaussian one
                for (int pass = 0; pass < 3; pass++) {
                    boxBlur(blurPixels, workWidth, workHeight, radius);
                }
            }
            blurred = Bitmap.createBitmap(blurPixels, workWidth, workHeight, Bitmap.Config.ARGB_8888);
        }
        return true;
    }

    /** Draws the blurred copy, then clears the focus area out of it, in working-copy pixels. */
    private void drawLayer(Canvas canvas) {
        canvas.drawBitmap(blurred, 0, 0, null);
        float inner = focusSize * Math.min(workWidth, workHeight);
        float outer = inner * (1 + FEATHER);
        float centerX = focusX * workWidth, centerY = focusY * workHeight;
        Shader shader;
        if (mode == MODE_RADIAL) {
            shader = new RadialGradient(centerX, centerY, outer, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                    new float[]{0f, inner / outer, 1f}, Shader.TileMode.CLAMP);
        } else {
            float edge = (outer - inner) / (2 * outer);
            shader = new LinearGradient(0, centerY - outer, 0, centerY + outer,
                    new int[]{Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                    new float[]{0f, edge, 1f - edge, 1f}, Shader.TileMode.CLAMP);
        }
        maskPaint.setShader(shader);
        canvas.drawRect(0, 0, workWidth, workHeight, maskPaint);
    }

    private void recycleBlurred() {
        if (blurred != null && !blurred.isRecycled()) {
            blurred.recycle();
        }
        blurred = null;
    }

    /** One box blur across the rows, then one down the columns. */
    private static void boxBlur(int[] pixels, int width, int height, int radius) {
        int[] turned = new int[pixels.length];
        blurRows(pixels, turned, width, height, radius);
        blurRows(turned, pixels, height, width, radius);
    }

    /** Averages each pixel of each row with its radius neighbours on each side, writing the result turned a quarter. */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        int window = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int alpha = 0, red = 0, green = 0, blue = 0;
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[row + Math.max(0, Math.min(width - 1, i))];
                alpha += pixel >>> 24;
                red += (pixel >> 16) & 0xff;
                green += (pixel >> 8) & 0xff;
                blue += pixel & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (alpha / window) << 24 | (red / window) << 16 | (green / window) << 8 | blue / window;
                int added = in[row + Math.min(width - 1, x + radius + 1)];
                int removed = in[row + Math.max(0, x - radius)];
                alpha += (added >>> 24) - (removed >>> 24);
                red += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                green += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                blue += (added & 0xff) - (removed & 0xff);
            }
        }
    }
}
