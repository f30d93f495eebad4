package com.gartalix.photo.utils;

import android.graphics.Matrix;

public class MatrixUtil {

    public static float getScaleX(Matrix matrix) {
        // getValues writes all nine entries, so the array needs nine slots.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
