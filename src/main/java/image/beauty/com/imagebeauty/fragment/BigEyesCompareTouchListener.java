package image.beauty.com.imagebeauty.fragment;

/** Compare for the big-eyes tool: holds its view back while pressed. */
final class BigEyesCompareTouchListener extends ToolCompareTouchListener {
    BigEyesCompareTouchListener(BigEyesFragment fragment) {
        super(fragment.activity, fragment.activity.bigEyesView);
    }
}
