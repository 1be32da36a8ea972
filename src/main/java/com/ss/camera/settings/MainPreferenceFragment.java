package com.ss.camera.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;

import com.cameraeditor.adjustable.R;
import com.ss.camera.MainActivity;
import com.ss.camera.billing.PrimeDetailActivity;

/** The main settings, shown in MainActivity under the settings header. */
public class MainPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.home_preference_main);
        findPreference("home_preference_video").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openVideoSettings();
                return true;
            }
        });
        findPreference("home_preference_privacy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), PrimeDetailActivity.class));
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the header lies in the activity's layout, which exists from here on, also when the activity is made again
        onSubScreenClosed();
    }

    /**
     * The camera hardware is not driven here, so the video screen is told of the back camera's video qualities and
     * abilities by plain values.
     */
    private void openVideoSettings() {
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", 0);
        bundle.putStringArray("video_quality", getResources().getStringArray(R.array.home_video_quality));
        bundle.putStringArray("video_quality_string", getResources().getStringArray(R.array.home_video_quality_string));
        bundle.putBoolean("supports_force_video_4k", false);
        bundle.putBoolean("supports_video_stabilization", true);
        VideoPreferenceFragment fragment = new VideoPreferenceFragment();
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.home_settings_container, fragment).addToBackStack(null).commit();
    }

    /** Gives the header back to the main settings: their title, and back closes the settings. */
    public void onSubScreenClosed() {
        final MainActivity activity = (MainActivity) getActivity();
        ((TextView) activity.findViewById(R.id.title)).setText(R.string.home_settings);
        activity.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeSettings();
            }
        });
    }
}
