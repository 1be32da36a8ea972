package image.beauty.com.imagebeauty.areas;

import android.graphics.RectF;

/** A box a makeup decoration fills, without an anchor. */
public final class RectBox {
    public final RectF rect;

    public RectBox(RectF rect) {
        this.rect = rect;
    }
}
