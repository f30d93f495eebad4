// Stand-in for the ad SDK's AdListener: a class with no-op callbacks that callers override.
package me.bestapp.opt.api;

public class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdNotReady() {
    }
}
