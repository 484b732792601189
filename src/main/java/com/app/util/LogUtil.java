/*
 * Debug logging gated by DEBUG; while DEBUG is false, d writes nothing.
 */
package com.app.util;

import android.util.Log;

public class LogUtil {
	/** 调试日志开关 */
	public static final boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
}
