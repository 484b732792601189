/*
 * Converts dp to whole pixels using the display density.
 */
package com.app.yuanfen.util;

import android.content.Context;

public class DisplayUtil {

	/** dp转像素 */
	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to nearest: 5dp at density 1.5 is 7.5,
		// which becomes 8.
		return (int) (dp * scale + 0.5f);
	}
}
