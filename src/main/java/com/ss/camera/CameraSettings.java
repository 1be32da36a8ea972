package com.ss.camera;

/** Keys under which the camera's settings are kept in the default SharedPreferences. */
public final class CameraSettings {

    /** Each camera keeps its own video quality. */
    public static String getVideoQualityPreferenceKey(int cameraId) {
        return "preference_video_quality_" + cameraId;
    }
}
