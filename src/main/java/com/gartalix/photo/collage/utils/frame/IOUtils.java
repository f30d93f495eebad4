package com.gartalix.photo.collage.utils.frame;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are ignored, so a failed final flush goes unreported.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
