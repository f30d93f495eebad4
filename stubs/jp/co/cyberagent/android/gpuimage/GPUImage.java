// Stand-in for GPUImage's GPUImage: applies the filter's colour matrix on a Canvas, no OpenGL, any thread.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The context is ignored here, while the library's constructor checks for OpenGL ES 2.0
     * support.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new mutable ARGB_8888 bitmap of the image's size; the image itself is untouched. */
    public Bitmap getBitmapWithFilterApplied() {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filter.colorMatrix));
        new Canvas(result).drawBitmap(image, 0, 0, paint);
        return result;
    }

    /** Drops the reference; the bitmap is not recycled. */
    public void deleteImage() {
        image = null;
    }
}
