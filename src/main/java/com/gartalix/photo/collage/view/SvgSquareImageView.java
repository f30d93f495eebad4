/*
 * Square image view that renders an SVG shape over a gray background, falling back to a plain gray
 * rectangle when no SVG is set. Drawing rebuilds a bitmap on demand from inline XML or from a
 * named string-array resource, and keeps it only through a weak reference. invalidate() drops that
 * reference so the next draw renders again. Setting svgXml or svgName alone does not clear an
 * existing bitmap; invalidate() has to follow.
 */
package com.gartalix.photo.collage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.svgandroid.SVG;
import com.svgandroid.SVGParser;

import java.lang.ref.WeakReference;

/**
 * <p>
 * 描述：显示Svg图形，默认填充灰色
 * </p>
 */
public class SvgSquareImageView extends ImageView {
	
	private static final String TAG = "SVGShape";
    protected Context mContext;
    /**
     * Weak so the rendered bitmap can be reclaimed under memory pressure; a cleared or recycled
     * bitmap is simply rebuilt.
     */
    private WeakReference<Bitmap> mWeakBitmap;
    private String svgXml;
    private String svgName;

    public SvgSquareImageView(Context context) {
        super(context);
        sharedConstructor(context);
    }

    public SvgSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor(context);
    }

    public SvgSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructor(context);
    }

    private void sharedConstructor(Context context) {
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced to the measured width, making the view square.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    public void invalidate() {
        mWeakBitmap = null;
        super.invalidate();
    }
    
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.isInEditMode()) {
            // Drawing happens in an offscreen layer that is restored in finally, even if rendering
            // throws.
            int sc = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            try {
                Bitmap bitmap = (mWeakBitmap != null) ? mWeakBitmap.get() : null;

                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = this.getBitmap();
                    if (bitmap != null) {
                        mWeakBitmap = new WeakReference<Bitmap>(bitmap);
                    }
                }

                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
            } catch (Exception ex) {
                // Failures such as a zero-sized view making bitmap creation throw, or an unknown
                // resource name, are logged instead of crashing the draw.
                System.gc();
                Log.e(TAG, String.format("Failed to draw, Id :: %s. Error occurred :: %s", this.getId(), ex.toString()));
            } finally {
                canvas.restoreToCount(sc);
            }
        } else {
            // In the layout editor, the normal ImageView drawing is used.
            super.onDraw(canvas);
        }
    }

    public String getSvgXml() {
		return svgXml;
	}
	public void setSvgXml(String svgXml) {
		this.svgXml = svgXml;
	}
	
	public String getSvgName() {
		return svgName;
	}
	public void setSvgName(String svgName) {
		this.svgName = svgName;
	}
	private Bitmap getBitmap() {
		int width = this.getWidth();
		int height = this.getHeight();

		Bitmap bitmapResult = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvasResult = new Canvas(bitmapResult);

			// 初始SVG 画笔
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int bColor = Color.GRAY;
		paint.setColor(bColor);
		// 画背景为灰色
		canvasResult.drawColor(bColor);

		SVG svg = null;
		// Inline XML takes priority over the resource name.
		if(!TextUtils.isEmpty(this.svgXml)){
			svg = SVGParser.getSVGFromString(this.svgXml);
		}else if(!TextUtils.isEmpty(svgName)){
			
			// 从svg数组中读取到 SVG
			int resId = mContext.getResources().getIdentifier(svgName,"array", mContext.getPackageName());
			// The name is resolved as a string-array resource whose first item holds the SVG text.
			svg = SVGParser.getSVGFromString(mContext.getResources().getStringArray(resId)[0]);
		}
		if (svg != null) {
			// The picture is scaled to the full view size.
			Picture picture = svg.resizePicture(width, height);
			canvasResult.drawPicture(picture);
		} else {
			// 没有svg获得真正的图形就画了默认矩形
			canvasResult.drawRect(new RectF(0, 0, width, height), paint);
		}
		return bitmapResult;
	}
}
