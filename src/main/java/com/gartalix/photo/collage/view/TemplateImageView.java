/*
 * Image view that draws its drawable as a centred square, sized in onMeasure to fit inside 20dp
 * side and 4dp top and bottom insets and capped at a quarter of the screen width less 200dp.
 */
package com.gartalix.photo.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.gartalix.photo.utils.DensityUtil;

public class TemplateImageView extends ImageView {
    private int imageSize;
    private int paddingH;
    private int paddingV;

    public TemplateImageView(Context context) {
        super(context);
    }

    public TemplateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Sizes are computed only when both specs are positive; otherwise the previous values
            // stay. Example at density 1 with a 300 by 200 spec and a 1080 screen: min(260, 192)
            // is 192, the cap (1080 - 200) / 4 is 220, so the image is 192 square with paddings 54
            // and 4.
            if (measuredHeight > 0 && measuredWidth > 0) {
                imageSize = Math.min(measuredWidth - DensityUtil.dip2px(getContext(), 20) * 2, measuredHeight - DensityUtil.dip2px(getContext(), 4) * 2);
                int padding = DensityUtil.dip2px(getContext(), 20);
                int maxSize = (DensityUtil.getScreenWidth(getContext()) - padding * 10) / 4;
                imageSize = Math.min(imageSize, maxSize);
                paddingH = (measuredWidth - imageSize) / 2;
                paddingV = (measuredHeight - imageSize) / 2;
            }
        } catch (Exception e) {
            Log.e("onMesure", e.getMessage(), e);
        }
    }

    /**
     * super.onDraw is not called, so scale type and image matrix have no effect, and a non-square
     * drawable is stretched to the square.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null || getHeight() == 0 || getWidth() == 0) {
            return;
        }

        drawable.setBounds(paddingH, paddingV, paddingH + imageSize, paddingV + imageSize);
        drawable.draw(canvas);
    }
}
