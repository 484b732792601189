/*
 * Server reply whose only own field, can_search_online, flags one permitted feature.
 */
package com.app.model.protocol;

/**
 * 登录用户能用的功能。
 */
public class AbilitiesB extends BaseProtocol {
	private boolean can_search_online;

	public boolean isCan_search_online() {
		return can_search_online;
	}
}
