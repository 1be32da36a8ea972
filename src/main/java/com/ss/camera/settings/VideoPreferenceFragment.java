/*
 * Builds the video settings screen from preference_video and trims it to what the camera supports,
 * using the arguments bundle: cameraId, the paired video_quality and video_quality_string arrays,
 * and the 4K and stabilization support flags. It also relabels the host MainActivity's title and
 * makes its back button pop this screen and call onSubScreenClosed on the fragment tagged
 * PREFERENCE_FRAGMENT. While resumed, it listens to the default SharedPreferences so two-state
 * preferences follow changes made elsewhere.
 */
package com.ss.camera.settings;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cameraeditor.adjustable.R;
import com.ss.camera.CameraSettings;
import com.ss.camera.MainActivity;
import com.umeng.analytics.MobclickAgent;

public final class VideoPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.preference_video);

        // Any failure here, such as a host that is not a MainActivity or a layout without the back
        // button, silently skips the title and back wiring, and the rest of the screen still
        // builds.
        try {
            final MainActivity activity = (MainActivity) this.getActivity();
            final TextView textViewTitle = (TextView) activity.findViewById(R.id.title);
            final ImageButton imageButtonBack = (ImageButton) activity.findViewById(R.id.back);

            if (textViewTitle != null) {
                textViewTitle.setText(getResources().getString(R.string.settings_video));
            }

            // Pops this screen off the back stack first, then tells the main settings fragment the
            // sub screen has closed. The cast expects the PREFERENCE_FRAGMENT tag to hold a
            // MainPreferenceFragment.
            imageButtonBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    MainActivity mainActivity = (MainActivity) VideoPreferenceFragment.this.getActivity();

                    FragmentManager fragmentManager = mainActivity.getFragmentManager();
                    fragmentManager.popBackStack();

                    ((MainPreferenceFragment) fragmentManager.findFragmentByTag("PREFERENCE_FRAGMENT")).onSubScreenClosed();

                }
            });

        } catch (Exception ignored) {
        }

        // Arguments must be set before this fragment is added. A missing key reads as 0, null or
        // false in the lookups below.
        Bundle b = this.getArguments();
        int cameraId = b.getInt("cameraId");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        String[] sizes = b.getStringArray("video_quality");
        String[] descriptions = b.getStringArray("video_quality_string");

        if (sizes != null && descriptions != null) {
            // The arrays are paired by index: with two sizes, entries[0] shows descriptions[0] and
            // picking it stores sizes[0]. Both arrays are sized from sizes, so descriptions needs
            // at least that many items.
            CharSequence[] entries = new CharSequence[sizes.length];
            CharSequence[] entryValues = new CharSequence[sizes.length];

            for (int i = 0; i < sizes.length; i++) {
                entries[i] = descriptions[i];
                entryValues[i] = sizes[i];
            }

            ListPreference listPreference = (ListPreference) findPreference("preference_video_quality");
            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);

            // The stored value is read from a per-camera key, defaulting to an empty string, and
            // the preference is rebound to that key, so each cameraId keeps its own quality
            // choice.
            String key = CameraSettings.getVideoQualityPreferenceKey(cameraId);
            String value = sharedPreferences.getString(key, "");
            listPreference.setValue(value);
            listPreference.setKey(key);

            PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("preference_screen_video_settings");
            preferenceGroup.removePreference(listPreference);

        } else {
            Preference videoQualityPreference = findPreference("preference_video_quality");
            PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("preference_screen_video_settings");
            preferenceGroup.removePreference(videoQualityPreference);
        }

        // An absent flag reads as false, so the 4K option is removed from the debugging category
        // unless the bundle marks it supported and both quality arrays were given.
        boolean video4KSupported = b.getBoolean("supports_force_video_4k");

        if (!video4KSupported || sizes ==null || descriptions ==null) {
            Preference preference = findPreference("preference_force_video_4k");
            PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("preference_category_video_debugging");
            preferenceGroup.removePreference(preference);
        }

        boolean videoStabilizationSupported = b.getBoolean("supports_video_stabilization");
        // Likewise removed from the top screen when the flag is absent or false.
        if (!videoStabilizationSupported) {
            Preference preference = findPreference("preference_video_stabilization");
            PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("preference_screen_video_settings");
            preferenceGroup.removePreference(preference);
        }



        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("preference_screen_video_settings");
        Preference preference = findPreference("preference_video_quality");
        if (preference != null) {
            preferenceGroup.removePreference(preference);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("VideoPreferenceFragment");  //统计页面
        MobclickAgent.onResume(getActivity());          //统计时长

        // Reads the theme's colorBackground, falling back to opaque black 0xFF000000, and paints
        // the fragment view with it. The typed array is recycled once the color is read.
        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        int color = typedArray.getColor(0, 0xFF000000);

        // The list below loses its dividers, overscroll effect and vertical scrollbar.
        View view = getView();
        view.setBackgroundColor(color);
        ((ListView) getView().findViewById(android.R.id.list)).setDivider(null);
        ((ListView) getView().findViewById(android.R.id.list)).setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((ListView) getView().findViewById(android.R.id.list)).setVerticalScrollBarEnabled(false);
        typedArray.recycle();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registered here and unregistered in onPause, so changes are mirrored only while this
        // screen is in front.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("VideoPreferenceFragment");
        MobclickAgent.onPause(getActivity());

        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys not on this screen, and null fails instanceof, so
        // only on-screen two-state preferences are updated. A missing stored value reads as true.
        Preference pref = findPreference(key);
        if (pref instanceof TwoStatePreference) {
            TwoStatePreference twoStatePref = (TwoStatePreference) pref;
            boolean currentState = sharedPreferences.getBoolean(key, true);
            twoStatePref.setChecked(currentState);
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean handled = super.onPreferenceTreeClick(preferenceScreen, preference);

        return handled;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

}
