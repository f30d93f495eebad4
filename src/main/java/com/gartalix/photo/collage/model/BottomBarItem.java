/*
 * One toolbar button; the fragment fills name, iconId and listener, and minWidth defaults to 0.
 */
package com.gartalix.photo.collage.model;

import android.view.View;

public class BottomBarItem {
	public int id;
	public String name;
	public int iconId;
	public int minWidth = 0;
	public View.OnClickListener listener;
	public boolean disable;
}
