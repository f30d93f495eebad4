/*
 * Builds a color picker from two stacked SeekBars: the bottom bar's background is a strip of
 * colored rectangles, one per entry of the color resource array, and the top bar is transparent
 * except for a thumb icon tinted with the chosen color. Both bars share the range 0 to
 * colors.length - 1, and this class listens to both, so moving either one copies the progress to
 * the other, rebuilds the thumb through getDrawable and passes the color string to the
 * OnColorChangeListener. Every constructor runs init, which needs the context to be an Activity
 * because it reads the screen width. The bottom bar is built first because the top bar's first
 * thumb is taken from the bottom bar's progress.
 */
package com.gartalix.photo.collage.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.gartalix.photo.collage.R;

public class ColorSeekBar extends LinearLayout implements
		SeekBar.OnSeekBarChangeListener {

	public interface OnColorChangeListener {

		// 当seekbar位置改变时候调用
		void onChange(SeekBar seekBar, String color);

		// 开始拖动seekbar时候调用
		void onStart(SeekBar seekBar);

		// 停止拖动seekbar时候调用
		void onStop(SeekBar seekBar);
	}

	/**
	 * Default list, but init replaces it with the resource array on every constructor path; each
	 * entry is parsed with Color.parseColor, and a string it rejects is skipped without an error.
	 */
	private String[] colors = new String[] { "#FFFFFF", "#FFE9E9", "#FFDSDS",
			"#FFFFFF", "#FFE9E9", "#FFDSDS", "#FFFFFF", "#FFE9E9", "#FFDSDS",
			"#FFFFFF", "#FFE9E9", "#FFDSDS", "#FFFFFF", "#FFE9E9", "#FFDSDS",
			"#FFFFFF", "#FFE9E9", "#FFDSDS", "#FFFFFF", "#FFE9E9", "#FFDSDS",
			"#FFFFFF", "#FFE9E9", "#FFDSDS" };// 颜色值的数组

	/**
	 * Pixel width of one color cell: (screen width - 16dp) / color count, using integer division;
	 * e.g. 1080px at density 3 gives (1080 - 48) / 24 = 43.
	 */
	private int itemWidth;// seekbar的滑动条的item的宽度
	private int itemHeight;

	private Drawable oldDrawable;// 用于保存老的滑块
	private SeekBar topSeekBar;
	private SeekBar bottomSeekBar;

	private Context mContext;

	private OnColorChangeListener colorChangeListener;

	@SuppressLint("NewApi")
	public ColorSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	@TargetApi(21)
	public ColorSeekBar(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.mContext = context;
		init();
	}

	public ColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public ColorSeekBar(Context context) {
		this(context, null);
	}

	public void init() {
		colors = getResources().getStringArray(R.array.colorSeekBar_colorList);// 得到颜色数组
		// Throws ClassCastException unless the context is an Activity.
		int width = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth();
		width -= dip2px(mContext, 16);
		// The color array must not be empty, or this division throws ArithmeticException.
		itemWidth = width / colors.length;
		itemHeight = dip2px(mContext, 20);
		// 初始化底部滑动条
		initBottomSeekBar();
		// 初始化顶部滑动条
		initTopSeekbar();
		// 给布局填充内容
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// The top bar is added first, so the thumb row sits above the color strip.
		addView(topSeekBar);
		addView(bottomSeekBar);
	}

	/** 底部的seekbar，主要是显示出颜色值。 */
	private void initBottomSeekBar() {
		bottomSeekBar = new SeekBar(mContext);
		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Exactly count * itemWidth wide, so the remainder left by the integer division in init is
		// not drawn.
		bottomLayoutParams.width = itemWidth * colors.length;
		bottomLayoutParams.height = itemHeight;
		bottomSeekBar.setLayoutParams(bottomLayoutParams);
		// 动态绘制颜色
		Drawable[] dr = new Drawable[colors.length];
		ShapeDrawable sd;

		for (int i = 0; i < dr.length; i++) {
			// 矩形
			sd = new ShapeDrawable(new RectShape());
			try {
				// If parsing throws, the rectangle keeps the Paint's default color.
				sd.getPaint().setColor(Color.parseColor(colors[i]));
			} catch (Exception e) {
			}
			sd.setIntrinsicWidth(itemWidth);// 设置其大小
			sd.setIntrinsicHeight(itemHeight);
			dr[i] = sd;
		}
		LayerDrawable layerDrawable = new LayerDrawable(dr);
		// Layer 0 starts at x = 0, and layer i is inset i * itemWidth from the left but runs to
		// the right edge; later layers cover earlier ones, so only cell i of each layer stays
		// visible.
		for (int i = 1; i < dr.length; ++i) {
			layerDrawable.setLayerInset(i, itemWidth * i, 0, 0, 0);// 设置其绘制的起始位置
		}
		// One cell of padding on each side, so the track runs between the first and last cell
		// centers, which matches count - 1 steps.
		bottomSeekBar.setPadding(itemWidth, 0, itemWidth, 0);
		// 给滑动条底部设置背景
		bottomSeekBar.setBackgroundDrawable(layerDrawable);
		// 设置进度滑动颜色（透明色）
		bottomSeekBar.setProgressDrawable(getResources().getDrawable(
				android.R.color.transparent));
		bottomSeekBar.setThumb(getResources().getDrawable(
				android.R.color.transparent));// 设置滑块
		// With max = count - 1, every progress value is a direct index into colors.
		bottomSeekBar.setMax(colors.length - 1);
		bottomSeekBar.setOnSeekBarChangeListener(this);
	}

	/** 顶部的SeekBar，主要是调节滑块。并且灵活控制滑块颜色的变化。 */
	private void initTopSeekbar() {
		// 顶部的seekbar
		topSeekBar = new SeekBar(mContext);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置分割
		topLayoutParams.width = itemWidth * colors.length + itemWidth;
		// One cell wider than the bottom strip, with the same one-cell padding.
		topSeekBar.setLayoutParams(topLayoutParams);

		topSeekBar.setPadding(itemWidth, 0, itemWidth, 0);
		topSeekBar.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		topSeekBar.setProgressDrawable(getResources().getDrawable(
				android.R.color.transparent));
		// 灵活控制滑块的变化（即是topSeekBar的进度滑块）
		Drawable drawable = getDrawable(bottomSeekBar.getProgress());
		// At startup the bottom bar's progress is 0, so the thumb takes the first color.
		topSeekBar.setThumb(drawable);
		// Kept so the next thumb can be placed over this one's bounds on old API levels.
		oldDrawable = drawable;
		topSeekBar.setMax(colors.length - 1);
		topSeekBar.setOnSeekBarChangeListener(this);
	}

	/** 滑块位置发生改变 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Copies the value to both bars; setting a bar to the progress it already has does not
		// fire this callback again, so the mirroring stops after one round.
		topSeekBar.setProgress(progress);
		bottomSeekBar.setProgress(progress);
		// 修改该滑块的图片
		Drawable drawable = getDrawable(progress);
		// API 10及以下：让新滑块居中于旧滑块的位置
		if (Build.VERSION.SDK_INT <= 10) {
			Rect oldbound = oldDrawable.getBounds();
			int intrinsicWidth = drawable.getIntrinsicWidth();
			int intrinsicHeight = drawable.getIntrinsicHeight();
			// Centers the new thumb on the old one; e.g. old bounds (100,0,140,40) and a 40x40
			// icon give l = (100 + 140 - 40) / 2 = 100 and t = 0.
			int l = (oldbound.left + oldbound.right - intrinsicWidth) / 2;
			int t = (oldbound.top + oldbound.bottom - intrinsicHeight) / 2;
			Rect bound = new Rect(l, t, l + intrinsicWidth, t + intrinsicHeight);
			drawable.setBounds(bound);
		}
		topSeekBar.setThumb(drawable);
		oldDrawable = drawable;
		if (null != colorChangeListener) {
			// Passes the raw color string, whether or not it could be parsed.
			colorChangeListener.onChange(seekBar, colors[progress]);
		}
	}

	/** 手动设置progress */
	public void setProgress(int progress) {
		// Only the upper bound is checked, so a value above max is ignored rather than clamped; an
		// accepted change runs onProgressChanged, which updates the thumb and notifies the
		// listener.
		if ((null != bottomSeekBar && null != topSeekBar)
				&& progress <= bottomSeekBar.getMax()) {
			bottomSeekBar.setProgress(progress);
			topSeekBar.setProgress(progress);
		}
	}

	/** 滑块开始发生滑动了 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (null != colorChangeListener) {
			colorChangeListener.onStart(seekBar);
		}
	}

	/** 滑块停止发生滑动的时候 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (null != colorChangeListener) {
			colorChangeListener.onStop(seekBar);
		}
	}

	/** 给seekbar设置发生变化的接口 */
	public void setOnColorChangeListener(OnColorChangeListener colorChangeListener) {
		this.colorChangeListener = colorChangeListener;
	}

	/** 获取相应的滑块，颜色无效时不着色 */
	public Drawable getDrawable(int progress) {
		Drawable newImg = getResources().getDrawable(R.drawable.ic_colorseekbar);
		PorterDuffColorFilter porterDuffColorFilter = null;
		try {
			// SRC_IN keeps the icon's shape and alpha and replaces its color with the chosen one.
			porterDuffColorFilter = new PorterDuffColorFilter(
					Color.parseColor(colors[progress]), PorterDuff.Mode.SRC_IN);
		} catch (Exception e) {
		}
		// If parsing failed the filter is still null, which clears any tint and shows the icon in
		// its own colors.
		newImg.setColorFilter(porterDuffColorFilter);
		return newImg;
	}

	/**
	 * dp转换为px————像素
	 * 
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel; e.g. 16dp at density 2.625
		// gives 42.0 + 0.5, which becomes 42.
		return (int) (dpValue * scale + 0.5f);
	}
}
