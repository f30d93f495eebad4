/*
 * Loads the "init" native library on class load and silently ignores any failure.
 */
package com.gartalix.photo.utils;

public class InitUtil {
    static {
        try {
            System.loadLibrary("init");
        } catch (Throwable e) {
        }
    }

    public static void init(String id1, String id2) {
    }

    public native void initFromNative();
}
