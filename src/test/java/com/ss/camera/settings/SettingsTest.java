/*
 * Covers the settings panel inside MainActivity. The settings button shows a PreferenceFragment
 * tagged PREFERENCE_FRAGMENT in the framework fragment manager. clickPreference taps rows through
 * that fragment's ListView, and title reads the panel's header to tell which page is shown. The
 * tests check the video sub-page and both back paths, the privacy page opening in
 * PrimeDetailActivity, and that the panel stays open across a rotation and closes on back.
 */
package com.ss.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cameraeditor.adjustable.R;
import com.ss.camera.MainActivity;
import com.ss.camera.billing.PrimeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Each test sets this itself, because one builds the activity through a controller so it can
     * rotate it.
     */
    private MainActivity activity;

    /**
     * Idles after the click so fragment transactions and posted work finish before assertions.
     */
    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the preference with this key in the fragment's list. */
    private void clickPreference(PreferenceFragment fragment, String key) {
        // Preference screens render into a ListView with the standard list id, whose adapter items
        // are the Preference objects.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by identity against the Preference from findPreference, so a key not shown
            // in the list taps no row.
            if (fragment.findPreference(key) == list.getAdapter().getItem(i)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void videoSettingsOpenFromSettingsWithWhatTheCameraSupportsAndBackReturns() {
        activity = Robolectric.setupActivity(MainActivity.class);
        click(activity.findViewById(R.id.home_settings));
        FragmentManager fragmentManager = activity.getFragmentManager();
        MainPreferenceFragment main = (MainPreferenceFragment) fragmentManager.findFragmentByTag("PREFERENCE_FRAGMENT");
        assertEquals("Settings", title());

        clickPreference(main, "home_preference_video");
        // The video page replaces the main one in home_settings_container, so it is looked up by
        // container id rather than by tag.
        VideoPreferenceFragment video = (VideoPreferenceFragment) fragmentManager.findFragmentById(R.id.home_settings_container);
        assertEquals(activity.getString(R.string.settings_video), title());
        // The page lists only what the camera under test supports: stabilization is present, the
        // forced 4K and quality entries are removed.
        assertNotNull(video.findPreference("preference_video_stabilization"));
        assertNull(video.findPreference("preference_force_video_4k"));
        assertNull(video.findPreference("preference_video_quality"));

        // The header back button pops the video page, leaving an empty back stack and the main
        // title again.
        click(activity.findViewById(R.id.back));
        assertEquals(0, fragmentManager.getBackStackEntryCount());
        assertEquals("Settings", title());
        // The activity's own back then hides the whole panel, removes the fragment and shows the
        // home tiles again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.home_settings_layout).getVisibility());
        assertNull(fragmentManager.findFragmentByTag("PREFERENCE_FRAGMENT"));
        assertTrue(activity.findViewById(R.id.home_brow).isShown());
    }

    @Test
    public void privacyEntryOpensThePrivacyPage() {
        activity = Robolectric.setupActivity(MainActivity.class);
        click(activity.findViewById(R.id.home_settings));
        // The privacy row starts PrimeDetailActivity, whose WebView must load the bundled
        // privacy.html asset.
        clickPreference((PreferenceFragment) activity.getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT"), "home_preference_privacy");
        PrimeDetailActivity detail = Robolectric.buildActivity(PrimeDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void settingsStayOpenWithTheirHeaderAfterATurnAndBackClosesThem() {
        // A controller is kept so the same activity can go through a configuration change; the
        // instance it returns is used from then on.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        click(activity.findViewById(R.id.home_settings));
        // Copies the current configuration and changes only its orientation to landscape.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity = controller.configurationChange(turned).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_settings_layout).getVisibility());
        // After the turn the fragment in the container must have a view, not merely be registered
        // in the manager.
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.home_settings_container).getView());
        assertEquals("Settings", title());
        // Back closes the panel even though it was restored by the rotation.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.home_settings_layout).getVisibility());
        assertNull(activity.getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT"));
    }
}
