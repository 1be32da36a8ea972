package com.brinelin.editlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A store row's download mark. Rows are recycled, so each bind puts it back to rest with reset(). */
public class RecyclingTransitionView extends View {
    public RecyclingTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops any running transition and returns to rest. */
    public void reset() {
        clearAnimation();
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
    }
}
