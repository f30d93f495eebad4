/*
 * Estimates how much more the heap may still grow: maximum minus currently reserved.
 */
package com.gartalix.photo.utils;

public class MemoryUtil {
	
	public static long getAvailMemory () {
        Runtime info = Runtime.getRuntime();
        long max_mem = info.maxMemory();
        long total_mem = info.totalMemory();
		return max_mem - total_mem;
	}
	
}
