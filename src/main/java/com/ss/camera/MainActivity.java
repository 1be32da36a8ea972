/*
 * Hosts the home screen and lays the settings over it. HomeFragment goes into home_container
 * through the support FragmentManager. The settings are a platform fragment tagged
 * PREFERENCE_FRAGMENT in home_settings_container, and that layout's visibility tells onBackPressed
 * which screen is on top. onCreate registers two local broadcast receivers and onDestroy
 * unregisters both: one opens PrimeActivity, the other turns a sticker-store Apply into a picker
 * start. Storage requests made with code 4 come back to onRequestPermissionsResult here.
 */
package com.ss.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import com.base.common.toast.ToastUtil;
import com.cameraeditor.adjustable.R;
import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;
import com.ss.camera.billing.PrimeActivity;
import com.ss.camera.homepage.HomeFragment;
import com.ss.camera.settings.MainPreferenceFragment;

/** The launcher: the home screen, and the settings laid over it. */
public class MainActivity extends AppCompatActivity {
    /** The sticker store's packs, in the order of their picker codes 293..298: the five with a home tile, then STAR. */
    private static final List<String> STORE_PACKS = Arrays.asList("emoji", "face", "glass", "love", "flicker", "star");
    private View settingsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settingsLayout = findViewById(R.id.home_settings_layout);
        // The settings kept from before the activity was made again stay open.
        if (getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT") != null) {
            settingsLayout.setVisibility(View.VISIBLE);
        }
        // HomeFragment is added only on first creation: after a recreation the support
        // FragmentManager restores it, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, new HomeFragment()).commit();
        }
        findViewById(R.id.home_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(primeReceiver, new IntentFilter("show_prime_view"));
        IntentFilter applyFilter = new IntentFilter();
        // One action is added per pack, such as apply_store_emoji, and all of them go to the same
        // receiver.
        for (String pack : STORE_PACKS) {
            applyFilter.addAction("apply_store_" + pack);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(applyReceiver, applyFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(primeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(applyReceiver);
    }

    private void openSettings() {
        settingsLayout.setVisibility(View.VISIBLE);
        getFragmentManager().beginTransaction()
                .add(R.id.home_settings_container, new MainPreferenceFragment(), "PREFERENCE_FRAGMENT").commit();
    }

    /** Called by the main settings' back button. */
    public void closeSettings() {
        // The fragment is found by the tag that openSettings gave it.
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT")).commit();
        settingsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In the settings the system back does what their header's back button does.
        if (settingsLayout.getVisibility() == View.VISIBLE) {
            // The header's back button carries whatever listener the shown settings screen set,
            // such as MainPreferenceFragment's call to closeSettings.
            findViewById(R.id.back).performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 4 is the storage request that HomeFragment makes. An empty result, as when the
        // request is interrupted, counts as a refusal.
        if (requestCode == 4 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            ToastUtil.makeText(this, R.string.home_storage_denied).show();
        }
    }

    private final BroadcastReceiver primeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(MainActivity.this, PrimeActivity.class));
            // activity_in animates PrimeActivity in, and 0 gives this activity no exit animation.
            overridePendingTransition(R.anim.activity_in, 0);
        }
    };

    /** The store's Apply on a downloaded pack: the picker opens for it, as the pack's tile does. */
    private final BroadcastReceiver applyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pack name is the action minus its prefix, and its place in STORE_PACKS picks the
            // code: apply_store_glass gives glass, index 2, code 295. Only actions built from
            // STORE_PACKS are registered, so the index is never -1.
            ImageSingleSelectorActivity.start(MainActivity.this, 293 + STORE_PACKS.indexOf(intent.getAction().substring("apply_store_".length())));
        }
    };
}
