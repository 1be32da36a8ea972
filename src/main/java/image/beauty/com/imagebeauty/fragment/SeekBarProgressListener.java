/*
 * Leaves the slider's touch start and stop empty, so a subclass only writes onProgressChanged.
 */
package image.beauty.com.imagebeauty.fragment;

import android.widget.SeekBar;

/** Listens to a slider's progress only. */
public abstract class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
