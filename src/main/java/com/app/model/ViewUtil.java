package com.app.model;

import android.view.View;

public class ViewUtil {

	/** 在view里找id, 找到的视图缓存在view的同名tag里 */
	public static View findView(View view, int id) {
		View child = (View) view.getTag(id);
		if (child == null) {
			child = view.findViewById(id);
			view.setTag(id, child);
		}
		return child;
	}
}
