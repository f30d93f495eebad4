// Stand-in for the ad SDK's InstAd: nothing is shown; show() reports the ad opened and then closed at once.
package me.bestapp.opt.api;

import android.app.Activity;

import me.bestapp.opt.model.AdItem;

public class InstAd {

    private final AdListener listener;

    public InstAd(Activity activity, AdItem adItem, AdListener listener) {
        this.listener = listener;
    }

    public void show() {
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
