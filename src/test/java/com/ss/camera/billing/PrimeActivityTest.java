/*
 * Drives the subscription screen under Robolectric. Each test gets a fresh PrimeActivity, taps
 * views through click, which idles the main looper so posted work runs, and checks icons,
 * visibility, toasts, default shared preferences and marker files in the app's files directory.
 * Purchases go through a TestStore that a test swaps into the activity's BillingManager by
 * reflection. Launching a billing flow then feeds a purchase straight back into that manager's
 * onPurchasesUpdated, so the whole buy path runs inside one click.
 */
package com.ss.camera.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.cameraeditor.adjustable.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrimeActivityTest {
    /**
     * Rebuilt by setUp before every test, so no test sees state left by another's activity.
     */
    private PrimeActivity activity;
    /**
     * The default preferences of the activity, where the tests read the is_prime_month and
     * splash_to_prime flags.
     */
    private SharedPreferences prefs;

    /** A store that test code controls: it records each purchase flow and reports that SKU as bought. */
    private static final class TestStore extends BillingClient {
        /**
         * Each entry is "<sku> <skuType>", for example "camera_x_pro_subscription_yearly subs", so
         * a test can compare the whole list of flows started.
         */
        final List<String> flows = new ArrayList<>();
        /**
         * The manager that launchBillingFlow reports to; it must be the same one whose
         * billingClient field holds this store.
         */
        final BillingManager manager;

        TestStore(BillingManager manager) {
            this.manager = manager;
        }

        /**
         * Does nothing: the store is set into the manager directly, so no connection step is
         * needed.
         */
        @Override
        public void startConnection(BillingClientStateListener listener) {
        }

        @Override
        public void endConnection() {
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return null;
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            flows.add(params.getSku() + " " + params.getSkuType());
            try {
                // Reports the purchase before launchBillingFlow returns, with JSON whose productId
                // is the requested SKU, so the manager's handling runs inside the click that
                // started the flow.
                manager.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(
                        new Purchase("{\"productId\":\"" + params.getSku() + "\"}", "")));
            } catch (Exception e) {
                // Rethrows any checked exception as an AssertionError so the test fails at the
                // click rather than carrying on.
                throw new AssertionError(e);
            }
            return BillingResponse.OK;
        }
    }

    @Before
    public void setUp() {
        // setupActivity runs create, start and resume, so views exist and are laid out before any
        // click.
        activity = Robolectric.setupActivity(PrimeActivity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Idling after the click lets handlers, dialogs and toasts posted by the click run before the
     * assertions look at them.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the resource id the ImageView's drawable was created from, via Robolectric's drawable
     * shadow, so it can be compared with R.drawable ids.
     */
    private int shownIcon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void planChoiceTogglesTheChecksAndTheYearlyNote() {
        // The yearly plan is chosen on launch, so its note starts visible and only the monthly tap
        // hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prime_text2).getVisibility());
        click(R.id.prime_monthly);
        assertEquals(R.drawable.ic_check, shownIcon(R.id.check_monthly));
        assertEquals(R.drawable.ic_uncheck, shownIcon(R.id.check_year));
        assertEquals(View.GONE, activity.findViewById(R.id.prime_text2).getVisibility());
        click(R.id.prime_year);
        assertEquals(R.drawable.ic_uncheck, shownIcon(R.id.check_monthly));
        assertEquals(R.drawable.ic_check, shownIcon(R.id.check_year));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prime_text2).getVisibility());
    }

    @Test
    public void buyingWithoutAStoreGrantsNothing() {
        // With the real billing client in place the buy tap only shows the
        // home_billing_unavailable toast; neither the flag nor the monthly marker file may appear.
        click(R.id.prime_monthly);
        click(R.id.prime);
        assertEquals(activity.getString(R.string.home_billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("is_prime_month", false));
        assertFalse(new File(activity.getFilesDir(), "sub_month.txt").exists());
    }

    @Test
    public void aPurchaseTheStoreReportsGrantsTheSubscriptionOnce() {
        // Reaches the private billingManager and replaces its billingClient, so the buy tap
        // reaches TestStore instead of the store service.
        BillingManager manager = ReflectionHelpers.getField(activity, "billingManager");
        TestStore store = new TestStore(manager);
        ReflectionHelpers.setField(manager, "billingClient", store);

        // No plan tap first: the default yearly plan yields one flow for the yearly SKU of type
        // subs, sets is_prime_month and writes sub_year.txt but not sub_month.txt.
        click(R.id.prime);
        assertEquals(Collections.singletonList("camera_x_pro_subscription_yearly subs"), store.flows);
        assertTrue(prefs.getBoolean("is_prime_month", false));
        assertTrue(new File(activity.getFilesDir(), "sub_year.txt").isFile());
        assertFalse(new File(activity.getFilesDir(), "sub_month.txt").exists());

        // Once subscribed, buying another plan starts no second flow and shows the
        // prime_user_toast string instead.
        click(R.id.prime_monthly);
        click(R.id.prime);
        assertEquals(1, store.flows.size());
        assertEquals(activity.getString(R.string.prime_user_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyCloseLeavesTheScreen() {
        prefs.edit().putBoolean("splash_to_prime", true).apply();
        // onKeyDown returning true means back was consumed; the activity must not start finishing
        // until close is tapped, which also clears splash_to_prime.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        click(R.id.close);
        assertTrue(activity.isFinishing());
        assertFalse(prefs.getBoolean("splash_to_prime", true));
    }

    @Test
    public void detailLinkOpensTheSubscriptionDetailsPage() throws Exception {
        // The link starts an activity; building PrimeDetailActivity from that intent checks its
        // WebView loads the bundled prime_detail.html asset and that the asset holds the heading
        // text.
        click(R.id.detail_text);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PrimeDetailActivity detail = Robolectric.buildActivity(PrimeDetailActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/prime_detail.html", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(new String(detail.getAssets().open("prime_detail.html").readAllBytes(), "UTF-8").contains("Subscription details"));
    }
}
