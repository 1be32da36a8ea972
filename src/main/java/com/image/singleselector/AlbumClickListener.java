/*
 * Handles the album button on the preview screen. After a 500 ms debounce it either sends the user
 * back to the gallery that opened the preview or opens the album screen, then it may show an
 * interstitial ad. It shares state with ShowProductionImageActivity through its package-visible
 * fields (lastClickTime, random, albumInfo and the two source flags). It shares state with other
 * screens through default SharedPreferences and local broadcasts. The activity is finished in both
 * branches before the ad step runs.
 */
package com.image.singleselector;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.base.common.util.AdHelper;
import com.base.common.util.PackageChecker;
import com.image.singleselector.util.AlbumLauncher;
import com.mix.ad.AdManager;
import com.umeng.analytics.MobclickAgent;

final class AlbumClickListener implements View.OnClickListener {

    /**
     * Preview screen whose fields this listener reads and writes; lastClickTime is also checked
     * and stamped by the activity's other listeners, so an accepted click on any of them blocks
     * this one for 500 ms.
     */
    final ShowProductionImageActivity activity;

    AlbumClickListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // A click within 500 ms of the last accepted click is dropped, and the stamp is only
        // refreshed at the end of an accepted click, so rapid taps do not extend the window.
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            MobclickAgent.onEvent(activity, "gallery_click_album");
            // The reload flag is set when the preview came from the gallery and cleared when the
            // album screen is launched instead, so the gallery can tell which path was taken.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                    "is_select_image_from_gallery", false)) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(
                        "is_reload_image_from_sdcard", true).apply();
                // The reload broadcast only goes out for the sdcard or album sources; the
                // preference flag is written either way.
                if (activity.isSdcardSource || activity.isAlbumSource)
                {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("reload_image_from_sdcard"));

                }
                activity.finish();
                activity.overridePendingTransition(0, R.anim.activity_out);
            } else {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(
                        "is_reload_image_from_sdcard", false).apply();
                // The album screen is started with activity.albumInfo while the activity is still
                // alive, and only then finished with the enter animation.
                AlbumLauncher.start(activity, activity.albumInfo);
                activity.finish();
                activity.overridePendingTransition(R.anim.activity_in, 0);
            }
            // Ads are considered only when the package name passes at least one of the four
            // PackageChecker tests.
            if (PackageChecker.isPrimaryAdApp(activity.getPackageName()) ||
                    PackageChecker.isSecondaryAdApp(activity.getPackageName()) ||
                    PackageChecker.isTertiaryAdApp(activity.getPackageName()) ||
                    PackageChecker.isQuaternaryAdApp(activity.getPackageName())) {

                // The stored value must parse as a positive int, since parseInt throws on
                // non-numeric text and nextInt rejects zero or less. With the default "1" every
                // click passes the draw; with "4" about one click in four does.
                int interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
                        activity).getString("fb_show_interval_times", "1"));

                if (activity.random.nextInt(interval) == 0
                        && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                        "is_remove_ad", false)
                        && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                        "is_prime_month", false)) {
                    MobclickAgent.onEvent(activity, "main_click_album");
                    // Slots are tried in the fixed order chaye3, chaye, chaye2, and only the first
                    // ready one is shown under the "album" placement label.
                    if (AdManager.getInstance(activity.getApplicationContext()).isReady("chaye3")) {
                        AdHelper.showInterstitial(activity, "chaye3", "album");
                        MobclickAgent.onEvent(activity, "ad_album_show");
                        MobclickAgent.onEvent(activity, "ad_album_show_para", "have");
                        MobclickAgent.onEvent(activity, "ad_show_para", "have");
                    } else if (AdManager.getInstance(activity.getApplicationContext()).isReady("chaye")) {
                        AdHelper.showInterstitial(activity, "chaye", "album");
                        MobclickAgent.onEvent(activity, "ad_album_show");
                        MobclickAgent.onEvent(activity, "ad_album_show_para", "have");
                        MobclickAgent.onEvent(activity, "ad_show_para", "have");
                    } else if (AdManager.getInstance(activity.getApplicationContext()).isReady("chaye2")) {
                        AdHelper.showInterstitial(activity, "chaye2", "album");
                        MobclickAgent.onEvent(activity, "ad_album_show");
                        MobclickAgent.onEvent(activity, "ad_album_show_para", "have");
                        MobclickAgent.onEvent(activity, "ad_show_para", "have");
                    }  else {
                        MobclickAgent.onEvent(activity, "ad_album_show_para", "no");
                        MobclickAgent.onEvent(activity, "ad_show_para", "no");
                        // No slot was ready, so all three are requested for a later click.
                        AdManager.getInstance(activity.getApplicationContext()).load(activity, "chaye3");
                        AdManager.getInstance(activity.getApplicationContext()).load(activity, "chaye");
                        AdManager.getInstance(activity.getApplicationContext()).load(activity, "chaye2");

                        // Reports whole seconds since the previous failed request. With no stored
                        // time the default is now, giving "0". A gap of 12 s gives "12", and any
                        // gap over 30 s, such as 45 s, is reported as "31". The current time is
                        // then stored for the next failure.
                        long lastRequestTime = PreferenceManager.getDefaultSharedPreferences(activity).getLong(
                                "ad_request_album_time", System.currentTimeMillis());
                        MobclickAgent.onEvent(activity, "ad_album_showfail_request_time",
                                (System.currentTimeMillis() - lastRequestTime) / 1000 > 30 ? "31" : String.valueOf(
                                        (System.currentTimeMillis() - lastRequestTime) / 1000));
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(
                                "ad_request_album_time", System.currentTimeMillis()).apply();
                    }


                }
            }
            // The stamp is taken after both branches and the ad step, so it reflects when this
            // click finished.
            activity.lastClickTime = System.currentTimeMillis();
        }

    }
}
