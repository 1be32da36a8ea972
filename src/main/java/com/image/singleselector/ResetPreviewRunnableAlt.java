/*
 * Does the same as ResetPreviewRunnable: sets the gallery position back to 0, rebinds the preview,
 * and resets the preview alpha to 1.
 */
package com.image.singleselector;

final class ResetPreviewRunnableAlt implements Runnable {

    final ShowProductionImageActivity activity;

    ResetPreviewRunnableAlt(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.gallery.position = 0;
        activity.gallery.bind(activity.preview);
        activity.preview.setAlpha(1.0F);

    }
}
