package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** The retouch panel: each tap covers a small round spot of the picture with the skin around it. */
public final class RetouchFragment extends ToolPanelFragment {
    /** The picture as it was when the panel opened. */
    Bitmap backupBitmap;

    /** Fills the spot round (x, y) with the mean colour of the ring around it, up to twice its radius. */
    @Override
    public void onPictureTap(float x, float y) {
        if (resultBitmap == null) {
            resultBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int radius = Math.max(4, Math.min(resultBitmap.getWidth(), resultBitmap.getHeight()) / 30);
        long red = 0;
        long green = 0;
        long blue = 0;
        int count = 0;
        for (int dy = -2 * radius; dy <= 2 * radius; dy++) {
            for (int dx = -2 * radius; dx <= 2 * radius; dx++) {
                int px = Math.round(x) + dx;
                int py = Math.round(y) + dy;
                int distance = dx * dx + dy * dy;
                if (px >= 0 && py >= 0 && px < resultBitmap.getWidth() && py < resultBitmap.getHeight() && distance > radius * radius && distance <= 4 * radius * radius) {
                    int pixel = resultBitmap.getPixel(px, py);
                    red += Color.red(pixel);
                    green += Color.green(pixel);
                    blue += Color.blue(pixel);
                    count++;
                }
            }
        }
        if (count == 0) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count)));
        new Canvas(resultBitmap).drawCircle(x, y, radius, paint);
        showResult();
    }
}
