package com.base.common.res;

import com.base.common.R;

/** Animations shared by every part of the app. */
public final class AnimRes {
    public static int activity_out = R.anim.activity_out;
}
