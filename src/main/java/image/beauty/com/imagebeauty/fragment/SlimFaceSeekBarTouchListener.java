package image.beauty.com.imagebeauty.fragment;

/** Widens the touch area of the slim-face slider to its frame. */
final class SlimFaceSeekBarTouchListener extends SeekBarAreaTouchListener {
    SlimFaceSeekBarTouchListener(SlimFaceFragment fragment) {
        super(fragment.sizeSeekBar);
    }
}
