package image.beauty.com.imagebeauty.fragment;

import android.widget.SeekBar;

/** The big-eyes slider sets how strongly the eyes are enlarged. */
final class BigEyesSeekBarChangeListener extends SeekBarProgressListener {
    private final BigEyesFragment fragment;

    BigEyesSeekBarChangeListener(BigEyesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        fragment.applyEffect();
    }
}
