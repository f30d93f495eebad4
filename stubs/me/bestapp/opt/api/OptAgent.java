// Stand-in for the ad SDK's OptAgent: no ads are ever ready, so every show reports onAdNotReady at once.
package me.bestapp.opt.api;

import android.app.Activity;

public class OptAgent {

    private static final OptAgent INSTANCE = new OptAgent();

    public static OptAgent getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity) {
    }

    public void onDestory(Activity activity) {
    }

    public void showInterstitial(Activity activity, AdListener listener) {
        if (listener != null) {
            listener.onAdNotReady();
        }
    }

    public void showGift(Activity activity, AdListener listener) {
        if (listener != null) {
            listener.onAdNotReady();
        }
    }
}
