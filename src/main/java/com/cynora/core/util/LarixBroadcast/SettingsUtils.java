/*
 * Chooses one camera from a streaming library's camera list. It returns the entry whose cameraId
 * is "0", falls back to the first entry when none matches, and returns null after logging when the
 * list is null or empty.
 */
package com.cynora.core.util.LarixBroadcast;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorsara.libstream.Streamer;

import java.util.List;

public final class SettingsUtils {
    private static final String TAG = "SettingsUtils";

    public static Streamer.CameraInfo getActiveCameraInfo(List<Streamer.CameraInfo> cameraInfoList, Context context) {
        if (cameraInfoList == null || cameraInfoList.size() == 0) {
            Log.e(TAG, "no camera found");
            return null;
        }

        PreferenceManager.getDefaultSharedPreferences(context);
        // The active camera is always the one with id "0"
        String active_camera = "0";

        Streamer.CameraInfo cameraInfo = null;

        // The loop never breaks, so with duplicate "0" ids the last match wins. A null cameraId
        // throws NullPointerException at equals.
        for (Streamer.CameraInfo item : cameraInfoList) {
            if (item.cameraId.equals(active_camera)) {
                cameraInfo = item;
            }
        }

        // For example, with ids "1" and "2" no entry matches, so the "1" entry is returned.
        if (cameraInfo == null) {
            cameraInfo = cameraInfoList.get(0);
        }

        return cameraInfo;
    }
}
