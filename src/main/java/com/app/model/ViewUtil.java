package com.app.model;

import android.view.View;

/**
 * Looks up a child view by id under the given view.
 */
public class ViewUtil {

	public static View findView(View view, int id) {
		return view.findViewById(id);
	}
}
