package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Shows the big-eyes result: the source picture enlarged around eye centres. */
public class BigEyesView extends View {
    /** The picture as it came into the tool. */
    public Bitmap sourceBitmap;
    /** The picture shown: the source, or the source enlarged. */
    public Bitmap bitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    /** The points tapped in manual mode, in the picture's pixels. */
    public ArrayList<Point> touchPoints = new ArrayList<>();
    private boolean auto;
    private OnBigEyesTouchListener touchListener;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** Told of a tap on the picture in manual mode. */
    public interface OnBigEyesTouchListener {
        void onBigEyesTouch(Point point);
    }

    public BigEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBigEyesTouchListener(OnBigEyesTouchListener listener) {
        touchListener = listener;
    }

    /** Auto mode enlarges the detected eyes; in manual mode a tap chooses where. */
    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public boolean isAuto() {
        return auto;
    }

    /**
     * Shows the source enlarged around each centre: inside the radius every pixel is taken from
     * nearer the centre, most at the centre and not at all at the rim; strength runs from 0 to 1.
     */
    public void enlarge(List<Point> centres, int radius, float strength) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int[] pixels = new int[width * height];
        sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float radiusSquare = (float) radius * radius;
        for (Point centre : centres) {
            int[] from = pixels.clone();
            for (int y = Math.max(0, centre.y - radius); y < Math.min(height, centre.y + radius); y++) {
                for (int x = Math.max(0, centre.x - radius); x < Math.min(width, centre.x + radius); x++) {
                    int dx = x - centre.x;
                    int dy = y - centre.y;
                    float distanceSquare = dx * dx + dy * dy;
                    if (distanceSquare < radiusSquare) {
                        float rim = 1 - distanceSquare / radiusSquare;
                        float scale = 1 - rim * rim * strength;
                        int sourceX = Math.min(width - 1, Math.max(0, Math.round(centre.x + dx * scale)));
                        int sourceY = Math.min(height - 1, Math.max(0, Math.round(centre.y + dy * scale)));
                        pixels[y * width + x] = from[sourceY * width + sourceX];
                    }
                }
            }
        }
        bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        invalidate();
    }

    private Matrix displayMatrix() {
        return BeautyImageView.fitMatrix(bitmapWidth, bitmapHeight, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, displayMatrix(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (auto || touchListener == null || bitmap == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Matrix inverse = new Matrix();
            displayMatrix().invert(inverse);
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[1] >= 0 && point[0] < bitmapWidth && point[1] < bitmapHeight) {
                touchListener.onBigEyesTouch(new Point((int) point[0], (int) point[1]));
            }
        }
        return true;
    }
}
