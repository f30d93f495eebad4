/*
 * Shows a shape built from SVG layout markup and filled by an image held in an SVGShape, with an
 * outline drawn on top. The outline's thickness comes from the margin, and its fill is either a
 * solid colour or a background image masked to the outline. Size, ratio, frame, background and
 * margin changes are forwarded to the SVGShape and clear the cached parsed outline, which initSvg
 * rebuilds on the next draw. Background images load asynchronously through bgLoadTarget on screen,
 * and synchronously in a CollageSaveView. copyTo, toData and fromData move this state into a save
 * view or a data record.
 */
package com.gartalix.photo.collage.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.gartalix.photo.Consts;
import com.gartalix.photo.collage.model.SvgStickerData;
import com.gartalix.photo.collage.utils.Utils;
import com.squareup.picasso1.MemoryPolicy;
import com.squareup.picasso1.Picasso;
import com.squareup.picasso1.Target;
import com.svgandroid.SVG;
import com.svgandroid.SVGParser;

import java.io.IOException;
import java.util.Set;

public class SvgSticker extends BaseSticker {

    /**
     * Cached parsed outline; every change that affects size, stroke width or colours sets it to
     * null so initSvg parses again.
     */
    private SVG svg;

    private SVGShape svgShape;
    private Paint paint = new Paint();
    private String bgPath;
    private Bitmap bgBmp;
    /**
     * Solid outline fill; 0 means the solid fill is off and bgPath is used instead, see
     * updateBgPath.
     */
    private int bgColor = Color.WHITE;
    /**
     * True while an asynchronous load is in flight, so drawSticker doesn't start another request
     * on every frame.
     */
    private boolean bgLoading = false;
    private float strokeWidth = 0;

    /**
     * SRC_IN draws the source only where the destination already has pixels, which is how the
     * background is clipped to the outline.
     */
    private Xfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private Target bgLoadTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A load for a background that has since changed is dropped.
            if (!bgLoading) {
                return;
            }
            bgBmp = bitmap;
            bgLoading = false;
            collageView.invalidate();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // With bgBmp still null and the flag cleared, the next drawSticker requests the image
            // again.
            bgLoading = false;
        }
    };

    private float margin = SVGParser.DEFAULT_STROKE_WIDTH_FACT;

    public SvgSticker(CollageView collageView) {
        super(collageView);
    }

    /**
     * Builds a plain rectangle 128 wide whose height follows ratio, e.g. ratio 0.75 gives 128 by
     * 96; the visible group is named l1, the same fallback layer name growBy and setRatio use.
     */
    public static String getDefaultLayoutData(float ratio) {
        int width = 128;
        int height = (int) (width * ratio);
        return "<svg width=\"" + width + "\" height=\"" + height + "\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:svg=\"http://www.w3.org/2000/svg\">" +
                "<g id=\"bounds_l1\" display=\"none\"> <rect  fill=\"#FFFFFF\" stroke=\"#000000\" width=\"" + width + "\" height=\"" + height + "\" />" +
                "</g><g id=\"l1\"><rect style=\"fill:#cccccc;stroke:white;stroke-width:%;\" width=\"" + width + "\" height=\"" + height + "\" y=\"0\" x=\"0\"/></g></svg>";
    }

    /**
     * Returns false so long presses and double taps are not consumed by this sticker.
     */
    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    public void moveBy(float dx, float dy) {
        if (isLocked) {
            // when locked, drag pans the image inside the shape instead of moving the sticker
            svgShape.translateImage(-dx, -dy);
        } else {
            super.moveBy(dx, dy);
        }
    }

    /**
     * Takes the new absolute width and height, not deltas, and grows stickerRect about its centre:
     * a 100 by 80 rect with dw 120 and dh 100 gives halfW and halfH of 10, so inset(-10, -10)
     * widens each side by 10.
     */
    @Override
    public void growBy(float dw, float dh) {
        RectF r = new RectF(stickerRect);
        // Rectangular shapes get new markup at the new size, rounded up, so the markup matches the
        // sticker.
        if (svgShape.isRectShape()) {
            String layer = svgShape.getLayer();

            String xml = SVG.toSvgXml(new RectF(0, 0, dw, dh), layer == null ? "l1" : layer, (int) Math.ceil(dw), (int) Math.ceil(dh), 0, 0);
            svgShape.setSvgXml(xml, layer);
        }
        svgShape.resize(dw, dh);
        float halfW = (dw - r.width()) / 2;
        float halfH = (dh - r.height()) / 2;
        r.inset(-halfW, -halfH);
        stickerRect.set(r);
        // Stroke width depends on getWidth, so the cached outline is dropped.
        svg = null;
    }

    /**
     * Uses the first layer the parser reports, or null when there is none, and returns the shape's
     * size in whole pixels.
     */
    public int[] init(String svgXml, String frameImagePath, String imagePath, int width, int height) {
        Set<String> keys = SVGParser.parseLayersWithBound(svgXml);
        String layer = null;
        if (keys != null && !keys.isEmpty()) {
            layer = keys.iterator().next();
        }
        svgShape = new SVGShape(collageView, this, svgXml, layer, frameImagePath, imagePath, width, height);
        return new int[]{(int) svgShape.getWidth(), (int) svgShape.getHeight()};
    }

    public void updateImagePath(String imagePath) {
        svgShape.updateImagePath(imagePath);
    }

    public void updateFramePath(String svgData, String path) {
        svgShape.updateFramePath(svgData, path);
        svg = null;
    }

    public void updateBgPath(String bgColorPath) {
        // A same, non-empty path keeps the already loaded bitmap; an empty or different one drops
        // it, and clearing bgLoading makes onBitmapLoaded ignore any load still pending.
        if (TextUtils.isEmpty(bgColorPath) || !bgColorPath.equals(bgPath)) {
            bgBmp = null;
            bgLoading = false;
        }
        if (!TextUtils.isEmpty(bgColorPath) && bgColorPath.startsWith("color://")) {
            bgBmp = null;
            bgPath = null;
            try {
                bgColor = Color.parseColor(bgColorPath.substring("color://".length()));
            } catch (Exception e) {

            }
        } else {
            // Any other value, including an empty one, is taken as an image path, and bgColor 0
            // turns off the solid fill.
            bgPath = bgColorPath;
            bgColor = 0;
        }
        // initSvg bakes the colour into the parsed outline, so it is parsed again.
        svg = null;
    }

    /**
     * ratio is height over width: the width is kept and one side shrinks, e.g. width 200 with
     * ratio 0.5 gives 200 by 100, and ratio 2 gives 100 by 200. A ratio of zero or less falls back
     * to the source bitmap's ratio, and if that is not positive either, nothing changes.
     */
    public void setRatio(float ratio) {
        if (ratio <= 0) {
            ratio = svgShape.getSrcBitmapRatio();
            if (ratio <= 0) {
                return;
            }

        }

        float dw, dh;
        dw = getWidth();
        dh = dw;
        if (ratio < 1) {
            dh = (int) (dw * ratio);
        } else {
            dw = (int) (dw / ratio);
        }
        if (svgShape.isRectShape()) {
            String layer = svgShape.getLayer();
            String xml = SVG.toSvgXml(new RectF(0, 0, (int) dw, (int) dh), layer == null ? "l1" : layer, (int) dw, (int) dh, 0, 0);
            svgShape.setSvgXml(xml, layer);
        }
        svgShape.setRatio(dw, dh);
        svg = null;
        resize(dw, dh);
        invalidate();
    }

    public void drawSticker(Canvas canvas) {
        if (svgShape != null) {
            int dw, dh;
            RectF r = new RectF(drawRect);
            dw = (int) Math.ceil(r.width());
            dh = (int) Math.ceil(r.height());
            // A background load starts only when an image path is set, no usable bitmap is held
            // and no load is pending.
            if (!TextUtils.isEmpty(bgPath) && (bgBmp == null || bgBmp.isRecycled()) && !bgLoading) {
                // The save view loads synchronously so the image is present for this draw; type 1
                // images load at full size for drawBg to tile, others are centre-cropped to the
                // draw size.
                if (collageView instanceof CollageSaveView && bgPath != null) {
                    int type = Utils.getScaleType(bgPath);
                    try {
                        if (type == 1) {
                            bgBmp = Picasso.with(collageView.getContext()).load(bgPath).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
                        } else {

                            bgBmp = Picasso.with(collageView.getContext()).load(bgPath).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(dw, dh).get();

                        }
                    } catch (IOException e) {
                        if (Consts.DEBUG_LOG) {
                            Log.e("sticker", e.getMessage(), e);
                        }
                    }
                } else {
                    // On screen the load is asynchronous and this frame is drawn without the
                    // background; bgLoadTarget invalidates the view when the bitmap arrives.
                    bgLoading = true;
                    int type = Utils.getScaleType(bgPath);
                    if (type == 1) {
                        Picasso.with(collageView.getContext()).load(bgPath).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(bgLoadTarget);
                    } else {
                        Picasso.with(collageView.getContext()).load(bgPath).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(dw, dh).into(bgLoadTarget);
                    }
                }
            }

            paint.reset();
            paint.setFilterBitmap(true);
            paint.setAlpha(alpha);
            canvas.save();
            float cx = drawRect.left + drawRect.width() / 2;
            float cy = drawRect.top + drawRect.height() / 2;
            canvas.rotate(mAngle, cx, cy);
            Bitmap bmp = svgShape.getBitmap(collageView.getContext(), null);
            canvas.drawBitmap(bmp, null, drawRect, paint);
            drawStroke(canvas, dw, dh);
            canvas.restore();
            // In the save view the shape bitmap is recycled right after this draw.
            if (collageView instanceof CollageSaveView && bmp != null) {
                bmp.recycle();
            }
        }
    }

    /**
     * Stroke width scales margin by the markup's original width over the sticker width, e.g.
     * margin 4, original width 128 and sticker width 256 give 2. The colour arguments are non-zero
     * only when a solid colour is set and no image path is.
     */
    private SVG initSvg() {
        if (svg == null && !TextUtils.isEmpty(svgShape.getSvgXml())) {
            int[] sizes = SVGParser.parseOrgSize(svgShape.getSvgXml());
            strokeWidth = margin * sizes[0] / getWidth();
            svg = SVGParser.getSVGFromString(svgShape.getSvgXml(), strokeWidth, bgColor != 0 && TextUtils.isEmpty(bgPath) ? 0xFFFFFF : 0, bgColor != 0 && TextUtils.isEmpty(bgPath) ? bgColor : 0, true);
        }
        return svg;
    }

    /**
     * A new outline bitmap is created and recycled on each call.
     */
    private void drawStroke(Canvas canvas, int dw, int dh) {
        SVG svg = initSvg();
        Bitmap bmp = getStrokeBitmap(svg, dw, dh);
        if (bmp != null) {
            paint.reset();
            paint.setAlpha(alpha);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bmp, null, drawRect, paint);
            bmp.recycle();
        }
    }

    /**
     * Type 1 tiles the bitmap with a repeating shader over dw by dh; other types stretch it over
     * that area. The caller's paint, including its transfer mode, is used.
     */
    public void drawBg(Canvas canvas, int dw, int dh, Paint paint) {
        if (bgBmp != null && !bgBmp.isRecycled()) {
            int type = Utils.getScaleType(bgPath);
            if (type == 1) {
                paint.setShader(new BitmapShader(bgBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(new Rect(0, 0, dw, dh), paint);
            } else {
                canvas.drawBitmap(bgBmp, null, new RectF(0, 0, dw, dh), paint);
            }
        }
    }

    /**
     * The SVG picture is drawn first, then the background through SRC_IN, so the image shows only
     * where the outline has pixels; without a background bitmap the parsed colours stay as drawn.
     */
    private Bitmap getStrokeBitmap(SVG svg, int dw, int dh) {
        Bitmap bmp;
        bmp = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        svg.drawPicture(canvas, dw, dh);
        if (bgBmp != null) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(false);
            paint.setXfermode(srcInXfermode);
            drawBg(canvas, dw, dh, paint);
        }
        return bmp;
    }


    public void recycle() {
        svgShape.recycle();
        svg = null;
        if (bgBmp != null) {
            bgBmp.recycle();
        }
        bgBmp = null;
    }

    /**
     * Unlike setMargin, this drops the cached outline and invalidates the shape, so the new stroke
     * shows on the next draw.
     */
    public void adjustMargin(float margin) {
        this.margin = margin;
        svg = null;
        svgShape.invalidate();
    }


    /**
     * Stores margin only; a cached outline keeps its old stroke until something else clears svg.
     */
    public void setMargin(float margin) {
        this.margin = margin;
    }


    public float getMargin() {
        return margin;
    }

    public SVGShape getSvgShape() {
        return svgShape;
    }

    public String getImagePath() {
        return svgShape == null ? null : svgShape.getImagePath();
    }

    /**
     * Maps drawRect into the save view by the ratio of the view widths, e.g. 1080 to 2160 wide
     * doubles it; stickerRect and drawRect start equal. bgBmp and svg are not copied, so the copy
     * loads and parses them on its first draw.
     */
    @Override
    public StickerView copyTo(CollageView saveView) {
        SvgSticker svgSticker = new SvgSticker(saveView);
        svgSticker.mAngle = mAngle;
        svgSticker.svgShape = svgShape.copyTo(saveView);
        svgSticker.bgColor = bgColor;
        svgSticker.bgPath = bgPath;
        RectF r = new RectF(drawRect);
        Matrix matrix = new Matrix();
        float ratio = (float) saveView.getWidth() / collageView.getWidth();
        matrix.postScale(ratio, ratio);
        matrix.mapRect(r);

        svgSticker.stickerRect = new RectF(r);
        svgSticker.drawRect = r;
        svgSticker.alpha = alpha;
        svgSticker.margin = margin;

        return svgSticker;
    }

    /**
     * Rect coordinates and angle are truncated to int, and order is stored as the index.
     */
    public SvgStickerData toData(int order) {
        SvgStickerData result = new SvgStickerData();
        result.left = (int) stickerRect.left;
        result.top = (int) stickerRect.top;
        result.right = (int) stickerRect.right;
        result.bottom = (int) stickerRect.bottom;
        result.angle = (int) mAngle;
        result.alpha = alpha;
        result.bgColor = bgColor;
        result.bgPath = bgPath;
        result.framePath = svgShape.getFramePath();
        result.data = svgShape.getSvgXml();
        result.imagePath = svgShape.getImagePath();
        result.margin = margin;
        result.index = order;
        return result;
    }

    /**
     * Scales the stored rect by ratio before sizing the shape, then sets it up with an identity
     * matrix inside the view bounds. Appearance fields are assigned directly, and svg stays null,
     * so the outline and background are built on the first draw.
     */
    public static SvgSticker fromData(CollageView collageView, SvgStickerData svgStickerData, float ratio) {
        SvgSticker svgSticker = new SvgSticker(collageView);

        RectF r = new RectF(svgStickerData.left, svgStickerData.top, svgStickerData.right, svgStickerData.bottom);
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        matrix.mapRect(r);
        svgSticker.init(svgStickerData.data, svgStickerData.framePath, svgStickerData.imagePath, (int) r.width(), (int) r.height());
        Rect bound = new Rect(0, 0, collageView.getWidth(), collageView.getHeight());
        svgSticker.setup(new Matrix(), bound, r);
        svgSticker.mAngle = svgStickerData.angle;
        svgSticker.alpha = svgStickerData.alpha;
        svgSticker.bgColor = svgStickerData.bgColor;
        svgSticker.bgPath = svgStickerData.bgPath;
        svgSticker.margin = svgStickerData.margin;
        return svgSticker;
    }
}
