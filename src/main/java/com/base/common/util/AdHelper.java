package com.base.common.util;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.mix.ad.AdManager;
import com.umeng.analytics.MobclickAgent;

/** The app's rules for showing ads, over the ad SDK. */
public final class AdHelper {
    /** Ads are off once the user removed them or subscribed. */
    public static boolean canShowAd(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
    }

    /** Shows the placement's interstitial when ads are allowed and one is ready; from names the screen for analytics. */
    public static void showInterstitial(Activity activity, String placement, String from) {
        AdManager adManager = AdManager.getInstance(activity.getApplicationContext());
        if (canShowAd(activity) && adManager.isReady(placement) && adManager.show(activity, placement)) {
            MobclickAgent.onEvent(activity, "ad_show_para", from);
        }
    }
}
