/*
 * Builds and shows the rate-the-app alert dialog. Both buttons call stopPrompts, which sets the
 * default-preferences flag prime_is_need_to_show_rate_dialog to false. The rate button also opens
 * the app's store listing through a market: URI built from its own package name.
 */
package com.base.common.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.base.common.R;

/** The rate-the-app prompt. Either answer stops later prompts. */
public final class RateDialogUtils {
    /** Feature taps counted toward the next prompt. */
    public static int clickCount = 0;

    public static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared before the launch, so prompts stay off even when no
                        // store app can take the link.
                        stopPrompts(context);
                        try {
                            // If no activity handles market: links, the ActivityNotFoundException
                            // is swallowed and the dialog simply closes.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                })
                .setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopPrompts(context);
                    }
                })
                .show();
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences read false straight
     * away.
     */
    static void stopPrompts(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("prime_is_need_to_show_rate_dialog", false).apply();
    }
}
