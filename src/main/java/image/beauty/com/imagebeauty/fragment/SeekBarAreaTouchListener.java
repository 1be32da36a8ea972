package image.beauty.com.imagebeauty.fragment;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/** Hands a touch on the frame around a slider to the slider, so that the whole frame moves it. */
class SeekBarAreaTouchListener implements View.OnTouchListener {
    private final SeekBar seekBar;

    SeekBarAreaTouchListener(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Rect rect = new Rect();
        seekBar.getHitRect(rect);
        MotionEvent forwarded = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX() - rect.left, rect.height() / 2f, event.getMetaState());
        boolean handled = seekBar.onTouchEvent(forwarded);
        forwarded.recycle();
        return handled;
    }
}
