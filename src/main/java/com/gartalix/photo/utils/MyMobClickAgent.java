/*
 * Sends analytics events for downloads, wallpaper setting and favorites. Only the Integer
 * overloads report anything; the String overloads are empty, and a null id or -1 is skipped.
 */
package com.gartalix.photo.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MyMobClickAgent {
	
	public static void downloadEvent(Context ctx, String id) {}
	
	public static void downloadEvent(Context ctx, Integer id) {
		if (id == null || id == -1) {
			return;
		}
		// Splits the id into an event group and a key; e.g. 23456 gives event "download2", key
		// "id3" (3456 / 1000) and value "23456".
		String eventId = "download" + id / 10000;
		String key = "id" + (id % 10000 / 1000);
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, "" + id);
		MobclickAgent.onEvent(ctx, eventId, map);
	}

	public static void setWallpaperEvent(Context ctx, String id) {}
	
	public static void setWallpaperEvent(Context ctx, Integer id) {
		if (id == null || id == -1) {
			return;
		}
		String eventId = "set_wallpaper" + id / 10000;
		String key = "id" + (id % 10000 / 1000);
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, "" + id);
		MobclickAgent.onEvent(ctx, eventId, map);
	}

	public static void favoriteEvent(Context ctx, String id) {}
	
	public static void favoriteEvent(Context ctx, Integer id) {
		if (id == null || id == -1) {
			return;
		}
		String eventId = "favorite" + id / 10000;
		String key = "id" + (id % 10000 / 1000);
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, "" + id);
		MobclickAgent.onEvent(ctx, eventId, map);
	}

}
