/*
 * Describes a decorative frame and, as an image-loading Transformation, builds it from a patch
 * image. getFrameMetaByUrl reads w, h, d and eight rectangles from the url query, scales them from
 * density d to screen density and marks the frame REPEAT; a url without a query stays FIT_XY. For
 * REPEAT, transform cuts the four edge strips from the loaded bitmap. It draws the corners at the
 * output's corners and tiles the strips along the sides into a new bitmap padded to whole tiles;
 * FIT_XY input passes through. setBitmap, draw and recycle then hold, stretch and free the
 * finished bitmap.
 */
package com.gartalix.photo.collage.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.gartalix.photo.base.BaseApplication;
import com.squareup.picasso1.Transformation;

import java.io.Serializable;
import java.util.Arrays;

/**
 * <p/>
 * 带补丁框的信息：
 * url 	URL 	补丁框加载路径
 * w 	数字 	补丁框图片宽度
 * h 	数字 	补丁框图片高度
 * d 	数字 	密度，如果设置为4则将补丁框放大4倍使用
 * l 	{数字_数字_数字_数字} 	左侧位置的补丁框的参数，l为left的缩写 四个数字分别表示左侧补丁框圆角边后的直边矩形区域的X,Y,宽度,高度值
 * t 	{数字_数字_数字_数字} 	顶部位置的补丁框的参数，t为top的缩写 四个数字分别表示顶部补丁框圆角边后的直边矩形区域的X,Y,宽度,高度值
 * r 	{数字_数字_数字_数字} 	右侧位置的补丁框的参数，r为right的缩写 四个数字分别表示右侧补丁框圆角边后的直边矩形区域的X,Y,宽度,高度值
 * b 	{数字_数字_数字_数字} 	底部位置的补丁框的参数，b为bottom的缩写 四个数字分别表示底部补丁框圆角边后的直边矩形区域的X,Y,宽度,高度值
 * lt 	{数字_数字_数字_数字} 	左上角位置的补丁框的参数，lt为left和top的缩写 四个数字分别表示直角的X,Y以及圆角边矩形的宽度,高度值
 * rt 	{数字_数字_数字_数字} 	右上角位置的补丁框的参数，rt为right和top的缩写 四个数字分别表示直角的X,Y以及圆角边矩形的宽度,高度值
 * rb 	{数字_数字_数字_数字} 	右下角位置的补丁框的参数，rb为right和bottom的缩写 四个数字分别表示直角的X,Y以及圆角边矩形的宽度,高度值
 * lb 	{数字_数字_数字_数字} 	左下角位置的补丁框的参数，lb为left和bottom的缩写 四个数字分别表示直角的X,Y以及圆角边矩形的宽度,高度值
 */
public class FrameMeta implements Serializable, Transformation {

    /**
     * scaleType values: 0 uses the loaded image as is, 1 has transform build the frame by tiling
     * edge strips.
     */
    public static final int FIT_XY = 0, REPEAT = 1;

    public String url;

    /**
     * Set through setBitmap and drawn by draw; recycle releases it and nulls the field.
     */
    public Bitmap frameBmp;

    /**
     * Source image size from query w and h, in source pixels; scaleWidth and scaleHeight convert
     * it to screen pixels.
     */
    public int width, height;

    /**
     * Eight patch rectangles in key order l, t, r, b, lt, rt, rb, lb, already scaled to screen
     * density; the accessors below index into it, and transform clamps the entries in place.
     */
    public Rect[] rects = new Rect[8];

    /**
     * Source density from query d, default 4; screen pixels per source pixel is display density
     * divided by this.
     */
    public float density = 4;

    public int scaleType = FIT_XY; //是否平铺，是为1，否为0

    //画布的宽高
    public int canvasWidth, canvasHeight;

    /**
     * Returns null for an empty url. A failure while parsing (missing w or h, a missing key, a
     * short or non-numeric value) is logged, and the partly filled object is still returned with
     * scaleType FIT_XY.
     */
    public static FrameMeta getFrameMetaByUrl(String url, int canvasWidth, int canvasHeight) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        FrameMeta frameMeta = new FrameMeta();
        frameMeta.url = url;
        frameMeta.canvasWidth = canvasWidth;
        frameMeta.canvasHeight = canvasHeight;

        try {
            // indexOf > 0 needs at least one character before the '?'; the stored url keeps only
            // that leading part.
            if (url.indexOf("?") > 0) {
                frameMeta.url = url.substring(0, url.indexOf("?"));
                Uri myUri = Uri.parse(url);
                frameMeta.width = Integer.valueOf(myUri.getQueryParameter("w"));
                frameMeta.height = Integer.valueOf(myUri.getQueryParameter("h"));
                String[] keys = new String[]{"l", "t", "r", "b", "lt", "rt", "rb", "lb"};
                float density = 4;
                if (!TextUtils.isEmpty(myUri.getQueryParameter("d"))) {
                    density = Float.valueOf(myUri.getQueryParameter("d"));
                }
                frameMeta.density = density;
                // Example: display density 3 and d=4 give scale 0.75, so a patch "20_0_40_12" (x,
                // y, width, height) becomes RectF(15, 0, 45, 9).
                float scale = 1.0f * BaseApplication.getInstance().getResources().getDisplayMetrics().density / density;
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);

                for (int i = 0; i < keys.length; i++) {
                    String[] values = myUri.getQueryParameter(keys[i]).split("_");
                    RectF rect = new RectF(Integer.valueOf(values[0]), Integer.valueOf(values[1]), Integer.valueOf(values[0]) + Integer.valueOf(values[2]), Integer.valueOf(values[1]) + Integer.valueOf(values[3]));
                    matrix.mapRect(rect);
                    // Left and top truncate while right and bottom round up, so a fractional rect
                    // grows to cover every partly covered pixel: 7.5 to 22.5 becomes 7 to 23.
                    frameMeta.rects[i] = new Rect((int) rect.left, (int) rect.top, (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom));
                }
                // Reached only when every key parsed, so an exception earlier leaves FIT_XY and
                // transform passes the bitmap through.
                frameMeta.scaleType = REPEAT;
            }
        } catch (Exception e) {
            Log.e("Collage", e.getMessage(), e);
        }
        return frameMeta;
    }

    public Rect left() {
        return rects[0];
    }

    public Rect top() {
        return rects[1];
    }

    public Rect right() {
        return rects[2];
    }

    public Rect bottom() {
        return rects[3];
    }

    public Rect leftTop() {
        return rects[4];
    }

    public Rect rightTop() {
        return rects[5];
    }

    public Rect rightBottom() {
        return rects[6];
    }

    public Rect leftBottom() {
        return rects[7];
    }


    /**
     * Rounded up: width 101 at d=4 on a density-3 display gives ceil(75.75) = 76.
     */
    public int scaleWidth() {
        float scale = 1.0f * BaseApplication.getInstance().getResources().getDisplayMetrics().density / density;
        return (int) Math.ceil(width * scale);
    }
    public int scaleHeight() {
        float scale = 1.0f * BaseApplication.getInstance().getResources().getDisplayMetrics().density / density;
        return (int) Math.ceil(height * scale);
    }

    public void recycle() {
        if (frameBmp != null) {
            frameBmp.recycle();
            frameBmp = null;
        }
    }

    public void setBitmap(Bitmap bmp) {
        this.frameBmp = bmp;
    }

    /**
     * Stretches the whole frame bitmap over (0,0)-(canvasWidth, canvasHeight); does nothing if no
     * bitmap is set or it has been recycled. The parameters shadow the fields.
     */
    public void draw(Canvas canvas, int canvasWidth, int canvasHeight) {
        if (frameBmp != null && !frameBmp.isRecycled()) {
            canvas.drawBitmap(frameBmp, null, new Rect(0, 0, canvasWidth, canvasHeight), null);
        }
    }

    @Override
    public Bitmap transform(Bitmap bmp) {
        //对于scaleType为 FIT_XY 的，直接使用原图
        if (scaleType == REPEAT) {
            int bmpW = bmp.getWidth();
            int bmpH = bmp.getHeight();
            for (Rect r : rects) {
                // Clamps each rect inside the loaded bitmap so createBitmap stays in bounds; this
                // changes rects in place, and with it the string key() builds.
                r.left = r.left >= bmpW ? bmpW - 1 : r.left;
                r.right = r.right > bmpW ? bmpW : r.right;
                r.top = r.top >= bmpH ? bmpH - 1 : r.top;
                r.bottom = r.bottom > bmpH ? bmpH : r.bottom;
            }

            Bitmap src = bmp;

            // Edge strips are copied into separate bitmaps so a BitmapShader can tile them;
            // corners are drawn straight from src.
            Bitmap leftBmp = Bitmap.createBitmap(src, left().left, left().top, left().width(), left().height());
            Bitmap topBmp = Bitmap.createBitmap(src, top().left, top().top, top().width(), top().height());
            Bitmap rightBmp = Bitmap.createBitmap(src, right().left, right().top, right().width(), right().height());
            Bitmap bottomBmp = Bitmap.createBitmap(src, bottom().left, bottom().top, bottom().width(), bottom().height());

            // Pads the output so the span between corners is a whole number of tiles: canvasWidth
            // 510, corners 30 and 30, top tile 40 gives remainderX = 450 % 40 = 10 and width 510 -
            // 10 + 40 = 540, a span of 480, which is 12 tiles.
            int remainderX = (canvasWidth - rightTop().width() - leftTop().width()) % topBmp.getWidth();
            int remainderY = (canvasHeight - leftTop().height() - leftBottom().height()) % leftBmp.getHeight();
            // These locals shadow the fields from here on, so every placement below uses the
            // padded size.
            int canvasWidth = this.canvasWidth - remainderX + topBmp.getWidth();
            int canvasHeight = this.canvasHeight - remainderY + leftBmp.getHeight();

            Bitmap result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();

            // Each corner's source rect is copied pixel for pixel to the matching corner of the
            // output.
            if (leftTop() != null) {
                canvas.drawBitmap(src, leftTop(), new Rect(0, 0, leftTop().width(), leftTop().height()), null);
            }
            if (rightTop() != null) {
                canvas.drawBitmap(src, rightTop(), new Rect(canvasWidth - rightTop().width(), 0, canvasWidth, rightTop().height()), null);
            }
            if (rightBottom() != null) {
                canvas.drawBitmap(src, rightBottom(), new Rect(canvasWidth - rightBottom().width(), canvasHeight - rightBottom().height(), canvasWidth, canvasHeight), null);
            }
            if (leftBottom() != null) {
                canvas.drawBitmap(src, leftBottom(), new Rect(0, canvasHeight - leftBottom().height(), leftBottom().width(), canvasHeight), null);
            }

            if (leftBmp != null) {
                canvas.save();
                // Shader tiles start at the canvas origin, so translating first lines the strip's
                // tiles up with the end of the corner above it.
                canvas.translate(0, leftTop().height());
                paint.setShader(new BitmapShader(leftBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(new Rect(0, 0, leftBmp.getWidth(), canvasHeight - leftTop().height() - leftBottom().height()), paint);
                canvas.restore();
            }
            if (topBmp != null) {
                canvas.save();
                canvas.translate(leftTop().width(), 0);
                paint.setShader(new BitmapShader(topBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(new Rect(0, 0, canvasWidth - leftTop().width() - rightTop().width(), topBmp.getHeight()), paint);
                canvas.restore();
            }
            if (rightBmp != null) {
                canvas.save();
                // The right strip sits flush with the padded right edge, between the right-top and
                // right-bottom corners.
                canvas.translate(canvasWidth - rightBmp.getWidth(), rightTop().height());
                paint.setShader(new BitmapShader(rightBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(new Rect(0, 0, rightBmp.getWidth(), canvasHeight - rightTop().height() - rightBottom().height()), paint);
                canvas.restore();
            }
            if (bottomBmp != null) {
                canvas.save();
                // The bottom strip sits flush with the padded bottom edge, between the two bottom
                // corners.
                canvas.translate(leftBottom().width(), canvasHeight - bottomBmp.getHeight());
                paint.setShader(new BitmapShader(bottomBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(new Rect(0, 0, canvasWidth - leftBottom().width() - rightBottom().width(), bottomBmp.getHeight()), paint);
                canvas.restore();
            }

            // The strip copies are released once drawn into result.
            leftBmp.recycle();
            topBmp.recycle();
            rightBmp.recycle();
            bottomBmp.recycle();

            // A new bitmap is returned, so the input is recycled here.
            if (src != result) {
                src.recycle();
            }
            return result;
        }
        // FIT_XY returns the input unchanged.
        return bmp;
    }

    @Override
    public String key() {
        // Combines scaleType, target size and rect values, so a frame built for another size or
        // layout gets a different cache key.
        return scaleType + "_" + canvasWidth + "x" + canvasHeight + Arrays.toString(rects);
    }
}
