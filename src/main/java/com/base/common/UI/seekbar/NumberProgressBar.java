package com.base.common.UI.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/** The download dialogs' percentage bar: daimajia's NumberProgressBar. */
public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {
    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
