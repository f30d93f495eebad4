/*
 * Draws one photo in a long collage on a Canvas, scaled into a box placed by the collage's
 * position, margin and shared matrix. Each draw that finds no live bitmap queues an asynchronous
 * Picasso load at screen size, with rotation and an optional GPU filter applied; the load's
 * callback stores the bitmap and redraws the view. Saving instead decodes synchronously at full
 * size, draws once and frees the bitmap. Changing path, size, filter or rotation recycles the
 * bitmap so the next draw reloads it.
 */
package com.gartalix.photo.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.gartalix.photo.collage.utils.GPUImageFilterTools;
import com.gartalix.photo.utils.BitmapUtil;
import com.gartalix.photo.utils.DensityUtil;
import com.gartalix.photo.utils.Size;
import com.squareup.picasso1.MemoryPolicy;
import com.squareup.picasso1.Picasso;
import com.squareup.picasso1.RequestCreator;
import com.squareup.picasso1.Target;
import com.squareup.picasso1.Transformation;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class BitmapImageShape implements ImageShape {
    public static final String TAG = "BitmapImageShape";

    /**
     * Host view. Its collage supplies this shape's position, the margin and the matrix, and its
     * size caps screen loads.
     */
    private LongImageView collageView;
    /**
     * Size of the image area in collage units, excluding the margin on each side.
     */
    private float width, height;
    private String imagePath;
    private String framePath;
    /**
     * Paint alpha, 0 to 255, applied when the bitmap is drawn.
     */
    private int alpha = 0xFF;
    private boolean select = false;
    private Paint paint = new Paint();
    private OnImageShapeFocusListener focusListener;
    boolean isFocused;
    private String filterName;
    private int imgDegrees;

    /**
     * Decoded, rotated and filtered bitmap. It is null until a load completes and again after any
     * change that needs a reload.
     */
    private Bitmap srcBmp;
    /**
     * True while an asynchronous screen load is pending, so repeated draws do not queue more
     * requests.
     */
    private boolean srcBmpLoading = false;
    private Bitmap frameBitmap;
    private boolean frameBmpLoading = false;
    private float imgScale = 1.0f;

    public BitmapImageShape(LongImageView collageView, String imagePath,
            int width, int height) {
        this.collageView = collageView;
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
    }

    public void invalidate() {

    }

    /**
     * Frees both bitmaps and nulls them, so isReady turns false and the next draw reloads.
     */
    public void recycle() {
        invalidate();
        if (srcBmp != null) {
            srcBmp.recycle();
            srcBmp = null;
        }
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    /**
     * Recycles only when the path is empty or different, but always stores the new path.
     */
    @Override
    public void updateImagePath(String imagePath) {
        if (TextUtils.isEmpty(imagePath) || !imagePath.equals(this.imagePath)) {
            recycle();
        }
        this.imagePath = imagePath;
    }

    /**
     * Unlike the single-argument form, nothing is stored when path and size are unchanged. For
     * example, the same path at the same 300 by 200 size keeps the current bitmap.
     */
    public void updateImagePath(String imagePath, int width, int height) {
        if (TextUtils.isEmpty(imagePath) || !imagePath.equals(this.imagePath) || this.width != width || this.height != height) {
            recycle();
            this.imagePath = imagePath;
            this.width = width;
            this.height = height;
        }
    }

    public String getImagePath() {
        return imagePath;
    }

    public Bitmap getSrcBitmap() {
        return srcBmp;
    }

    /**
     * Hit test on the outer box, margins included, mapped through the collage matrix, so touches
     * on the margin count as inside.
     */
    public boolean contains(int x, int y) {
        PointF point = ((LongCollage) collageView.getCollage())
                .getPosition(this);
        RectF r = new RectF(point.x, point.y, point.x + getOuterWidth(),
                point.y + getOuterHeight());
        getMatrix().mapRect(r);
        return r.contains(x, y);
    }

    public RectF getOuterDrawRectF() {
        PointF point = ((LongCollage) collageView.getCollage())
                .getPosition(this);

        RectF r = new RectF(point.x, point.y, point.x + getOuterWidth(),
                point.y + getOuterHeight());
        getMatrix().mapRect(r);
        return r;
    }

    /**
     * Box the bitmap is drawn into. It is offset by the margin from the shape's position, sized
     * width by height, then mapped by the collage matrix.
     */
    public RectF getInnerDrawRectF() {
        PointF point = ((LongCollage) collageView.getCollage())
                .getPosition(this);

        int margin = ((LongCollage) collageView.getCollage()).getMargin();
        RectF r = new RectF(point.x + margin, point.y + margin, point.x
                + margin + width, point.y + margin + height);
        getMatrix().mapRect(r);
        return r;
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

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * For example, width 300 with margin 10 gives 320.
     */
    public float getOuterWidth() {
        int margin = ((LongCollage) collageView.getCollage()).getMargin();
        return width + margin + margin;
    }

    public float getOuterHeight() {
        int margin = ((LongCollage) collageView.getCollage()).getMargin();
        return height + margin + margin;
    }

    /**
     * True only when a decoded bitmap exists and has not been recycled.
     */
    public boolean isReady() {
        return srcBmp != null
                && !srcBmp.isRecycled();
    }

    @Override
    public boolean isFocus() {
        return isFocused;
    }

    @Override
    public void setFocus(boolean isFocused) {
        this.isFocused = isFocused;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean isSelected) {
        this.select = isSelected;
    }

    @Override
    public void setOnFocusListener(OnImageShapeFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void focus() {
        setFocus(true);
        invalidate();
        if (focusListener != null) {
            focusListener.onFocus(this, true);
        }
    }

    public String getImgFilter() {
        return filterName;
    }

    /**
     * Dropping the bitmap makes the next draw reload it through the transformation with the new
     * filter name.
     */
    @Override
    public void setImgFilter(String filterName) {
        this.filterName = filterName;
        if (srcBmp != null) {
            srcBmp.recycle();
            srcBmp = null;
        }
        invalidate();
    }

    public Matrix getMatrix() {
        return collageView.getCollage().getMatrix();
    }

    @Override
    public void setOnClickListener(BaseSticker.OnClickListener listener) {

    }

    public void onDraw(final Context context, Canvas canvas) {
        onDraw(context, canvas, false);
    }

    /**
     * When isForSave is true the load blocks, the focus outline is skipped and the bitmap is freed
     * afterwards.
     */
    public void onDraw(final Context context, Canvas canvas, boolean isForSave) {
        try {
            // A null or recycled bitmap triggers a reload unless one is already pending; the
            // loading flag keeps repeated draws from queuing duplicate requests. A save loads
            // even then, as it cannot wait for the screen load.
            if ((srcBmp == null || srcBmp.isRecycled())
                    && !TextUtils.isEmpty(imagePath) && (isForSave || !srcBmpLoading)) {
                srcBmpLoading = true;
                // Rounds up so a fractional size is not truncated below the layout box.
                int resizeWidth = (int) Math.ceil(width);
                int resizeHeight = (int) Math.ceil(height);
                if (!isForSave) {
                    // Screen loads cap the long-side axis at the view size and scale the other
                    // axis in proportion. For example, a vertical collage with width 1080, height
                    // 720 and view width 720 gives 720 by 480.
                    if (collageView.getCollageOrientation() == LongCollage.ORIENTATION_VERTICAL) {
                        resizeWidth = (int) Math.min(width, collageView.getWidth());
                        resizeHeight = (int) (height * Math.min(width, collageView.getWidth()) / width);
                    } else {
                        resizeHeight = (int) Math.min(height, collageView.getHeight());
                        resizeWidth = (int) (width * Math.min(height, collageView.getHeight()) / height);
                    }
                }
                // For quarter turns the request box swaps axes. The width becomes the ceiling of
                // height, and the height takes the width computed above.
                if (imgDegrees == 90 || imgDegrees == 270) {
                    int temp = resizeWidth;
                    resizeWidth = (int) Math.ceil(height);
                    resizeHeight = temp;
                }
                // RGB_565 uses two bytes per pixel and drops alpha. Memory caching is off, so each
                // reload decodes afresh. centerInside with resize keeps the aspect ratio, and
                // onlyScaleDown stops small images from being enlarged.
                RequestCreator creator = Picasso.with(context).load(imagePath)
                        .centerInside().config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .rotate(imgDegrees).transform(new Transformation() {

                            // Key that identifies this transformation by the filter name.
                            @Override
                            public String key() {
                                return "filter_" + filterName;
                            }

                            @Override
                            public Bitmap transform(Bitmap source) {
                                // Apply the selected GPU filter, if any, to the loaded bitmap
                                GPUImageFilter filter = GPUImageFilterTools
                                        .getFilterByName(context, filterName);
                                if (filter != null) {
                                    GPUImage img = new GPUImage(
                                            context);
                                    img.setImage(source);
                                    img.setFilter(filter);
                                    Bitmap filtered = img
                                            .getBitmapWithFilterApplied();
                                    // Recycling only when a new bitmap came back avoids freeing
                                    // the bitmap being returned.
                                    if (source != filtered) {
                                        source.recycle();
                                    }
                                    img.deleteImage();
                                    source = filtered;
                                }
                                return source;
                            }
                        }).resize(resizeWidth, resizeHeight)
                        .onlyScaleDown();
                if (isForSave) {
                    // Cleared first, so a failed load leaves later draws free to reload.
                    srcBmpLoading = false;
                    srcBmp = creator.get();
                } else {
                    // The result arrives in srcBmpLoadTarget. It is held in a field because
                    // Picasso keeps only a weak reference to targets.
                    creator.into(srcBmpLoadTarget);
                }
            }
            // Right after a screen load is queued srcBmp is still null, so nothing is drawn until
            // the callback redraws the view.
            if (canvas != null && srcBmp != null && !srcBmp.isRecycled()) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setAlpha(alpha);
                canvas.drawBitmap(srcBmp, null, getInnerDrawRectF(), paint);
            }
            // Magenta outline, 2dp wide, on the inner box. It is left out of saved output.
            if (isFocused && !isForSave) {
                paint.reset();
                paint.setColor(0xFFFF00FF);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(DensityUtil.dip2px(context, 2.0f));
                canvas.drawRect(getInnerDrawRectF(), paint);
            }

            // Frees the full-size save copy. The next screen draw reloads a smaller one.
            if (isForSave && srcBmp != null) {
                srcBmp.recycle();
                srcBmp = null;
            }
        } catch (Exception e) {
            // Exceptions from the load or the drawing are logged, and the frame is left without
            // this image.
            System.gc();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private Target srcBmpLoadTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        // Clears the pending flag and redraws the host view, so the next onDraw paints the new
        // bitmap.
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            srcBmp = bitmap;
            srcBmpLoading = false;
            invalidate();
            collageView.invalidate();
        }

        // Clearing the flag lets a later draw retry the load.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            srcBmpLoading = false;
        }
    };

    private Target frameBmpLoadTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            frameBitmap = bitmap;
            frameBmpLoading = false;
            invalidate();
            collageView.invalidate();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            frameBmpLoading = false;
        }
    };

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Steps through 0, 90, 180 and 270, then back to 0. The length along the collage's axis is
     * recomputed from the file's pixel size. For example, in a vertical collage with width 600 and
     * a 4000 by 3000 file, turning to 90 sets height to 600 × 4000 / 3000 = 800.
     */
    public void rotate90() {
        imgDegrees += 90;
        imgDegrees %= 360;

        Size size = BitmapUtil.getBitmapSize(imagePath);

        int orientation = ((LongCollage) collageView.getCollage())
                .getOrientation();
        if (imgDegrees == 90 || imgDegrees == 270) {
            if (orientation == LongCollage.ORIENTATION_VERTICAL) {
                height = (width * size.getWidth()) / size.getHeight();
            } else {
                width = (height * size.getHeight()) / size.getWidth();
            }
        } else {
            if (orientation == LongCollage.ORIENTATION_VERTICAL) {
                height = (width * size.getHeight()) / size.getWidth();
            } else {
                width = (height * size.getWidth()) / size.getHeight();
            }
        }
        // Forces a reload at the new angle.
        if (srcBmp != null) {
            srcBmp.recycle();
            srcBmp = null;
        }
    }

    public int getImgDegrees() {
        return imgDegrees;
    }

    /**
     * Unlike rotate90, this leaves width and height unchanged.
     */
    public void setImgDegrees(int imgDegrees) {
        this.imgDegrees = imgDegrees;
        if (srcBmp != null) {
            srcBmp.recycle();
            srcBmp = null;
        }
    }

}
