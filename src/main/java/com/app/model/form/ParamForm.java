/*
 * Keeps a uid list and a current position into it. setUid resets the list to one uid at index 0,
 * setUids copies the given list, and getUid reads the entry at the index.
 */
package com.app.model.form;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页参数: 当前用户uid, 可带一串uid供上一个/下一个浏览。
 */
public class ParamForm extends Form {
	private List<String> uids = new ArrayList<String>();
	private int index = 0;

	public void setUid(String uid) {
		uids.clear();
		uids.add(uid);
		index = 0;
	}

	public String getUid() {
		// Throws IndexOutOfBoundsException when the list is empty or index lies outside 0..size-1,
		// because setIndex and setUids accept any int.
		return uids.get(index);
	}

	public void setUids(List<String> uids, int index) {
		this.uids = new ArrayList<String>(uids);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getCount() {
		return uids.size();
	}

	public boolean isSingle() {
		return uids.size() <= 1;
	}
}
