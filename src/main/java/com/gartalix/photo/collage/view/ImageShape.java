/*
 * Declares what a collage image element exposes: image filtering, focus state and focus callbacks,
 * click handling, and replacing its image source.
 */
package com.gartalix.photo.collage.view;

public interface ImageShape {
	public void setImgFilter(String filterName);

	public void setOnFocusListener(OnImageShapeFocusListener listener);

	public boolean isFocus();

	public void setFocus(boolean value);

	public void focus();

	public void setOnClickListener(BaseSticker.OnClickListener listener);

	public void updateImagePath(String imagePath);
}
