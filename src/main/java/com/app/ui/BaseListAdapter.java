/*
 * Keeps one list for a ListView. loadFirstPage and loadNextPage set whether the next setData
 * replaces or appends, then call the subclass's onRefresh or onLoadMore.
 */
package com.app.ui;

import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表适配器: loadFirstPage后到的数据替换列表, loadNextPage后到的数据接在后面。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	private ArrayList<T> data = new ArrayList<T>();
	private boolean firstPage = true;
	protected ListView listView;

	public BaseListAdapter(ListView listView) {
		this.listView = listView;
	}

	/**
	 * 第一页替换, 其他页追加; maxCount是预留的行数。
	 */
	public void setData(List<T> list, int maxCount) {
		// firstPage stays true until loadNextPage, so every setData after loadFirstPage clears
		// first. For example, 20 rows plus 20 after loadNextPage gives 40, and loadFirstPage with
		// 20 gives 20 again.
		if (firstPage) {
			data.clear();
		}
		// Only pre-sizes storage; the list can still grow past maxCount.
		data.ensureCapacity(maxCount);
		data.addAll(list);
		notifyDataSetChanged();
	}

	public void clearData() {
		// Does not call notifyDataSetChanged, so the ListView keeps showing old rows until
		// something notifies it.
		data.clear();
	}

	public T getItemData(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void loadFirstPage() {
		firstPage = true;
		onRefresh();
	}

	public void loadNextPage() {
		firstPage = false;
		onLoadMore();
	}

	protected abstract void onRefresh();

	protected abstract void onLoadMore();
}
