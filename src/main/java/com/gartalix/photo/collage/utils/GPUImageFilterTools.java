package com.gartalix.photo.collage.utils;

import android.content.Context;
import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The photo filters offered in the filter bar, each a colour matrix. A filter is stored on a shape
 * by its name; "normal" means no filter.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        NORMAL, GRAYSCALE, SEPIA, INVERT, BRIGHTNESS, CONTRAST, SATURATION
    }

    /** Display names and types, index i of one matching index i of the other. */
    public static class FilterList {
        public List<String> names = new ArrayList<String>();
        public List<FilterType> filters = new ArrayList<FilterType>();
    }

    /**
     * Every caller gets this one instance, so changing its lists changes all name lookups.
     */
    private static final FilterList FILTER_LIST = new FilterList();

    static {
        for (FilterType type : FilterType.values()) {
            // Stored names are the lower-cased enum names, e.g. "sepia"; renaming a constant
            // leaves saved names unknown.
            FILTER_LIST.names.add(type.name().toLowerCase(Locale.US));
            FILTER_LIST.filters.add(type);
        }
    }

    public static FilterList getFilterList() {
        return FILTER_LIST;
    }

    /** The filter for a stored name; null for null, unknown names and "normal". */
    public static GPUImageFilter getFilterByName(Context context, String name) {
        int index = FILTER_LIST.names.indexOf(name);
        if (index < 0) {
            return null;
        }
        // "normal" is found here, but createFilterForType returns null for NORMAL.
        return createFilterForType(context, FILTER_LIST.filters.get(index));
    }

    /** A new filter for the type; null for NORMAL. */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        ColorMatrix matrix = new ColorMatrix();
        switch (type) {
            case GRAYSCALE:
                // Saturation 0 maps each pixel to its luminance grey.
                matrix.setSaturation(0f);
                break;
            case SEPIA:
                matrix.set(new float[] {
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            case INVERT:
                // Each colour channel becomes 255 minus itself; alpha is kept.
                matrix.set(new float[] {
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                break;
            case BRIGHTNESS:
                // Adds 40 (of 255) to each colour channel; results above 255 clamp.
                matrix.set(new float[] {
                        1, 0, 0, 0, 40,
                        0, 1, 0, 0, 40,
                        0, 0, 1, 0, 40,
                        0, 0, 0, 1, 0});
                break;
            case CONTRAST:
                // scale around mid-grey: c * x + 128 * (1 - c)
                float c = 1.4f;
                float t = 128f * (1 - c);
                matrix.set(new float[] {
                        c, 0, 0, 0, t,
                        0, c, 0, 0, t,
                        0, 0, c, 0, t,
                        0, 0, 0, 1, 0});
                break;
            case SATURATION:
                // 1 leaves colours as they are; 1.8 strengthens them by 80%.
                matrix.setSaturation(1.8f);
                break;
            default:
                return null;
        }
        return new GPUImageFilter(matrix);
    }
}
