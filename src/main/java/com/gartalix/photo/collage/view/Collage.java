/*
 * Models a photo collage: a layout SVG split into SVGShape cells, a stack of stickers, a
 * background (plain color, image, or a blurred copy of a cell's image) and an overlay frame. It
 * converts to and from a Template, and getBitmap paints everything onto one canvas in a fixed
 * order: background, cells, cached stroke bitmap, stickers, frame. The parsed layout (svg) is
 * built lazily from svgXml by initSvg, and the stroke bitmap is cached, so changes to the layout,
 * gap or background go through invalidateStroke before they show. For rectangular layouts,
 * isHitRectEdge must run before moveRectEdge and stopMoveRectEdge, because it fills the
 * lefts/rights/tops/bottoms lists they act on. Background and frame images load through Picasso:
 * synchronously for CollageSaveView, and asynchronously otherwise, guarded by the bgLoading and
 * frameLoading flags.
 */
package com.gartalix.photo.collage.view;

import android.content.Context;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.enrique.stackblur.StackBlurManager;
import com.gartalix.photo.Consts;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.fragment.ImageStickerBottomBarFragment;
import com.gartalix.photo.collage.fragment.ShapeBottomBarFragment;
import com.gartalix.photo.collage.fragment.SvgStickerBottomBarFragment;
import com.gartalix.photo.collage.fragment.TextCustomFragment;
import com.gartalix.photo.collage.fragment.TextStickerBottomBarFragment;
import com.gartalix.photo.collage.model.FrameMeta;
import com.gartalix.photo.collage.model.ImageStickerData;
import com.gartalix.photo.collage.model.IndexData;
import com.gartalix.photo.collage.model.ShapeData;
import com.gartalix.photo.collage.model.SvgStickerData;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.collage.model.TextStickerData;
import com.gartalix.photo.collage.utils.Utils;
import com.gartalix.photo.utils.DensityUtil;
import com.squareup.picasso1.MemoryPolicy;
import com.squareup.picasso1.Picasso;
import com.squareup.picasso1.Target;
import com.svgandroid.SVG;
import com.svgandroid.SVGParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Focus listeners attached by addSVGShape and add cast the view's context to FragmentActivity and
 * swap the fragment in R.id.main_bottom_layout, so the hosting view must live in a
 * FragmentActivity for the bottom bars to appear.
 */
public class Collage {
	public final static String TAG = "Collage";
	private CollageView collageView;
	/**
	 * List order is paint order in getBitmap, and getHitShape returns the last cell that contains
	 * the point.
	 */
	List<SVGShape> svgShapes = new LinkedList<SVGShape>();
	/**
	 * List order is z-order: getBitmap paints from first to last, getHitSticker tests from last to
	 * first, drop moves a sticker to the front of the list and rise moves it to the end.
	 */
	LinkedList<StickerView> stickers = new LinkedList<StickerView>();

	private String bgPath;
	private boolean bgLoading = false;
	private boolean frameLoading =false;
	/**
	 * Painted only when bgPath is empty; setBgPath sets it to TRANSPARENT whenever an image path
	 * is stored.
	 */
	int bgColor = Color.WHITE;

	private String framePath;
	private String svgXml;
	private int width;
	private int height;
	private Context context;
	private int round;

	/**
	 * The gap between cells in view pixels; initSvg converts it to SVG units, and toData exports
	 * it truncated to an int margin.
	 */
	private float strokeWidth = SVGParser.DEFAULT_STROKE_WIDTH_FACT;
	private Bitmap bgBmp;
	private FrameMeta frameMeta;
	/**
	 * Cached result of getStrokeBitmap; drawStroke rebuilds it only after invalidateStroke has
	 * recycled it and set it to null.
	 */
	Bitmap stroke;

	private Xfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private Paint paint = new Paint();
	Matrix matrix = new Matrix();
	/**
	 * Scratch buffer reused by getValue so reading a matrix value allocates nothing.
	 */
	final float[] matrixValues = new float[9];

	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix=matrix;
	}


	/**
	 * Copies all nine entries into the shared buffer and returns the one at whichValue, for
	 * example Matrix.MSCALE_X.
	 */
	float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(matrixValues);
		return matrixValues[whichValue];
	}
	/**
	 * Returns only the x scale entry, which equals the visual scale only while the matrix has no
	 * rotation or skew.
	 */
	protected float getScale(Matrix matrix) {
		return getValue(matrix, Matrix.MSCALE_X);
	}

	public float getScale() {
		return getScale(this.matrix);
	}

	/**
	 * Deep-copies cells and stickers through their own copyTo into the target view, and re-adds
	 * them so their focus and click listeners are bound to that view; the copy's size comes from
	 * the new view, while svg, stroke, background and frame bitmaps are not copied and are rebuilt
	 * or reloaded on its first draw.
	 */
	public Collage copyTo(CollageView collageView) {
		Collage collage = new Collage(collageView);
		collage.bgColor = bgColor;
		collage.bgPath = bgPath;
		collage.strokeWidth = strokeWidth;
		collage.framePath = framePath;
		collage.svgXml = svgXml;
		collage.round = round;

		if (svgShapes != null) {
			for (SVGShape svgShape : svgShapes) {
				SVGShape copy = svgShape.copyTo(collageView);
				collage.addSVGShape(copy);
			}
		}

		if (stickers != null) {
			for (StickerView stickerView : stickers) {
				StickerView sticker = stickerView.copyTo(collageView);
				collage.add(sticker);
			}
		}
		return collage;
	}

	/**
	 * Each sticker's index is its position in stickers, so the constructor's sort rebuilds the
	 * same stacking; the margin is truncated, so a gap of 7.6 is saved as 7.
	 */
	public Template toData() {
		Template data = new Template();
		data.bgUrl = bgPath;
		data.bgColor = bgColor;
		data.round = round;
		data.frameUrl = framePath;
		data.layoutData = svgXml;
		data.width = width;
		data.height = height;
		data.margin = (int) strokeWidth;

		if (svgShapes != null) {
			for (SVGShape svgShape : svgShapes) {
				ShapeData shapeData = svgShape.toData();
				data.addShape(shapeData);
			}
		}

		if (stickers != null) {
			int index = 0;
			for (StickerView stickerView : stickers) {
				if (stickerView instanceof ImageSticker) {
					ImageStickerData imageStickerData = ((ImageSticker) stickerView)
							.toData(index);
					data.addImageSticker(imageStickerData);
				}

				if (stickerView instanceof SvgSticker) {
					SvgStickerData svgStickerData = ((SvgSticker) stickerView)
							.toData(index);
					data.addSvgSticker(svgStickerData);

				}

				if (stickerView instanceof TextSticker) {
					TextStickerData textStickerData = ((TextSticker) stickerView)
							.toData(index);
					data.addTextSticker(textStickerData);

				}

				index++;
			}
		}

		return data;
	}

	/**
	 * Width and height are read from the view at this moment; before layout, Android reports 0 for
	 * both.
	 */
	protected Collage(CollageView collageView) {
		this.collageView = collageView;
		this.context = collageView.getContext();

		width = collageView.getWidth();
		height = collageView.getHeight();

	}
	/**
	 * Rebuilds a collage from saved data at a new size: one SVGShape per layer of layoutData, then
	 * stickers scaled by width / data.width, so a template saved at 1080 wide and shown at 540
	 * places and sizes every sticker at 0.5.
	 */
	public Collage(CollageView collageView, Template data, int width, int height) {
		this.collageView = collageView;
		context = collageView.getContext();

		bgPath = data.bgUrl;
		bgColor = data.bgColor;
		framePath = data.frameUrl;
		this.width = width;
		this.height = height;

		svgXml = data.layoutData;
		// A negative saved margin means no gap was stored, so the parser's default is used.
		strokeWidth = data.margin < 0 ? SVGParser.DEFAULT_STROKE_WIDTH_FACT
				: data.margin;
		round = data.round;

		// Only the width ratio is used, so stickers scale uniformly even when the height ratio
		// differs.
		float scale = (float) width / data.width;
		Set<String> paths = SVGParser.parseLayersWithBound(svgXml);
		if (paths != null) {
			int index = 0;
			// The ShapeData saved for a layer supplies its frame and image; a layer with no saved
			// data becomes an empty cell with both paths null.
			for (String path : paths) {
				ShapeData shape = data.getShapeData(path);

				SVGShape svgShape = new SVGShape(collageView, svgXml, path,
						shape == null ? null : shape.framePath,
						shape == null ? null : shape.imagePath, width, height);
				addSVGShape(svgShape);

				index++;
			}
		}

		// The three sticker lists are merged and sorted by their saved index, so stickers of
		// different types interleave in the order toData wrote them; Collections.sort is stable,
		// so equal indexes keep their list order.
		List<IndexData> stickerList = new ArrayList<IndexData>();
		if (data.images != null) {
			stickerList.addAll(data.images);
		}
		if (data.svgs != null) {
			stickerList.addAll(data.svgs);
		}
		if (data.texts != null) {
			stickerList.addAll(data.texts);
		}

		Collections.sort(stickerList, new Comparator<IndexData>() {

			public int compare(IndexData lhs, IndexData rhs) {
				return Integer.valueOf(lhs.index).compareTo(
						Integer.valueOf(rhs.index));
			}
		});

		for (IndexData sticker : stickerList) {
			if (sticker instanceof ImageStickerData) {
				ImageSticker imageSticker = ImageSticker.fromData(collageView,
						(ImageStickerData) sticker, scale);
				add(imageSticker);
			}

			if (sticker instanceof SvgStickerData) {
				SvgSticker svgSticker = SvgSticker.fromData(collageView,
						(SvgStickerData) sticker, scale);
				add(svgSticker);
			}

			if (sticker instanceof TextStickerData) {
				TextSticker textSticker = TextSticker.fromData(collageView,
						(TextStickerData) sticker, scale);
				add(textSticker);
			}
		}

	}

	public Context getContext() {
		return context;
	}

	public String getBgPath() {
		return bgPath;
	}

	/**
	 * When the new path is empty or differs from the current one, the old background bitmap is
	 * recycled; setting the same path keeps the loaded bitmap.
	 */
	public void setBgPath(String bgPath) {
		if (TextUtils.isEmpty(bgPath) || !bgPath.equals(this.bgPath)) {
			invalidate();
			if (bgBmp != null) {
				bgBmp.recycle();
			}
			bgBmp = null;
		}

		if (!TextUtils.isEmpty(bgPath)
				&& bgPath.startsWith("color://")) {
			this.bgBmp = null;
			this.bgPath = null;
			try {
				this.bgColor = Color.parseColor(bgPath
						.substring("color://".length()));
			} catch (Exception e) {
			}
		} else {
			this.bgPath = bgPath;
			this.bgColor = Color.TRANSPARENT;
		}

		// Without force only the stroke bitmap is dropped, so the parsed svg and the colors it was
		// built with are kept.
		invalidateStroke(false);
	}

	public String getFramePath() {
		return framePath;
	}

	/**
	 * When the path changes, the old frame bitmap is recycled; the meta is then rebuilt from the
	 * URL even when the path is unchanged, and its bitmap is loaded later by getBitmap.
	 */
	public void setFramePath(String framePath) {
		if (TextUtils.isEmpty(framePath) || !framePath.equals(this.framePath)) {
			invalidate();
			if (frameMeta != null) {
				frameMeta.recycle();
			}
			frameMeta = null;
		}

		this.framePath = framePath;
		frameMeta = FrameMeta.getFrameMetaByUrl(framePath, width, height);
	}

	/**
	 * Appends the cell and binds a listener that opens ShapeBottomBarFragment when another
	 * fragment is shown; the transaction goes on the back stack so that focus(null) can pop it,
	 * and any exception (such as a context that is not a FragmentActivity) is swallowed, leaving
	 * the bar unchanged.
	 */
	public void addSVGShape(SVGShape svgShape) {
		svgShapes.add(svgShape);
		svgShape.setOnFocusListener(new OnImageShapeFocusListener() {

			@Override
			public void onFocus(ImageShape imageShape, boolean hadFocus) {
				try {
					FragmentManager fragMgr = ((FragmentActivity) collageView
							.getContext()).getSupportFragmentManager();
					Fragment fragment = fragMgr
							.findFragmentById(R.id.main_bottom_layout);
					if (!(fragment instanceof ShapeBottomBarFragment)) {
						ShapeBottomBarFragment bottomFragment = new ShapeBottomBarFragment();
						FragmentTransaction fragTran = fragMgr
								.beginTransaction();
						fragTran.setCustomAnimations(
								R.anim.bottombar_in_animation,
								R.anim.bottombar_out_animation,
								R.anim.bottombar_in_animation,
								R.anim.bottombar_out_animation);
						fragTran.replace(R.id.main_bottom_layout,
								bottomFragment);
						fragTran.addToBackStack("shape_bottom_bar");
						fragTran.commit();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	public void invalidate() {
	}

	/**
	 * With force, the parsed svg is also dropped, so the next initSvg reparses svgXml with the
	 * current strokeWidth and background colors; without force, only the cached stroke bitmap
	 * goes.
	 */
	public void invalidateStroke(boolean force) {
		if (force) {
			svg = null;
		}

		if (stroke != null) {
			stroke.recycle();
			stroke = null;
		}

	}

	public void recycle() {
		recycle(false);
	}
    /**
     * Always drops the parsed svg, the stroke bitmap, every cell's bitmaps, the background and the
     * frame; getBitmap reloads them on its next call. Stickers are recycled only when force is
     * true, so the plain recycle() used by resize keeps them usable.
     */
    public void recycle(boolean force) {
    	
    	if(force){
    		
 		   for (StickerView item : stickers) {
  		    	item.recycle();
 		   }
 		
    	}
    	
    	
    	
		invalidateStroke(true);
		for (SVGShape shape : svgShapes) {
			shape.recycle();
		}

		if (bgBmp != null) {
			bgBmp.recycle();
		}

		if (frameMeta != null) {
			frameMeta.recycle();
		}

		
		bgBmp = null;
		frameMeta = null;
	}

	/**
	 * The new width takes effect through a forced reparse, because initSvg bakes the width into
	 * the parsed svg in SVG units.
	 */
	public void adjustStrokeWidth(float width) {
		strokeWidth = width;
		invalidateStroke(true);
		for (SVGShape s : svgShapes) {
			s.invalidate();
		}

	}

	/**
	 * Set by isHitRectEdge and read by moveRectEdge and stopMoveRectEdge; lefts holds layers whose
	 * left edge moves, rights those whose right edge moves, and a null pair means no edge on that
	 * axis was grabbed.
	 */
	List<String> lefts;
	List<String> rights;
	List<String> tops;
	List<String> bottoms;

	/**
	 * Finds the cell border nearest a touch in a rectangular layout: each layer rect is scaled
	 * from SVG units to view pixels in place, and an edge counts when it lies within 20dp of the
	 * touch along one axis while the touch falls inside the rect's span on the other. A vertical
	 * border needs both a left edge and a right edge near x; a horizontal one is tried only when
	 * no vertical border is found.
	 */
	public boolean isHitRectEdge(float x, float y) {
		lefts = null;
		rights = null;
		tops = null;
		bottoms = null;

		boolean hitEdge = false;
		initSvg();

		if (svg != null && svg.isAllRect()) {
			float hysteresis = DensityUtil.dip2px(
					BaseApplication.getInstance(), 20f);
			List<RectF> rectList = svg.getRectList();
			List<RectF> recoverTestList = new LinkedList<RectF>();

			RectF rect = null;
			RectF leftRect = null;
			RectF rightRect = null;
			RectF topRect = null;
			RectF bottomRect = null;

			int orgSize[] = orgSize();
			Matrix matrix = new Matrix();
			// For example, a layout declared 128 wide on a 1080-pixel view scales by 8.4375.
			matrix.postScale((float) width / orgSize[0], (float) height
					/ orgSize[1]);

			for (RectF r : rectList) {
				recoverTestList.add(new RectF(r));
				matrix.mapRect(r);

				rect = r;

				boolean inYRange = y >= rect.top && y < rect.bottom;
				boolean inXRange = x >= rect.left && x < rect.right;

				if (Math.abs(rect.left - x) < hysteresis && inYRange) {
					leftRect = r;
				}

				if (Math.abs(rect.right - x) < hysteresis && inYRange) {
					rightRect = r;
				}

				if (Math.abs(rect.top - y) < hysteresis && inXRange) {
					topRect = r;
				}

				if (Math.abs(rect.bottom - y) < hysteresis && inXRange) {
					bottomRect = r;
				}

			}

			// edge ids passed to getSameEdgeRects: 1 left, 2 right, 3 top, 4 bottom
			if (leftRect != null && rightRect != null) {
				// When the two cells beside the border span the same vertical range, only those
				// two layers move; otherwise every layer whose edge sits at the same x moves, so a
				// border that runs past several cells drags them all together.
				if (((int) leftRect.top) == (int) rightRect.top
						&& ((int) leftRect.bottom) == (int) rightRect.bottom) {
					lefts = new LinkedList<String>();
					rights = new LinkedList<String>();

					lefts.add(svg.getLayerByRect(leftRect));
					rights.add(svg.getLayerByRect(rightRect));
				} else {
					lefts = svg.getSameEdgeRects(1,
							(int) leftRect.left);
					rights = svg.getSameEdgeRects(2,
							(int) rightRect.right);
				}
				hitEdge = true;
			} else if (topRect != null && bottomRect != null) {
				// Same rule along the other axis: equal horizontal spans move only the pair, and
				// otherwise every layer sharing the top or bottom coordinate moves.
				if ((int) topRect.left == (int) bottomRect.left
						&& (int) topRect.right == (int) bottomRect.right) {
					tops = new LinkedList<String>();
					bottoms = new LinkedList<String>();

					tops.add(svg.getLayerByRect(topRect));
					bottoms.add(svg.getLayerByRect(bottomRect));
				} else {
					tops = svg.getSameEdgeRects(3, (int) topRect.top);
					bottoms = svg.getSameEdgeRects(4,
							(int) bottomRect.bottom);
				}
				hitEdge = true;
			} else {
				// No border was hit, so the unscaled copies are put back and the parsed svg keeps
				// its rects in SVG units.
				svg.setRectList(recoverTestList);
			}
		}

		return hitEdge;
	}

	/**
	 * Applies a corner radius only to rectangular layouts: each layer's rect is scaled to view
	 * pixels and regenerated as a rounded rect with rx = ry = round for its cell, then the whole
	 * layout XML is rebuilt and reparsed through the forced stroke invalidation.
	 */
	public void adjustRound(int round) {
		if (isRectLayout()) {
			this.round = round;
			int orgSize[] = orgSize();
			int svgXmlOrgWidth = orgSize[0];
			int svgXmlOrgHeight = orgSize[1];
			Matrix orgMatrix = new Matrix();
			orgMatrix.postScale((float) width / svgXmlOrgWidth, (float) height
					/ svgXmlOrgHeight);

			for (String path : svg.getLayers()) {

				RectF rectF = svg.getRectBylayer(path);
			    orgMatrix.mapRect(rectF);

				String itemSvgXml = SVG.toSvgXml(rectF, path, width, height,
						round, round);
				SVGShape shape = getSVGShape(path);
				shape.setSvgXml(itemSvgXml, path);
				shape.invalidate();
			}
			svgXml = svg.toSvgXml(width, height, round, round);
			invalidateStroke(true);
		}
	}

	public boolean isRectLayout() {
		initSvg();
		return svg != null && svg.isAllRect();
	}

	/**
	 * Drags the border chosen by isHitRectEdge by a pixel offset, editing the rects of the parsed
	 * svg. If the move would leave any shrinking cell narrower than 40dp, the whole call returns
	 * without change; for example, at density 2 (80px), a rights cell spanning 100..190 with
	 * offsetX -15 would end at 175 < 180, so the move is refused.
	 */
	public void moveRectEdge(float offsetX, float offsetY) {

		initSvg();
		if (lefts != null && rights != null) {
			// A move to the left shrinks the cells in rights and a move to the right shrinks those
			// in lefts, so only the shrinking side needs the size check.
			if (offsetX < 0) {
				boolean checkSnap = false;
				for (String path : rights) {
					RectF rect = svg.getRectBylayer(path);
					if (rect.right + offsetX < rect.left
							+ DensityUtil.dip2px(
									BaseApplication.getInstance(), 40f)) {
						checkSnap = true;
						break;
					}
				}
				if (checkSnap) {
					return;
				}

			}

			if (offsetX > 0) {
				boolean checkSnap = false;
				for (String path : lefts) {
					RectF rect = svg.getRectBylayer(path);
					if (rect.left + offsetX
							+ DensityUtil.dip2px(
									BaseApplication.getInstance(), 40f) > rect.right) {
						checkSnap = true;
						break;
					}
				}
				if (checkSnap) {
					return;
				}

			}

			// The rect from the svg is edited in place, and the cell gets fresh single-layer XML,
			// so its clip follows the border as the drag goes on.
			for (String path : rights) {

				RectF rect = svg.getRectBylayer(path);
				rect.right += offsetX;

				String itemSvgXml = SVG.toSvgXml(rect, path, width, height, round,
						round);
				SVGShape shape = getSVGShape(path);
				shape.setSvgXml(itemSvgXml, path);
				shape.invalidate();
			}

			for (String path : lefts) {

				RectF rect = svg.getRectBylayer(path);
				rect.left += offsetX;

				String itemSvgXml = SVG.toSvgXml(rect, path, width, height, round,
						round);
				SVGShape shape = getSVGShape(path);
				shape.setSvgXml(itemSvgXml, path);
				shape.invalidate();
			}

		}
		// A rejected horizontal move has already returned, so a vertical move in the same call is
		// skipped too.
		if (tops != null && bottoms != null) {
			if (offsetY < 0) {
				boolean checkSnap = false;
				for (String path : bottoms) {
					RectF rect = svg.getRectBylayer(path);
					if (rect.bottom + offsetY < rect.top
							+ DensityUtil.dip2px(
									BaseApplication.getInstance(), 40f)) {
						checkSnap = true;
						break;
					}
				}
				if (checkSnap) {
					return;
				}

			}

			if (offsetY > 0) {
				boolean checkSnap = false;
				for (String path : tops) {
					RectF rect = svg.getRectBylayer(path);
					if (rect.top + offsetY
							+ DensityUtil.dip2px(
									BaseApplication.getInstance(), 40f) > rect.bottom) {
						checkSnap = true;
						break;
					}
				}
				if (checkSnap) {
					return;
				}
			}

			for (String path : bottoms) {

				RectF rect = svg.getRectBylayer(path);
				rect.bottom += offsetY;

				String itemSvgXml = SVG.toSvgXml(rect, path, width, height, round,
						round);
				SVGShape shape = getSVGShape(path);
				shape.setSvgXml(itemSvgXml, path);
				shape.invalidate();
			}

			for (String path : tops) {

				RectF rect = svg.getRectBylayer(path);
				rect.top += offsetY;

				String itemSvgXml = SVG.toSvgXml(rect, path, width, height, round,
						round);
				SVGShape shape = getSVGShape(path);
				shape.setSvgXml(itemSvgXml, path);
				shape.invalidate();
			}

		}

		// Rebuilds the full layout XML from the edited rects; the forced invalidation makes the
		// next call reparse that XML, so each drag step starts from the result of the previous
		// one.
		svgXml = svg.toSvgXml(width, height, round, round);
		invalidateStroke(true);
	}

	/**
	 * At the end of a drag, redraws each moved cell and drops the stroke bitmap and parsed svg
	 * once more so the next draw reflects the final border.
	 */
	public void stopMoveRectEdge(float x, float y) {
		if (lefts != null && rights != null) {
			for (String path : rights) {
				SVGShape shape = getSVGShape(path);
				shape.invalidate();
			}

			for (String path : lefts) {
				SVGShape shape = getSVGShape(path);
				shape.invalidate();
			}

		}
		if (tops != null && bottoms != null) {

			for (String path : bottoms) {
				SVGShape shape = getSVGShape(path);
				shape.invalidate();
			}

			for (String path : tops) {
				SVGShape shape = getSVGShape(path);
				shape.invalidate();
			}

		}

		invalidateStroke(true);
	}

	/**
	 * Returns the first cell whose layer equals the argument, or null when none does; the argument
	 * must not be null.
	 */
	public SVGShape getSVGShape(String layer) {
		SVGShape svgShape = null;
		for (SVGShape shape : svgShapes) {
			if (layer.equals(shape.getLayer())) {
				svgShape = shape;
				break;
			}
		}
		return svgShape;
	}

	public List<SVGShape> getSVGShapeList() {
		return svgShapes;
	}

	/**
	 * Sizes are truncated to int here and for sticker bounds, while cells get the float values;
	 * the recycle() at the end clears cached bitmaps so the next draw rebuilds them at the new
	 * size.
	 */
	public void resize(float width, float height) {
		this.width = (int) width;
		this.height = (int) height;

		for (SVGShape shape : svgShapes) {
			shape.resize(width, height);
		}

		for (StickerView sticker : stickers) {
			sticker.setCanvasRect(new Rect(0, 0, (int) width, (int) height));
		}
		recycle();
	}

	/**
	 * Cell images come first in cell order, then SvgSticker images in stacking order; nulls are
	 * skipped and duplicates are kept.
	 */
	public List<String> getImageList() {
		List<String> images = new LinkedList<String>();
		if (svgShapes != null) {
			for (SVGShape shape : svgShapes) {
				if (shape.getImagePath() != null) {
					images.add(shape.getImagePath());
				}
			}
		}
		if (stickers != null) {
			for (StickerView sticker : stickers) {
				if (sticker instanceof SvgSticker) {
					String imagePath = ((SvgSticker) sticker).getImagePath();
					if (imagePath != null) {
						images.add(imagePath);
					}
				}
			}
		}
		return images;
	}

	/**
	 * Array positions match svgShapes order, and empty cells give null entries.
	 */
	public String[] getSvgShapeImageList() {
		String[] imageSet = null;
		if (svgShapes != null) {
			imageSet = new String[svgShapes.size()];
			int index = 0;
			for (SVGShape shape : svgShapes) {
				imageSet[index] = shape.getImagePath();
				index++;
			}
		}
		return imageSet;
	}

	public int getSvgShapeCount() {
		return svgShapes == null ? 0 : svgShapes.size();
	}

	public int getSvgStickerCount() {
		int count = 0;
		if (stickers != null) {
			for (StickerView sticker : stickers) {
				if (sticker instanceof SvgSticker) {
					count++;
				}
			}
		}
		return count;
	}

	public int getEmptySvgShapeCount() {
		int count = 0;
		if (svgShapes != null) {
			for (SVGShape shape : svgShapes) {
				if (shape.getImagePath() == null) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Adds the number of empty cells to 9 and subtracts one for each SvgSticker; for example, 2
	 * empty cells and 3 svg stickers give 9 + 2 - 3 = 8.
	 */
	public int getMaxImageCountCanBeAdded() {
		int count = 9 + getEmptySvgShapeCount();
		if (stickers != null) {
			for (StickerView sticker : stickers) {
				if (sticker instanceof SvgSticker) {
					count--;
				}
			}
		}
		return count;
	}

	/**
	 * Fills empty cells in list order, taking images from the front of the caller's list, which is
	 * changed: with cells [a, empty, empty] and images [x], the second cell gets x, the third
	 * stays empty and the list ends empty.
	 */
	public void setEmptySvgShapeImageList(List<String> images) {
		if (svgShapes != null && images != null) {
			for (SVGShape shape : svgShapes) {
				if (shape.getImagePath() == null && images.size() > 0) {
					shape.updateImagePath(images.remove(0));
				}
			}
		}
	}

	public boolean hasContent() {
		return (svgShapes != null && !svgShapes.isEmpty())
				|| (stickers != null && !stickers.isEmpty());
	}

	/**
	 * Pushes the sticker on top of the stack and binds a listener that picks a bottom bar by
	 * sticker type, doing nothing when that bar is already shown. A text sticker opens its bar
	 * only while focused and not while TextCustomFragment is shown; its first focus after creation
	 * only clears isNew.
	 */
	public void add(final StickerView sticker) {
		stickers.add(sticker);
		sticker.setOnFocusListener(new OnImageShapeFocusListener() {

			@Override
			public void onFocus(ImageShape imageShape, boolean hadFocus) {

				FragmentManager fragMgr = ((FragmentActivity) collageView
						.getContext()).getSupportFragmentManager();

				Fragment fragment = fragMgr
						.findFragmentById(R.id.main_bottom_layout);
				Fragment replaceFrag = null;
				if (imageShape instanceof SvgSticker) {
					if (!(fragment instanceof SvgStickerBottomBarFragment)) {
						replaceFrag = new SvgStickerBottomBarFragment();
					} else {
						return;
					}
				} else if (imageShape instanceof ImageSticker) {
					if (!(fragment instanceof ImageStickerBottomBarFragment)) {
						replaceFrag = new ImageStickerBottomBarFragment();
					} else {
						return;
					}
				} else if (imageShape instanceof TextSticker) {
					if (!(fragment instanceof TextCustomFragment)
							&& !(fragment instanceof TextStickerBottomBarFragment)) {
						if (imageShape.isFocus()) {
							TextSticker textSticker = (TextSticker) imageShape;
							if (textSticker.isNew) {
								textSticker.isNew = false;
								return;
							}
							replaceFrag = new TextStickerBottomBarFragment();
						} else {
							return;
						}

					} else {
						return;
					}

				} else {
					return;
				}

				FragmentTransaction fragTran = fragMgr.beginTransaction();
				fragTran.setCustomAnimations(R.anim.bottombar_in_animation,
						R.anim.bottombar_out_animation,
						R.anim.bottombar_in_animation,
						R.anim.bottombar_out_animation);
				fragTran.replace(R.id.main_bottom_layout, replaceFrag);
				fragTran.addToBackStack("shape_bottom_bar");
				fragTran.commit();

			}
		});
		// The delete and fix handles act only on a sticker that is already focused, so the first
		// tap on a sticker just focuses it through the view.
		sticker.setOnClickListener(new BaseSticker.OnClickListener() {

			@Override
			public void onClick(MotionEvent ev) {
				int mode = sticker.getHit(ev.getX(), ev.getY());

				// 128: delete handle, 256: fix/unfix handle
				if (mode == StickerView.CLOSE) {
					if (sticker.isFocus()) {
						collageView.remove(sticker);
						collageView.focus(null);
					}
				} else if (mode == StickerView.LOCK) {
					if (sticker.isFocus()) {
						sticker.setFixed(!sticker.isFixed());
						collageView.invalidate();
					}
				} else {
					if (!sticker.isFocus()) {
						collageView.focus(sticker);
					}
				}
			}
		});
	}

	/**
	 * The sticker is recycled before it leaves the list, so it must not be drawn or re-added
	 * afterwards.
	 */
	public void remove(StickerView sticker) {
		sticker.recycle();
		stickers.remove(sticker);
	}

	/**
	 * Moves the sticker to the front of the list, where it is painted first and lies under all
	 * others; a sticker already first or not in the list is left alone.
	 */
	void drop(StickerView sticker) {
		if (null == sticker) {
			return;
		}
		int index = stickers.indexOf(sticker);
		if (index > 0) {
			stickers.remove(sticker);
			stickers.addFirst(sticker);
		}
	}

	/**
	 * Moves the sticker to the end of the list, where it is painted last and hit first; any
	 * sticker in the list is moved, including the last one, which ends where it was.
	 */
	void rise(StickerView sticker) {
		if (null == sticker) {
			return;
		}
		int index = stickers.indexOf(sticker);
		if (index >= 0 && index != stickers.size()) {
			stickers.remove(sticker);
			stickers.add(sticker);
		}
	}

	/**
	 * Returns the first focused sticker in stacking order, or null.
	 */
	StickerView getFocusSticker() {
		for (StickerView item : stickers) {
			if (item.isFocus()) {
				return item;
			}
		}
		return null;
	}

	SVGShape getFocusShape() {
		for (SVGShape item : svgShapes) {
			if (item.isFocus()) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Clears focus on every sticker and cell, then focuses the argument; with null, the back stack
	 * is popped back to its first entry inclusive, which closes any bottom bar opened by the focus
	 * listeners.
	 */
	public void focus(ImageShape imageShape) {
		
		for (StickerView item : stickers) {
			if (item.isFocus()) {
				item.setFocus(false);
				item.invalidate();
			}
		}
		for (SVGShape item : svgShapes) {
			if (item.isFocus()) {
				item.setFocus(false);
			}
		}

		if (imageShape != null) {
			imageShape.focus();
		}else{
			((FragmentActivity) collageView.getContext()).getSupportFragmentManager()
			.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

	}

	/**
	 * Draws the parsed layout picture, then paints the background over it with SRC_IN, so the
	 * background shows only where the picture has alpha; returns null when svg has not been
	 * parsed.
	 */
	public Bitmap getStrokeBitmap() {
		Bitmap bmp = null;
		if (svg != null) {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);

			svg.drawPicture(canvas, width, height);

			if (bgBmp != null) {
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(false);
				paint.setXfermode(srcInXfermode);
				drawBg(canvas, paint);
			} else if (bgColor != Color.TRANSPARENT
					&& TextUtils.isEmpty(bgPath)) {
				canvas.drawColor(bgColor, PorterDuff.Mode.SRC_IN);
			}
		}

		return bmp;
	}

	private SVG svg;

	/** The layout SVG's declared size, or 128x128 when it declares none. */
	private int[] orgSize() {
		int orgSize[] = SVGParser.parseOrgSize(svgXml);
		return orgSize != null ? orgSize : new int[] { 128, 128 };
	}

	/**
	 * Parses the layout once until invalidateStroke(true) clears it. The gap is converted to SVG
	 * units and rounded up: a width of 10 with a layout declared 128 wide on a 1080-pixel view
	 * gives ceil(1.185) = 2. A plain-color background passes its color to the parser, any other
	 * background passes TRANSPARENT, and a parse failure leaves svg null so the next call tries
	 * again.
	 */
	private void initSvg() {
		if (svg == null && svgXml != null) {
			int orgSize[] = orgSize();

			try {
				svg = SVGParser
						.getSVGFromString(
								svgXml,
								(int) Math.ceil((strokeWidth * orgSize[0] / width)),
								bgColor != Color.TRANSPARENT
										&& TextUtils.isEmpty(bgPath) ? 0xffffff
										: Color.TRANSPARENT,
								bgColor != Color.TRANSPARENT
										&& TextUtils.isEmpty(bgPath) ? bgColor
										: Color.TRANSPARENT, true);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Builds the stroke bitmap at most once per invalidation, then lets each cell draw its own
	 * selection stroke on top.
	 */
	public void drawStroke(Canvas canvas) {
		if (stroke == null) {
			initSvg();
			stroke = getStrokeBitmap();
		}
		if (stroke != null) {
			canvas.drawBitmap(stroke, 0, 0, null);
		}

		for (SVGShape svgShape : svgShapes) {
			svgShape.drawSelectedStroke(canvas);
		}

	}

	private boolean isBlurBg() {
		return bgPath != null && bgPath.startsWith("ref://");
	}

	private String getRealBgPath() {
		String realBgPath = bgPath;
		if (isBlurBg()) {
			String refPath = bgPath.substring("ref://".length());
			SVGShape shape = getSVGShape(refPath);
			if (shape != null) {
				realBgPath = shape.getImagePath();
			}
		}
		return realBgPath;
	}

	/**
	 * The resolved background path last used by getBitmap; a change clears bgBmp so the new image
	 * is loaded.
	 */
	private String realBgPath;

	public Bitmap getBitmap(Context context) {
		return getBitmap(context, null);
	}

	/**
	 * Receives asynchronous background loads: ref backgrounds are blurred before use, and the
	 * stroke bitmap is dropped because getStrokeBitmap paints the background into it; a failed
	 * load only clears the flag, so the next getBitmap tries again.
	 */
	private Target bgLoadTarget = new Target() {

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {

		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			if (isBlurBg()) {
				StackBlurManager stackBlurManager = new StackBlurManager(bitmap);
				bgBmp = stackBlurManager.processNatively(50);
			} else {
				bgBmp = bitmap;
			}
			bgLoading = false;
			invalidateStroke(false);
			collageView.invalidate();
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			bgLoading = false;
		}
	};

	/**
	 * Renders the whole collage onto the given canvas, or onto a new ARGB_8888 bitmap of the
	 * collage size when canvas is null; only in that case is a bitmap returned, and with a
	 * caller's canvas the result is null.
	 */
	public Bitmap getBitmap(Context context, Canvas canvas) {

		Bitmap bmp = null;

		String bgPath = null;
		try {
			bgPath = getRealBgPath();
			if (bgPath != null && !bgPath.equals(realBgPath)) {
				bgBmp = null;
				realBgPath = bgPath;
			}

			if (canvas == null) {
				bmp = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bmp);
			}

			// A load starts only when there is a path, no usable bitmap and no asynchronous load
			// already running.
			if (!TextUtils.isEmpty(bgPath)
					&& (bgBmp == null || bgBmp.isRecycled()) && !bgLoading) {

				// A CollageSaveView loads with a blocking get() so the saved image includes the
				// background; other views start an RGB_565 load and draw without a background
				// until the callback invalidates the view.
				if (collageView instanceof CollageSaveView
						&& bgPath != null) {
					try {
						Bitmap tmp = null;
						// Scale type 1 keeps the full image for tiling in drawBg; any other type
						// is center-cropped to the collage size, so drawBg's stretch keeps the
						// aspect ratio.
						if(Utils.getScaleType(getRealBgPath()) == 1){
  						  tmp = Picasso.with(context)
								.load(bgPath).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
  					   }else{
  						  tmp = Picasso.with(context)
								.load(bgPath).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(width, height).get();
  					   }
						if (tmp != null && isBlurBg()) {
							StackBlurManager stackBlurManager = new StackBlurManager(tmp);
							bgBmp = stackBlurManager.processNatively(50);
							// The blur may hand back the same bitmap, so the source is recycled
							// only when the result is a different object.
							if (tmp != bgBmp) {
								tmp.recycle();
							}
						} else {
							bgBmp = tmp;
						}
					} catch (IOException e) {
						if (Consts.DEBUG_LOG) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				} else {
					bgLoading = true;
					if(Utils.getScaleType(getRealBgPath()) == 1){
						Picasso.with(context)
								.load(bgPath).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
								.config(Bitmap.Config.RGB_565).into(bgLoadTarget);
					}else{
						Picasso.with(context)
								.load(bgPath).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
								.resize(width, height).config(Bitmap.Config.RGB_565).into(bgLoadTarget);
					}
				}
			}

			// Paint order is background image, plain color (only when no bgPath), cells, stroke,
			// stickers, frame; later layers cover earlier ones.
			drawBg(canvas, null);
			if (bgColor != Color.TRANSPARENT && TextUtils.isEmpty(bgPath)) {
				canvas.drawColor(bgColor);
			}
			for (SVGShape s : svgShapes) {
				Bitmap b = s.getBitmap(context, canvas);
				// Each cell paints onto the shared canvas; in a CollageSaveView the bitmap it
				// returns is recycled right away.
				if (collageView instanceof CollageSaveView && b != null) {
					b.recycle();
				}
			}

			drawStroke(canvas);

			for (StickerView s : stickers) {
				s.draw(canvas);
			}

			// The frame meta is recreated here after recycle or resize has cleared it.
			if (frameMeta == null && !TextUtils.isEmpty(framePath)) {
				frameMeta = FrameMeta.getFrameMetaByUrl(framePath, width, height);
			}

			// A frame with declared dimensions is loaded at the meta's scaled size; otherwise it
			// is fitted inside the collage without upscaling. In both cases frameMeta is applied
			// as the Picasso transformation.
			if (frameMeta != null && frameMeta.frameBmp == null && !frameLoading) {
				if (collageView instanceof CollageSaveView
						&& frameMeta.url != null) {
					try {
						Bitmap tmp = null;
						if (frameMeta.width > 0 && frameMeta.height > 0) {
							tmp = Picasso.with(collageView.getContext())
									.load(frameMeta.url)
									.centerInside()
									.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
									.resize(frameMeta.scaleWidth(),
											frameMeta.scaleHeight())
									.transform(frameMeta).get();
							frameMeta.setBitmap(tmp);
						} else {
							tmp = Picasso.with(collageView.getContext())
									.load(frameMeta.url)
									.centerInside()
									.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
									.resize(width, height).onlyScaleDown()
									.transform(frameMeta).get();
							frameMeta.setBitmap(tmp);
						}
					} catch (IOException e) {
						if (Consts.DEBUG_LOG) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				} else {
					frameLoading = true;
					if (frameMeta.width > 0 && frameMeta.height > 0) {
						Picasso.with(context).load(frameMeta.url).centerInside()
								.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
								.resize(frameMeta.scaleWidth(),
										frameMeta.scaleHeight())
								.transform(frameMeta).into(frameLoadTarget);
					} else {
						Picasso.with(context).load(frameMeta.url).centerInside()
								.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(width, height)
								.onlyScaleDown().transform(frameMeta)
								.into(frameLoadTarget);
					}
				}
			}

			if (frameMeta != null) {
				frameMeta.draw(canvas, width, height);
			}

		} catch (Exception e) {
			System.gc();
			Log.e(TAG, e.getMessage(), e);
			bmp = null;
		}

		return bmp;
	}

	/**
	 * Stores an asynchronous frame load on the current meta; if the meta was cleared in the
	 * meantime, the bitmap is dropped, but the flag still clears and the view redraws.
	 */
	private Target frameLoadTarget = new Target() {

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			if (frameMeta != null) {
				frameMeta.setBitmap(bitmap);
			}
			frameLoading = false;
			collageView.invalidate();
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			frameLoading = false;
		}

	};

	/**
	 * With no paint given, the shared member paint is reset and used; a caller's paint, such as
	 * the SRC_IN paint from getStrokeBitmap, keeps its settings and only gains the shader.
	 */
	public void drawBg(Canvas canvas, Paint paint) {

		if (bgBmp != null && !bgBmp.isRecycled()) {
			// scale type 1 tiles the background, otherwise it is stretched to the canvas
			if(Utils.getScaleType(getRealBgPath()) == 1){
				if(null == paint){
					paint = this.paint;
				    paint.reset();
				}
				paint.setShader(new BitmapShader(bgBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
				canvas.drawRect(new Rect(0, 0, width, height), paint);
			}else{
				if(null == paint){
					paint = this.paint;
				    paint.reset();
				}
				canvas.drawBitmap(bgBmp, null, new Rect(0,0,width, height), paint);
			}
		}
	}

	/**
	 * Coordinates are truncated to int before the containment test.
	 */
	public SVGShape getHitShape(float x, float y) {
		SVGShape hitShape = null;
		for (SVGShape s : svgShapes) {
			// Shapes draw in list order, so the last one holding the point is the one on top.
			if (s.contains((int) x, (int) y)) {
				hitShape = s;
			}
		}
		return hitShape;
	}

	public StickerView getHitSticker(MotionEvent ev, boolean isFocus) {
		return getHitSticker(ev.getX(), ev.getY(), isFocus);
	}

	public StickerView getHitSticker(MotionEvent ev) {

		return getHitSticker(ev, true);
	}

	public StickerView getHitSticker(float x, float y) {

		return getHitSticker(x, y, true);

	}

	/**
	 * The focused sticker is tested first, so its handles win even where another sticker lies
	 * above it; the rest are tested from top to bottom. The matched sticker is switched to Move or
	 * Grow mode as a side effect, and with isFocus false the focused sticker is tested only in
	 * stacking order.
	 */
	public StickerView getHitSticker(float x, float y, boolean isFocus) {
		StickerView hitSticker = null;
		StickerView sticker = getFocusSticker();
		// hit code 1 means no hit, 32 means the body (move)
		if (sticker != null && isFocus) {
			int mode = sticker.getHit(x, y);
			if (mode != StickerView.NONE) {
				if (mode == StickerView.MOVE) {
					sticker.setMode(StickerView.ModifyMode.Move);
				} else {
					sticker.setMode(StickerView.ModifyMode.Grow);
				}
				return sticker;
			}
		}

		for (int index = stickers.size() - 1; index >= 0; index--) {
			sticker = stickers.get(index);

			if (sticker.isFocus() && isFocus) {
				continue;
			}

			int mode = sticker.getHit(x, y);

			if (mode != StickerView.NONE) {
				if (mode == StickerView.MOVE) {
					sticker.setMode(StickerView.ModifyMode.Move);
				} else {
					sticker.setMode(StickerView.ModifyMode.Grow);
				}
				hitSticker = sticker;
				break;
			}
		}

		return hitSticker;

	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getRound() {
		return round;
	}

	/**
	 * Only stores the value; unlike adjustRound, it does not rebuild the layout XML or cell
	 * shapes.
	 */
	public void setRound(int round) {
		this.round = round;
	}

}
