/*
 * Serializable aspect ratio with optional frame and background urls, layout data and preset
 * sticker arrays; getRatioStr reduces the ratio by its greatest common divisor.
 */
package com.gartalix.photo.collage.model;

import java.io.Serializable;

public class Ratio implements Serializable {
    public int aspectX;
    public int aspectY;
    public String frameUrl;
    public String bgUrl;
    public boolean isSelect;
    public boolean isDefault;

    public String layoutData;
    public ImageStickerData[] freeSticks;
    public SvgStickerData[] freeShapes;
    public TextStickerData[] freeTexts;

    /**
     * Euclid's algorithm; when either argument is 0 it returns the other, so gcd(0, 0) is 0.
     */
    private static int gcd(int a, int b) {
        return (b == 0 || a == 0) ? a + b : gcd(b, a % b);
    }

    public String getRatioStr() {
        // Example: 1080 and 1920 have gcd 120, giving "9:16". If both are 0, gcdSize is 0 and the
        // division throws ArithmeticException.
        int gcdSize = gcd(aspectX, aspectY);
        return aspectX / gcdSize + ":" + aspectY / gcdSize;
    }
}
