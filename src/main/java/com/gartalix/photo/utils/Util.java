package com.gartalix.photo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

    public static boolean isAppInstalled(Context context, String pkgName) {
        // Null or empty names return false without asking the PackageManager.
        if (pkgName == null || "".equals(pkgName))
            return false;
        try {
            // A NameNotFoundException means not installed. GET_UNINSTALLED_PACKAGES also counts
            // packages uninstalled with their data kept.
            context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtil.getStatusBarHeight(context);
    }
}
