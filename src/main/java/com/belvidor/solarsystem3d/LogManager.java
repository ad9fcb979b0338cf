package com.belvidor.solarsystem3d;

import android.util.Log;

/**
 * Debug log of the wallpaper. Every value, whatever its type, goes to android.util.Log as text
 * under the given tag.
 */
public class LogManager {
	public static void log(String tag, Object value) {
		Log.d(tag, String.valueOf(value));
	}
}
