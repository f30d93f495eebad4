/*
 * Serializable base holding an index that defaults to 0; ImageStickerData extends it.
 */
package com.gartalix.photo.collage.model;

import java.io.Serializable;

public class IndexData implements Serializable {
	
	public int index = 0;

}
