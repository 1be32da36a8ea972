package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** The compare button: held down, the tool in use shows the picture as it was. */
public class CompareView extends TextView {
    public CompareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompareTouchListener(View.OnTouchListener listener) {
        setOnTouchListener(listener);
    }
}
