package com.chiemy.cardview.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the card-stack library's adapter base class (no registry serves the library):
 * holds the items and the view made for each position, with only the members the app calls.
 */
public abstract class b<T> extends BaseAdapter {
	private List<T> items = new ArrayList<T>();
	private SparseArray<View> views = new SparseArray<View>();

	public b(Context ctx) {
	}

	public b(Context ctx, Collection<? extends T> items) {
		this.items.addAll(items);
	}

	/** 数据列表 */
	public List<T> a() {
		return items;
	}

	/** 某位置已生成的卡片视图, 没有时为null */
	public View a(int position) {
		return views.get(position);
	}

	/** 回到第一张卡片: 丢弃已生成的视图并通知卡片栈重建 */
	public void b() {
		views.clear();
		notifyDataSetChanged();
	}

	protected abstract View a(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = a(position, convertView, parent);
		views.put(position, view);
		return view;
	}
}
