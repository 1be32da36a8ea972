/*
 * Handles a tap on the emoji tile, gated first by the fragment's readiness check and storage
 * permission request. For users without the prime flag, a rate dialog can take over the tap. It
 * uses the static RateDialogUtils.clickCount, which the face, flicker, glass and love tiles also
 * use, plus a timestamp in default shared preferences. Otherwise the tap opens the image selector
 * with code 293 if the emoji filter is marked downloaded, or the fragment's filter download with
 * type 3, and logs an analytics event.
 */
package com.ss.camera.homepage;

import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.base.common.utils.LogUtils;
import com.base.common.utils.RateDialogUtils;
import com.cameraeditor.adjustable.R;
import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;
import com.umeng.analytics.MobclickAgent;

final class EmojiClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;

    EmojiClickListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void onClick(View view) {
        if (!this.homeFragment.isAppReady()) {
            LogUtils.log();
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.homeFragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                LogUtils.log();
                HomeFragment.onStorageGranted(this.homeFragment);
            } else {
                LogUtils.log();
                ActivityCompat.requestPermissions(this.homeFragment.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
            }
            return;
        }
        // Non-prime users get the rate dialog on the first click, then on every fifth click once ten minutes have passed.
        if (!PreferenceManager.getDefaultSharedPreferences(this.homeFragment.getActivity()).getBoolean("is_prime_month", false) && PreferenceManager.getDefaultSharedPreferences(this.homeFragment.getActivity()).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
            // On the first pass the dialog shows, the first-shown flag and the current time are
            // stored, and the tap ends without opening anything or logging.
            if (!PreferenceManager.getDefaultSharedPreferences(this.homeFragment.getActivity()).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                RateDialogUtils.showRateDialog(this.homeFragment.getActivity());
                PreferenceManager.getDefaultSharedPreferences(this.homeFragment.getActivity()).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                PreferenceManager.getDefaultSharedPreferences(this.homeFragment.getActivity()).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                return;
            }
            RateDialogUtils.clickCount++;
            if (RateDialogUtils.clickCount == 5) {
                // Elapsed seconds use integer division, so passing 600 takes at least 601000 ms:
                // 700000 ms gives 700 and shows the dialog, while 600999 ms gives 600 and does
                // not. A missing time reads as 0, so the gap is the whole clock value and the
                // dialog shows.
                if ((System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(this.homeFragment.getActivity()).getLong("show_prime_rate_dialog_time", 0)) / 1000 > 600) {
                    RateDialogUtils.clickCount = 0;
                    RateDialogUtils.showRateDialog(this.homeFragment.getActivity());
                    PreferenceManager.getDefaultSharedPreferences(this.homeFragment.getActivity()).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.homeFragment.getActivity()).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                    return;
                }
                // The count resets even when too little time has passed, so the next check needs
                // five more counted taps. This tap then falls through to the tile's normal action.
                RateDialogUtils.clickCount = 0;
            }
        }
        if (this.homeFragment.prefs.getBoolean("download_emoji", false)) {
            ImageSingleSelectorActivity.start(this.homeFragment.activity, 293);
            this.homeFragment.activity.overridePendingTransition(R.anim.activity_in, 0);
        } else {
            // The emoji filter is not marked downloaded, so type 3 goes to the fragment's
            // openFilterDownload.
            HomeFragment.openFilterDownload(this.homeFragment, 3);
        }
        // Reached only when no rate dialog was shown on this tap.
        MobclickAgent.onEvent(this.homeFragment.getActivity(), "homepage_click_emoji");
    }
}
