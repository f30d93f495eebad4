/*
 * Converts between dp and pixels, reads screen and status-bar sizes, and sizes grid cells and
 * image decoding. For decoding, getMaxPixels builds a pixel budget from a clamped memory class and
 * the GL texture limit. getLargeImageSampleSize then picks the smallest integer divisor of the
 * image's outWidth and outHeight that fits under that budget.
 */
package com.gartalix.photo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;

import java.lang.reflect.Method;

public class DensityUtil {
    
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest, so 3dp at density 1.5
        // gives 4.5 + 0.5, which is 5px.
        return (int) (dpValue * scale + 0.5f);
    }
    
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
    
    public static int getScreenWidthDip(Context context) {
        return px2dip(context, context.getResources().getDisplayMetrics().widthPixels);
    }
    
    public static int getScreenHeightDip(Context context) {
        return px2dip(context, context.getResources().getDisplayMetrics().heightPixels);
    }
    
    /**
     * Tries divisors 1, 2, 3 and so on, not only powers of two. A 4000x3000 image with a budget of
     * 2097152 fails at 1 and 2 (3000000 pixels) and returns 3 (1333x1000). A budget of zero or
     * less returns 1.
     */
    public static int getLargeImageSampleSize(BitmapFactory.Options opt, int max_work_pixels) {
        int ratio = 1;
        while (max_work_pixels > 0) {
            int w = opt.outWidth / ratio;
            int h = opt.outHeight / ratio;
            int pixels = w * h;
            if (pixels <= max_work_pixels)
                return ratio;
            ratio++;
        }
        return ratio;
    }
    
    public static int getLargeImageSampleSize(Context context, BitmapFactory.Options opt) {
        int max_work_pixels = getMaxPixels(context);
        int ratio = 1;
        while (max_work_pixels > 0) {
            int w = opt.outWidth / ratio;
            int h = opt.outHeight / ratio;
            int pixels = w * h;
            if (pixels <= max_work_pixels)
                return ratio;
            ratio++;
        }
        return ratio;
    }
    
    private static final int SIZE_DEFAULT = 2048;
    private static final int SIZE_LIMIT = 2048 * 2;
    
    /*
     * Pixel budget for decoding: a third of the memory class in pixels,
     * capped by the square of the GL texture size limit.
     */
    public static int getMaxPixels(Context context) {
        // With memory class 24 this is 24 * 262144 = 6291456, and a third of that is 2097152. A
        // 4096 texture limit squares to 16777216, so 2097152 is returned.
        int max_total_pixels = getAutoMemoryClass(context) * PIXELS_PER_MB;
        int max_work_pixels = max_total_pixels / 3;
        
        int limit = getMaxTextureSize();
        // A reported limit of 0 falls back to 2048, which gives 4194304 pixels before the memory
        // cap.
        if (limit == 0) {
            limit = SIZE_DEFAULT;
        } else {
            limit = Math.min(limit, SIZE_LIMIT);
        }
        return Math.min(limit * limit, max_work_pixels);
    }
    
    private static final int MIN_MEMORY_CLASS = 16;
    private static final int MAX_MEMORY_CLASS = 24;
    private static final int MAX_LARGE_MEMORY_CLASS = 48;
    private static final int PIXELS_PER_MB = 256 * 1024;
    
    /**
     * A positive large memory class is clamped to 16..48; otherwise the normal class is clamped to
     * 16..24. For example, 256 becomes 48 and 12 becomes 16.
     */
    public static int getAutoMemoryClass(Context context) {
        ActivityManager amgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int mclass = amgr.getMemoryClass();
        int large_mclass = getLargeMemoryClass(amgr);
        if (large_mclass > 0) {
            return Math.min(Math.max(large_mclass, MIN_MEMORY_CLASS), MAX_LARGE_MEMORY_CLASS);
        } else {
            return Math.min(Math.max(mclass, MIN_MEMORY_CLASS), MAX_MEMORY_CLASS);
        }
    }
    
    /**
     * Looked up by reflection, so any failure yields -1 and getAutoMemoryClass uses the normal
     * class.
     */
    private static int getLargeMemoryClass(ActivityManager amgr) {
        try {
            Method m = ActivityManager.class.getMethod("getLargeMemoryClass");
            return (Integer) m.invoke(amgr);
        } catch (Exception e) {
        }
        return -1;
    }
    
    public static int getMaxImageSize(Context context) {
        return getMaxPixels(context);
    }
    
    public static int getMaxTextureSize() {
        // maxSize starts at 0 and is returned unchanged if GL writes nothing; getMaxPixels treats
        // 0 as unknown.
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }
    
    public static int getStatusBarHeight(Context context) {
        return getInternalDimensionSize(context.getResources(), "status_bar_height");
    }
    
    private static int getInternalDimensionSize(Resources res, String key) {
        int result = 0;
        // getIdentifier returns 0 when the platform dimension is absent, which leaves the result
        // at 0.
        int resourceId = res.getIdentifier(key, "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    public static int getGridItemSize(Context context, int numColumns, int spacing) {
        // Subtracts numColumns + 1 gaps, covering both edges and the spaces between cells, then
        // truncates. A 1080px width with 3 columns and spacing 10 gives (1080 - 40) / 3 = 346.
        return (getScreenWidth(context) - (numColumns + 1) * spacing) / numColumns;
    }
    
    public static int getGridItemSize(int width, int numColumns, int spacing) {
        return (width - (numColumns + 1) * spacing) / numColumns;
    }
    
    
}
