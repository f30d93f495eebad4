/*
 * Static helpers that check for OpenGL ES 2 support and read layout metadata carried in asset file
 * names. getImageMetaByUrl parses a width, height, four edge offsets and a scale type from the
 * name into an ImageMeta. getScaleType and bgOuterRect build on it; bgOuterRect grows a text
 * rectangle by a background image's offsets, scaled to the text's size.
 */
package com.gartalix.photo.collage.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.RectF;
import android.util.Log;

import com.gartalix.photo.Consts;
import com.gartalix.photo.collage.model.ImageMeta;

import java.util.HashMap;
import java.util.Map;

public class Utils {
	public static boolean supportsOpenGLES2(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0.
		return configurationInfo.reqGlEsVersion >= 0x20000;
	}

	// Parses metadata encoded in the file name after the last "__", e.g. "name__w100_h50_l5_.png"
	public static ImageMeta getImageMetaByUrl(String url) {
		// Only a null URL gives null; a name that does not parse gives an ImageMeta with just url
		// set and all numbers zero.
		if (url == null)
			return null;
		ImageMeta im = new ImageMeta();
		im.url = url;
		try {
			int idx = url.lastIndexOf("__");
			int end = url.lastIndexOf(".");
			// The "__" must come after index 0 and before the last dot.
			if (idx > 0 && end > idx) {
				url = url.substring(idx + 2, end);
				String keys[] = { "w", "h", "l", "t", "r", "b", "s" };
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < keys.length; i++) {
					// For "name__w100_h50_l5_.png" the segment is "w100_h50_l5_": "w" at 0 and "_"
					// at 4 give "100", and "l" at 9 and "_" at 11 give "5". An absent key gives s
					// = -1 and is skipped.
					int s = url.indexOf(keys[i]);
					int e = url.indexOf("_", s);
					if (s >= 0 && e > s) {
						String value = url.substring(s + 1, e);
						map.put(keys[i], value);
					}
				}
				// Missing keys default to 0. A non-numeric value throws and is caught below, so
				// fields assigned before it keep their values.
				im.offsetLeft = (map.get("l") == null ? 0 : Integer.parseInt(map.get("l")));
				im.offsetTop = (map.get("t") == null ? 0 : Integer.parseInt(map.get("t")));
				im.offsetRight = (map.get("r") == null ? 0 : Integer.parseInt(map.get("r")));
				im.offsetBottom = (map.get("b") == null ? 0 : Integer.parseInt(map.get("b")));
				im.width = (map.get("w") == null ? 0 : Integer.parseInt(map.get("w")));
				im.height = (map.get("h") == null ? 0 : Integer.parseInt(map.get("h")));
				im.scaleType = (map.get("s") == null ? 0 : Integer.parseInt(map.get("s")));
			}
		} catch (Exception e) {
			if (Consts.DEBUG_LOG) {
				Log.d("Collage", e.getMessage(), e);
			}
		}
		return im;
	}

	public static int getScaleType(String url) {
		ImageMeta im = getImageMetaByUrl(url);
		return (im == null) ? 0 : im.scaleType;
	}

	// Expands the text rect by the background image's offsets, scaled to the text size
	public static RectF bgOuterRect(RectF textRect, String bgUrl) {
		ImageMeta bm = getImageMetaByUrl(bgUrl);
		if (bm == null) {
			return new RectF(textRect);
		} else {
			RectF r = new RectF();

			int w = bm.width;
			int h = bm.height;
			float tw = textRect.width();
			float th = textRect.height();
			// If any size is zero, the offsets are added unscaled, which avoids dividing by a zero
			// size below.
			if (w == 0 || h == 0 || tw == 0 || th == 0) {
				r.left = textRect.left - bm.offsetLeft;
				r.top = textRect.top - bm.offsetTop;
				r.right = textRect.right + bm.offsetRight;
				r.bottom = textRect.bottom + bm.offsetBottom;
				return r;
			}

			int dleft = bm.offsetLeft;
			int dright = bm.offsetRight;
			int dtop = bm.offsetTop;
			int dbottom = bm.offsetBottom;

			float obh = (float) h / w;

			float btw = 0;
			float bth = 0;

			// For images taller than 1.5 times their width or shorter than 0.75, each axis is
			// scaled on its own. With w 100, side offsets summing to 20 and tw 80, btw = 20*80/80
			// = 20, so the text fills 80% of the width, matching the image's inner area.
			if (obh > 1.5 || obh < 0.75) {
				btw = (dleft + dright) * tw / (w - (dleft + dright));
				bth = (dtop + dbottom) * th / (h - (dtop + dbottom));
			} else {
				btw = (dleft + dright) * tw / (w - (dleft + dright));
				// Height padding is chosen so the outer rect keeps the image's h/w ratio. If that
				// comes out negative it is recomputed from height. With a 100x100 image, offsets
				// summing to 20 on each axis, tw 40 and th 80: btw = 10 and bth = -30, so bth
				// becomes 20 and btw becomes 60, giving a 100x100 outer rect.
				bth = (btw + tw) * h / w - th;
				if (bth < 0) {
					bth = (dtop + dbottom) * th / (h - (dtop + dbottom));
					btw = (bth + th) * w / h - tw;
				}
			}

			// Total padding is split between opposite sides in proportion to their offsets: with
			// left 5, right 15 and btw 20, the sides get 5 and 15. A zero offset sum adds nothing.
			r.left = textRect.left - ((dleft + dright == 0) ? 0 : (dleft * btw / (dleft + dright)));
			r.right = textRect.right + ((dleft + dright == 0) ? 0 : (dright * btw / (dleft + dright)));
			r.top = textRect.top - ((dtop + dbottom == 0) ? 0 : (dtop * bth / (dtop + dbottom)));
			r.bottom = textRect.bottom + ((dtop + dbottom == 0) ? 0 : (dbottom * bth / (dtop + dbottom)));
			return r;
		}
	}
}
