/*
 * Reads and writes a two-part tag kept in an image's EXIF UserComment as "id|sourceUrl", and
 * estimates an image's dominant color. The readers turn a content or file Uri into a File through
 * FileUtil, then split the comment at its first '|'. setWallpaperId writes the same layout, so its
 * output is what the two getters parse. detectBackgroundColor stands apart: it histograms a
 * downscaled copy twice, then recycles the copy.
 */
package com.gartalix.photo.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.gartalix.photo.Consts;
import com.gartalix.photo.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class ImageUtil {

	public static final int MAX_DETECT_PIXELS = 32 * 256;
	
	
	public static String getWallpaperId(Uri image_uri) {
		String str_wallpaper_id = null;
		// Only content and file Uris are looked up; a null Uri or any other scheme gives null.
		if (image_uri == null || (!(image_uri.getScheme().startsWith("content") || image_uri.getScheme().startsWith("file")))) {
			return null;
		}
		ContentResolver cr = BaseApplication.getInstance().getContentResolver();
		File image_file = FileUtil.getFromMediaUri(cr, image_uri);
		if (image_file == null) {
			return null;
		}
		try {
			ExifInterface exif = new ExifInterface(image_file.getAbsolutePath());
			String comment = exif.getAttribute("UserComment");
			if (Consts.DEBUG_LOG) {
				Log.d("wallpaper", comment + "=====================");
			}
			// A comment with no '|', or with nothing before it (one starting with '|'), gives
			// null.
			if (comment != null && comment.indexOf("|") >= 0) {
				str_wallpaper_id = comment.substring(0, comment.indexOf("|"));
				if (str_wallpaper_id.length() <= 0) {
					str_wallpaper_id = null;
				}
			}
		} catch (IOException e) {
			if (Consts.DEBUG_LOG) {
				Log.e(Consts.LOG_TAG, e.getMessage(), e);
			}
		}
		return str_wallpaper_id;
	}
	
	public static Uri getWallpaperSrcUrl(Uri image_uri) {
		if (image_uri == null) {
			return null;
		}
		// Uris that are neither content nor file are returned as they are
		if (!(image_uri.getScheme().startsWith("content") || image_uri.getScheme().startsWith("file"))) {
			return image_uri;
		}
		ContentResolver cr = BaseApplication.getInstance().getContentResolver();
		File image_file = FileUtil.getFromMediaUri(cr, image_uri);
		if (image_file == null) {
			return null;
		}
		try {
			ExifInterface exif = new ExifInterface(image_file.getAbsolutePath());
			String comment = exif.getAttribute("UserComment");
			Uri url_wallpaper_src = null;
			if (comment != null && comment.indexOf("|") >= 0) {
				// The text after the first '|' is kept only if it starts with "http" in any case,
				// so a comment such as "42|" yields null.
				String str_src_url = comment.substring(comment.indexOf("|") + 1);
				if (str_src_url.toLowerCase().startsWith("http")) {
					url_wallpaper_src = Uri.parse(str_src_url);
				}
			}
			return url_wallpaper_src;
		} catch (IOException e) {
			if (Consts.DEBUG_LOG) {
				Log.e(Consts.LOG_TAG, e.getMessage(), e);
			}
		}
		return null;
	}
	
	public static void setWallpaperId(File image_file, String str_wallpaper_id, String str_src_url) {
		if (image_file == null || (str_wallpaper_id == null && str_src_url == null)) {
			return;
		}
		try {
			ExifInterface exif = new ExifInterface(image_file.getAbsolutePath());
			// A null part is written as empty, e.g. id "42" with no URL stores "42|"; an
			// IOException is only logged.
			String comment = (str_wallpaper_id == null ? "" : str_wallpaper_id) + "|" + (str_src_url == null ? "" : str_src_url);
			exif.setAttribute("UserComment", comment);
			exif.saveAttributes();
		} catch (IOException e) {
			if (Consts.DEBUG_LOG) {
				Log.e(Consts.LOG_TAG, e.getMessage(), e);
			}
		}
	}
	
	public static int detectBackgroundColor(Bitmap bmp, float w_ratio, float h_ratio) {
		int pixel;
		int r, g, b;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int ratio = 1;
		// Picks the smallest factor that brings the pixel count to MAX_DETECT_PIXELS (8192) or
		// below; e.g. 1080x1920 needs 16, since 15 leaves 9216.
		while((w * h) / (ratio * ratio) > MAX_DETECT_PIXELS)
			ratio ++;
		Matrix matrix = new Matrix();
		matrix.setScale(1f / ratio, 1f / ratio);
		Bitmap src = bmp;
		bmp = Bitmap.createBitmap(bmp , 0, 0, w, h, matrix, true);
		w = bmp.getWidth();
		h = bmp.getHeight();
		// Edge bonus is at most 100, or 200 on an axis whose ratio argument is below 1.
		int rex = 100;
		int rey = 100;
		if (w_ratio < 1f) {
			rex = 200;
		}
		if (h_ratio < 1f) {
			rey = 200;
		}
		// Holds one bucket per combination of the 4-bit high nibbles of red, green and blue.
		int [] cnt = new int [4096];
		Arrays.fill(cnt, 0);
		for (int y = 0; y < h; y ++) {
			int ry = 0;
			// In the outer tenth the bonus falls linearly from rey to about 0; e.g. h 100 and y 5
			// give (100-50)*100/100 = 50.
			if (y < h / 10)
				ry = (h - y * 10) * rey / h;
			else if (y > (h * 9) / 10)
				ry = (y * 10 - h * 9) * rey / h;
			for (int x = 0; x < w; x ++) {
				int rx = 0;
				if (x < w / 10)
					rx = (w - x * 10) * rex / w;
				else if (x > (w * 9) / 10)
					rx = (x * 10 - w * 9) * rex / w;
				pixel = bmp.getPixel(x, y);
				r = (pixel >> 16) & 0xff;
				g = (pixel >> 8) & 0xff;
				b = (pixel >> 0) & 0xff;
				int v = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
				// Each pixel adds 10 plus its bonuses, so a corner can weigh 21 times a central
				// pixel.
				cnt[v] += 10 + rx + ry;
			}
		}
		int base_color = 0;
		// On a tie the lowest index is kept; an all-zero histogram gives 0.
		for (int i = 1; i < cnt.length; i ++) {
			if (cnt[base_color] < cnt[i])
				base_color = i;
		}
		Arrays.fill(cnt, 0);
		for (int y = 0; y < h; y ++) {
			int ry = 0;
			if (y < h / 10)
				ry = (h - y * 10) * rey / h;
			else if (y > (h * 9) / 10)
				ry = (y * 10 - h * 9) * rey / h;
			for (int x = 0; x < w; x ++) {
				int rx = 0;
				if (x < w / 10)
					rx = (w - x * 10) * rex / w;
				else if (x > (w * 9) / 10)
					rx = (x * 10 - w * 9) * rex / w;
				pixel = bmp.getPixel(x, y);
				r = (pixel >> 16) & 0xff;
				g = (pixel >> 8) & 0xff;
				b = (pixel >> 0) & 0xff;
				int b_v = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
				if (b_v == base_color) {
					// low nibbles of each channel refine the base color
					int v = ((r & 0xf) << 8) | ((g & 0xf) << 4) | (b & 0xf);
					cnt[v] += 10 + rx + ry;
				}
			}
		}
		// createBitmap can return the source itself, so only a distinct copy is recycled.
		if (bmp != src) {
			bmp.recycle();
		}
		int detail_color = 0;
		for (int i = 1; i < cnt.length; i ++) {
			if (cnt[detail_color] < cnt[i])
				detail_color = i;
		}
		// Interleaves high and low nibbles into 0xRRGGBB with a zero alpha byte; e.g. base 0x3A7
		// and detail 0x1C2 give 0x31AC72.
		int color = ((base_color & 0xf00) << 12) | ((base_color & 0xf0) << 8) | ((base_color & 0xf) << 4)
                | ((detail_color & 0xf00) << 8) | ((detail_color & 0xf0) << 4) | ((detail_color & 0xf) << 0);
		return color;
	}
}
