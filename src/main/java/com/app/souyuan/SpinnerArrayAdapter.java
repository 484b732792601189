/*
 * String adapter that shows the selected item in the given layout and the open list in the
 * platform's simple_spinner_dropdown_item.
 */
package com.app.souyuan;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 搜索条件下拉框的适配器。
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {

	public SpinnerArrayAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
