/*
 * Returns the gallery to its first item: sets position to 0, binds the preview view again, and
 * restores the preview's full opacity.
 */
package com.image.singleselector;

final class ResetPreviewRunnable implements Runnable {

    final ShowProductionImageActivity activity;

    ResetPreviewRunnable(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.gallery.position = 0;
        activity.gallery.bind(activity.preview);
        activity.preview.setAlpha(1.0F);

    }
}
