// Stand-in for the renamed Picasso Transformation interface (com.squareup.picasso1).
package com.squareup.picasso1;

import android.graphics.Bitmap;

/** As in Picasso: when a different bitmap is returned, the source must have been recycled. */
public interface Transformation {
    Bitmap transform(Bitmap source);

    String key();
}
