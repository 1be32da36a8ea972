package com.calvofen.splash.colorsplash.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.toast.ToastUtil;
import com.calvofen.splash.colorsplash.R;
import com.image.common.bitmap.BitmapUtil;

import java.util.ArrayList;

/**
 * The colour splash canvas: the picture is shown in gray, and each stroke lays the original colours, the gray or a
 * chosen colour back over it through a soft-edged brush. Strokes live in picture pixels, so they can be replayed for
 * undo and redo, and the picture is drawn into displayRect, which zooming and moving change and saving sets to the
 * picture's own size.
 */
public class ColorSplashView extends View {
    /** How far the picture can be zoomed in, against its fitted size. */
    private static final float MAX_ZOOM = 8f;
    /** How much the magnifier enlarges what lies under the finger. */
    private static final float MAGNIFY = 2f;

    /** The strokes on the picture, oldest first. */
    public ArrayList<Stroke> paths = new ArrayList<>();
    /** The undone strokes, newest last; emptied by a new stroke. */
    public ArrayList<Stroke> undonePaths;
    /** Undos in a row since the last stroke. */
    public int undoCount;
    /** Stroke width on the screen, in pixels. */
    public float brushSize = 50;
    public boolean startMagnifier;
    /** Where the picture is drawn on the canvas. */
    public Rect displayRect = new Rect();
    /** The on-screen displayRect, kept here while a save draws the whole picture. */
    public Rect backupRect;
    public int bitmapWidth;
    public int bitmapHeight;
    public int captureSize;

    private Bitmap sourceBitmap;
    private Bitmap grayBitmap;
    /** The gray picture with every stroke of paths laid on it. */
    private Bitmap resultBitmap;
    private Canvas resultCanvas;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean isColor;
    private boolean erase = true;
    private boolean isMove;
    private boolean isZoom;
    private int color = 0xff3FA6F5;
    private int paintBlurRadius = 6;
    private int paintAlpha = 152;
    private int radius = 25;
    private boolean needDrawCircle = true;

    /** The stroke under the finger, laid on resultBitmap when the finger lifts. */
    private Stroke currentStroke;
    private float touchX;
    private float touchY;
    private float startDistance;
    private float startFocusX;
    private float startFocusY;
    private final Rect startRect = new Rect();
    private int fitWidth;

    /** One stroke: its path in picture pixels and the brush it was painted with. */
    public static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    public ColorSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The brush's soft edge (BlurMaskFilter) is not drawn by hardware layers on older systems.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    /** Loads the picture turned as it shows; an unreadable one shows the edit error and closes the screen. */
    public void setSrcPath(String path) {
        Bitmap bitmap = BitmapUtil.rotate(BitmapUtil.readDegree(path), BitmapUtil.decodeFile(path));
        if (bitmap == null) {
            ToastUtil.makeText(getContext(), R.string.edit_error).show();
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
            return;
        }
        sourceBitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        int[] pixels = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int gray = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
            pixels[i] = (pixel & 0xff000000) | (gray << 16) | (gray << 8) | gray;
        }
        grayBitmap = Bitmap.createBitmap(pixels, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);
        paths.clear();
        undonePaths = null;
        undoCount = 0;
        redrawPaths();
        fitDisplay();
        invalidate();
    }

    /** Lays every stroke of paths again on the gray picture. */
    public void redrawPaths() {
        if (resultCanvas == null) {
            return;
        }
        Paint copy = new Paint();
        copy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        resultCanvas.drawBitmap(grayBitmap, 0, 0, copy);
        for (Stroke stroke : paths) {
            resultCanvas.drawPath(stroke.path, stroke.paint);
        }
    }

    public void setIsColor(boolean isColor) {
        this.isColor = isColor;
    }

    /** true: strokes bring colour back (the original's, or the chosen one with setIsColor); false: they paint gray. */
    public void setErase(boolean erase) {
        this.erase = erase;
    }

    public void setIsMove(boolean isMove) {
        this.isMove = isMove;
    }

    /** true: touches zoom and move the picture instead of painting. */
    public void setIsZoom(boolean isZoom) {
        this.isZoom = isZoom;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPaintBlurRadius(int paintBlurRadius) {
        this.paintBlurRadius = paintBlurRadius;
    }

    public void setPaintAlpha(int paintAlpha) {
        this.paintAlpha = paintAlpha;
    }

    /** Radius of the brush circle on the screen. */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setNeedDrawCircle(boolean needDrawCircle) {
        this.needDrawCircle = needDrawCircle;
        invalidate();
    }

    public void setStartMagnifier(boolean startMagnifier) {
        this.startMagnifier = startMagnifier;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitDisplay();
    }

    /** Fits the picture in the middle of the view, once both sizes are known. */
    private void fitDisplay() {
        if (getWidth() == 0 || getHeight() == 0 || bitmapWidth == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) bitmapWidth, getHeight() / (float) bitmapHeight);
        int width = Math.round(bitmapWidth * scale);
        int height = Math.round(bitmapHeight * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        displayRect.set(left, top, left + width, top + height);
        fitWidth = width;
    }

    /** Picture pixels per screen pixel. */
    private float pictureScale() {
        return bitmapWidth / (float) displayRect.width();
    }

    /** Maps picture pixels onto displayRect. */
    private Matrix pictureMatrix() {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight), new RectF(displayRect), Matrix.ScaleToFit.FILL);
        return matrix;
    }

    /** The brush as it is set now, in picture pixels. */
    private Paint brushPaint() {
        float scale = pictureScale();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(brushSize * scale);
        paint.setMaskFilter(new BlurMaskFilter(paintBlurRadius * scale, BlurMaskFilter.Blur.NORMAL));
        if (isColor) {
            paint.setColor(color);
        } else {
            Bitmap shown = erase ? sourceBitmap : grayBitmap;
            paint.setShader(new BitmapShader(shown, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        paint.setAlpha(paintAlpha);
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (resultBitmap == null || !isEnabled()) {
            return true;
        }
        if (isZoom) {
            zoomOrMove(event);
            invalidate();
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        float[] point = {touchX, touchY};
        Matrix toPicture = new Matrix();
        pictureMatrix().invert(toPicture);
        toPicture.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke(brushPaint());
                currentStroke.path.moveTo(point[0], point[1]);
                currentStroke.path.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    paths.add(currentStroke);
                    resultCanvas.drawPath(currentStroke.path, currentStroke.paint);
                    undonePaths = null;
                    undoCount = 0;
                    currentStroke = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** One finger moves the picture, two fingers zoom it about the point between them. */
    private void zoomOrMove(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isMove = true;
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    isMove = false;
                    startDistance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    startFocusX = (event.getX(0) + event.getX(1)) / 2;
                    startFocusY = (event.getY(0) + event.getY(1)) / 2;
                    startRect.set(displayRect);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    float scale = distance / startDistance;
                    scale = Math.max(fitWidth / (float) startRect.width(), Math.min(scale, MAX_ZOOM * fitWidth / startRect.width()));
                    float focusX = (event.getX(0) + event.getX(1)) / 2;
                    float focusY = (event.getY(0) + event.getY(1)) / 2;
                    displayRect.set(Math.round(focusX + (startRect.left - startFocusX) * scale),
                            Math.round(focusY + (startRect.top - startFocusY) * scale),
                            Math.round(focusX + (startRect.right - startFocusX) * scale),
                            Math.round(focusY + (startRect.bottom - startFocusY) * scale));
                } else if (isMove) {
                    int moveX = Math.round(event.getX() - touchX);
                    int moveY = Math.round(event.getY() - touchY);
                    displayRect.offset(moveX, moveY);
                    touchX += moveX;
                    touchY += moveY;
                }
                keepCentreCovered();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMove = false;
                startDistance = 0;
                break;
            default:
                break;
        }
    }

    /** Keeps the middle of the view on the picture, so that moving cannot lose it. */
    private void keepCentreCovered() {
        int centreX = getWidth() / 2;
        int centreY = getHeight() / 2;
        displayRect.offset(Math.max(0, centreX - displayRect.right) - Math.max(0, displayRect.left - centreX),
                Math.max(0, centreY - displayRect.bottom) - Math.max(0, displayRect.top - centreY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (resultBitmap == null) {
            return;
        }
        drawPicture(canvas);
        if (currentStroke == null) {
            return;
        }
        if (needDrawCircle) {
            canvas.drawCircle(touchX, touchY, radius, circlePaint);
        }
        if (startMagnifier) {
            drawMagnifier(canvas);
        }
    }

    /** The picture with its strokes and the one being painted, in displayRect. */
    private void drawPicture(Canvas canvas) {
        canvas.drawBitmap(resultBitmap, null, displayRect, bitmapPaint);
        if (currentStroke != null) {
            canvas.save();
            canvas.concat(pictureMatrix());
            canvas.drawPath(currentStroke.path, currentStroke.paint);
            canvas.restore();
        }
    }

    /** A round loupe in a top corner, away from the finger, showing what lies under it enlarged. */
    private void drawMagnifier(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 6f;
        float margin = size / 8;
        float centreX = margin + size;
        float centreY = margin + size;
        if (touchX < centreX + size + margin && touchY < centreY + size + margin) {
            centreX = getWidth() - margin - size;
        }
        Path loupe = new Path();
        loupe.addCircle(centreX, centreY, size, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(loupe);
        canvas.drawColor(Color.DKGRAY);
        canvas.translate(centreX, centreY);
        canvas.scale(MAGNIFY, MAGNIFY);
        canvas.translate(-touchX, -touchY);
        drawPicture(canvas);
        canvas.restore();
        canvas.drawCircle(centreX, centreY, size, circlePaint);
        if (needDrawCircle) {
            canvas.drawCircle(centreX, centreY, radius * MAGNIFY, circlePaint);
        }
    }
}
