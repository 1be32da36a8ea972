/*
 * Flips the slim-face view between auto and manual, then refreshes the panel and rebuilds the
 * mesh.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;

/** Switches the slim-face tool between auto and manual mode. */
final class SlimFaceAutoManualClickListener implements View.OnClickListener {
    private final SlimFaceFragment fragment;

    SlimFaceAutoManualClickListener(SlimFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.slimFaceView.setAuto(!fragment.activity.slimFaceView.isAuto());
        // This runs before applySlim: without a face it sets auto back to false, so the mesh
        // follows the mode kept.
        fragment.updateModeView();
        fragment.applySlim();
    }
}
