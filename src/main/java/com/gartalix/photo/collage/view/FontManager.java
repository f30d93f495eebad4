/*
 * Keeps one process-wide map from font name to Typeface, built on first use from the two system
 * entries "default" and "bold" plus every asset under fonts/, keyed by the lowercase file name
 * without a .ttf suffix. getFont looks a name up in this map and otherwise falls back to the
 * adapter package's getLocalFont. The map is filled with double-checked locking: it is built in a
 * local variable and then published through the volatile field in one assignment, so readers never
 * see a half-filled map.
 */
package com.gartalix.photo.collage.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import com.gartalix.photo.Consts;

import java.util.HashMap;

public class FontManager {
	private static volatile HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();
	private static Object lock = new Object();

	public static Typeface getFont(Context context, String fontName) {
		enumerateFonts(context);
		Typeface typeface = fonts.get(fontName);
		// A device font, from the font panel's second tab, is not among the assets.
		return typeface != null ? typeface : com.gartalix.photo.collage.adapter.FontManager.getLocalFont(fontName);
	}

	public static HashMap<String, Typeface> enumerateFonts(Context context) {
		if (fonts.isEmpty()) {
			synchronized (lock) {
				// The second check stops a thread that was waiting on the lock from building the
				// map again.
				if (fonts.isEmpty()) {
					HashMap<String, Typeface> map = new HashMap<String, Typeface>();
					map.put("default", Typeface.DEFAULT);
					map.put("bold", Typeface.DEFAULT_BOLD);
					try {
						final AssetManager am = context.getAssets();
						String[] fontFileNameList = context.getAssets().list(
								"fonts");
						for (String fileName : fontFileNameList) {
							Typeface tface = Typeface.createFromAsset(am,
									"fonts/" + fileName);
							fileName = fileName.toLowerCase();
							if (fileName.endsWith(".ttf")) {
								// e.g. "Roboto.TTF" is stored as "roboto".
								fileName = fileName.substring(0,
										fileName.length() - 4);
							}
							map.put(fileName, tface);
						}
					} catch (Exception e) {
						if(Consts.DEBUG_LOG){
							Log.e("Font", e.getMessage(), e);
						}
					}
					fonts = map;
				}
			}
		}
		return fonts;
	}
}
