package com.gartalix.photo.activity;

import android.support.v7.app.AppCompatActivity;

import com.gartalix.photo.utils.ThemeUtils;

/**
 * Base of the app's activities: routes the back key through onBackClick first.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The stored theme index, clamped to a valid row of ThemeUtils.themeColorArr.
     */
    public static int getThemeColor() {
        int pos = ThemeUtils.getThemeColorPos();
        // A stored value outside 0..length-1 is pulled to the nearest end, so callers can index
        // themeColorArr directly.
        return Math.max(0, Math.min(pos, ThemeUtils.themeColorArr.length - 1));
    }

    /**
     * Subclasses return true when they handled the back key themselves.
     */
    public boolean onBackClick() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!onBackClick()) {
            super.onBackPressed();
        }
    }
}
