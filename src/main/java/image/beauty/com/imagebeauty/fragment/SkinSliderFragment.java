package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import image.beauty.com.imagebeauty.R;

/**
 * The smooth (mode 7) and brighten (mode 4) panels: a strength slider over the skin coloured
 * pixels, which smooth blends towards a blurred copy and brighten lifts; 0 leaves the picture.
 */
public final class SkinSliderFragment extends ToolPanelFragment {
    SeekBar seekBar;
    int bitmapWidth;
    int bitmapHeight;
    /** The picture's pixels, row after row. */
    int[] srcPixels;
    /** Smooth's blurred copy of srcPixels; null for brighten. */
    int[] blurPixels;

    @Override
    int layoutId() {
        return R.layout.beauty_fragment_slider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        seekBar = (SeekBar) view.findViewById(R.id.beauty_strength_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                applyStrength(progress);
            }
        });
        return view;
    }

    /** Opens the panel on the picture as it is now, with the slider at 0. */
    @Override
    public void showPanel() {
        super.showPanel();
        bitmapWidth = activity.sourceBitmap.getWidth();
        bitmapHeight = activity.sourceBitmap.getHeight();
        srcPixels = new int[bitmapWidth * bitmapHeight];
        activity.sourceBitmap.getPixels(srcPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        boolean smooth = getArguments().getInt("mode") == 7;
        blurPixels = smooth ? boxBlur(srcPixels, bitmapWidth, bitmapHeight, Math.max(2, Math.max(bitmapWidth, bitmapHeight) / 100)) : null;
        resultBitmap = null;
        seekBar.setProgress(0);
    }

    /** Smooths or brightens the skin as strongly as progress (of 100) says. */
    void applyStrength(int progress) {
        if (srcPixels == null || activity == null) {
            return;
        }
        if (progress == 0) {
            resultBitmap = null;
        } else {
            float amount = progress / 100f;
            int[] pixels = new int[srcPixels.length];
            for (int i = 0; i < srcPixels.length; i++) {
                int pixel = srcPixels[i];
                int target = blurPixels != null ? blurPixels[i]
                        : Color.rgb(Math.min(255, Color.red(pixel) * 3 / 2), Math.min(255, Color.green(pixel) * 3 / 2), Math.min(255, Color.blue(pixel) * 3 / 2));
                pixels[i] = SkinToneFragment.isSkin(pixel) ? SkinToneFragment.blend(pixel, target, amount) : pixel;
            }
            resultBitmap = Bitmap.createBitmap(pixels, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        showResult();
    }

    /** A box blur, radius pixels each way: one pass along the rows, one down the columns. */
    static int[] boxBlur(int[] pixels, int width, int height, int radius) {
        int[] rows = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, rows, y * width, 1, width, radius);
        }
        int[] result = new int[pixels.length];
        for (int x = 0; x < width; x++) {
            blurLine(rows, result, x, width, height, radius);
        }
        return result;
    }

    /** Averages each of the count pixels, start and step apart, with those up to radius away on its line. */
    private static void blurLine(int[] in, int[] out, int start, int step, int count, int radius) {
        int red = 0;
        int green = 0;
        int blue = 0;
        int inWindow = 0;
        for (int i = -radius; i < count; i++) {
            int enter = i + radius;
            if (enter < count) {
                int pixel = in[start + enter * step];
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                inWindow++;
            }
            int leave = i - radius - 1;
            if (leave >= 0) {
                int pixel = in[start + leave * step];
                red -= Color.red(pixel);
                green -= Color.green(pixel);
                blue -= Color.blue(pixel);
                inWindow--;
            }
            if (i >= 0) {
                out[start + i * step] = (in[start + i * step] & 0xFF000000) | Color.rgb(red / inWindow, green / inWindow, blue / inWindow) & 0xFFFFFF;
            }
        }
    }
}
