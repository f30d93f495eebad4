/*
 * Draws an editable block of wrapped text on a collage view, optionally over a background image or
 * a solid colour, and keeps its frame sized and placed as the text, paint or background change.
 * prepare lays the text out with a StaticLayout and returns its width and height; init and growBy
 * turn that size into textRect, and the outer frame stickerRect is derived from textRect and the
 * background path. Edits run through growBy and then refresh, which recomputes the base drawRect
 * and redraws. A background image is fetched with Picasso on first draw, and copyTo, toData and
 * fromData rebuild the sticker at another scale.
 */
package com.gartalix.photo.collage.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.gartalix.photo.activity.MeasureKeyboardActivity;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.model.TextStickerData;
import com.gartalix.photo.collage.utils.Utils;
import com.gartalix.photo.utils.DensityUtil;
import com.gartalix.photo.utils.MatrixUtil;
import com.squareup.picasso1.Picasso;
import com.squareup.picasso1.Target;

import java.util.LinkedList;
import java.util.List;

public class TextSticker extends BaseSticker {

	/**
	 * Capacity of the starts and stops arrays.
	 */
	private static int MAX_LINES = 256;
	
	/**
	 * Background image from the Picasso callback; cleared when the background changes or the
	 * sticker is recycled, and drawn scaled into stickerRect.
	 */
	private Bitmap bgBitmap;
    private List<String> textLines = new LinkedList<>();
	private Paint.FontMetrics metrics = null;
	TextPaint textPaint = null;
    private int[] starts = new int[MAX_LINES];
    private int[] stops = new int[MAX_LINES];
	private String bgPath;
	private int lines = 0;
	private float textHeight = 0;
	/**
	 * Bounds of the laid-out text; stickerRect is the outer frame around it, and moveBy keeps the
	 * gap between the two fixed.
	 */
	private RectF textRect;
	private float textWidth = 0;
	private String text = null;
	private boolean wasCut = false;
	private String fontName;
	private StaticLayout textLayout;

	/**
	 * True while a Picasso load is pending; drawSticker starts a load only while it is false, and
	 * clearing it makes the callback drop that load's result.
	 */
	private boolean bgBmpLoading = false;
	/**
	 * Background colour as ARGB; 0 means no colour fill is drawn.
	 */
	private int bgColor = 0;
	public boolean isNew = false;

	private Target bgBmpLoadTarget = new Target() {
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// A load for a background that has since changed is dropped.
			if (!bgBmpLoading) {
				return;
			}
			bgBitmap = bitmap;
			bgBmpLoading = false;
			TextSticker.this.invalidate();
			collageView.invalidate();
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			// With the flag cleared and no bitmap, the next draw requests the image again.
			bgBmpLoading = false;
		}
	};

	private Paint bgPaint;
	
    public TextSticker(CollageView collageView) {
		super(collageView);
		bgPaint = new Paint();
	}

	@Override
    public void updateImagePath(String path) {
		updateBgPath(path);
	}
    
	public void updateBgPath(String path) {
		if (!TextUtils.isEmpty(path)) {
			if (!TextUtils.isEmpty(path) && path.startsWith("color://")) {
				this.bgBitmap = null;
				this.bgPath = null;
                try {
                    // A colour that fails to parse leaves the previous bgColor in place.
                    bgColor = Color.parseColor(path.substring("color://".length()));
                } catch (Exception e) {
                    // ignore
                }
			} else {
				bgColor = 0;
				bgPath = path;
				stickerRect = Utils.bgOuterRect(textRect, path);
				this.bgBitmap = null;
			}
			// Any load still pending for an earlier path now has its result dropped, and the next
			// draw loads the current path.
			bgBmpLoading = false;
			refresh();
		}
	}

	@Override
	public boolean onLongPress(MotionEvent event) {
		// Only a hit on the body, not on a handle, opens the text editor with the current text.
		if (getHit(event.getX(), event.getY()) == MOVE) {
			collageView.focus(this);
			MeasureKeyboardActivity.show((FragmentActivity)collageView.getContext(), getText());
			return true;
		}
		return false;
	}

	public void update(String text, TextPaint paint) {
		this.text = text;
		this.textPaint = paint;
		growBy(textPaint.getTextSize());
		refresh();
	}

	public void updateText(String text) {
		this.text = text;
		growBy(textPaint.getTextSize());
		refresh();
	}

	public void updateColor(int color) {
		textPaint.setColor(color);
		growBy(textPaint.getTextSize());
		refresh();
	}

	public void updateTypeface(String typefaceName, Typeface typeface) {
		this.fontName = typefaceName;
		textPaint.setTypeface(typeface);
		growBy(textPaint.getTextSize());
		refresh();
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		if (getHit(event.getX(), event.getY()) == MOVE) {
			collageView.focus(this);
			MeasureKeyboardActivity.show((FragmentActivity)collageView.getContext(), getText());
			return true;
		}
		return false;
	}

	
	/**
	 * Re-lays out the text at textSize and resizes textRect about its current centre; sizes below
	 * 4 are ignored. Needs init to have set textRect and textPaint first.
	 */
	public void growBy(float textSize) {
		if (textSize < 4)	{
			return;
		}
		
		RectF frame = new RectF(textRect);
		
		textPaint.setTextSize(textSize);
		float[] result = prepare(textPaint, text, canvasRect.width(), canvasRect.height());
		
		// Negative insets grow the frame evenly on both sides: a 100 px wide frame with a 160 px
		// layout gives halfW 30, so each side moves out by 30 px and the centre stays put.
		float halfW = (result[0] - frame.width()) / 2.0f;
		float halfH = (result[1] - frame.height()) / 2.0f;
		frame.inset(-halfW, -halfH);
		
		float widthLimit = DensityUtil.dip2px(BaseApplication.getInstance(),1);
		// A frame narrower than 1dp is widened to 1dp, still centred.
		if (frame.width() < widthLimit) {
			frame.inset(-(widthLimit - frame.width()) / 2, 0);
		}
		
		float heightLimit = DensityUtil.dip2px(BaseApplication.getInstance(),1);
		if (frame.height() < heightLimit) {
			frame.inset(0, -(heightLimit - frame.height()) / 2);
		}
		
		textRect.set(frame);
		// The outer frame is rebuilt because the background offsets depend on the new text rect.
		stickerRect = Utils.bgOuterRect(textRect, bgPath);
	}


	/**
	 * Does nothing for text stickers; their size follows the text size through growBy(float).
	 */
	@Override
	public void growBy(float newWidth, float newHeight) {
		
	}
	
	public float getTextSize() {
        return textPaint.getTextSize();
    }

	public String getText() {
        return text;
    }

	/**
	 * drawRect comes from the base layout of stickerRect, so this must follow any change to the
	 * frames.
	 */
	public void refresh() {
		drawRect = computeLayout();
		collageView.invalidate();
	}

	public void init(Paint sourcePaint, String source) {
		init(new Matrix(), sourcePaint, source);
	}
	
	public void init(Matrix initialMatrix, Paint sourcePaint, String source) {
		
		// The text is measured against the collage image when one is loaded, otherwise against the
		// view itself.
		int colWidth = collageView.getWidth();
		int colHeight = collageView.getHeight();
		int imageWidth = colWidth;
		int imageHeight = colHeight;
		
		if (collageView.getCollage() != null) {
			imageWidth = collageView.getCollage().getWidth();
			imageHeight = collageView.getCollage().getHeight();
		}

		if (sourcePaint == null) {
			sourcePaint = new Paint();
			sourcePaint.setAntiAlias(true);
			sourcePaint.setTypeface(Typeface.DEFAULT);
			sourcePaint.setColor(Color.BLACK);
			// Dividing by the matrix's x-scale makes the text appear 24dp tall on screen once the
			// matrix maps it.
			sourcePaint.setTextSize(DensityUtil.dip2px(BaseApplication.getInstance(),24) / MatrixUtil.getScaleX(initialMatrix));
		}
		
		Rect size = new Rect(0, 0, imageWidth, imageHeight);
		
		float[] result = prepare(new TextPaint(sourcePaint), source, imageWidth, imageHeight);
		
		// The size is mapped as a vector, without translation, into view space so the text can be
		// centred there: a 300 px result in a 1000 px wide view gives initX 350.
		initialMatrix.mapVectors(result);
		float initX = (colWidth - result[0]) / 2.0f;
		float initY = (colHeight - result[1]) / 2.0f;
		
		Matrix inverse = new Matrix();
		initialMatrix.invert(inverse);
		textRect = new RectF(initX, initY, initX + result[0], initY + result[1]);
		// The centred rect is mapped back through the inverse so textRect is held in unmapped
		// image coordinates.
		inverse.mapRect(textRect);
		RectF frame = Utils.bgOuterRect(textRect, bgPath);
		setup(initialMatrix, size, frame);
	}

	@Override
	public void moveBy(float dx, float dy) {
		// Records the gap between frame and text on each side so the text rect moves with the
		// frame: a gap of -10 on the left keeps textRect.left 10 px right of stickerRect.left.
		float dl = stickerRect.left - textRect.left;
		float dt = stickerRect.top - textRect.top;
		float dr = stickerRect.right - textRect.right;
		float db = stickerRect.bottom - textRect.bottom;
		
		super.moveBy(dx, dy);
		
		textRect.left = stickerRect.left - dl;
		textRect.right = stickerRect.right - dr;
		textRect.top = stickerRect.top - dt;
		textRect.bottom = stickerRect.bottom - db;
	}

	/**
	 * Lays out sourceText wrapped at width and returns {width, height} of the result, capped at
	 * width and height. It also replaces textPaint, text, metrics and textLayout and clears
	 * wasCut, so every caller's paint and text become the sticker's own.
	 */
	public float[] prepare(TextPaint defPaint, String sourceText, float width, float height) {
		metrics = defPaint.getFontMetrics();
		textPaint = defPaint;
		textHeight = 0;
		text = sourceText;
		wasCut = false;

		textWidth = DensityUtil.dip2px(BaseApplication.getInstance(),25); // this is needed for empty text

		String noTextStr = BaseApplication.getInstance().getString(R.string.custom_text_hint);
		// Empty text is laid out, and so drawn, as the hint string so the sticker stays visible
		// and tappable.
		String tmpText = TextUtils.isEmpty(text) ? noTextStr : text;
		
		// Lines wrap at the truncated width, with line spacing multiplier 1 and no extra spacing.
		textLayout = new StaticLayout(tmpText, defPaint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		
        for (int i=0; i < textLayout.getLineCount(); i++) {
            textWidth = Math.max(textWidth, textLayout.getLineWidth(i));
        }
        textWidth = Math.min(textWidth, width);
		textHeight = Math.min(textLayout.getHeight(), height);

		return new float[]{textWidth, textHeight};
	}
	
	/**
	 * Splits text greedily into lines no wider than width, trying at most lineChars characters for
	 * the first line and the rest of the text for each later line. Empty text yields one empty
	 * line.
	 */
	private List<String> splitText(String text, int lineChars, float width) {
		List<String> list = new LinkedList<>();
		int len = text.length();
		if (len > 0) {
			
			int start = 0;
			int stop = (lineChars > len) ? len : lineChars;

			while (true) {
				// Drops one character at a time until the piece fits: with five characters
				// fitting, "abcdefgh" gives "abcde" and then "fgh".
				while (stop > start) {
					float textWidth = textPaint.measureText(text, start, stop);
					if (!(textWidth > width)) {
						break;
					}
					--stop;
				}
				// When not even one character fits, splitting stops and the rest of the text is
				// left out.
				if (start >= stop) {
					break;
				}
				list.add(text.substring(start, stop));
				if (stop >= len) {
					break;
				}
				start = stop;
				stop = len;
			}
		} else {
			list.add("");
		}
		return list;
	}

	@Override
	public void drawSticker(Canvas canvas) {
		// Nothing is drawn until prepare has built a layout.
		if (textLayout == null) {
			return;
		} 
		
		canvas.save();

		textPaint.setAlpha(alpha);
		
		
		float centerX = stickerRect.left + stickerRect.width()/ 2.0f;
		float centerY = stickerRect.top + stickerRect.height() / 2.0f;
		
		canvas.concat(getMatrix());
		
		// Rotation is about the frame's centre, applied after the sticker matrix.
		canvas.rotate(mAngle, centerX, centerY);
		
		// The background fills the frame: the image (loaded on first draw) or else the colour.
		if (!TextUtils.isEmpty(bgPath) && bgBitmap == null && !bgBmpLoading) {
			bgBmpLoading = true;
			Picasso.with(collageView.getContext()).load(bgPath).into(bgBmpLoadTarget);
		}
		// Alpha is set after the colour because setColor replaces the paint's alpha too.
		bgPaint.setColor(bgColor);
		bgPaint.setAlpha(alpha);
		if (bgBitmap != null) {
			canvas.drawBitmap(bgBitmap, null, stickerRect, bgPaint);
		} else if (bgColor != 0) {
			canvas.drawRect(stickerRect, bgPaint);
		}
		
		// StaticLayout draws from (0,0), so the canvas origin is moved to the text rect's top-left
		// corner, inside the background's offsets.
		canvas.translate(textRect.left, textRect.top);
		
		textLayout.draw(canvas);
		
		canvas.restore();
	}

	public final boolean wasCut() {
		return wasCut;
	}
	
	@Override
	public void recycle() {
		// After this a draw with a background path set starts a fresh load.
		if (bgBitmap != null)
			bgBitmap.recycle();
		bgBitmap = null;
	}

	@Override
	public StickerView copyTo(CollageView target) {
		TextSticker other = new TextSticker(target);
		other.mAngle = mAngle;
		RectF frame = new RectF(drawRect);
		RectF newTextRect = new RectF(textRect);

		Matrix m = new Matrix();
		// Everything is scaled by the ratio of view widths: from a 1000 px view to a 2000 px view,
		// scale is 2 and 24 px text becomes 48 px.
		float scale = (float)target.getWidth() / this.collageView.getWidth();
		m.postScale(scale, scale);
		m.mapRect(frame);
		m.mapRect(newTextRect);
		
		other.textRect = newTextRect;
		other.stickerRect = new RectF(frame);
		other.drawRect = frame;
		
		Paint paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setTextSize(textPaint.getTextSize() * scale);
		paint.setColor(textPaint.getColor());
		
		Typeface typeface = FontManager.getFont(this.collageView.getContext(), fontName);
		paint.setTypeface(typeface);
		
		other.bgPath = this.bgPath;
		other.fontName = this.fontName;
		// prepare sets the copy's paint, text, metrics and layout at the copy's size.
		other.prepare((TextPaint) paint, this.text, canvasRect.width() * scale, canvasRect.height() * scale);
		other.lines = this.lines;
        // The copy shares these arrays with this sticker rather than holding its own.
        other.starts = this.starts;
        other.stops = this.stops;
		other.wasCut = this.wasCut;
		other.textHeight = this.textHeight;		
		other.bgColor = this.bgColor;
		other.alpha = this.alpha;
		return other;
	}

	/**
	 * Saves the outer frame, with coordinates and angle truncated to int, plus the text size,
	 * colours, background and font name needed by fromData.
	 */
	public TextStickerData toData(int index) {
		
		TextStickerData result = new TextStickerData();
		result.angle = (int) this.mAngle;
		result.alpha = this.alpha;
		result.bgPath = this.bgPath;
		result.bgColor = this.bgColor;
		result.fontSize = this.textPaint.getTextSize();
		result.color = this.textPaint.getColor();
		result.left = (int) this.stickerRect.left;
		result.top = (int) this.stickerRect.top;
		result.right = (int) this.stickerRect.right;
		result.bottom = (int) this.stickerRect.bottom;
		result.text = this.text;
		result.fontName = this.fontName;
		result.index = index;
		return result;
	}

	/**
	 * Rebuilds a sticker from saved data, scaling the font size and frame by scale.
	 */
	public static TextSticker fromData(CollageView target, TextStickerData data, float scale) {
		TextSticker sticker = new TextSticker(target);
		Paint paint = new Paint();
		float textsize = data.fontSize * scale;
		paint.setAntiAlias(true);
		paint.setTextSize(textsize);
		paint.setColor(data.color);
		
		Typeface typeface = FontManager.getFont(target.getContext(), data.fontName);
		paint.setTypeface(typeface);
		// The background path is set before init so the initial frame includes the background's
		// offsets around the text.
		sticker.bgPath = data.bgPath;
		sticker.fontName = data.fontName;
		sticker.init(paint, data.text);
		
		RectF frame = new RectF(data.left, data.top, data.right, data.bottom);
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		m.mapRect(frame);
		// init centres the sticker; this shift puts the frame's top-left on the saved one, and
		// moveBy carries textRect along.
		sticker.moveBy(frame.left - sticker.stickerRect.left, frame.top - sticker.stickerRect.top);
		sticker.setAngle(data.angle);
		sticker.alpha = data.alpha;
		sticker.bgPath = data.bgPath;
		sticker.bgColor = data.bgColor;
		return sticker;
	}

}
