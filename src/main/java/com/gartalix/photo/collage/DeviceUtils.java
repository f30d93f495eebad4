package com.gartalix.photo.collage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {

    /**
     * "wifi", another lower-case network type name such as "mobile", or "none" when offline or
     * when the state cannot be read.
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE is not declared
            return "none";
        }
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Checked by type before the name is used, so Wi-Fi always yields "wifi".
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Locale.US keeps lower-casing the same under locales such as Turkish.
        return info.getTypeName().toLowerCase(Locale.US);
    }

    /** A new random session id, 32 hex digits. */
    public static String genSid() {
        // The 36-character UUID string loses its 4 hyphens, leaving 32.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
