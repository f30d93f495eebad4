/*
 * Builds and caches two font maps on first use. One holds the typefaces under assets/fonts, keyed
 * by lowercased file name without ".ttf"; the other holds files from the system font folders,
 * keyed by the name FontTTFAnalyzer reads. Both use double-checked locking on one lock. Each map
 * is fully built before it is assigned to the volatile field, so readers see either the old map or
 * the finished one. An empty result is not cached, so the next call scans again.
 */
package com.gartalix.photo.collage.adapter;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import com.gartalix.photo.Consts;
import com.gartalix.photo.base.BaseApplication;

import java.io.File;
import java.util.HashMap;

public class FontManager {

	private static volatile HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	private static volatile HashMap<String, Typeface> localFonts = new HashMap<String, Typeface>();

	private static Object lock = new Object();

	public static Typeface getFont(String name) {
		enumerateFonts();
		return fonts.get(name);
	}

	public static Typeface getLocalFont(String name) {
		enumerateLocalFonts();
		return localFonts.get(name);
	}

	public static HashMap<String, Typeface> enumerateFonts() {
		// A non-empty map is final, so it is returned without taking the lock.
		if (!fonts.isEmpty()) {
			return fonts;
		}
		synchronized (lock) {
			if (!fonts.isEmpty()) {
				return fonts;
			}

			HashMap<String, Typeface> newFontMap = new HashMap<String, Typeface>();

			try {
				AssetManager am = BaseApplication.getInstance().getAssets();

				for (String fileName : BaseApplication.getInstance().getAssets().list("fonts")) {
					// The Typeface is created from the original file name before the key is
					// normalized. "Roboto.TTF" becomes the key "roboto", but "a.otf" keeps
					// "a.otf".
					Typeface tface = Typeface.createFromAsset(am, "fonts/" + fileName);

					fileName = fileName.toLowerCase();
					if (fileName.endsWith(".ttf")) {
						fileName = fileName.substring(0, fileName.length() - 4);
					}

					newFontMap.put(fileName, tface);
				}

			} catch (Exception e) {
				// An exception stops the scan but keeps the fonts loaded so far. It is logged only
				// when DEBUG_LOG is set.
				if (Consts.DEBUG_LOG) {
					Log.e("Font", e.getMessage(), e);
				}
			}

			fonts = newFontMap;
			return fonts;
		}
	}

	public static HashMap<String, Typeface> enumerateLocalFonts() {
		if (!localFonts.isEmpty()) {
			return localFonts;
		}
		synchronized (lock) {
			if (!localFonts.isEmpty()) {
				return localFonts;
			}

			// Missing or unlistable folders are skipped, and only files the analyzer returns a
			// name for are kept. A duplicate name keeps the file scanned last.
			String font_dir[] = { "/system/fonts", "/system/font", "/data/fonts" };

			FontTTFAnalyzer analyzer = new FontTTFAnalyzer();

			HashMap<String, Typeface> newFontMap = new HashMap<String, Typeface>();

			for (String fontdir : font_dir) {
				File dir = new File(fontdir);
				if (!dir.exists()) {
					continue;
				}

				File[] files = dir.listFiles();
				if (files == null) {
					continue;
				}

				for (File f : files) {
					String fontname = analyzer.getTtfFontName(f.getAbsolutePath());
					if (fontname != null) {
						Typeface tface = Typeface.createFromFile(f.getAbsolutePath());
						newFontMap.put(fontname, tface);
					}
				}
			}

			localFonts = newFontMap;
			return localFonts;
		}
	}

}
