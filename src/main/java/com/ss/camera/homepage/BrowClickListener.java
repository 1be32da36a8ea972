/*
 * Handles a tap on the brow tile. After the readiness and storage permission gate, it sets the
 * main beauty feature flag and opens the image selector with request code 291, guarded by a 500 ms
 * debounce.
 */
package com.ss.camera.homepage;

import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.base.common.utils.LogUtils;
import com.cameraeditor.adjustable.R;
import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;
import com.umeng.analytics.MobclickAgent;

final class BrowClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;

    BrowClickListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void onClick(View view) {
        if (!this.homeFragment.isAppReady()) {
            LogUtils.log();
            // A true rationale result routes to the fragment's onStorageGranted; otherwise storage
            // permission is requested with code 4.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.homeFragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                LogUtils.log();
                HomeFragment.onStorageGranted(this.homeFragment);
            } else {
                LogUtils.log();
                ActivityCompat.requestPermissions(this.homeFragment.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
            }
        } else if (System.currentTimeMillis() - this.homeFragment.lastClickTime >= 500) {
            // Taps within 500 ms of the previous one are ignored.
            this.homeFragment.prefEditor.putBoolean("select_main_beauty_feature", true).apply();
            ImageSingleSelectorActivity.start(this.homeFragment.activity, 291);
            // Must follow the selector start so the enter animation belongs to that transition.
            this.homeFragment.activity.overridePendingTransition(R.anim.activity_in, 0);
            MobclickAgent.onEvent(this.homeFragment.activity, "homepage_click_brow");
            // lastClickTime is the fragment's field, shared with the blush tile: a blush launch at
            // 2000 ms also blocks a brow tap at 2300 ms. Taps that are skipped leave the stamp
            // unchanged.
            this.homeFragment.lastClickTime = System.currentTimeMillis();
        }
    }
}
