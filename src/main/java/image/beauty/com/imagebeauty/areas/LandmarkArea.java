package image.beauty.com.imagebeauty.areas;

import android.graphics.RectF;

/** Where one makeup decoration goes: its anchor point and the box it fills. */
public final class LandmarkArea {
    public final LandmarkPoint point;
    public final RectF rect;

    public LandmarkArea(LandmarkPoint point, RectF rect) {
        this.point = point;
        this.rect = rect;
    }
}
