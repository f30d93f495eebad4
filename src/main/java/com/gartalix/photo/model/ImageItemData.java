/*
 * Wallpaper record that adds its own string id and a selection flag.
 */
package com.gartalix.photo.model;

public class ImageItemData extends Wallpaper {
	private static final long serialVersionUID = 1L;
	public String id;
	public boolean isSeleted = false;
	
}
