package com.gartalix.photo.collage;

import android.content.Context;
import android.util.DisplayMetrics;

public class Screen {

    /** Screen size in pixels as "widthxheight", e.g. "1080x1920". */
    public static String get(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Values follow the current rotation, so width and height swap in landscape.
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
