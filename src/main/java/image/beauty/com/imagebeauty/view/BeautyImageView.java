package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The beauty editor's picture, fitted whole into the view and centred. */
public class BeautyImageView extends ImageView {
    public BeautyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * The matrix that draws a picture of the given size whole and centred in a view of the given
     * size; the tool views draw and map touches with it too.
     */
    public static Matrix fitMatrix(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        Matrix matrix = new Matrix();
        if (bitmapWidth > 0 && bitmapHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            matrix.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight), new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        resetDisplay();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        resetDisplay();
    }

    /** Shows the whole picture again, fitted and centred. */
    public void resetDisplay() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            setImageMatrix(fitMatrix(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), getWidth(), getHeight()));
        }
    }

    /** Where the picture is drawn, in the view's coordinates. */
    public RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            getImageMatrix().mapRect(rect);
        }
        return rect;
    }
}
