package image.beauty.com.imagebeauty.fragment;

/** Compare for the slim-face tool: holds its view back while pressed. */
final class SlimFaceCompareTouchListener extends ToolCompareTouchListener {
    SlimFaceCompareTouchListener(SlimFaceFragment fragment) {
        super(fragment.activity, fragment.activity.slimFaceView);
    }
}
