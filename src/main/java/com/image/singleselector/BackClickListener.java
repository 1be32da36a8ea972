/*
 * Handles the back button on the preview screen, debounced by the same 500 ms lastClickTime check
 * as the activity's other listeners. When the notification preference is set, it closes the screen
 * and asks by local broadcast for the main screen to start, without any ad. Otherwise it may show
 * an interstitial under the same gate and slot order as the album button, then broadcasts
 * finish_activity and finishes. Failed ad requests are timed under their own preference key, apart
 * from the album button's.
 */
package com.image.singleselector;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.base.common.util.AdHelper;
import com.base.common.util.PackageChecker;
import com.mix.ad.AdManager;
import com.umeng.analytics.MobclickAgent;

final class BackClickListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    BackClickListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view)  {
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
                // finish_activity is broadcast before this activity finishes and
                // start_main_activity after, so receivers see the close request first.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                        "notification", false)) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("finish_activity"));
                    activity.finish();
                    activity.overridePendingTransition(0, R.anim.activity_out);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("start_main_activity"));
                }
                else {

                        // Ads are considered only when the package name passes at least one of the
                        // four PackageChecker tests.
                        if (PackageChecker.isPrimaryAdApp(activity.getPackageName()) ||
                                PackageChecker.isSecondaryAdApp(activity.getPackageName()) ||
                                PackageChecker.isTertiaryAdApp(activity.getPackageName()) ||
                                PackageChecker.isQuaternaryAdApp(activity.getPackageName())) {

                            // The value must parse as a positive int: parseInt throws on
                            // non-numeric text and nextInt rejects zero or less. With "1" every
                            // click passes the draw.
                            int interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
                                    activity).getString("fb_show_interval_times", "1"));

                            // An ad is skipped when the random draw is not 0 or when either the
                            // is_remove_ad or the is_prime_month flag is set.
                            if (activity.random.nextInt(interval) == 0 && !PreferenceManager.
                                    getDefaultSharedPreferences(activity).getBoolean(
                                            "is_remove_ad", false) &&
                                    !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                                            "is_prime_month", false)) {
                                // Slots are tried in the order chaye3, chaye, chaye2, and the
                                // first ready one is shown with the "preview_back" placement
                                // label.
                                if (AdManager.getInstance(activity.getApplicationContext()).isReady("chaye3")) {
                                    AdHelper.showInterstitial(activity, "chaye3", "preview_back");
                                    MobclickAgent.onEvent(activity, "ad_preview_back_show");
                                    MobclickAgent.onEvent(activity, "ad_preview_back_show_para", "have");
                                    MobclickAgent.onEvent(activity, "ad_show_para", "have");
                                } else if (AdManager.getInstance(activity.getApplicationContext()).isReady("chaye")) {
                                    AdHelper.showInterstitial(activity, "chaye", "preview_back");
                                    MobclickAgent.onEvent(activity, "ad_preview_back_show");
                                    MobclickAgent.onEvent(activity, "ad_preview_back_show_para", "have");
                                    MobclickAgent.onEvent(activity, "ad_show_para", "have");
                                } else if (AdManager.getInstance(activity.getApplicationContext()).isReady("chaye2")) {
                                    AdHelper.showInterstitial(activity, "chaye2", "preview_back");
                                    MobclickAgent.onEvent(activity, "ad_preview_back_show");
                                    MobclickAgent.onEvent(activity, "ad_preview_back_show_para", "have");
                                    MobclickAgent.onEvent(activity, "ad_show_para", "have");
                                }  else {
                                    // With no slot ready, all three slots are asked to load so
                                    // that a later back press can use them.
                                    MobclickAgent.onEvent(activity, "ad_preview_back_show_para", "no");
                                    MobclickAgent.onEvent(activity, "ad_show_para", "no");
                                    AdManager.getInstance(activity.getApplicationContext()).load(activity, "chaye3");
                                    AdManager.getInstance(activity.getApplicationContext()).load(activity, "chaye");
                                    AdManager.getInstance(activity.getApplicationContext()).load(activity, "chaye2");
                                    // The elapsed time since the last failure is capped the same
                                    // way as for the album button: 0 to 30 s is reported as is,
                                    // and more is reported as "31". The key
                                    // ad_request_preview_back_time keeps this count separate.
                                    long lastRequestTime = PreferenceManager.getDefaultSharedPreferences(activity).getLong("ad_request_preview_back_time", System.currentTimeMillis());
                                    MobclickAgent.onEvent(activity, "ad_preview_back_showfail_request_time",
                                            (System.currentTimeMillis() - lastRequestTime) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - lastRequestTime) / 1000));
                                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("ad_request_preview_back_time", System.currentTimeMillis()).apply();
                                }
                            }
                        }

                    // In this branch the screen closes only after the ad step, whether or not an
                    // ad was shown.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("finish_activity"));
                    activity.finish();
                    activity.overridePendingTransition(0, R.anim.activity_out);
                }
            // One stamp covers both branches.
            activity.lastClickTime = System.currentTimeMillis();
        }


    }

}
