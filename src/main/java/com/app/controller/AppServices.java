/*
 * Static shortcuts to the services App builds; they depend on App.onCreate having already run.
 */
package com.app.controller;

import com.app.App;

/**
 * 取得App建立的单例。
 */
public class AppServices {

	public static SearchApi getSearchApi() {
		return App.getInstance().getSearchApi();
	}

	public static AppController getAppController() {
		return App.getInstance().getController();
	}

	public static DownloadManager getDownloadManager() {
		return App.getInstance().getDownloadManager();
	}
}
