/*
 * Serialized state of an image sticker: url, bounding edges, alpha and angle, plus the inherited
 * index.
 */
package com.gartalix.photo.collage.model;

public class ImageStickerData extends IndexData {
	
	public String url;
	
	public int left;
	public int top;
	public int right;
	public int bottom;
	
	public int alpha;
	
	public int angle;
}
