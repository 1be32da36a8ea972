package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Paints colour onto the picture with a finger: the strokes go onto a colour layer, which is laid
 * over the picture at the view's own alpha; the eraser takes colour off the layer again.
 */
public class HairAndLipColorView extends View {
    /** Told when a finger touches the picture. */
    public interface OnCompareTouchListener {
        void onFingerTouch();
    }

    /** 1 paints, 2 erases. */
    public int touchMode = 1;
    /** The colour being painted (its alpha byte is not used). */
    public int paintColor;
    private Bitmap bitmap;
    private Bitmap colorLayer;
    private Canvas layerCanvas;
    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> pathPaints = new ArrayList<>();
    private final ArrayList<Path> undonePaths = new ArrayList<>();
    private final ArrayList<Paint> undonePaints = new ArrayList<>();
    private Path path;
    private Paint pathPaint;
    private final Paint tempPaint = strokePaint();
    private final Paint colorPaint = strokePaint();
    private final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int paintWidth = 15;
    private int radius = 7;
    private boolean touching;
    private float touchX;
    private float touchY;
    private OnCompareTouchListener fingerListener;

    public HairAndLipColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(2);
        setIsTeethWhite(false);
    }

    private static Paint strokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /** Forgets the picture, its colour layer and the strokes. */
    public void reset() {
        bitmap = null;
        colorLayer = null;
        layerCanvas = null;
        clearPaths();
    }

    public void setOnFingerTouchListener(OnCompareTouchListener listener) {
        fingerListener = listener;
    }

    /** The stroke width, in screen pixels. */
    public void setPaintWidth(int paintWidth) {
        this.paintWidth = paintWidth;
    }

    /** The radius of the ring shown under the finger, in screen pixels. */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /** Takes every stroke off, and forgets the undone ones. */
    public void clearPaths() {
        paths.clear();
        pathPaints.clear();
        undonePaths.clear();
        undonePaints.clear();
        redrawLayer();
    }

    /** How strongly the colour layer covers the picture, from 0 to 255. */
    public void setAlpha(int alpha) {
        layerPaint.setAlpha(alpha);
        invalidate();
    }

    /** The picture to paint on, with an empty colour layer of its size. */
    public void initBitmap(int mode, Bitmap bitmap) {
        this.bitmap = bitmap;
        colorLayer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(colorLayer);
        redrawLayer();
    }

    /** The colour of the stroke under the finger. */
    public void setTempPaintColor(int color) {
        tempPaint.setColor(Color.BLACK | color);
    }

    /** The colour a finished stroke keeps. */
    public void setColorPaintColor(int color) {
        colorPaint.setColor(Color.BLACK | color);
    }

    /** Whitening lays the colour plainly over the picture; other colours tint it. */
    public void setIsTeethWhite(boolean teethWhite) {
        layerPaint.setXfermode(new PorterDuffXfermode(teethWhite ? PorterDuff.Mode.SRC_OVER : PorterDuff.Mode.OVERLAY));
        invalidate();
    }

    public void undo() {
        if (!paths.isEmpty()) {
            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(pathPaints.remove(pathPaints.size() - 1));
            redrawLayer();
        }
    }

    public void redo() {
        if (!undonePaths.isEmpty()) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            pathPaints.add(undonePaints.remove(undonePaints.size() - 1));
            redrawLayer();
        }
    }

    /** The picture with the colour layer laid over it. */
    public Bitmap getResultBitmap() {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(colorLayer, 0, 0, layerPaint);
        return result;
    }

    private void redrawLayer() {
        if (colorLayer != null) {
            colorLayer.eraseColor(Color.TRANSPARENT);
            for (int i = 0; i < paths.size(); i++) {
                layerCanvas.drawPath(paths.get(i), pathPaints.get(i));
            }
        }
        invalidate();
    }

    private Matrix displayMatrix() {
        return bitmap == null ? new Matrix() : BeautyImageView.fitMatrix(bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.save();
            canvas.concat(displayMatrix());
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(colorLayer, 0, 0, layerPaint);
            canvas.restore();
            if (touching) {
                canvas.drawCircle(touchX, touchY, radius, circlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        Matrix matrix = displayMatrix();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (fingerListener != null) {
                    fingerListener.onFingerTouch();
                }
                touching = true;
                path = new Path();
                path.moveTo(point[0], point[1]);
                pathPaint = new Paint(colorPaint);
                if (touchMode == 2) {
                    pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                pathPaint.setStrokeWidth(paintWidth / matrix.mapRadius(1));
                tempPaint.setStrokeWidth(pathPaint.getStrokeWidth());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(point[0], point[1]);
                layerCanvas.drawPath(path, touchMode == 2 ? pathPaint : tempPaint);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                path.lineTo(point[0], point[1]);
                touching = false;
                paths.add(path);
                pathPaints.add(pathPaint);
                undonePaths.clear();
                undonePaints.clear();
                redrawLayer();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
