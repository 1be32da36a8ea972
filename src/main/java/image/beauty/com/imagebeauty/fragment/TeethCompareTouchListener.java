package image.beauty.com.imagebeauty.fragment;

/** Compare for the teeth whitening tool: holds its view back while pressed. */
final class TeethCompareTouchListener extends ToolCompareTouchListener {
    TeethCompareTouchListener(BeautyMenuFragment fragment) {
        super(fragment.activity, fragment.activity.colorView);
    }
}
