// Stand-in for the renamed Picasso entry point (com.squareup.picasso1): a facade over Picasso 2.5.2.
package com.squareup.picasso1;

import android.content.Context;

public class Picasso {

    public enum LoadedFrom { MEMORY, DISK, NETWORK }

    public enum Priority { LOW, NORMAL, HIGH }

    private static Picasso instance;

    final com.squareup.picasso.Picasso picasso;

    private Picasso(com.squareup.picasso.Picasso picasso) {
        this.picasso = picasso;
    }

    /** Process-wide singleton, like Picasso 2.5.2's own with(). */
    public static synchronized Picasso with(Context context) {
        if (instance == null) {
            instance = new Picasso(com.squareup.picasso.Picasso.with(context));
        }
        return instance;
    }

    /** The string is a URI (file://, file:///android_asset/..., content://, android.resource://, http(s)://). */
    public RequestCreator load(String path) {
        return new RequestCreator(picasso.load(path));
    }
}
