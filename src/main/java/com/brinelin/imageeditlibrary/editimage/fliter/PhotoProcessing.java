package com.brinelin.imageeditlibrary.editimage.fliter;

/** The editors' photo processing. */
public final class PhotoProcessing {
    /** Whether the smoothing and brightening tools can run: they need no native library here, so always. */
    public static boolean isSupported() {
        return true;
    }
}
