// Stand-in for the path-data and transform reading of the outside SVG library com.svgandroid:
// SVG `d` data (M L H V C S Q T A Z, absolute and relative), number lists and `transform` lists.
package com.svgandroid;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PathData {

    private static final Pattern TRANSFORM = Pattern.compile("([A-Za-z]+)\\s*\\(([^)]*)\\)");

    private final String s;
    private int i;

    private PathData(String s) {
        this.s = s;
    }

    /** Skips whitespace and commas; true while anything is left. */
    private boolean more() {
        while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',')) i++;
        return i < s.length();
    }

    private boolean nextIsNumber() {
        if (!more()) return false;
        char c = s.charAt(i);
        return Character.isDigit(c) || c == '-' || c == '+' || c == '.';
    }

    private void digits() {
        while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
    }

    private float num() {
        more();
        int start = i;
        if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) i++;
        digits();
        if (i < s.length() && s.charAt(i) == '.') {
            i++;
            digits();
        }
        if (i < s.length() && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
            i++;
            if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) i++;
            digits();
        }
        if (start == i) throw new IllegalArgumentException("number expected at " + i + " in: " + s);
        return Float.parseFloat(s.substring(start, i));
    }

    /** Arc flags may be written without separators ("a5 5 0 015 5"). */
    private boolean flag() {
        more();
        return s.charAt(i++) == '1';
    }

    /** All numbers of a list such as "0 0 120 160" or "1,2 3,4". */
    static float[] numbers(String text) {
        PathData t = new PathData(text);
        List<Float> list = new ArrayList<Float>();
        while (t.nextIsNumber()) list.add(t.num());
        float[] out = new float[list.size()];
        for (int k = 0; k < out.length; k++) out[k] = list.get(k);
        return out;
    }

    /** A transform list applied left to right as in SVG (the first one is outermost). */
    static Matrix transform(String text) {
        Matrix m = new Matrix();
        Matcher mt = TRANSFORM.matcher(text);
        while (mt.find()) {
            float[] a = numbers(mt.group(2));
            Matrix t = new Matrix();
            switch (mt.group(1)) {
                case "matrix":
                    t.setValues(new float[]{a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1});
                    break;
                case "translate":
                    t.setTranslate(a[0], a.length > 1 ? a[1] : 0);
                    break;
                case "scale":
                    t.setScale(a[0], a.length > 1 ? a[1] : a[0]);
                    break;
                case "rotate":
                    if (a.length >= 3) t.setRotate(a[0], a[1], a[2]);
                    else t.setRotate(a[0]);
                    break;
                default:
                    break;
            }
            m.preConcat(t);
        }
        return m;
    }

    static Path path(String d) {
        PathData t = new PathData(d);
        Path p = new Path();
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char cmd = ' ', last = ' ';
        while (t.more()) {
            if (Character.isLetter(d.charAt(t.i))) {
                cmd = d.charAt(t.i++);
            } else if (cmd == ' ') {
                throw new IllegalArgumentException("command expected at " + t.i + " in: " + d);
            }
            boolean rel = Character.isLowerCase(cmd);
            float ox = rel ? x : 0, oy = rel ? y : 0;
            char c = Character.toUpperCase(cmd);
            switch (c) {
                case 'M':
                    x = ox + t.num();
                    y = oy + t.num();
                    p.moveTo(x, y);
                    startX = x;
                    startY = y;
                    // further coordinate pairs are implicit line-tos
                    cmd = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + t.num();
                    y = oy + t.num();
                    p.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + t.num();
                    p.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + t.num();
                    p.lineTo(x, y);
                    break;
                case 'C':
                case 'S': {
                    float x1, y1;
                    if (c == 'C') {
                        x1 = ox + t.num();
                        y1 = oy + t.num();
                    } else {
                        boolean after = last == 'C' || last == 'S';
                        x1 = after ? 2 * x - ctrlX : x;
                        y1 = after ? 2 * y - ctrlY : y;
                    }
                    ctrlX = ox + t.num();
                    ctrlY = oy + t.num();
                    x = ox + t.num();
                    y = oy + t.num();
                    p.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                    break;
                }
                case 'Q':
                case 'T':
                    if (c == 'Q') {
                        ctrlX = ox + t.num();
                        ctrlY = oy + t.num();
                    } else {
                        boolean after = last == 'Q' || last == 'T';
                        ctrlX = after ? 2 * x - ctrlX : x;
                        ctrlY = after ? 2 * y - ctrlY : y;
                    }
                    x = ox + t.num();
                    y = oy + t.num();
                    p.quadTo(ctrlX, ctrlY, x, y);
                    break;
                case 'A': {
                    float rx = t.num(), ry = t.num(), rot = t.num();
                    boolean large = t.flag(), sweep = t.flag();
                    float x0 = x, y0 = y;
                    x = ox + t.num();
                    y = oy + t.num();
                    arc(p, x0, y0, rx, ry, rot, large, sweep, x, y);
                    break;
                }
                case 'Z':
                    p.close();
                    x = startX;
                    y = startY;
                    // numbers after Z have no command to repeat
                    last = c;
                    cmd = ' ';
                    continue;
                default:
                    throw new IllegalArgumentException("unknown command " + cmd + " in: " + d);
            }
            last = c;
        }
        return p;
    }

    /** Elliptic arc from the endpoint form, as cubic Béziers of at most 90° each. */
    private static void arc(Path p, float x0, float y0, float rx, float ry, float angle,
                            boolean large, boolean sweep, float x, float y) {
        if (x0 == x && y0 == y) return;
        if (rx == 0 || ry == 0) {
            p.lineTo(x, y);
            return;
        }
        double a = Math.abs(rx), b = Math.abs(ry);
        double phi = Math.toRadians(angle), cos = Math.cos(phi), sin = Math.sin(phi);
        double dx = (x0 - x) / 2.0, dy = (y0 - y) / 2.0;
        double x1 = cos * dx + sin * dy, y1 = -sin * dx + cos * dy;
        double lambda = x1 * x1 / (a * a) + y1 * y1 / (b * b);
        if (lambda > 1) {
            a *= Math.sqrt(lambda);
            b *= Math.sqrt(lambda);
        }
        double num = a * a * b * b - a * a * y1 * y1 - b * b * x1 * x1;
        double den = a * a * y1 * y1 + b * b * x1 * x1;
        double coef = Math.sqrt(Math.max(0, num / den)) * (large == sweep ? -1 : 1);
        double cxp = coef * a * y1 / b, cyp = -coef * b * x1 / a;
        double cx = cos * cxp - sin * cyp + (x0 + x) / 2.0;
        double cy = sin * cxp + cos * cyp + (y0 + y) / 2.0;
        double t1 = Math.atan2((y1 - cyp) / b, (x1 - cxp) / a);
        double dt = Math.atan2((-y1 - cyp) / b, (-x1 - cxp) / a) - t1;
        if (!sweep && dt > 0) dt -= 2 * Math.PI;
        else if (sweep && dt < 0) dt += 2 * Math.PI;
        int n = Math.max(1, (int) Math.ceil(Math.abs(dt) / (Math.PI / 2) - 1e-9));
        double step = dt / n, k = 4.0 / 3.0 * Math.tan(step / 4);
        float[] pts = new float[6];
        for (int s = 0; s < n; s++) {
            double u = t1 + s * step, v = u + step;
            double[] unit = {
                    Math.cos(u) - k * Math.sin(u), Math.sin(u) + k * Math.cos(u),
                    Math.cos(v) + k * Math.sin(v), Math.sin(v) - k * Math.cos(v),
                    Math.cos(v), Math.sin(v)};
            for (int j = 0; j < 6; j += 2) {
                double ux = a * unit[j], uy = b * unit[j + 1];
                pts[j] = (float) (cx + ux * cos - uy * sin);
                pts[j + 1] = (float) (cy + ux * sin + uy * cos);
            }
            if (s == n - 1) {
                pts[4] = x;
                pts[5] = y;
            }
            p.cubicTo(pts[0], pts[1], pts[2], pts[3], pts[4], pts[5]);
        }
    }
}
