package com.brinelin.imageeditlibrary.editimage.callback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/** Draws a tool's work into a copy of the picture and hands the copy back. */
public abstract class ImageEditCallback {
    /** Draws onto the copy; viewToBitmap maps the screen's coordinates to the picture's pixels. */
    public abstract void drawStickers(Canvas canvas, Matrix viewToBitmap);

    /** The finished copy, or null when no copy could be made. */
    public abstract void onBitmapReady(Bitmap bitmap);

    public final void render(Bitmap source, Matrix viewToBitmap) {
        Bitmap copy = source == null || source.isRecycled() ? null : source.copy(Bitmap.Config.ARGB_8888, true);
        if (copy != null) {
            drawStickers(new Canvas(copy), viewToBitmap);
        }
        onBitmapReady(copy);
    }
}
