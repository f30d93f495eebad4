/*
 * Lays out a list of bitmap shapes as one strip, stacked top to bottom or side by side, and keeps
 * a matrix that maps the strip onto the view for zooming and panning. init gives every photo a
 * shared side: the width in vertical mode, the height in horizontal mode. It shrinks that side
 * when the estimated bitmap memory passes half the available memory, then resets the matrix and
 * recomputes the zoom limits. addImages and changeOrientation rebuild through init, while
 * setMargin only recomputes the limits. Zoom and pan methods scale or translate the matrix and
 * then re-center or clamp it so the content stays placed in the view. Drawing and saving walk the
 * shapes in list order and then the stickers, and focus changes show or pop a bottom bar fragment.
 */
package com.gartalix.photo.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.fragment.BmpShapeBtmBarFragment;
import com.gartalix.photo.utils.BitmapUtil;
import com.gartalix.photo.utils.MemoryUtil;
import com.gartalix.photo.utils.Size;
import com.gartalix.photo.utils.SizeF;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.LinkedList;
import java.util.List;

public class LongCollage extends Collage {

	/**
	 * View the shapes are created with and invalidated on; its Context is cast to FragmentActivity
	 * by the focus handling, so it must be one.
	 */
	private LongImageView collageView;
	/**
	 * View size in pixels, fixed at construction; every zoom center, fit scale and clamp in this
	 * class is measured against it.
	 */
	private int viewWidth;
	private int viewHeight;

	/**
	 * Stored in orientation: vertical stacks shapes top to bottom and shares the width, horizontal
	 * lines them up left to right and shares the height.
	 */
	public static int ORIENTATION_VERTICAL = 0;
	public static int ORIENTATION_HORIZONTAL = 1;

	private static final float SCALE_RATE = 1.25f;

	/**
	 * Zoom limits, set only by init and setMargin from the content and view sizes; every zoom
	 * method clamps to them.
	 */
	float maxZoom;
	float minZoom;

	private int orientation = ORIENTATION_VERTICAL;
	/**
	 * Shapes in layout order; positions, total size, drawing and hit testing all follow this
	 * order, and changePosition reorders by swapping entries.
	 */
	private List<BitmapImageShape> imageList = new LinkedList<BitmapImageShape>();

	/**
	 * Border in content pixels, added on both sides by getWidth and getHeight and used as the
	 * starting offset in getPosition.
	 */
	private int margin = 0;

	/**
	 * Bound to the thread that builds this object; animated zoom posts its frames here.
	 */
	protected Handler handler = new Handler();

	public static final int MAX_IMAGE_COUNT = 15;

	public LongCollage(LongImageView collageView, int viewWidth, int viewHeight) {
		super(collageView);
		this.collageView = collageView;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	/**
	 * Maps the content bounds through the matrix. On each chosen axis it centers content smaller
	 * than the view, or pulls larger content flush to the edge where a gap shows. Example: view
	 * height 1000, mapped top 100 and height 600 give deltaY = (1000 - 600) / 2 - 100 = 100,
	 * moving the top to 200.
	 */
	public void center(boolean horizontal, boolean vertical) {
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		matrix.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			if (height < viewHeight) {
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}

		if (horizontal) {
			if (width < viewWidth) {
				deltaX = (viewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}

		postTranslate(deltaX, deltaY);
	}

	/**
	 * Uses the larger of the two fit ratios, so the content covers the view on both axes. Example:
	 * view 1080x1920 and content 540x4000 give fw 2 and fh 0.48, so 2 is returned.
	 */
	protected float calculateMaxZoom() {
		final float fw = (float) viewWidth / getWidth();
		final float fh = (float) viewHeight / getHeight();

		return Math.max(fw, fh);
	}

	/**
	 * Uses the smaller fit ratio, so the whole content fits inside the view; the example above
	 * gives 0.48.
	 */
	protected float calculateMinZoom() {
		final float fw = (float) viewWidth / getWidth();
		final float fh = (float) viewHeight / getHeight();
		return Math.min(fw, fh);
	}

	/**
	 * 缩放到指定倍数
	 */
	protected void zoomTo(float zoom, float scaleCenterX, float scaleCenterY) {
		// The target is clamped to the limits first. The matrix is then scaled by the ratio to the
		// current scale about the given point and re-centered; current 1.5 with target 3 posts a
		// scale of 2.
		if (zoom > maxZoom)
			zoom = maxZoom;

		if (zoom < minZoom)
			zoom = minZoom;

		final float oldScale = getScale();
		final float f = zoom / oldScale;

		matrix.postScale(f, f, scaleCenterX, scaleCenterY);
		center(true, true);
	}

	/**
	 * 缩放到指定倍数
	 */
	protected void zoomTo(final float scale, final float scaleCenterX,
			final float scaleCenterY, final float durationMs) {
		// Only the requested scale is compared with maxZoom, and the result of that step with
		// minZoom.
		float newScale = scale;
		if (scale > maxZoom)
			newScale = maxZoom;

		if (newScale < minZoom)
			newScale = minZoom;

		// The step per millisecond is linear from the starting scale. Each posted frame applies
		// oldScale plus the elapsed time, capped at durationMs, times that step, through the
		// immediate zoomTo. Example: scale 1 to 2 over 300 ms gives 1.5 at 150 ms.
		final float incrementPerMs = (newScale - getScale()) / durationMs;
		final float oldScale = getScale();
		final long startTime = System.currentTimeMillis();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(durationMs, now - startTime);
				float target = oldScale + (incrementPerMs * currentMs);

				zoomTo(target, scaleCenterX, scaleCenterY);

				collageView.invalidate();

				// The frame reposts itself until the elapsed time reaches the duration, so the
				// last frame lands exactly on the clamped target.
				if (currentMs < durationMs) {
					handler.post(this);
				}
			}
		});
	}

	/**
	 * Zooms immediately about the view center.
	 */
	protected void zoomTo(float zoom) {
		final float cx = viewWidth / 2f;
		final float cy = viewHeight / 2f;

		zoomTo(zoom, cx, cy);
	}

	protected void zoomMinOrMax() {
		final float cx = viewWidth / 2f;
		final float cy = viewHeight / 2f;

		// Works as a toggle: at or above maxZoom it animates down to minZoom over 300 ms,
		// otherwise up to maxZoom.
		if (getScale() >= maxZoom) {
			zoomTo(minZoom, cx, cy, 300);
		} else {
			zoomTo(maxZoom, cx, cy, 300);
		}
	}

	public void zoomMinWithAnim() {
		final float cx = viewWidth / 2f;
		final float cy = viewHeight / 2f;

		zoomTo(minZoom, cx, cy, 300);
	}

	protected void zoomIn() {
		zoomIn(SCALE_RATE);
	}

	protected void zoomOut() {
		zoomOut(SCALE_RATE);
	}

	/**
	 * 放大指定倍数
	 */
	protected void zoomIn(float rate) {
		// The step is tried on a copy of the matrix first. If it would reach maxZoom, the scale is
		// set to land exactly on maxZoom instead. Example: scale 1.6, max 1.8 and rate 1.25 would
		// give 2.0, so f = 1.8 / 1.6 = 1.125.
		if (getScale() >= maxZoom) {
			return; // Prevent from zooming in too much
		}

		final float cx = viewWidth / 2f;
		final float cy = viewHeight / 2f;

		// 判断当前的缩放是否超出允许的最大
		final Matrix tmp = new Matrix(matrix);
		tmp.postScale(rate, rate, cx, cy);
		if (getScale(tmp) >= maxZoom) {
			final float oldScale = getScale();
			final float f = maxZoom / oldScale;
			matrix.postScale(f, f, cx, cy);
		} else {
			matrix.postScale(rate, rate, cx, cy);
		}

		center(true, true);
	}

	/**
	 * 缩小指定倍数
	 */
	protected void zoomOut(float rate) {
		final float cx = viewWidth / 2f;
		final float cy = viewHeight / 2f;

		// Zoom out to minZoom
		final Matrix tmp = new Matrix(matrix);
		tmp.postScale(1 / rate, 1 / rate, cx, cy);
		// On underflow the matrix is replaced by a pure minZoom scale about the view center, which
		// drops any earlier translation; center then places the content again.
		if (getScale(tmp) < minZoom) {
			matrix.setScale(minZoom, minZoom, cx, cy);
		} else {
			matrix.postScale(1 / rate, 1 / rate, cx, cy);
		}

		center(true, true);
	}

	private void postTranslate(float dx, float dy) {
		matrix.postTranslate(dx, dy);
	}

	/**
	 * Moves first, then clamps with fixTrans so a drag cannot move the content beyond the limits
	 * getFixTrans allows.
	 */
	protected void panBy(float dx, float dy) {
		postTranslate(dx, dy);
		fixTrans();
	}

	/**
	 * 获取缩放之后的宽度
	 */
	public float getScaleWidth() {
		// Content width times the matrix x-scale entry, that is, its width on screen.
		float scalex = getValue(matrix, Matrix.MSCALE_X);
		return getWidth() * scalex;
	}

	/**
	 * 获取缩放之后的高度
	 */
	public float getScaleHeight() {
		float scaley = getValue(matrix, Matrix.MSCALE_Y);
		return getHeight() * scaley;
	}

	/**
	 * Reads the current translation and shifts each axis by the correction getFixTrans returns,
	 * translating only when a correction is nonzero.
	 */
	protected void fixTrans() {
		float transx = getValue(matrix, Matrix.MTRANS_X);
		float transy = getValue(matrix, Matrix.MTRANS_Y);

		float fixTransX = getFixTrans(transx, viewWidth, getScaleWidth());
		float fixTransY = getFixTrans(transy, viewHeight, getScaleHeight());

		if (fixTransX != 0 || fixTransY != 0) {
			postTranslate(fixTransX, fixTransY);
		}
	}

	protected float getFixTrans(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;

		// Content that fits may sit anywhere inside the view, between 0 and the leftover space;
		// larger content may move only so far that no gap shows. Example: view 1000, content 1500
		// and trans 100 give the range [-500, 0], so -100 is returned.
		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}

		if (trans < minTrans) {
			return -trans + minTrans;
		}

		if (trans > maxTrans) {
			return -trans + maxTrans;
		}

		return 0;
	}

	public void changeOrientation() {
		// The orientation flips even with no images, so the next init uses it.
		if (orientation == ORIENTATION_VERTICAL) {
			orientation = ORIENTATION_HORIZONTAL;
		} else {
			orientation = ORIENTATION_VERTICAL;
		}
		if (imageList == null || imageList.size() == 0) {
			return;
		}
		// Paths are collected in the current order, and every shape is recycled and cleared. init
		// then builds all shapes fresh, and because imageList is empty no shape's rotation applies
		// to the new sizes.
		String[] imagePaths = new String[imageList.size()];
		int i = 0;
		for (BitmapImageShape imageShape : imageList) {
			imagePaths[i] = imageShape.getImagePath();
			imageShape.recycle();

			i++;
		}
		imageList.clear();

		init(imagePaths);
	}

	public void updateImagePath(BitmapImageShape imageShape, String imagePath) {
		if (imageShape == null || TextUtils.isEmpty(imagePath)) {
			return;
		}

		Size size = BitmapUtil.getBitmapSize(imagePath);
		// A shape turned a quarter shows the new photo turned too, with its sides swapped.
		if (imageShape.getImgDegrees() % 180 == 90) {
			size = new Size(size.getHeight(), size.getWidth());
		}
		float sw, sh;
		// The shape keeps its shared side, and the other side follows the new photo's aspect.
		// Example: vertical, shape width 500 and photo 1000x1500 give height 750.
		if (orientation == ORIENTATION_VERTICAL) {
			sw = imageShape.getWidth();
			sh = size.getHeight() * sw / size.getWidth();

			imageShape.updateImagePath(imagePath, (int) sw, (int) sh);

		} else {
			sh = imageShape.getHeight();
			sw = size.getWidth() * sh / size.getHeight();

			imageShape.updateImagePath(imagePath, (int) sw, (int) sh);
		}
	}

	public void addImages(String[] imagePaths) {
		if (imagePaths == null || imagePaths.length == 0) {
			return;
		}

		// Existing non-empty paths come first, so init reuses those shapes in place; the new paths
		// are appended after them.
		List<String> imagePathList = new LinkedList<String>();
		for (BitmapImageShape imageShape : imageList) {
			String imagePath = imageShape.getImagePath();
			if (!TextUtils.isEmpty(imagePath)) {
				imagePathList.add(imagePath);
			}
		}

		for (String imagePath : imagePaths) {
			if (!TextUtils.isEmpty(imagePath)) {
				imagePathList.add(imagePath);
			}
		}

		init(imagePathList.toArray(new String[0]));
	}

	public void init(String[] imagePaths) {
		if (imagePaths == null || imagePaths.length == 0)
			return;

		// 去除空的或无效的图片路径
		List<String> validImagePathList = new LinkedList<String>();
		for (String imagePath : imagePaths) {
			if (!TextUtils.isEmpty(imagePath)) {
				validImagePathList.add(imagePath);
			}
		}

		if (validImagePathList.size() == 0) {
			return;
		}

		// 统一图片的大小
		Size[] sizeList = new Size[validImagePathList.size()];
		// Starting at 9999 caps the shared side at 9999 even when every photo is larger.
		int minWidth = 9999, minHeight = 9999;

		int i = 0;
		for (String imagePath : validImagePathList) {
			Size size = BitmapUtil.getBitmapSize(imagePath);
			// A kept shape turned a quarter shows its photo with the sides swapped.
			if (i < imageList.size() && imageList.get(i).getImgDegrees() % 180 == 90) {
				size = new Size(size.getHeight(), size.getWidth());
			}
			int w = size.getWidth();
			int h = size.getHeight();

			minWidth = Math.min(minWidth, w);
			minHeight = Math.min(minHeight, h);

			sizeList[i] = size;
			i++;
		}

		// 清除掉没用的图片占用内存
		for (i = validImagePathList.size(); i < imageList.size(); i++) {
			BitmapImageShape imageShape = imageList.get(i);
			imageShape.recycle();
		}

		// 计算内存的占用情况，如果内存占用过大，减少统一宽或统一高,保证竖直方向和水平方向占用的内存在50%以内
		long maxBitmapMem = MemoryUtil.getAvailMemory() / 2;
		int curBitmapMem = 0;
		// Each photo is estimated at the shared side with its aspect-derived other side, at 2
		// bytes per pixel. Example: vertical, minWidth 1000, photos 1000x1500 and 2000x1000 give
		// heights 1500 and 500, so (1500 + 500) * 1000 * 2 = 4,000,000.
		for (Size size : sizeList) {
			if (orientation == ORIENTATION_VERTICAL) {
				curBitmapMem += (size.getHeight() * minWidth / size.getWidth())
						* minWidth * 2;
			} else {
				curBitmapMem += (size.getWidth() * minHeight / size.getHeight())
						* minHeight * 2;
			}
		}

		if (curBitmapMem > maxBitmapMem) {
			// Memory grows with the square of the shared side, so the side is scaled by the square
			// root of the ratio; a ratio of 0.25 halves it, truncated to int.
			if (orientation == ORIENTATION_VERTICAL) {
				minWidth *= Math.sqrt((float) maxBitmapMem / curBitmapMem);
			} else {
				minHeight *= Math.sqrt((float) maxBitmapMem / curBitmapMem);
			}
		}

		// 计算缩放矩阵，默认缩放到适应当前View
		if (orientation == ORIENTATION_VERTICAL) {
			matrix.reset();
			matrix.setScale((float) viewWidth / minWidth, (float) viewWidth
					/ minWidth);
		} else {
			matrix.reset();
			matrix.setScale(viewHeight * 0.5f / minHeight,
					viewHeight * 0.5f / minHeight);

			matrix.postTranslate(0, viewHeight / 4f);
		}

		// 设置图片路径
		List<BitmapImageShape> newImageList = new LinkedList<BitmapImageShape>();
		// Kept shapes are reused by index with the new path and size, and extra paths get new
		// shapes; each is the shared side by its aspect-derived length.
		for (i = 0; i < sizeList.length; i++) {
			Size size = sizeList[i];
			String imagePath = validImagePathList.get(i);

			if (orientation == ORIENTATION_VERTICAL) {
				if (imageList.size() > i) {
					BitmapImageShape imageShape = imageList.get(i);
					imageShape
							.updateImagePath(imagePath, minWidth,
									minWidth * size.getHeight()
											/ size.getWidth());
					newImageList.add(imageShape);
				} else {
					BitmapImageShape imageShape = new BitmapImageShape(
							collageView, imagePath, minWidth, minWidth
									* size.getHeight() / size.getWidth());
					newImageList.add(imageShape);
				}
			} else {
				if (imageList.size() > i) {
					BitmapImageShape imageShape = imageList.get(i);
					imageShape.updateImagePath(imagePath,
							size.getWidth() * minHeight / size.getHeight(),
							minHeight);
					newImageList.add(imageShape);
				} else {
					BitmapImageShape imageShape = new BitmapImageShape(
							collageView, imagePath,
							size.getWidth() * minHeight / size.getHeight(),
							minHeight);
					newImageList.add(imageShape);
				}
			}
		}
		imageList = newImageList;

		for (BitmapImageShape s : imageList) {
			// On focus, each shape shows the bitmap bottom bar in main_bottom_layout unless it is
			// already there. The bar goes on the back stack, where focus(null) pops it.
			s.setOnFocusListener(new OnImageShapeFocusListener() {

				@Override
				public void onFocus(ImageShape imageShape, boolean hadFocus) {
					FragmentManager fm = ((FragmentActivity) collageView
							.getContext()).getSupportFragmentManager();
					Fragment f = fm.findFragmentById(R.id.main_bottom_layout);
					if (!(f instanceof BmpShapeBtmBarFragment)) {
						BmpShapeBtmBarFragment bottomFragment = new BmpShapeBtmBarFragment();
						FragmentTransaction transaction = fm.beginTransaction();
						transaction
								.setCustomAnimations(
										R.anim.bottombar_in_animation,
										R.anim.bottombar_out_animation,
										R.anim.bottombar_in_animation,
										R.anim.bottombar_out_animation);
						transaction.replace(R.id.main_bottom_layout, bottomFragment);
						transaction.addToBackStack("bmpshape_bottom_bar");
						transaction.commit();
					}

				}
			});
		}

		// 重新计算最大最小缩放比例
		maxZoom = calculateMaxZoom();
		minZoom = calculateMinZoom();
	}

	public void changePosition(final BitmapImageShape s1, final BitmapImageShape s2) {
		int index1 = imageList.indexOf(s1);
		int index2 = imageList.indexOf(s2);
		// The list swaps only when both shapes are present and distinct, but the animation below
		// runs either way.
		if (index1 >= 0 && index2 >=  0 && index1 != index2) {
			imageList.set(index1, s2);
			imageList.set(index2, s1);
		}
		s1.setAlpha(0);
		s2.setAlpha(0);

		final SizeF s1Size = new SizeF(s1.getWidth(), s1.getHeight());
		final SizeF s2Size = new SizeF(s2.getWidth(), s2.getHeight());

		// Alpha and both sizes are interpolated linearly; at fraction 0.5 widths 400 and 600 give
		// 500.
		ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<Object[]>() {

			@Override
			public Object[] evaluate(float fraction, Object[] startValue,
									 Object[] endValue) {
				int startAlpha = ((Integer) startValue[0]).intValue();
				int endAlpha = ((Integer) endValue[0]).intValue();

				SizeF startSize1 = (SizeF) startValue[1];
				SizeF startSize2 = (SizeF) startValue[2];
				SizeF endSize1 = (SizeF) endValue[1];
				SizeF endSize2 = (SizeF) endValue[2];

				int alpha = (int) (startAlpha + (endAlpha - startAlpha) * fraction);

				float size1Width = startSize1.getWidth() + (endSize1.getWidth() - startSize1.getWidth()) * fraction;
				float size1Height = startSize1.getHeight() + (endSize1.getHeight() - startSize1.getHeight()) * fraction;
				SizeF size1 = new SizeF(size1Width, size1Height);

				float size2Width = startSize2.getWidth() + (endSize2.getWidth() - startSize2.getWidth()) * fraction;
				float size2Height = startSize2.getHeight() + (endSize2.getHeight() - startSize2.getHeight()) * fraction;
				SizeF size2 = new SizeF(size2Width, size2Height);

				return new Object[] { alpha, size1, size2 };
			}
		},
		new Object[] { 0, s1Size, s2Size },
		new Object[] { 255, s2Size, s1Size });

		// Both shapes fade in from 0 to 255 together. s2 goes from s1's old size to its own, and
		// s1 from s2's size back to its own.
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Object[] valArray = (Object[]) animation.getAnimatedValue();
				int alpha = (Integer) valArray[0];
				SizeF size1 = (SizeF) valArray[1];
				SizeF size2 = (SizeF) valArray[2];

				s1.setAlpha(alpha);
				s2.setAlpha(alpha);

				s2.setWidth(size1.getWidth());
				s2.setHeight(size1.getHeight());

				s1.setWidth(size2.getWidth());
				s1.setHeight(size2.getHeight());

				collageView.invalidate();
			}
		});

		animator.setDuration(300);

		animator.addListener(new Animator.AnimatorListener() {

			public void onAnimationStart(Animator animation) {

			}

			public void onAnimationRepeat(Animator animation) {

			}

			public void onAnimationEnd(Animator animation) {

			}

			public void onAnimationCancel(Animator animation) {

			}
		});

		animator.start();
	}

	@Override
	public boolean hasContent() {
		// True when there is at least one image or one sticker.
		return (imageList != null && !imageList.isEmpty())
				|| (stickers != null && !stickers.isEmpty());
	}

	@Override
	public int getWidth() {
		// Vertical mode takes the first shape's outer width as the shared width, and horizontal
		// mode sums every outer width; margins are added on both sides. Example: horizontal widths
		// 300 and 400 with margin 10 give 720. An empty list gives 2 * margin.
		if (orientation == ORIENTATION_VERTICAL) {
			for (BitmapImageShape imageShape : imageList) {
				return (int) imageShape.getOuterWidth() + margin * 2;
			}
		} else {
			float width = 0;
			for (BitmapImageShape imageShape : imageList) {
				width += imageShape.getOuterWidth();
			}

			return (int) width + margin * 2;
		}

		return margin * 2;
	}

	@Override
	public int getHeight() {
		// The mirror of getWidth: the first shape's outer height when horizontal, or the sum of
		// outer heights when vertical, plus both margins.
		if (orientation != ORIENTATION_VERTICAL) {
			for (BitmapImageShape imageShape : imageList) {
				return (int) imageShape.getOuterHeight() + margin * 2;
			}
		} else {
			float height = 0;
			for (BitmapImageShape imageShape : imageList) {
				height += imageShape.getOuterHeight();
			}

			return (int) height + margin * 2;
		}

		return margin * 2;
	}

	/**
	 * Renders at unscaled content size into an RGB_565 bitmap. Any exception or OutOfMemoryError
	 * returns null after requesting garbage collection.
	 */
	public Bitmap onSave(Context context) {
		Bitmap outBitmap = null;
		try {
            for (BitmapImageShape imageShape : imageList) {
                imageShape.recycle();
            }

            outBitmap = Bitmap.createBitmap(getWidth(),
                    getHeight(), Bitmap.Config.RGB_565);
            Canvas outCanvas = new Canvas(outBitmap);

            RectF r = new RectF(0, 0, getWidth(), getHeight());
            matrix.mapRect(r);

            if (margin > 0) {
                Paint bgPaint = new Paint();
                bgPaint.setColor(Color.WHITE);
                outCanvas.drawRect(r, bgPaint);
            }

            for (BitmapImageShape imageShape : imageList) {
                imageShape.onDraw(context, outCanvas, true);
            }

            for (StickerView stickerView : stickers) {
                stickerView.invalidate();
                stickerView.draw(outCanvas);
            }
        } catch (Exception | OutOfMemoryError e) {
            outBitmap = null;
            System.gc();
        }

		return outBitmap;
	}

	public void onDraw(Context context, Canvas canvas) {
		RectF r = new RectF(0, 0, getWidth(), getHeight());
		matrix.mapRect(r);

		// The white margin backdrop is painted only when margin is positive and every shape
		// reports ready. Shapes follow it, and stickers are drawn last on top.
		boolean ready = true;
		for (BitmapImageShape imageShape : imageList) {
			ready = ready && imageShape.isReady();
		}
		if (ready && margin > 0) {
			Paint bgPaint = new Paint();
			bgPaint.setColor(Color.WHITE);
			canvas.drawRect(r, bgPaint);
		}

		for (BitmapImageShape imageShape : imageList) {
			imageShape.onDraw(context, canvas);
		}

		for (StickerView stickerView : stickers) {
			stickerView.invalidate();
			stickerView.draw(canvas);
		}
	}

	public int getMargin() {
		return margin;
	}

	/**
	 * Content size changes with the margin, so the limits are recomputed. The view zooms down only
	 * when the current scale exceeds the new maximum.
	 */
	public void setMargin(int margin) {
		this.margin = margin;

		maxZoom = calculateMaxZoom();
		minZoom = calculateMinZoom();

		float scale = getScale();
		if (scale > maxZoom) {
			zoomTo(maxZoom);
		}
	}

	public void remove(BitmapImageShape imageShape) {
		if (imageShape != null) {
			// The shape's bitmap memory is released before the shape leaves the list.
			imageShape.recycle();
			imageList.remove(imageShape);
		}
	}

	public PointF getPosition(BitmapImageShape imageShape) {
		if (imageList != null) {
			// Sums the outer sizes of the earlier shapes along the stacking axis, starting from
			// margin. Example: vertical, margin 10 and heights 300 and 200 put the third shape at
			// (10, 510). A shape not in the list gets the position after the last one.
			float v = margin;
			for (BitmapImageShape s : imageList) {
				if (s == imageShape) {
					break;
				}

				v += orientation == ORIENTATION_VERTICAL ? s.getOuterHeight()
						: s.getOuterWidth();
			}

			return orientation == ORIENTATION_VERTICAL ? new PointF(margin, v)
					: new PointF(v, margin);
		}

		return null;
	}
	
	  /**
     * 获取指定坐标处的图片
     */
    public BitmapImageShape getHitBitmapImageShape(float x,float y){
        // The first shape in list order whose contains accepts the coordinates, truncated to int,
        // wins.
        for (BitmapImageShape bitmapImageShape : imageList) {
        	if(bitmapImageShape.contains((int)x,(int)y)){
        		return bitmapImageShape;
        	}
        }
        return null;
    }
    
	public void recycle() {
		// Each shape's bitmap is released before the superclass cleanup.
		for (BitmapImageShape imageShape : imageList) {
			imageShape.recycle();
		}

		super.recycle();
	}

	public int getOrientation() {
		return orientation;
	}

	@Override
	public void focus(ImageShape s) {
		// Focus is cleared from every sticker and shape first, so the one given gains it alone
		// among them.
		for (StickerView stickerView : stickers) {
			if (stickerView.isFocus()) {
				stickerView.setFocus(false);
				stickerView.invalidate();
			}
		}

		for (BitmapImageShape imageShape : imageList) {
			if (imageShape.isFocus()) {
				imageShape.setFocus(false);
			}
		}

		// A null shape pops the whole back stack from entry 0 inclusive, removing the bottom bar
		// the focus listeners added.
		if (s != null) {
			s.focus();
		} else {
			FragmentManager fm = ((FragmentActivity) collageView.getContext())
					.getSupportFragmentManager();
			fm.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	BitmapImageShape getFocusBitmapImageShape() {
		// Returns the first focused shape in list order, or null.
		for (BitmapImageShape imageShape : imageList) {
			if (imageShape.isFocus()) {
				return imageShape;
			}
		}

		return null;
	}

	@Override
	public int getMaxImageCountCanBeAdded() {
		// Slots left out of MAX_IMAGE_COUNT, counted from the current list size.
		return MAX_IMAGE_COUNT - imageList.size();
	}
}
