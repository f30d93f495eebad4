// Stand-in for GPUImage's GPUImageFilter: a filter is a colour matrix, no OpenGL.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    final ColorMatrix colorMatrix;

    /** The identity filter. */
    public GPUImageFilter() {
        this(new ColorMatrix());
    }

    /** The matrix is copied; later changes to the argument do not affect the filter. */
    public GPUImageFilter(ColorMatrix colorMatrix) {
        this.colorMatrix = new ColorMatrix(colorMatrix);
    }
}
