/*
 * Describes a text sticker on a template: its box edges, rotation, text, font, size, color, alpha,
 * and background path or color.
 */
package com.gartalix.photo.collage.model;

public class TextStickerData extends IndexData
{
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int angle;
	public String text;
	public String fontName;
	public float fontSize;
	public int color;
	public int alpha;

	public String bgPath;

	public int bgColor;
}
