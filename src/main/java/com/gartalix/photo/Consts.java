package com.gartalix.photo;

/**
 * App-wide constants: the debug log switch and the log tag.
 */
public class Consts {

    /**
     * Gates the error logs in catch blocks; false keeps every caught error silent.
     */
    public static final boolean DEBUG_LOG = false;

    public static final String LOG_TAG = "PhotoCollage";
}
