// Stand-in for the StackBlur library's StackBlurManager: a plain Java stack blur (triangle kernel, separable).
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {

    private final Bitmap image;

    public StackBlurManager(Bitmap image) {
        this.image = image;
    }

    /** A new ARGB_8888 bitmap of the same size, blurred by {@code radius} (at least 1); the source is untouched. */
    public Bitmap processNatively(int radius) {
        int r = Math.max(1, radius);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            blurLine(pixels, tmp, y * w, 1, w, r);
        }
        for (int x = 0; x < w; x++) {
            blurLine(tmp, pixels, x, w, h, r);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Blurs the n pixels at start, start + step, ... of in into out with weights r + 1 - |d|
     * (edges repeated). Running sums: sumOut holds the pixels at i - r..i, sumIn those at
     * i + 1..i + r + 1, and the weighted sum moves on by sumIn - sumOut.
     */
    private static void blurLine(int[] in, int[] out, int start, int step, int n, int r) {
        int div = (r + 1) * (r + 1);
        for (int shift = 0; shift < 32; shift += 8) {
            long sum = 0;
            long sumIn = 0;
            long sumOut = 0;
            for (int d = -r; d <= r + 1; d++) {
                int v = channel(in, start, step, n, d, shift);
                if (d <= r) {
                    sum += (r + 1 - Math.abs(d)) * v;
                }
                if (d <= 0) {
                    sumOut += v;
                } else {
                    sumIn += v;
                }
            }
            for (int i = 0; i < n; i++) {
                int index = start + i * step;
                int value = (int) ((sum + div / 2) / div) << shift;
                out[index] = shift == 0 ? value : out[index] | value;
                sum += sumIn - sumOut;
                int next = channel(in, start, step, n, i + 1, shift);
                sumOut += next - channel(in, start, step, n, i - r, shift);
                sumIn += channel(in, start, step, n, i + r + 2, shift) - next;
            }
        }
    }

    private static int channel(int[] in, int start, int step, int n, int i, int shift) {
        int clamped = i < 0 ? 0 : (i >= n ? n - 1 : i);
        return (in[start + clamped * step] >>> shift) & 0xFF;
    }
}
