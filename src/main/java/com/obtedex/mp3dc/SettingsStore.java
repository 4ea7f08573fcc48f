/*
 * Holds settings as static fields read by the playback and editing code, and moves them to and
 * from the default SharedPreferences. initPaths must run before loadSettings with loadAll true,
 * and before saveSettings, because both use the recentPaths entries. Numbers are stored as strings
 * and parsed on load.
 */
package com.obtedex.mp3dc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class SettingsStore {
    /**
     * There are five recent path slots, and an empty buffer marks a slot as unused.
     */
    public static StringBuffer[] recentPaths;
    public static StringBuffer downloadDir;

    public static boolean aacHeDouble = true;
    public static boolean aacHeStereo = true;
    public static int bottomLevel = 48;
    // length of the playback position delay buffer
    public static int syncAdjust = 12;

    public SettingsStore() {
    }

    /**
     * init directories
     */
    public static void initPaths() {
        SettingsStore.recentPaths = new StringBuffer[5];
        for (int i = 0; i < 5; i++) SettingsStore.recentPaths[i] = new StringBuffer("");
        SettingsStore.downloadDir = new StringBuffer();
        try {
            // If the public downloads directory lookup throws, downloadDir stays empty.
            SettingsStore.downloadDir.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        } catch (Exception ignored) {
        }
    }

    /**
     * load config settings
     */
    public static void loadSettings(Context context, boolean loadAll) {
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With loadAll false, the recent paths are kept and only codec, level and sync settings
        // are reread.
        if (loadAll) {
            for (int i = 0; i < 5; i++) {
                SettingsStore.recentPaths[i].setLength(0);
                SettingsStore.recentPaths[i].append(appPreferences.getString("recent" + i, ""));
            }
        }
        aacHeDouble = appPreferences.getBoolean("aac_he_double", true);
        aacHeStereo = appPreferences.getBoolean("aac_he_stereo", true);
        // The value is stored as a string, hence parseInt, with 48 as the default.
        bottomLevel = Integer.parseInt(appPreferences.getString("bottom_level", "48"));
        // Must be at least 1 and within delayLine's length, since delayLine[syncAdjust - 1] is
        // written.
        syncAdjust = Integer.parseInt(appPreferences.getString("sync_adjust", "12"));
    }

    /**
     * save config settings
     */
    public static void saveSettings(Context context) {
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor preferencesEditor = appPreferences.edit();
        // All keys are cleared and committed first. This removes stale entries, such as a recent4
        // left from an earlier longer list.
        preferencesEditor.clear().commit();

        int counter = 0;
        // Non-empty slots are renumbered without gaps, so filled slots 0 and 2 are saved as
        // recent0 and recent1.
        for (int i = 0; i < 5; i++) {
            if (SettingsStore.recentPaths[i].length() > 0) {
                preferencesEditor.putString("recent" + counter++, SettingsStore.recentPaths[i].toString());
            }
        }
        preferencesEditor.putBoolean("aac_he_double", SettingsStore.aacHeDouble);
        preferencesEditor.putBoolean("aac_he_stereo", SettingsStore.aacHeStereo);
        preferencesEditor.putString("bottom_level", Integer.toString(SettingsStore.bottomLevel));
        preferencesEditor.putString("sync_adjust", Integer.toString(SettingsStore.syncAdjust));
        // commit writes synchronously, unlike apply.
        preferencesEditor.commit();
    }
}
