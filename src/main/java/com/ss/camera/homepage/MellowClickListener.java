/*
 * Handles a tap on the mellow portrait tile, mirroring the blonde tile with its own values. Past
 * the readiness and storage permission gate, it opens the image selector with code 305 if the
 * filter is marked downloaded. Otherwise it starts the download for users with the prime flag, or
 * sends the local show_prime_view broadcast.
 */
package com.ss.camera.homepage;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.base.common.utils.EncryptUtils;
import com.base.common.utils.LogUtils;
import com.cameraeditor.adjustable.R;
import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

final class MellowClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;

    MellowClickListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void onClick(View view) {
        if (!this.homeFragment.isAppReady()) {
            LogUtils.log();
            // A true rationale result calls the fragment's onStorageGranted; otherwise storage
            // permission is requested with code 4.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.homeFragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                LogUtils.log();
                HomeFragment.onStorageGranted(this.homeFragment);
            } else {
                LogUtils.log();
                ActivityCompat.requestPermissions(this.homeFragment.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
            }
            return;
        }
        // The downloaded flag is read from the fragment's prefs, while the prime flag below comes
        // from the default shared preferences.
        if (this.homeFragment.prefs.getBoolean("download_mellow", false)) {
            ImageSingleSelectorActivity.start(this.homeFragment.activity, 305);
            this.homeFragment.activity.overridePendingTransition(R.anim.activity_in, 0);
        } else if (PreferenceManager.getDefaultSharedPreferences(this.homeFragment.getActivity()).getBoolean("is_prime_month", false)) {
            // Download arguments: the decrypted value, the number 1, a display label, folder
            // filesDir/filter/portrait_m and name portrait_m.
            HomeFragment.downloadFilter(this.homeFragment,
                    EncryptUtils.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNz+V2XqVdT2CXH0Sug4OVQykIJ+pfQxqCtNuk8VTUaVviOsYpU5d10w=="), 1, "Portrait - Mellow", this.homeFragment.getActivity().getFilesDir().getAbsolutePath() + File.separator + "filter" + File.separator + "portrait_m", "portrait_m");
        } else {
            // Without the prime flag, the prime view is requested through an in-app local
            // broadcast, which only receivers registered with LocalBroadcastManager get.
            LocalBroadcastManager.getInstance(this.homeFragment.getActivity()).sendBroadcast(new Intent("show_prime_view"));
        }
        // Logged for every tap that passed the readiness gate, whichever branch ran.
        MobclickAgent.onEvent(this.homeFragment.getActivity(), "homepage_click_mellow");
    }
}
