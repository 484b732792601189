/*
 * Process-wide session state held in one static instance. It stores the logged-in user, a config
 * object and a flag that tells the yuanfen tab to refresh after a follow.
 */
package com.app.model;

import com.app.model.protocol.UserDetailP;

/**
 * 会话: 登录用户(和SearchApi.getCurrentUser同一个对象), 配置和页面之间的刷新标记。
 */
public class AppSession {
	private static AppSession instance = new AppSession();
	/**
	 * Starts as an empty object, so callers can read its fields before real user data has been
	 * set.
	 */
	private UserDetailP user = new UserDetailP();
	private Config config = new Config();
	private boolean ifFavoriteListFresh = false;

	public static AppSession getInstance() {
		return instance;
	}

	public UserDetailP getUser() {
		return user;
	}

	public void setUser(UserDetailP user) {
		this.user = user;
	}

	public Config getConfig() {
		return config;
	}

	/** 关注列表变了, 缘分页回到前台时要刷新 */
	public boolean getIfFavoriteListFresh() {
		return ifFavoriteListFresh;
	}

	public void setIfFavoriteListFresh(boolean fresh) {
		ifFavoriteListFresh = fresh;
	}

	public static class Config {
		public boolean showAds = true;
	}
}
