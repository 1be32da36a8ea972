package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.os.Bundle;
import android.widget.SeekBar;

import image.beauty.com.imagebeauty.R;

/** The skin tone panel: its slider makes the skin lighter (right of the middle) or tanned (left). */
public final class SkinToneFragment extends ToolPanelFragment {
    /** The colour skin is drawn towards below the slider's middle. */
    private static final int TAN = 0xFFA0623C;
    SeekBar seekBar;
    int bitmapWidth;
    int bitmapHeight;
    /** The picture's pixels, row after row. */
    int[] srcPixels;
    /** The pixels with the tone applied. */
    int[] dstPixels;

    @Override
    int layoutId() {
        return R.layout.beauty_fragment_skin_tone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        seekBar = (SeekBar) view.findViewById(R.id.beauty_skin_tone_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                changeTone(progress);
            }
        });
        return view;
    }

    /** Whether the pixel is skin coloured, by its YCbCr chroma; the skin tools change only such pixels. */
    static boolean isSkin(int pixel) {
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        double cb = 128 - 0.168736 * red - 0.331264 * green + 0.5 * blue;
        double cr = 128 + 0.5 * red - 0.418688 * green - 0.081312 * blue;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /** The pixel moved the given amount (0 to 1) of the way towards target, keeping its alpha. */
    static int blend(int pixel, int target, float amount) {
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        return Color.argb(Color.alpha(pixel), Math.round(red + (Color.red(target) - red) * amount),
                Math.round(green + (Color.green(target) - green) * amount), Math.round(blue + (Color.blue(target) - blue) * amount));
    }

    /** Draws the skin coloured pixels (by their YCbCr chroma) towards white or tan; 50 leaves them. */
    void changeTone(int progress) {
        if (srcPixels == null || activity == null) {
            return;
        }
        if (progress == 50) {
            resultBitmap = null;
            activity.mainImage.setImageBitmap(activity.sourceBitmap);
            return;
        }
        float amount = Math.abs(progress - 50) / 100f;
        int target = progress > 50 ? Color.WHITE : TAN;
        for (int i = 0; i < srcPixels.length; i++) {
            int pixel = srcPixels[i];
            dstPixels[i] = isSkin(pixel) ? blend(pixel, target, amount) : pixel;
        }
        resultBitmap = Bitmap.createBitmap(dstPixels, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        activity.mainImage.setImageBitmap(resultBitmap);
        activity.compareView.setVisibility(View.VISIBLE);
    }
}
