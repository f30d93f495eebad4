// Stand-in for the renamed Picasso RequestHandler (com.squareup.picasso1): only its progress callback type is used.
package com.squareup.picasso1;

public abstract class RequestHandler {

    public interface ProgressCallback {
        void progress(int percent);
    }
}
