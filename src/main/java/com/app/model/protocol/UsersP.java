/*
 * One page of search results, carrying the users, the paging numbers, ad entries and a
 * can_search_online flag like the one in AbilitiesB.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.AdvBaseInfo;
import com.app.model.protocol.bean.UserSimpleB;

import java.util.List;

/**
 * 一页用户搜索结果和这一页的广告。
 */
public class UsersP extends BaseProtocol {
	private List<UserSimpleB> list;
	private int per_page;
	/**
	 * SearchApiTest expects a request for the page after total_pages to come back as current_page
	 * 1.
	 */
	private int current_page;
	private int total_pages;
	private boolean can_search_online;
	/**
	 * Ads arrive as their own list rather than mixed into list.
	 */
	private List<AdvBaseInfo> media_list;

	public List<UserSimpleB> getList() {
		return list;
	}

	public int getPer_page() {
		return per_page;
	}

	public int getCurrent_page() {
		return current_page;
	}

	public int getTotal_pages() {
		return total_pages;
	}

	public boolean isCan_search_online() {
		return can_search_online;
	}

	public List<AdvBaseInfo> getMedia_list() {
		return media_list;
	}
}
