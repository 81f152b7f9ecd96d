/*
 * Stores user settings in one private SharedPreferences file, with a getter and setter for each
 * key. getInstance keeps a single instance built from the first caller's application context. Each
 * setter writes through apply, so getters see the new value at once while the disk write happens
 * in the background.
 */
package com.rb.hd.mxplayer.kxUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

public class PrefManager {

    private static final String PREFS_NAME = "kx_prefs";
    private static final String KEY_THEME = "theme";
    private static final String KEY_GRID_VIEW = "grid_view";
    private static final String KEY_BACKGROUND_AUDIO = "background_audio";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_PLAY_AS_AUDIO = "play_as_audio";

    private static PrefManager instance;
    private SharedPreferences prefs;

    public PrefManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Once the instance exists, later contexts are ignored; the test base clears this static field
     * by reflection to start fresh.
     */
    public static PrefManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setTheme(int index) {
        prefs.edit().putInt(KEY_THEME, index).apply();
    }

    public int getThemeIndex() {
        // Defaults when unset: theme index 0, list rather than grid, background audio off, and
        // full-sensor orientation.
        return prefs.getInt(KEY_THEME, 0);
    }

    public void setGridView(boolean gridView) {
        prefs.edit().putBoolean(KEY_GRID_VIEW, gridView).apply();
    }

    public boolean isGridView() {
        return prefs.getBoolean(KEY_GRID_VIEW, false);
    }

    public void setBackgroundAudioEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_BACKGROUND_AUDIO, enabled).apply();
    }

    public boolean isBackgroundAudioEnabled() {
        return prefs.getBoolean(KEY_BACKGROUND_AUDIO, false);
    }

    public void setOrientation(int orientation) {
        prefs.edit().putInt(KEY_ORIENTATION, orientation).apply();
    }

    public int getOrientation() {
        return prefs.getInt(KEY_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    public void setPlayAsAudio(boolean playAsAudio) {
        prefs.edit().putBoolean(KEY_PLAY_AS_AUDIO, playAsAudio).apply();
    }
}
