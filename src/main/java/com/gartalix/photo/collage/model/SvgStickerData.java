/*
 * Describes one SVG-shaped sticker in a template: its SVG markup, its box edges relative to the
 * layout, and the image, background and frame that fill it.
 */
package com.gartalix.photo.collage.model;

public class SvgStickerData extends IndexData
{
	public String bgPath;
	/**
	 * svg 数据
	 */
	public String data;
	/**
	 * 边框相对布局左边距
	 */
	public int left;
	/**
	 * 边框相对布局上边距
	 */
	public int top;
	/**
	 * 边框相对布局右边距
	 */
	public int right;
	/**
	 * 边框相对布局下边距
	 */
	public int bottom;

	public String framePath;

	public float margin;

	public int angle;

	public int alpha;

	public int bgColor;

	public String imagePath;
}
