package image.beauty.com.imagebeauty.fragment;

/** Widens the touch area of the big-eyes slider to its frame. */
final class BigEyesSeekBarTouchListener extends SeekBarAreaTouchListener {
    BigEyesSeekBarTouchListener(BigEyesFragment fragment) {
        super(fragment.sizeSeekBar);
    }
}
