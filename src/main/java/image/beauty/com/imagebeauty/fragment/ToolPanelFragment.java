package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;

/**
 * One tool's panel, a page of the beauty editor's pager. A tool given a colour paints it onto the
 * picture with the activity's colour view.
 */
public class ToolPanelFragment extends BaseFragment {
    public BeautyActivity activity;
    View rootView;
    /** The panel's line of text, where its layout has one. */
    TextView panelText;
    /** The picture with the tool's edit, kept by Done; null while there is none. */
    public Bitmap resultBitmap;

    /** A panel titled titleId that puts the activity in mode, painting color unless it is 0. */
    public static ToolPanelFragment newInstance(int titleId, int mode, int color) {
        return withArguments(new ToolPanelFragment(), titleId, mode, color);
    }

    /** The fragment, given the panel's title, mode and colour. */
    public static <T extends ToolPanelFragment> T withArguments(T fragment, int titleId, int mode, int color) {
        Bundle arguments = new Bundle();
        arguments.putInt("title", titleId);
        arguments.putInt("mode", mode);
        arguments.putInt("color", color);
        fragment.setArguments(arguments);
        return fragment;
    }

    int layoutId() {
        return R.layout.beauty_fragment_panel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutId(), container, false);
        panelText = (TextView) rootView.findViewById(R.id.beauty_panel_text);
        if (panelText != null) {
            panelText.setText(getArguments().getInt("title"));
        }
        return rootView;
    }

    /** A tap on the picture at (x, y), in its pixels, while the tool is open; most tools take none. */
    public void onPictureTap(float x, float y) {
    }

    /** Shows the tool's result as the picture, with the compare button that shows the picture without it. */
    void showResult() {
        activity.mainImage.setImageBitmap(resultBitmap == null ? activity.sourceBitmap : resultBitmap);
        activity.compareView.setOnCompareTouchListener(new SkinToneCompareTouchListener(this));
        activity.compareView.setVisibility(View.VISIBLE);
    }

    /** Opens the tool: the activity enters its mode, the header gives way to the confirm bar. */
    public void showPanel() {
        int mode = getArguments().getInt("mode");
        activity.currentMode = mode;
        activity.headerView.setVisibility(View.GONE);
        activity.undoView.setVisibility(View.GONE);
        activity.redoView.setVisibility(View.GONE);
        activity.confirmBar.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        int color = getArguments().getInt("color");
        if (color == 0) {
            return;
        }
        activity.prepareEdit();
        HairAndLipColorView colorView = activity.colorView;
        colorView.touchMode = 1;
        colorView.setPaintWidth(activity.brushSizeSeekBar.getProgress());
        colorView.setRadius(activity.brushSizeSeekBar.getProgress() / 2);
        colorView.setAlpha(127);
        colorView.initBitmap(mode, activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
        colorView.paintColor = color;
        colorView.setTempPaintColor(color);
        colorView.setColorPaintColor(color);
        colorView.setIsTeethWhite(false);
        colorView.setOnFingerTouchListener(new HairAndLipColorView.OnCompareTouchListener() {
            @Override
            public void onFingerTouch() {
                activity.compareView.setVisibility(View.VISIBLE);
                activity.undoView.setVisibility(View.VISIBLE);
                activity.redoView.setVisibility(View.VISIBLE);
            }
        });
        activity.compareView.setOnCompareTouchListener(new ToolCompareTouchListener(activity, colorView));
        activity.mainImage.setVisibility(View.GONE);
        colorView.setVisibility(View.VISIBLE);
        activity.brushPanel.setVisibility(View.VISIBLE);
    }
}
