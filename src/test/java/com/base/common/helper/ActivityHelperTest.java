/*
 * Checks, under Robolectric, two helpers that close an activity: one finishes it with the shared
 * exit animation, the other finishes it with a result meant for the camera screen.
 */
package com.base.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.base.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {
    @Test
    public void finishActivityLeavesWithTheCommonAnimation() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ActivityHelper.finishActivity(activity);
        // A null activity must be tolerated without throwing; the checks below still concern the
        // first activity only.
        ActivityHelper.finishActivity(null);
        assertTrue(activity.isFinishing());
        // The exit animation is read from the shadow's pending transition, which the finish call
        // sets.
        assertEquals(R.anim.activity_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void returnToCameraFinishesWithResult18() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ActivityHelper.returnToCamera(activity);
        assertTrue(activity.isFinishing());
        // The test fixes the result code at 18 and the result intent's action at
        // "go_to_camera_action".
        assertEquals(18, shadowOf(activity).getResultCode());
        assertEquals("go_to_camera_action", shadowOf(activity).getResultIntent().getAction());
    }
}
