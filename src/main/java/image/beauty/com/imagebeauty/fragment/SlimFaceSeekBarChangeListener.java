package image.beauty.com.imagebeauty.fragment;

import android.widget.SeekBar;

/** The slim-face slider sets how far the cheeks are pushed in. */
final class SlimFaceSeekBarChangeListener extends SeekBarProgressListener {
    private final SlimFaceFragment fragment;

    SlimFaceSeekBarChangeListener(SlimFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        fragment.applySlim();
    }
}
