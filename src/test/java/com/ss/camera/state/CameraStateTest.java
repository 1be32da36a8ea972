/*
 * Checks the mapping from ratio preference to icon in CameraState: 4x3 gives ratio_3x4, 1x1 gives
 * ratio_1x1, and 16x9 gives ratio_none.
 */
package com.ss.camera.state;

import static org.junit.Assert.assertEquals;

import com.cameraeditor.adjustable.R;

import org.junit.Test;

public class CameraStateTest {
    @Test
    public void ratioIconFollowsTheRatioPreference() {
        assertEquals(R.drawable.ratio_3x4, CameraState.getRatioIcon("preference_ratio_4x3"));
        assertEquals(R.drawable.ratio_1x1, CameraState.getRatioIcon("preference_ratio_1x1"));
        assertEquals(R.drawable.ratio_none, CameraState.getRatioIcon("preference_ratio_16x9"));
    }
}
