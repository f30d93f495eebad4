// Stand-in for the outside SVG library com.svgandroid: SVGParser reads the SVG subset the app writes
// and bundles (photo-cell layers with bounds groups, sizes, fills, outline strokes with the "%"
// stroke-width placeholder) into an SVG drawn with android.graphics.
package com.svgandroid;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {

    /** Default gap between cells and sticker border, in view pixels (templates with margin < 0). */
    public static final float DEFAULT_STROKE_WIDTH_FACT = 8f;

    private static final String BOUNDS = "bounds_";
    private static final int FULL = 0, MASK = 1, OUTLINE = 2;
    private static final Set<String> HIDDEN_TAGS = new LinkedHashSet<String>(
            Arrays.asList("defs", "clipPath", "mask", "symbol", "pattern", "marker"));
    private static final Pattern NUMBER = Pattern.compile("^[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    /**
     * Ids X having both a {@code <g id="X">} and a {@code <g id="bounds_X">}, in document order;
     * null for null or unreadable markup.
     */
    public static Set<String> parseLayersWithBound(String xml) {
        if (xml == null) return null;
        try {
            List<String> ids = new ArrayList<String>();
            XmlPullParser p = parser(xml);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && "g".equals(local(p.getName()))) {
                    String id = attrs(p).get("id");
                    if (id != null) ids.add(id);
                }
            }
            Set<String> layers = new LinkedHashSet<String>();
            for (String id : ids) {
                if (!id.startsWith(BOUNDS) && ids.contains(BOUNDS + id)) layers.add(id);
            }
            return layers;
        } catch (Exception e) {
            return null;
        }
    }

    /** {width, height} of the root (its viewBox when they are missing), or null. */
    public static int[] parseOrgSize(String xml) {
        try {
            XmlPullParser p = parser(xml);
            for (int e = p.getEventType(); e != XmlPullParser.START_TAG; e = p.next()) {
                if (e == XmlPullParser.END_DOCUMENT) return null;
            }
            float[] size = rootSize(attrs(p));
            return size == null ? null : new int[]{Math.round(size[0]), Math.round(size[1])};
        } catch (Exception e) {
            return null;
        }
    }

    /** The whole visible document with its own fills and strokes ("%" widths are not drawn). */
    public static SVG getSVGFromString(String xml) {
        return build(xml, FULL, null, 0, 0, 0);
    }

    /**
     * Outline strokes of all layers (of every visible shape when there are no layers), no fills.
     * "%" and unstroked shapes get strokeWidth (SVG units); a stroke whose RGB is searchColor's
     * is drawn in replaceColor.
     */
    public static SVG getSVGFromString(String xml, float strokeWidth, int searchColor, int replaceColor, boolean unused) {
        return build(xml, OUTLINE, null, strokeWidth, searchColor, replaceColor);
    }

    /** Fill mask of one layer (null = whole visible document), shrunk by inset SVG units per side. */
    public static SVG getSVGFromString(String xml, String layer, float inset, boolean unused) {
        return build(xml, MASK, layer, inset, 0, 0);
    }

    /** The outline mode restricted to one layer (null = as for all layers). */
    public static SVG getSVGFromString(String xml, String layer, float strokeWidth, int searchColor, int replaceColor, boolean unused) {
        return build(xml, OUTLINE, layer, strokeWidth, searchColor, replaceColor);
    }

    /** One drawable element; geometry in root SVG units. */
    static final class Shape {
        Path path;
        RectF rect; // set for an axis-aligned <rect>
        float rx, ry, strokeWidth;
        Integer fill, stroke; // null = none
        boolean percent, hidden;
        String layer, boundsOf;
    }

    /** Inherited presentation and position of the current element. */
    private static final class State {
        final Matrix matrix = new Matrix();
        String fill = "black", stroke = "none", strokeWidth = "1", layer, boundsOf;
        float opacity = 1, fillOpacity = 1, strokeOpacity = 1;
        boolean hidden;

        State child(Map<String, String> a) {
            State s = new State();
            s.matrix.set(matrix);
            s.fill = a.containsKey("fill") ? a.get("fill") : fill;
            s.stroke = a.containsKey("stroke") ? a.get("stroke") : stroke;
            s.strokeWidth = a.containsKey("stroke-width") ? a.get("stroke-width") : strokeWidth;
            s.fillOpacity = a.containsKey("fill-opacity") ? number(a.get("fill-opacity"), 1) : fillOpacity;
            s.strokeOpacity = a.containsKey("stroke-opacity") ? number(a.get("stroke-opacity"), 1) : strokeOpacity;
            s.opacity = opacity * number(a.get("opacity"), 1);
            s.hidden = hidden || "none".equals(a.get("display"));
            s.layer = layer;
            s.boundsOf = boundsOf;
            if (a.containsKey("transform")) s.matrix.preConcat(PathData.transform(a.get("transform")));
            return s;
        }
    }

    private static SVG build(String xml, int mode, String layer, float amount, int search, int replace) {
        Set<String> layers = parseLayersWithBound(xml);
        if (layers == null) throw new IllegalArgumentException("unreadable SVG: " + xml);
        List<Shape> shapes = new ArrayList<Shape>();
        float[] size = null;
        try {
            XmlPullParser p = parser(xml);
            Deque<State> stack = new ArrayDeque<State>();
            State st = new State();
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.END_TAG) st = stack.pop();
                if (e != XmlPullParser.START_TAG) continue;
                String tag = local(p.getName());
                Map<String, String> a = attrs(p);
                boolean root = stack.isEmpty();
                stack.push(st);
                st = st.child(a);
                if (root) {
                    size = rootSize(a);
                    float[] vb = a.containsKey("viewBox") ? PathData.numbers(a.get("viewBox")) : null;
                    if (size != null && vb != null && vb.length == 4 && vb[2] > 0 && vb[3] > 0) {
                        st.matrix.preScale(size[0] / vb[2], size[1] / vb[3]);
                        st.matrix.preTranslate(-vb[0], -vb[1]);
                    }
                } else if (HIDDEN_TAGS.contains(tag)) {
                    st.hidden = true;
                } else if ("g".equals(tag)) {
                    String id = a.get("id");
                    if (layers.contains(id)) st.layer = id;
                    else if (id != null && id.startsWith(BOUNDS) && layers.contains(id.substring(BOUNDS.length()))) {
                        st.boundsOf = id.substring(BOUNDS.length());
                    }
                } else {
                    Shape s = shape(tag, a, st);
                    if (s != null) shapes.add(s);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException(e);
        }

        RectF tmp = new RectF();
        if (size == null) {
            // no declared size: the extent of the geometry from the origin
            size = new float[]{1, 1};
            for (Shape s : shapes) {
                s.path.computeBounds(tmp, true);
                size[0] = Math.max(size[0], tmp.right);
                size[1] = Math.max(size[1], tmp.bottom);
            }
        }
        SVG svg = new SVG(Math.max(1, Math.round(size[0])), Math.max(1, Math.round(size[1])), layers);
        // non-finite or negative widths (before layout) count as 0; at most the larger side
        float max = Math.max(svg.width, svg.height);
        float width = amount > 0 && !Float.isInfinite(amount) ? Math.min(amount, max) : 0;
        int replaceColor = (replace >>> 24) == 0 ? replace | 0xFF000000 : replace;
        Path main = new Path();
        boolean any = false;
        for (Shape s : shapes) {
            if (layer != null && layer.equals(s.boundsOf)) {
                s.path.computeBounds(tmp, true);
                if (svg.bounds == null) svg.bounds = new RectF(tmp);
                else svg.bounds.union(tmp);
            }
            if (s.hidden || s.boundsOf != null) continue;
            boolean use = layer != null ? layer.equals(s.layer)
                    : mode != OUTLINE || layers.isEmpty() || s.layer != null;
            if (mode != FULL && !use) continue;
            s.path.computeBounds(tmp, true);
            if (any) svg.limits.union(tmp);
            else svg.limits.set(tmp);
            main.addPath(s.path);
            any = true;
            if (mode == FULL) {
                if (s.fill != null) svg.add(s.path, paint(s.fill, Paint.Style.FILL, 0));
                if (s.stroke != null && !s.percent && s.strokeWidth > 0) {
                    svg.add(s.path, paint(s.stroke, Paint.Style.STROKE, s.strokeWidth));
                }
            } else if (mode == MASK) {
                if (s.fill == null) continue;
                if (s.rect != null) {
                    RectF r = new RectF(s.rect);
                    r.inset(width, width);
                    if (r.width() <= 0 || r.height() <= 0) continue;
                    Path rp = new Path();
                    rp.addRoundRect(r, Math.max(0, s.rx - width), Math.max(0, s.ry - width), Path.Direction.CW);
                    svg.add(rp, paint(s.fill, Paint.Style.FILL, 0));
                } else {
                    svg.add(s.path, paint(s.fill, Paint.Style.FILL, 0));
                    if (width > 0) {
                        Paint clear = paint(0, Paint.Style.STROKE, 2 * width);
                        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        svg.add(s.path, clear);
                        svg.layered = true;
                    }
                }
            } else {
                int color = s.stroke == null ? Color.WHITE : s.stroke;
                float w = s.stroke == null || s.percent ? width : s.strokeWidth;
                if (search != replace && (color & 0xFFFFFF) == (search & 0xFFFFFF)) color = replaceColor;
                if (w > 0) svg.add(s.path, paint(color, Paint.Style.STROKE, w));
            }
        }
        if (!any) svg.limits.set(0, 0, svg.width, svg.height);
        svg.mainPath = any ? main : null;

        // cell rects: exactly one visible axis-aligned <rect> per layer
        boolean allRect = !layers.isEmpty();
        for (String l : layers) {
            Shape only = null;
            int count = 0;
            for (Shape s : shapes) {
                if (!s.hidden && l.equals(s.layer)) {
                    only = s;
                    count++;
                }
            }
            if (count == 1 && only.rect != null) svg.rects.put(l, new RectF(only.rect));
            else allRect = false;
        }
        svg.allRect = allRect;
        return svg;
    }

    private static Shape shape(String tag, Map<String, String> a, State st) {
        Path path = new Path();
        RectF rect = null;
        float rx = 0, ry = 0;
        switch (tag) {
            case "rect": {
                float x = number(a.get("x"), 0), y = number(a.get("y"), 0);
                float w = number(a.get("width"), 0), h = number(a.get("height"), 0);
                if (!(w > 0) || !(h > 0)) return null;
                rect = new RectF(x, y, x + w, y + h);
                rx = number(a.containsKey("rx") ? a.get("rx") : a.get("ry"), 0);
                ry = number(a.containsKey("ry") ? a.get("ry") : a.get("rx"), 0);
                rx = Math.max(0, Math.min(rx, w / 2));
                ry = Math.max(0, Math.min(ry, h / 2));
                path.addRoundRect(rect, rx, ry, Path.Direction.CW);
                break;
            }
            case "circle":
                path.addCircle(number(a.get("cx"), 0), number(a.get("cy"), 0), number(a.get("r"), 0), Path.Direction.CW);
                break;
            case "ellipse": {
                float cx = number(a.get("cx"), 0), cy = number(a.get("cy"), 0);
                float ex = number(a.get("rx"), 0), ey = number(a.get("ry"), 0);
                path.addOval(new RectF(cx - ex, cy - ey, cx + ex, cy + ey), Path.Direction.CW);
                break;
            }
            case "line":
                path.moveTo(number(a.get("x1"), 0), number(a.get("y1"), 0));
                path.lineTo(number(a.get("x2"), 0), number(a.get("y2"), 0));
                break;
            case "polyline":
            case "polygon": {
                float[] pts = PathData.numbers(a.containsKey("points") ? a.get("points") : "");
                for (int k = 0; k + 1 < pts.length; k += 2) {
                    if (k == 0) path.moveTo(pts[0], pts[1]);
                    else path.lineTo(pts[k], pts[k + 1]);
                }
                if (tag.equals("polygon")) path.close();
                break;
            }
            case "path":
                path = PathData.path(a.containsKey("d") ? a.get("d") : "");
                break;
            default:
                return null;
        }
        Shape s = new Shape();
        path.transform(st.matrix);
        s.path = path;
        float[] v = new float[9];
        st.matrix.getValues(v);
        if (rect != null && v[Matrix.MSKEW_X] == 0 && v[Matrix.MSKEW_Y] == 0) {
            st.matrix.mapRect(rect);
            s.rect = rect;
            s.rx = rx * Math.abs(v[Matrix.MSCALE_X]);
            s.ry = ry * Math.abs(v[Matrix.MSCALE_Y]);
        }
        s.fill = color(st.fill, st.opacity * st.fillOpacity);
        s.stroke = color(st.stroke, st.opacity * st.strokeOpacity);
        s.percent = st.strokeWidth.contains("%");
        s.strokeWidth = s.percent ? 0 : number(st.strokeWidth, 1) * st.matrix.mapRadius(1);
        s.hidden = st.hidden;
        s.layer = st.layer;
        s.boundsOf = st.boundsOf;
        return s;
    }

    private static Paint paint(int color, Paint.Style style, float width) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(style);
        p.setStrokeWidth(width);
        return p;
    }

    /** ARGB of #rgb, #rrggbb, a colour name or rgb(); null for none. Unknown values are black. */
    private static Integer color(String v, float alpha) {
        if (v == null || v.isEmpty() || v.equals("none") || v.equals("transparent")) return null;
        int c;
        try {
            if (v.startsWith("#") && v.length() == 4) {
                c = Color.rgb(Character.digit(v.charAt(1), 16) * 17, Character.digit(v.charAt(2), 16) * 17,
                        Character.digit(v.charAt(3), 16) * 17);
            } else if (v.startsWith("rgb")) {
                float[] n = PathData.numbers(v.substring(v.indexOf('(') + 1).replace("%", ""));
                float f = v.contains("%") ? 2.55f : 1;
                c = Color.rgb(Math.round(n[0] * f), Math.round(n[1] * f), Math.round(n[2] * f));
            } else {
                c = Color.parseColor(v);
            }
        } catch (RuntimeException e) {
            c = Color.BLACK;
        }
        int a = Math.round(Color.alpha(c) * Math.max(0, Math.min(1, alpha)));
        return (c & 0xFFFFFF) | (a << 24);
    }

    /** Width and height of the root (units such as px ignored), else its viewBox size; null if neither. */
    private static float[] rootSize(Map<String, String> a) {
        float[] vb = a.containsKey("viewBox") ? PathData.numbers(a.get("viewBox")) : null;
        boolean hasBox = vb != null && vb.length == 4;
        String ws = a.get("width"), hs = a.get("height");
        float w = ws == null || ws.contains("%") ? Float.NaN : number(ws, Float.NaN);
        float h = hs == null || hs.contains("%") ? Float.NaN : number(hs, Float.NaN);
        if (!(w > 0)) w = hasBox ? vb[2] : Float.NaN;
        if (!(h > 0)) h = hasBox ? vb[3] : Float.NaN;
        return w > 0 && h > 0 ? new float[]{w, h} : null;
    }

    /** The leading number of a value such as "12.5px", or def when there is none. */
    private static float number(String v, float def) {
        if (v == null) return def;
        Matcher m = NUMBER.matcher(v.trim());
        return m.find() ? Float.parseFloat(m.group()) : def;
    }

    private static XmlPullParser parser(String xml) throws XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        return p;
    }

    private static String local(String name) {
        return name.substring(name.indexOf(':') + 1);
    }

    /** Attributes by local name, overridden by the entries of a style attribute. */
    private static Map<String, String> attrs(XmlPullParser p) {
        Map<String, String> a = new HashMap<String, String>();
        for (int k = 0; k < p.getAttributeCount(); k++) {
            a.put(local(p.getAttributeName(k)), p.getAttributeValue(k).trim());
        }
        String style = a.get("style");
        if (style != null) {
            for (String decl : style.split(";")) {
                int c = decl.indexOf(':');
                if (c > 0) a.put(decl.substring(0, c).trim(), decl.substring(c + 1).trim());
            }
        }
        return a;
    }
}
