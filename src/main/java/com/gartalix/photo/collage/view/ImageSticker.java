/*
 * A sticker that draws a bitmap from imagePath into drawRect, rotated by mAngle around the
 * rectangle's center and drawn with the sticker's alpha. On a CollageSaveView, drawSticker loads
 * the bitmap synchronously through Picasso. On other views it starts one asynchronous load,
 * guarded by imageLoading, with this object as the Target; onBitmapLoaded stores the bitmap, sizes
 * the sticker to the image's aspect ratio and redraws. toData and fromData convert to and from
 * ImageStickerData, scaling by a factor, and copy and copyTo make duplicates for the same view or
 * for another view.
 */
package com.gartalix.photo.collage.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.gartalix.photo.Consts;
import com.gartalix.photo.collage.model.ImageStickerData;
import com.squareup.picasso1.MemoryPolicy;
import com.squareup.picasso1.Picasso;
import com.squareup.picasso1.Target;

import java.io.IOException;

public class ImageSticker extends BaseSticker implements Target {
	private Bitmap bmp;
	private String imagePath;
	/**
	 * The width the sticker is resized to when the bitmap arrives; the height then follows the
	 * image's aspect ratio.
	 */
	private int expectWidth;
	private int expectHeight;


	public ImageSticker(CollageView collageView) {
		super(collageView);
	}

	@Override
	public boolean onLongPress(MotionEvent e) {
		// Returning false leaves the gesture unhandled.
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public void growBy(float newWidth, float newHeight) {
		RectF holder = new RectF(stickerRect);
		// prepare returns the requested size unchanged, so the target is newWidth by newHeight
		// truncated to int.
		int[] imageSize = prepare(imagePath, (int) newWidth, (int) newHeight);
		float targetWidth = imageSize[0];
		float targetHeight = imageSize[1];
		float xoff = (targetWidth - holder.width()) / 2.0f;
		float yoff = (targetHeight - holder.height()) / 2.0f;
		// A negative inset grows the rectangle around its center; e.g. width 100 with target 140
		// gives xoff 20 and a final width of 140.
		holder.inset(-xoff, -yoff);
		// keep a minimum size of 25 in each dimension
		if (holder.width() < 25) {
			// Widens to exactly 25: a width of 15 gives an inset of -5 on each side.
			holder.inset((holder.width()-25.0f)/2.0f, 0);
		}
		float minSize = 25;
		if (holder.height() < minSize) {
			holder.inset(0, -(minSize-holder.height())/2.0f);
		}
		stickerRect.set(holder);
	}

	@Override
	public void updateImagePath(String imagePath) {
		// nop
	}

	/**
	 * Only records the path and size; the load itself happens later, in drawSticker.
	 */
	public int[] prepare(String path, int maxWidth, int maxHeight) {
		// save config
		this.imagePath = path;
		expectWidth = maxWidth;
		expectHeight = maxHeight;
		return new int[] { expectWidth, expectHeight };
	}

	/**
	 * Set while an asynchronous load is pending, so each redraw does not start another request.
	 */
	boolean imageLoading = false;

	@Override
	public void drawSticker(Canvas canvas) {
		canvas.save();
		float centerX = drawRect.left + drawRect.width() / 2;
		float centerY = drawRect.top + drawRect.height() / 2;
		canvas.rotate(mAngle, centerX, centerY);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		if (bmp == null || bmp.isRecycled()) {
			if (!TextUtils.isEmpty(imagePath) ) {
				if (collageView instanceof CollageSaveView) {
					// 存储图片：同步加载
					try {
						// Blocks until the bitmap is decoded; NO_CACHE and NO_STORE skip reading
						// from and writing to the memory cache. If the load fails, bmp stays null
						// and nothing is drawn.
						bmp = Picasso.with(collageView.getContext()).load(imagePath).centerInside().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(collageView.getWidth(), collageView.getHeight()).get();
					} catch (IOException e) {
						if(Consts.DEBUG_LOG){
							Log.e("sticker", e.getMessage(), e);
						}
					}
				} else {
					if (!imageLoading) {
						// 编辑图片：异步加载
						try {
							imageLoading = true;
							Picasso.with(collageView.getContext()).load(imagePath).centerInside().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(collageView.getWidth(), collageView.getHeight()).into(this);
						} catch (Exception e) {
							// Clearing the flag lets the next draw try again.
							imageLoading = false;
							if(Consts.DEBUG_LOG){
								Log.e("sticker", e.getMessage(), e);
							}
						}
					}
				}
			}
		}
		if (bmp != null && !bmp.isRecycled()) {
			paint.setAlpha(alpha);
			canvas.drawBitmap(bmp, null, drawRect, paint);
		}
		canvas.restore();
	}

	@Override
	public void recycle() {
		if (bmp != null) {
			bmp.recycle();
		}
		// Nulling the field makes the next drawSticker load the image again.
		bmp = null;
	}

	public ImageSticker copy() {
		ImageSticker theCopy = new ImageSticker(collageView);
		theCopy.mAngle = mAngle;
		theCopy.alpha = alpha;
		theCopy.imagePath = imagePath;
		// Gives the copy the same canvas bounds and a copy of stickerRect, so moving one sticker
		// does not move the other.
		theCopy.prepare(imagePath, expectWidth, expectHeight);
		theCopy.setup(new Matrix(),
				new Rect((int) canvasRect.left, (int) canvasRect.top,
						(int) canvasRect.right, (int) canvasRect.bottom),
				new RectF(stickerRect));
		return theCopy;
	}

	@Override
	public StickerView copyTo(CollageView view) {
		ImageSticker result = new ImageSticker(view);
		result.mAngle = mAngle;
		result.alpha = alpha;
		RectF rectF = new RectF(drawRect);
		Matrix matrix = new Matrix();

		// Scales by the ratio of the two view widths; e.g. 1080 to 540 gives 0.5, and drawRect
		// (100,100,300,300) becomes (50,50,150,150). Only drawRect is set, because setup is not
		// called.
		float scale = (float) view.getWidth() / collageView.getWidth();
		matrix.postScale(scale, scale);
		matrix.mapRect(rectF);
		result.drawRect = rectF;

		result.imagePath = imagePath;

		return result;
	}

	public ImageStickerData toData(int layer) {
		ImageStickerData data = new ImageStickerData();
		data.url = imagePath;
		data.alpha = alpha;
		// The angle and the edges are truncated to int when stored.
		data.angle = (int) mAngle;
		data.left = (int) stickerRect.left;
		data.top = (int) stickerRect.top;
		data.right = (int) stickerRect.right;
		data.bottom = (int) stickerRect.bottom;
		data.index = layer;
		return data;
	}

	public static ImageSticker fromData(CollageView collageView,
			ImageStickerData data, float scale) {
		if(Consts.DEBUG_LOG){
			Log.d("sticker", data.url + "------------fromData------------"
					+ scale);
		}
		ImageSticker sticker = new ImageSticker(collageView);
		RectF rectF = new RectF(data.left, data.top, data.right, data.bottom);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Maps the saved coordinates into this view's scale before setup.
		matrix.mapRect(rectF);
		Rect boundRect = new Rect(0, 0, collageView.getWidth(),
				collageView.getHeight());
		sticker.setup(new Matrix(), boundRect, rectF);
		if(Consts.DEBUG_LOG){
			Log.d("sticker", sticker.stickerRect
					+ "------------fromData stickerRect------------"
					+ sticker.drawRect);
		}
		sticker.setAngle(data.angle);
		sticker.alpha = data.alpha;
		sticker.imagePath = data.url;
		// Taken from drawRect after setup, so the loaded bitmap is fitted to the restored size.
		sticker.expectWidth = (int) sticker.drawRect.width();
		sticker.expectHeight = (int) sticker.drawRect.height();
		return sticker;
	}

	@Override
	public void onPrepareLoad(Drawable drawable) {
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
		bmp = bitmap;
		imageLoading = false;
		if (stickerRect != null) {
			// Keeps expectWidth and derives the height from the bitmap; e.g. width 200 with an
			// 800x600 bitmap gives 200 * 600 / 800 = 150. This is skipped if setup has not yet
			// created stickerRect.
			resize(expectWidth, (float) (expectWidth * bmp.getHeight()) / bmp.getWidth());
		}
		collageView.invalidate();
	}

	@Override
	public void onBitmapFailed(Drawable drawable) {
		// Clearing the flag lets a later draw retry the load.
		imageLoading = false;
	}

}
