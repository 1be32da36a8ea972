/*
 * Shows a dialog with a saturation/value square, a hue strip and swatches of the first and new
 * colours. The dialog's hsv array is handed to both views in init, so a touch on either writes
 * straight into the shared colour and then runs the one changed callback. That callback repaints
 * the new swatch and both views. The OK button converts the array back to a colour for the
 * listener.
 */
package com.calvofen.splash.colorsplash.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.calvofen.splash.colorsplash.R;

/**
 * Picks the brush colour in HSV: a saturation/value square for the hue of the strip below it. OK hands the colour to
 * the listener and closes.
 */
public class ColorPickerDialog extends Dialog {
    public OnColorChangeListener listener;
    /**
     * Kept only to fill the old swatch; picking never changes it.
     */
    private final int initialColor;
    /** The colour being picked: hue, saturation, value. */
    private final float[] hsv = new float[3];

    public interface OnColorChangeListener {
        void onColorChanged(int color);
    }

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.initialColor = initialColor;
        // Hue comes out in 0..360 degrees, saturation and value in 0..1, the ranges both views
        // assume.
        Color.colorToHSV(initialColor, hsv);
    }

    /** Builds the picker, set to the first colour; the listener must be set before. */
    public void init() {
        setContentView(R.layout.splash_color_picker);
        final SaturationValueView square = (SaturationValueView) findViewById(R.id.splash_picker_square);
        final HueView strip = (HueView) findViewById(R.id.splash_picker_hue);
        final View newColor = findViewById(R.id.splash_picker_new);
        findViewById(R.id.splash_picker_old).setBackgroundColor(initialColor);
        newColor.setBackgroundColor(initialColor);
        Runnable changed = new Runnable() {
            @Override
            public void run() {
                newColor.setBackgroundColor(Color.HSVToColor(hsv));
                square.invalidate();
                strip.invalidate();
            }
        };
        // Assigning the array rather than copying it is what links the views to the picked colour.
        square.hsv = hsv;
        square.changed = changed;
        strip.hsv = hsv;
        strip.changed = changed;
        findViewById(R.id.splash_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // HSVToColor returns a fully opaque colour, so any alpha in the first colour
                    // is dropped.
                    listener.onColorChanged(Color.HSVToColor(hsv));
                }
                dismiss();
            }
        });
    }

    /**
     * Keeps a touch dragged past a view's edge within 0..1.
     */
    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /** Saturation grows to the right, value upwards, for the picked hue. */
    public static class SaturationValueView extends View {
        float[] hsv = new float[3];
        Runnable changed;
        private final Paint paint = new Paint();
        private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);

        public SaturationValueView(Context context, AttributeSet attrs) {
            super(context, attrs);
            marker.setStyle(Paint.Style.STROKE);
            marker.setStrokeWidth(3);
            marker.setColor(Color.WHITE);
            marker.setShadowLayer(2, 0, 0, Color.BLACK);
            // Software drawing lets the marker's shadow layer show.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int hue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
            Shader saturation = new LinearGradient(0, 0, getWidth(), 0, Color.WHITE, hue, Shader.TileMode.CLAMP);
            Shader value = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            // White-to-hue across, multiplied by white-to-black down: the top-right corner is the
            // pure hue, the top-left white and the whole bottom edge black.
            paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            // The marker goes where the colour lies; with width 300 and height 200, saturation 0.5
            // and value 0.75 put it at (150, 50).
            canvas.drawCircle(hsv[1] * getWidth(), (1 - hsv[2]) * getHeight(), 10, marker);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            hsv[1] = clamp(event.getX() / getWidth());
            // Value is inverted because y grows downwards: a touch at y 50 of 200 gives value
            // 0.75.
            hsv[2] = 1 - clamp(event.getY() / getHeight());
            changed.run();
            return true;
        }
    }

    /** The hues from red on the left round to red on the right. */
    public static class HueView extends View {
        float[] hsv = new float[3];
        Runnable changed;
        private final Paint paint = new Paint();
        private final Paint marker = new Paint();

        public HueView(Context context, AttributeSet attrs) {
            super(context, attrs);
            marker.setStyle(Paint.Style.STROKE);
            marker.setStrokeWidth(4);
            marker.setColor(Color.BLACK);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With no positions the seven colours spread evenly, 60° of hue apart, matching the
            // hue-to-x mapping below.
            int[] hues = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, hues, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            float x = hsv[0] / 360f * getWidth();
            canvas.drawRect(x - 3, 0, x + 3, getHeight(), marker);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Example: x 100 on a strip 300 wide gives hue 120, green.
            hsv[0] = clamp(event.getX() / getWidth()) * 360f;
            changed.run();
            return true;
        }
    }
}
