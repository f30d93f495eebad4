// Stand-in for the outside SVG library com.svgandroid: SVG is a parsed document (made by SVGParser)
// that draws itself scaled onto a Canvas, and holds the editable cell rects of all-rect layouts.
package com.svgandroid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SVG {

    /** Root size in SVG units (as parseOrgSize reports it). */
    final int width, height;
    final Set<String> layers;
    private final List<Path> paths = new ArrayList<Path>();
    private final List<Paint> paints = new ArrayList<Paint>();
    /** True when some paint clears (inset mask), so drawing goes through an own layer. */
    boolean layered;
    RectF bounds;
    final RectF limits = new RectF();
    Path mainPath;
    final LinkedHashMap<String, RectF> rects = new LinkedHashMap<String, RectF>();
    boolean allRect;

    SVG(int width, int height, Set<String> layers) {
        this.width = width;
        this.height = height;
        this.layers = layers;
    }

    void add(Path path, Paint paint) {
        paths.add(path);
        paints.add(paint);
    }

    /** Bounding box of the bounds_ group of the requested layer (a copy), or null. */
    public RectF getBounds() {
        return bounds == null ? null : new RectF(bounds);
    }

    /** Extent of the selected geometry; the whole root when there is none. */
    public RectF getLimits() {
        return new RectF(limits);
    }

    /** Outline of the selected geometry in SVG units, or null. */
    public Path getMainPath() {
        return mainPath;
    }

    /** Draws at the origin, scaled from the root size to w x h. */
    public void drawPicture(Canvas canvas, int w, int h) {
        if (w <= 0 || h <= 0) return;
        int count = layered ? canvas.saveLayer(0, 0, w, h, null) : canvas.save();
        canvas.scale(w / (float) width, h / (float) height);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
        canvas.restoreToCount(count);
    }

    public Picture resizePicture(int w, int h) {
        Picture picture = new Picture();
        drawPicture(picture.beginRecording(w, h), w, h);
        picture.endRecording();
        return picture;
    }

    /** At least one layer, each made of exactly one axis-aligned rect. */
    public boolean isAllRect() {
        return allRect;
    }

    /** The live cell rects in layer order; callers may change them in place. */
    public List<RectF> getRectList() {
        return new ArrayList<RectF>(rects.values());
    }

    /** Replaces the cell rects: index i belongs to layer i. */
    public void setRectList(List<RectF> list) {
        int i = 0;
        for (Map.Entry<String, RectF> e : rects.entrySet()) {
            if (i < list.size()) e.setValue(list.get(i++));
        }
    }

    public String getLayerByRect(RectF rect) {
        for (Map.Entry<String, RectF> e : rects.entrySet()) {
            if (e.getValue() == rect) return e.getKey();
        }
        for (Map.Entry<String, RectF> e : rects.entrySet()) {
            if (e.getValue().equals(rect)) return e.getKey();
        }
        return null;
    }

    /** Layers whose edge (1 left, 2 right, 3 top, 4 bottom) lies within 1 of value. */
    public List<String> getSameEdgeRects(int edge, int value) {
        List<String> out = new ArrayList<String>();
        for (Map.Entry<String, RectF> e : rects.entrySet()) {
            RectF r = e.getValue();
            float v = edge == 1 ? r.left : edge == 2 ? r.right : edge == 3 ? r.top : r.bottom;
            if (Math.abs(v - value) <= 1) out.add(e.getKey());
        }
        return out;
    }

    public Set<String> getLayers() {
        return layers;
    }

    public RectF getRectBylayer(String layer) {
        return rects.get(layer);
    }

    /** The whole layout from the current cell rects, with a w x h root. */
    public String toSvgXml(int w, int h, float rx, float ry) {
        StringBuilder sb = head(w, h);
        for (Map.Entry<String, RectF> e : rects.entrySet()) {
            cell(sb, e.getValue(), e.getKey(), rx, ry);
        }
        return sb.append("</svg>").toString();
    }

    /** A layout holding the single cell layer at r. */
    public static String toSvgXml(RectF r, String layer, int w, int h, float rx, float ry) {
        return cell(head(w, h), r, layer, rx, ry).append("</svg>").toString();
    }

    private static StringBuilder head(int w, int h) {
        return new StringBuilder("<svg width=\"").append(w).append("\" height=\"").append(h)
                .append("\" xmlns=\"http://www.w3.org/2000/svg\">");
    }

    private static StringBuilder cell(StringBuilder sb, RectF r, String layer, float rx, float ry) {
        String geometry = "x=\"" + num(r.left) + "\" y=\"" + num(r.top) + "\" width=\"" + num(r.width())
                + "\" height=\"" + num(r.height()) + "\"";
        return sb.append("<g id=\"bounds_").append(layer).append("\" display=\"none\"><rect ").append(geometry)
                .append(" fill=\"#FFFFFF\" stroke=\"#000000\"/></g><g id=\"").append(layer).append("\"><rect ")
                .append(geometry).append(" rx=\"").append(num(rx)).append("\" ry=\"").append(num(ry))
                .append("\" style=\"fill:#cccccc;stroke:white;stroke-width:%;\"/></g>");
    }

    private static String num(float v) {
        String s = String.format(Locale.US, "%.3f", v).replaceAll("\\.?0+$", "");
        return s.equals("-0") ? "0" : s;
    }
}
