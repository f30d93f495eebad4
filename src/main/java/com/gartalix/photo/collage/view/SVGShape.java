/*
 * Renders one photo clipped to an SVG outline, used either as a grid cell of a collage or, with a
 * sticker attached, as a free sticker, and lets the user pan, zoom, rotate and filter the photo
 * inside that outline. getBitmap is the main path: it parses the SVG through initSvg, maps the
 * SVG's bounds into the shape's pixel size, loads the photo through Picasso with rotation and
 * filter applied, copies a crop window of it into a bitmap the size of those bounds, and keeps
 * only the pixels the SVG mask covers. The result is cached in destBmp and the parsed SVG in svg;
 * invalidate drops both, while recycle also drops the loaded photo and its crop window. On screen
 * the photo loads asynchronously and its callback triggers a redraw, whereas for a CollageSaveView
 * it loads synchronously and is freed right after composing.
 */
package com.gartalix.photo.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.model.ShapeData;
import com.gartalix.photo.collage.utils.GPUImageFilterTools;
import com.gartalix.photo.utils.DensityUtil;
import com.squareup.picasso1.MemoryPolicy;
import com.squareup.picasso1.Picasso;
import com.squareup.picasso1.Target;
import com.squareup.picasso1.Transformation;
import com.svgandroid.SVG;
import com.svgandroid.SVGParser;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class SVGShape implements ImageShape {
    public final static String TAG = "SVGShape";
    private String svgXml;
    private SVG svg;
    private String layer;
    /**
     * Size of the area the SVG is laid out in for hit testing in contains; resize and setRatio
     * scale it by the same factor as width and height.
     */
    private float maskWidth;
    private float maskHeight;

    private String imagePath;
    private String framePath;
    /**
     * Original SVG size read by initSvg from the XML; zero until the SVG is first parsed, which
     * getSvgWidth and getSvgHeight use as their cue to parse.
     */
    private float svgWidth;
    private float svgHeight;

    /**
     * SVG bounds mapped into width by height pixels, set by getBitmap; it is both the size of
     * destBmp and the offset at which destBmp is drawn.
     */
    private RectF bounds;
    private boolean free = false;
    private boolean select = false;
    //如果是贴纸，则width,height是当前贴纸的动态大小，否则为collageView的大小
    private float width;
    private float height;
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();
    private Path path = new Path();
    private RectF rectF = new RectF();
    private Region region = new Region();
    private Region clipRegion = new Region();

    private SvgSticker sticker;
    private Bitmap srcBmp;
    /**
     * Set while an asynchronous load is in flight so repeated getBitmap calls during redraws do
     * not start a second Picasso request; both load callbacks clear it.
     */
    private boolean srcBmpLoading = false;
    /**
     * Size the photo is treated as having on screen: scaled to cover bounds, then multiplied by
     * imgScale; imageRect is expressed in this space.
     */
    private float srcBmpDrawWidth;
    private float srcBmpDrawHeight;
    private Bitmap frameBitmap;
    private boolean frameBmpLoading = false;
    private CollageView collageView;
    /**
     * Crop window inside the srcBmpDrawWidth by srcBmpDrawHeight space, made the size of bounds by
     * getBitmap; null until the first composition with a photo, and reset by recycle.
     */
    private RectF imageRect;
    /**
     * Zoom factor, kept between 1 and 3 by its setters.
     */
    private float imgScale = 1f;
    /**
     * Rotation in degrees handed to Picasso at load time, so changing it needs a reload of the
     * photo.
     */
    private float imgDegrees;
    private String filterName;

    /**
     * Sticker form: the shape is free and its working size starts equal to the requested mask
     * size.
     */
    public SVGShape(CollageView collageView, SvgSticker sticker, String svgXml,
                    String layer, String framePath, String imagePath, float expectWidth, float expectHeight) {

        this.collageView = collageView;
        this.sticker = sticker;
        this.svgXml = svgXml;
        this.layer = layer;
        this.imagePath = imagePath;
        this.framePath = framePath;
        this.free = true;
        this.maskWidth = expectWidth;
        this.maskHeight = expectHeight;
        this.width = maskWidth;
        this.height = maskHeight;
    }


    /**
     * Grid-cell form: width and height come from the collage view, so the view must already be
     * measured; the mask size is passed separately.
     */
    public SVGShape(CollageView collageView, String svgXml, String layer,
                    String framePath, String imagePath,
                    float maskWidth, float maskHeight) {
        this.collageView = collageView;
        this.svgXml = svgXml;
        this.layer = layer;
        this.imagePath = imagePath;
        this.framePath = framePath;
        this.maskWidth = maskWidth;
        this.maskHeight = maskHeight;
        this.width = collageView.getWidth();
        this.height = collageView.getHeight();
        this.free = false;
    }

    public boolean isFree() {
        return this.free;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Deselecting frees the cached outline overlay, which drawSelectedStroke rebuilds when the
     * shape is next selected or focused.
     */
    public void setSelect(boolean select) {
        this.select = select;
        if (!select && translucentMask != null) {
            translucentMask.recycle();
            translucentMask = null;
        }
    }

    public RectF getBounds() {
        return bounds;
    }

    private Bitmap destBmp;

    /**
     * Drops the composition, the overlay and the parsed SVG but keeps the photo and crop window,
     * so the next getBitmap re-parses and re-composes from the photo already loaded.
     */
    public void invalidate() {
        if (destBmp != null) {
            destBmp.recycle();
        }
        destBmp = null;
        if (translucentMask != null) {
            translucentMask.recycle();
            translucentMask = null;
        }
        svg = null;
    }

    /**
     * Also frees the photo and forgets the frame bitmap and crop window, so the next getBitmap
     * reloads the photo and centres a fresh crop window.
     */
    public void recycle() {
        invalidate();
        if (srcBmp != null) {
            srcBmp.recycle();
            srcBmp = null;
        }
        frameBitmap = null;
        imageRect = null;
    }

    public String getSvgXml() {
        return svgXml;
    }

    /**
     * Only stores the new XML and layer; the cached SVG stays in use until invalidate or recycle
     * clears it.
     */
    public void setSvgXml(String svgXml, String layer) {
        this.svgXml = svgXml;
        this.layer = layer;
    }

    @Override
    public void updateImagePath(String imagePath) {
        // An empty path, or a different one, drops everything loaded for the old photo; the same
        // path keeps the loaded bitmap and crop window.
        if (TextUtils.isEmpty(imagePath) || !imagePath.equals(this.imagePath)) {
            recycle();
        }
        this.imagePath = imagePath;
    }

    /**
     * Swaps to a new SVG outline and recomputes the mask size from that outline's aspect ratio at
     * the current width, shrinking it if it would be taller than the collage view.
     */
    public void updateFramePath(String svgXml, String framePath) {
        this.svgXml = svgXml;
        this.layer = null;
        this.framePath = framePath;
        // Clearing the cached SVG forces initSvg to parse the new XML, still using the current
        // width for its margin scale.
        this.svg = null;
        SVG svg = initSvg();
        RectF bounds = svg != null ? svg.getBounds() : null;
        if (bounds == null) {
            // With no SVG to measure, the shape keeps its current proportions.
            bounds = svg != null ? svg.getLimits() : new RectF(0, 0, width, height);
        }
        // Example: width 300 and bounds 100 by 200 give a mask of 300 by 600; with a view 400 high
        // it becomes 200 by 400.
        this.maskWidth = width;
        this.maskHeight = width * bounds.height() / bounds.width();
        if (this.maskHeight > collageView.getHeight()) {
            this.maskWidth = this.maskWidth * collageView.getHeight() / this.maskHeight;
            this.maskHeight = collageView.getHeight();
        }
        this.width = maskWidth;
        this.height = maskHeight;
        // A sticker follows the new size so its frame matches the mask.
        if (sticker != null) {
            sticker.resize((int) getWidth(), (int) getHeight());
        }
        // The photo is dropped so it is reloaded and recentred for the new outline.
        recycle();
    }


    /**
     * Receives the on-screen photo; storing it and invalidating makes the next draw compose the
     * real photo in place of the mask-only bitmap cached while loading.
     */
    private Target srcBmpLoadTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            srcBmp = bitmap;
            if (sticker != null) {
                //重新根据sticker新的比例恢复原图比例
                sticker.resize((int) getWidth(), (int) getHeight());
            }
            srcBmpLoading = false;
            invalidate();
            collageView.invalidate();
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            srcBmpLoading = false;
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    };

    /**
     * Stores the frame image when loaded and forces a rebuild; as with the photo, a failure only
     * clears the loading flag.
     */
    private Target frameBmpLoadTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            frameBitmap = bitmap;
            frameBmpLoading = false;
            invalidate();
            collageView.invalidate();
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            frameBmpLoading = false;
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    };

    public String getImagePath() {
        return imagePath;
    }

    public Bitmap getSrcBitmap() {
        return srcBmp;
    }

    /**
     * Height over width of the loaded photo, or 0 when none is loaded.
     */
    public float getSrcBitmapRatio() {
        return srcBmp == null ? 0 : ((float) srcBmp.getHeight() / srcBmp.getWidth());
    }

    public RectF getImageRect() {
        return imageRect;
    }

    /**
     * Returns the cached composition or builds it, and draws it onto canvas at the bounds offset
     * when canvas is not null; returns null when svgXml is empty or building fails.
     */
    public Bitmap getBitmap(final Context c, Canvas canvas) {
        Bitmap bitmap = null;

        if (TextUtils.isEmpty(svgXml)) return bitmap;

        try {
            bitmap = destBmp;
            // Rebuild only when nothing is cached or the cached bitmap was recycled.
            if (bitmap == null || bitmap.isRecycled()) {
                SVG svg = initSvg();
                bounds = svg == null ? null : svg.getBounds();
                if (bounds == null) {
                    // Without parsed bounds the whole SVG canvas is used.
                    bounds = new RectF(0, 0, svgWidth, svgHeight);
                }
                matrix.reset();
                // Maps SVG units into the shape's pixels. Example: an SVG of 1000 by 1000 at width
                // and height 500 scales by 0.5, so bounds (100,100,300,500) become (50,50,150,250)
                // and the bitmap is 100 by 200.
                matrix.postScale(width / svgWidth, height / svgHeight);
                matrix.mapRect(bounds);
                bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(bitmap);
                //遮罩srcBmp
                if (srcBmp == null || srcBmp.isRecycled()) {
                    // At most one load is started at a time; with no path the shape is composed
                    // from the mask alone.
                    if (!TextUtils.isEmpty(imagePath) && !srcBmpLoading) {
                        srcBmpLoading = true;

                        // Starting target size: bounds scaled by the ratio of the shape size to
                        // the mask size; both branches below adjust it.
                        float expectWidth = width / maskWidth * bounds.width();
                        float expectHeight = height / maskHeight * bounds.height();
                        // The filter applies alike on screen and in the save view.
                        Transformation filter = new Transformation() {
                            @Override
                            public Bitmap transform(Bitmap bitmap) {
                                // The filter is looked up when the transform runs, so it uses the
                                // filterName current at load time; with no match the bitmap passes
                                // through unchanged.
                                GPUImageFilter imageFilter = GPUImageFilterTools.getFilterByName(c, filterName);
                                if (imageFilter != null) {
                                    GPUImage gpuImage = new GPUImage(c);
                                    gpuImage.setImage(bitmap);
                                    gpuImage.setFilter(imageFilter);
                                    Bitmap newBmp = gpuImage.getBitmapWithFilterApplied();
                                    // Picasso requires a transformation that returns a new bitmap
                                    // to recycle its input, so the input is released only when the
                                    // filter produced a different one.
                                    if (bitmap != newBmp) {
                                        bitmap.recycle();
                                    }
                                    gpuImage.deleteImage();
                                    bitmap = newBmp;
                                }
                                return bitmap;
                            }

                            @Override
                            public String key() {
                                // The key differs per filter name, which keeps results of
                                // different filters apart.
                                return "filter_" + filterName;
                            }
                        };
                        if (collageView instanceof CollageSaveView) {
                            // Nothing stays pending, whether get() returns or throws.
                            srcBmpLoading = false;
                            // The save view asks for one and a half times the bounds, capped at
                            // the larger side of the view, as a square box; centerInside with
                            // onlyScaleDown fits the photo inside it without enlarging a smaller
                            // one.
                            expectWidth = bounds.width() * 1.5f;
                            expectHeight = bounds.height() * 1.5f;
                            float upperSize = Math.max(expectWidth, expectHeight);
                            upperSize = Math.min(upperSize, Math.max(collageView.getWidth(), collageView.getHeight()));
                            expectWidth = expectHeight = upperSize;
                            // Blocking load, so the photo is available in this same pass and
                            // composed straight away.
                            srcBmp = Picasso.with(c).load(imagePath)
                                    .centerInside().config(Bitmap.Config.RGB_565)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .rotate(imgDegrees)
                                    .transform(filter)
                                    .resize((int) Math.ceil(expectWidth), (int) Math.ceil(expectHeight))
                                    .onlyScaleDown()
                                    .get();
                            // Picks a draw size that covers bounds: the photo is scaled so its
                            // relatively shorter side fills bounds, then zoomed by imgScale.
                            // Example: bounds 200 by 100 and a 400 by 400 photo give 2 < 4, so the
                            // draw size is 200 by 200 at scale 1.
                            if (srcBmp.getWidth() / bounds.width() < srcBmp.getHeight() / bounds.height()) {
                                srcBmpDrawWidth = bounds.width() * imgScale;
                                srcBmpDrawHeight = (srcBmpDrawWidth * srcBmp.getHeight()) / srcBmp.getWidth();
                            } else {
                                srcBmpDrawHeight = bounds.height() * imgScale;
                                srcBmpDrawWidth = (srcBmpDrawHeight * srcBmp.getWidth()) / srcBmp.getHeight();
                            }
                        } else {
                            // On screen the box is scaled by the view width over the shape width
                            // and by 1.5, then capped. Example: a 1080 by 1080 view, width equal
                            // to maskWidth, height equal to maskHeight and bounds 400 by 300 give
                            // 600 by 450, so a 600 by 600 box.
                            float wScale = collageView.getWidth() / width;
                            expectWidth = expectWidth * wScale * 1.5f;
                            expectHeight = expectHeight * wScale * 1.5f;
                            float upperSize = Math.max(expectWidth, expectHeight);
                            upperSize = Math.min(upperSize, Math.max(collageView.getWidth(), collageView.getHeight()));
                            expectWidth = expectHeight = upperSize;

                            // Asynchronous load; srcBmp stays null for this pass and
                            // srcBmpLoadTarget triggers the rebuild once the photo arrives.
                            Picasso.with(c).load(imagePath)
                                    .centerInside().config(Bitmap.Config.RGB_565)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .rotate(imgDegrees)
                                    .transform(filter)
                                    .resize((int) Math.ceil(expectWidth), (int) Math.ceil(expectHeight))

                                    .onlyScaleDown()
                                    .into(srcBmpLoadTarget);
                        }
                    }
                } else {
                    // Photo already loaded: the draw size is recomputed by the same rule, which
                    // picks up a changed imgScale or bounds.
                    if (srcBmp.getWidth() / bounds.width() < srcBmp.getHeight() / bounds.height()) {
                        srcBmpDrawWidth = bounds.width() * imgScale;
                        srcBmpDrawHeight = (srcBmpDrawWidth * srcBmp.getHeight()) / srcBmp.getWidth();
                    } else {
                        srcBmpDrawHeight = bounds.height() * imgScale;
                        srcBmpDrawWidth = (srcBmpDrawHeight * srcBmp.getWidth()) / srcBmp.getHeight();
                    }
                }

                if (srcBmp != null) {
                    if (imageRect == null) {
                        // The first composition centres the crop window. Continuing the example, a
                        // 200 by 200 draw size and bounds 200 by 100 give (0,50,200,150).
                        float x0 = (srcBmpDrawWidth - bounds.width()) / 2f;
                        float y0 = (srcBmpDrawHeight - bounds.height()) / 2f;
                        imageRect = new RectF(x0, y0, x0 + bounds.width(), y0 + bounds.height());
                    } else {
                        // An existing window is scaled about the origin to the current bounds
                        // size, then shifted back inside the draw area, since bounds or zoom may
                        // have changed since it was set.
                        RectF dst = new RectF(imageRect);
                        matrix.reset();
                        matrix.postScale(bounds.width() / imageRect.width(), bounds.height() / imageRect.height());
                        matrix.mapRect(dst);
                        //xy轴偏移修正
                        float dx = 0;
                        if (dst.left < 0) dx = -dst.left;
                        if (dst.right > srcBmpDrawWidth) dx = srcBmpDrawWidth - dst.right;
                        float dy = 0;
                        if (dst.top < 0) dy = -dst.top;
                        if (dst.bottom > srcBmpDrawHeight) dy = srcBmpDrawHeight - dst.bottom;
                        matrix.reset();
                        matrix.postTranslate(dx, dy);
                        matrix.mapRect(dst);
                        imageRect = dst;
                    }
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    // Converts the crop window from draw-size space to photo pixels. Continuing
                    // the example, scaling by 400/200 turns (0,50,200,150) into (0,100,400,300),
                    // which fills the whole 200 by 100 bitmap.
                    RectF src = new RectF(imageRect);
                    matrix.reset();
                    matrix.postScale(srcBmp.getWidth() / srcBmpDrawWidth, srcBmp.getHeight() / srcBmpDrawHeight);
                    matrix.mapRect(src);
                    maskCanvas.drawBitmap(srcBmp,
                            new Rect((int) src.left, (int) src.top, (int) src.right, (int) src.bottom),
                            new Rect(0, 0, (int) bounds.width(), (int) bounds.height()), paint);
                }

                // The full-size mask is cut to bounds below, so the region lines up with the photo
                // just drawn.
                Bitmap maskBitmap = getMaskBitmap();
                if (srcBmp != null) {
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(false);
                    // DST_IN keeps the photo only where the mask has alpha; without a photo the
                    // mask itself is drawn.
                    paint.setXfermode(dstInXfermode);
                } else {
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                }
                maskCanvas.drawBitmap(maskBitmap,
                        new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom),
                        new Rect(0, 0, (int) bounds.width(), (int) bounds.height()), paint);

                // The mask is rebuilt on each composition and released at once.
                maskBitmap.recycle();

                // In the save view the photo serves a single composition, so it is freed here;
                // destBmp keeps the result.
                if ((collageView instanceof CollageSaveView) && srcBmp != null) {
                    srcBmp.recycle();
                    srcBmp = null;
                }

                destBmp = bitmap;
            }

            if (canvas != null) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                // bounds places the composition within the width by height area.
                canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);
            }
        } catch (Exception | OutOfMemoryError e) {
            // A failure while building, out-of-memory included, is logged and yields null with no
            // new composition cached.
            System.gc();
            Log.e(TAG, e.getMessage(), e);
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Cached overlay built by getStrokeMask; freed on deselect, on losing focus and by invalidate.
     */
    private Bitmap translucentMask;

    /**
     * Draws the outline overlay while selected or focused, building it on first use; it is placed
     * at 0,0 and spans the full width by height area.
     */
    public void drawSelectedStroke(Canvas canvas) {
        if (select || isFocused) {
            if (translucentMask == null) {
                translucentMask = getStrokeMask();
            }
            canvas.drawBitmap(translucentMask, 0, 0, null);
        }
    }

    /**
     * Parses the SVG once and caches it until invalidate; returns null when svgXml is empty.
     */
    public SVG initSvg() {
        if (svg == null) {
            if (!TextUtils.isEmpty(svgXml)) {
                int[] orgSize = SVGParser.parseOrgSize(svgXml);
                float margin = 0;
                if (sticker == null) {
                    // The margin is half the collage stroke width for a grid cell or half the
                    // sticker margin for a sticker.
                    margin = collageView.getCollage().getStrokeWidth() / 2f;
                } else {
                    margin = sticker.getMargin() / 2f;
                }
                // Converts the margin from pixels into SVG units, since orgSize[0] SVG units span
                // width pixels. Example: margin 5, an SVG 1000 wide and width 500 give 10.
                float pathScale = margin * orgSize[0] / width;
                svg = SVGParser.getSVGFromString(svgXml, layer, pathScale, true);
                svgWidth = orgSize[0];
                svgHeight = orgSize[1];
            }
        }
        return svg;
    }

    /**
     * Renders the whole SVG at width by height; with no SVG the new bitmap stays fully
     * transparent.
     */
    private Bitmap getMaskBitmap() {
        SVG svg = initSvg();
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bitmap);
        if (svg != null) {
            svg.drawPicture(c, (int) width, (int) height);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.TRANSPARENT);
            c.drawRect(new RectF(0, 0, (int) width, (int) height), paint);
        }

        return bitmap;
    }

    /**
     * Parses a separate SVG with a 2 dp stroke converted to SVG units and two colour values,
     * leaving the cached svg untouched.
     */
    private Bitmap getStrokeMask() {
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        SVG svg = null;
        if (!TextUtils.isEmpty(svgXml)) {
            int orgSize[] = SVGParser.parseOrgSize(svgXml);
            float w = DensityUtil.dip2px(BaseApplication.getInstance(), 2.0f);
            float pathScale = w * orgSize[0] / width;
            svg = SVGParser.getSVGFromString(svgXml, layer, pathScale, 0xFFFFFF, 0xFF00ff, true);
        }
        if (svg != null) {
            final Canvas c = new Canvas(bitmap);
            svg.drawPicture(c, (int) width, (int) height);
        }

        return bitmap;
    }

    /**
     * Paints the SVG, then fills with the paint colour under SRC_IN so the colour appears only
     * where the SVG left pixels.
     */
    private Bitmap getTranslucentMask() {
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        SVG svg = initSvg();
        if (svg != null) {
            final Canvas c = new Canvas(bitmap);
            svg.drawPicture(c, (int) width, (int) height);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x88FF0000);
            paint.setFilterBitmap(false);
            paint.setXfermode(srcInXfermode);
            c.drawRect(new RectF(0, 0, (int) width, (int) height), paint);
        }

        return bitmap;
    }

    /**
     * Scales the mask size by the same factors as the shape size when all four current values are
     * positive, then drops only the composition. Example: width 100 to 150 with maskWidth 80 gives
     * maskWidth 120.
     */
    public void resize(float width, float height) {
        //本次修改的maskwidth和maskheight
        if (this.width > 0 && this.maskWidth > 0 && this.height > 0 && this.maskHeight > 0) {
            this.maskWidth = maskWidth * width / this.width;
            this.maskHeight = maskHeight * height / this.height;
        }
        this.width = width;
        this.height = height;
        this.invalidate();
    }


    /**
     * Same scaling as resize but also drops the photo and crop window, so the photo reloads and is
     * recentred for the new proportions.
     */
    public void setRatio(float width, float height) {
        //本次修改的maskwidth和maskheight
        if (this.width > 0 && this.maskWidth > 0 && this.height > 0 && this.maskHeight > 0) {
            this.maskWidth = maskWidth * width / this.width;
            this.maskHeight = maskHeight * height / this.height;
        }
        this.width = width;
        this.height = height;
        this.recycle();
    }

    /**
     * Clamps the pan so imageRect stays within the draw area; does nothing before a photo and
     * window exist. Example: draw width 300, imageRect right 250 and dx 80 give dx 50.
     */
    public void translateImage(float dx, float dy) {
        if (srcBmp != null && imageRect != null) {
            //不能超过rect
            if (dx > 0) {
                dx = Math.min(srcBmpDrawWidth - imageRect.right, dx);
            }
            if (dy > 0) {
                dy = Math.min(srcBmpDrawHeight - imageRect.bottom, dy);
            }
            if (dx < 0) {
                dx = Math.max(-imageRect.left, dx);
            }
            if (dy < 0) {
                dy = Math.max(-imageRect.top, dy);
            }

            Matrix rectMatrix = new Matrix();
            rectMatrix.postTranslate(dx, dy);
            rectMatrix.mapRect(imageRect);

            this.invalidate();
        }
    }

    /**
     * Hit test in the mask's own space: the main path is scaled by the mask size over the SVG size
     * and turned into a region; an SVG without a main path falls back to its limits rectangle.
     */
    public boolean contains(int downX, int downY) {
        if (svg == null) {
            svg = initSvg();
        }
        if (svg == null) return false;
        matrix.reset();
        matrix.postScale(maskWidth / svgWidth, maskHeight / svgHeight);
        matrix.postTranslate(0, 0);
        Path mainPath = svg.getMainPath();
        if (mainPath == null) {
            RectF rf = new RectF(svg.getLimits());
            matrix.mapRect(rf);
            return rf.contains(downX, downY);
        } else {
            path.reset();
            mainPath.transform(matrix, path);
            rectF.setEmpty();
            path.computeBounds(rectF, true);
            region.setEmpty();
            // The clip covers the path's bounds so Region.setPath keeps the whole path.
            clipRegion.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            region.setPath(path, clipRegion);
            return region.contains(downX, downY);
        }
    }


    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Parses on demand while the size is unknown; stays 0 when svgXml is empty.
     */
    public float getSvgWidth() {
        if (svgWidth <= 0) {
            initSvg();
        }
        return svgWidth;
    }

    public float getSvgHeight() {
        if (svgHeight <= 0) {
            initSvg();
        }
        return svgHeight;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getMaskWidth() {
        return maskWidth;
    }

    public void setMaskWidth(float maskWidth) {
        this.maskWidth = maskWidth;
    }

    public float getMaskHeight() {
        return maskHeight;
    }

    public void setMaskHeight(float maskHeight) {
        this.maskHeight = maskHeight;
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public String getFramePath() {
        return framePath;
    }

    @Override
    public void setOnClickListener(BaseSticker.OnClickListener onClickListener) {
    }

    @Override
    public boolean isFocus() {
        return isFocused;
    }

    /**
     * Focus state, which like selection shows the outline overlay.
     */
    boolean isFocused;

    @Override
    public void setFocus(boolean isFocused) {
        this.isFocused = isFocused;

        if (!isFocused && translucentMask != null) {
            translucentMask.recycle();
            translucentMask = null;
        }
    }

    private OnImageShapeFocusListener focusListener;

    @Override
    public void setOnFocusListener(OnImageShapeFocusListener onFocusListener) {
        this.focusListener = onFocusListener;
    }

    /**
     * Focuses, drops the caches so the next draw rebuilds, then tells the listener.
     */
    @Override
    public void focus() {
        setFocus(true);
        invalidate();
        if (focusListener != null) {
            focusListener.onFocus(this, true);
        }
    }

    /**
     * DST_IN keeps existing pixels only where the new source has alpha; SRC_IN keeps the new
     * source only where existing pixels have alpha.
     */
    private Xfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Xfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    /**
     * Builds a copy for the save view, scaling the mask, size and crop window by the width ratio
     * between the views, with the same zoom, rotation and filter. The photo is not copied, so the
     * copy loads its own.
     */
    public SVGShape copyTo(CollageView saveView) {
        // Both axes use the width ratio alone, so a save view of another aspect ratio still scales
        // heights by this factor.
        float ratio = (float) saveView.getWidth() / collageView.getWidth();
        String svg_xml = svgXml;
        String layer0 = layer;
        float newMaskWidth = maskWidth * ratio;
        float newMaskHeight = maskHeight * ratio;
        // A photo not yet loaded has no crop window; the copy then centres its own.
        RectF newImageRect = imageRect == null ? null : new RectF(imageRect);
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        if (newImageRect != null) matrix.mapRect(newImageRect);


        // The grid-cell constructor is used, so the copy has no sticker and takes its margin from
        // the collage stroke width; the width and height it took from the save view are then
        // replaced with the scaled values.
        SVGShape newShape = new SVGShape(saveView, svg_xml, layer0, framePath, imagePath, newMaskWidth, newMaskHeight);
        newShape.width = width * ratio;
        newShape.height = height * ratio;
        newShape.imageRect = newImageRect;
        newShape.free = this.free;
        newShape.imgScale = imgScale;
        newShape.imgDegrees = imgDegrees;
        newShape.filterName = filterName;
        return newShape;
    }

    /**
     * Parses the SVG if needed; false when there is none.
     */
    public boolean isRectShape() {
        initSvg();
        return svg != null && svg.isAllRect();
    }


    public float getImgScale() {
        return imgScale;
    }

    /**
     * Clamped to 1 to 3; only the composition is dropped, since zoom changes the draw size and not
     * the loaded photo.
     */
    public void setImgScale(float imgScale) {
        imgScale = imgScale > 3 ? 3 : imgScale;
        imgScale = imgScale < 1 ? 1 : imgScale;
        this.imgScale = imgScale;
        this.invalidate();
    }

    /**
     * Steps the zoom by 0.5 within the same range, so at 3 it stays 3.
     */
    public void setImgScaleMax() {
        imgScale += 0.5f;
        imgScale = imgScale > 3 ? 3 : imgScale;
        imgScale = imgScale < 1 ? 1 : imgScale;
        this.invalidate();
    }

    public void setImgScaleMin() {
        imgScale -= 0.5f;
        imgScale = imgScale > 3 ? 3 : imgScale;
        imgScale = imgScale < 1 ? 1 : imgScale;
        this.invalidate();
    }

    public String getImgFilter() {
        return filterName;
    }

    @Override
    public void setImgFilter(String filterName) {
        this.filterName = filterName;
        if (srcBmp != null) {
            srcBmp.recycle();
            srcBmp = null;
        }
        this.invalidate();
    }

    /**
     * Snaps down to a multiple of 90, adds 90 and wraps at 360. Example: 95 becomes 180 and 270
     * becomes 0.
     */
    public void rotate90() {
        imgDegrees = (int) (imgDegrees / 90f) * 90 + 90;
        imgDegrees = imgDegrees % 360f;
        if (srcBmp != null) {
            srcBmp.recycle();
            srcBmp = null;
        }
        this.invalidate();
    }

    /**
     * Snaps down to a multiple of 5, subtracts 5 and adds 360 before wrapping, so 0 becomes 355
     * rather than -5; 7 becomes 0.
     */
    public void rotateLeft5() {
        imgDegrees = (int) (imgDegrees / 5f) * 5 - 5 + 360;
        imgDegrees = imgDegrees % 360f;
        if (srcBmp != null) {
            srcBmp.recycle();
            srcBmp = null;
        }
        this.invalidate();
    }

    /**
     * Example: 355 becomes 0 and 12 becomes 15.
     */
    public void rotateRight5() {
        imgDegrees = (int) (imgDegrees / 5f) * 5 + 5;
        imgDegrees = imgDegrees % 360f;
        if (srcBmp != null) {
            srcBmp.recycle();
            srcBmp = null;
        }
        this.invalidate();
    }

    public float getImgDegrees() {
        return imgDegrees;
    }

    /**
     * Stores the angle as given, without wrapping, and reloads the photo at it.
     */
    public void setImgDegrees(float imgDegrees) {
        this.imgDegrees = imgDegrees;
        if (srcBmp != null) {
            srcBmp.recycle();
            srcBmp = null;
        }
        this.invalidate();
    }

    /**
     * Only the paths and layer go into the data; zoom, rotation, filter and crop window are not
     * set here.
     */
    public ShapeData toData() {
        ShapeData shapeData = new ShapeData();
        shapeData.imagePath = imagePath;
        shapeData.layer = layer;
        shapeData.framePath = framePath;

        return shapeData;
    }
}
