package com.brinelin.imageeditlibrary.editimage.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** One sticker placed on the StickerView: its picture and where it lies, in the view's coordinates. */
public class StickerItem {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();

    /** A new sticker, a third of the view's shorter side in size, in the middle of the view. */
    public StickerItem(Bitmap bitmap, int viewWidth, int viewHeight) {
        this.bitmap = bitmap;
        float scale = Math.min(viewWidth, viewHeight) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2f, (viewHeight - bitmap.getHeight() * scale) / 2f);
    }

    /** The four corners on screen: top-left, top-right, bottom-right, bottom-left, as x, y pairs. */
    float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    float[] center() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    /** Whether (x, y) lies within radius of corner 0..3. */
    boolean nearCorner(int corner, float x, float y, float radius) {
        float[] points = corners();
        return Math.hypot(x - points[corner * 2], y - points[corner * 2 + 1]) <= radius;
    }
}
