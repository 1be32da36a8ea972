package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;

/** The retouch panel. */
public final class RetouchFragment extends ToolPanelFragment {
    /** The picture as it was when the panel opened. */
    Bitmap backupBitmap;
}
