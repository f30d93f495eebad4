package com.gartalix.photo.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small persistent key/value settings kept in SharedPreferences, so values survive restarts.
 */
public class AppConfig {

    private final SharedPreferences prefs;

    public AppConfig(Context context) {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        // apply writes to disk in the background; the new value can be read back at once.
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return prefs.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
