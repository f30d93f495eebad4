/*
 * Looks up theme colors and stores the chosen theme index in the app configuration under
 * "Theme_index", which getThemeColorPos reads back.
 */
package com.gartalix.photo.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.gartalix.photo.activity.BaseActivity;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.R;

public class ThemeUtils {
	
	public static int[][] themeColorArr = {{R.color.theme_color_white, R.color.theme_color_white}};
	
	public static int[] themeArr = {R.style.AppTheme};
	
	public static int getThemeColor() {
		// The index from BaseActivity selects a row of themeColorArr, which has one row, so it
		// must be 0.
		return BaseApplication.getInstance().getResources().getColor(themeColorArr[BaseActivity.getThemeColor()][0]);
	}
	
	public static void setThemeColor(int which) {
		BaseApplication.getInstance().getConfiguration().setInt("Theme_index", which);
	}
	
	public static int getThemeColorPos() {
		return BaseApplication.getInstance().getConfiguration().getInt("Theme_index");
	}
	
	public static int getColorAttrById(Context context, int id) {
		// Opaque black is returned when there is no context or theme, and when the attribute does
		// not resolve to a color.
		int color = 0xff000000;
		if (context != null && context.getTheme() != null) {
			TypedArray array = context.getTheme().obtainStyledAttributes(new int[] {id});
			color = array.getColor(0, 0xff000000);
			array.recycle();
		}
		return color;
	}
}
