/*
 * Static helpers that close an Activity, either returning result code 18 with a camera action or
 * applying a shared exit animation.
 */
package com.base.common.helper;

import android.app.Activity;
import android.content.Intent;
import com.base.common.R;

public final class ActivityHelper {
	/** 以结果码18和"go_to_camera_action"结束Activity */
	public static void returnToCamera(final Activity activity) {
		activity.setResult(18, new Intent("go_to_camera_action"));
		activity.finish();
	}

	public static int exitFlag = 0;

	/**
	 * 结束Activity，并使用统一的退出动画。
	 */
	public static void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}

		activity.finish();
		// Must follow finish(); 0 gives the revealed screen no enter animation.
		activity.overridePendingTransition(0, R.anim.activity_out);
	}
}
