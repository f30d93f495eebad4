/*
 * Callback receiving the ImageShape that gained focus, plus a smooth flag.
 */
package com.gartalix.photo.collage.view;

/**
 * ImageShape聚焦监听器
 * 
 */
public interface OnImageShapeFocusListener {

    void onFocus(ImageShape shape, boolean smooth);

}
