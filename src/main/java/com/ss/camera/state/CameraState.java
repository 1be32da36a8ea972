/*
 * Holds camera UI state in static fields shared across the process. enable() and disable() set
 * enabled and mode together, getRatioIcon maps a ratio preference value to a drawable, and
 * pendingFlag is reachable only through its accessors.
 */
package com.ss.camera.state;

import com.cameraeditor.adjustable.R;

public final class CameraState {
    public static boolean enabled;
    // 0 after disable(), 1 after enable()
    public static int mode;
    private static boolean pendingFlag;
    public static boolean timerOn = false;
    public static boolean flashOn = false;
    public static boolean stabilizing = false;
    public static boolean hdrOn = false;
    public static boolean soundOn = false;
    public static boolean gridVisible = false;


    public static void enable() {
        mode = 1;
        enabled = true;
    }

    public static void disable() {
        mode = 0;
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isMode4() {
        return mode == 4;
    }

    public static boolean isMode2() {
        return mode == 2;
    }

    /**
     * current must be non-null because equals is called on it. The 4x3 value maps to the ratio_3x4
     * drawable, 1x1 maps to ratio_1x1, and any other string maps to ratio_none.
     */
    public static int getRatioIcon(String current) {
        int ratioIcon;
        if (current.equals("preference_ratio_4x3")) {
            ratioIcon = R.drawable.ratio_3x4;
        } else if (current.equals("preference_ratio_1x1")) {
            ratioIcon = R.drawable.ratio_1x1;
        } else {
            ratioIcon = R.drawable.ratio_none;
        }
        return ratioIcon;
    }

    public static void setPendingFlag(boolean pendingFlag) {
        CameraState.pendingFlag = pendingFlag;
    }

    public static boolean isPendingFlag() {
        return pendingFlag;
    }
}
