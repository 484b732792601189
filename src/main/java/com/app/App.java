/*
 * Application subclass that builds one SearchApi, AppController and DownloadManager in onCreate
 * and exposes them through a static instance. AppServices reads them from here, so they can be
 * reached only after onCreate has set the instance.
 */
package com.app;

import android.app.Application;

import com.app.controller.AppController;
import com.app.controller.DownloadManager;
import com.app.controller.SearchApi;
import com.app.res.R;

/**
 * 应用入口: 建立AppServices交出的单例。
 */
public class App extends Application {
	private static App instance;
	private SearchApi searchApi;
	private AppController controller;
	private DownloadManager downloadManager;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		searchApi = new SearchApi(getString(R.string.server_url));
		controller = new AppController(this);
		downloadManager = new DownloadManager(this);
	}

	public SearchApi getSearchApi() {
		return searchApi;
	}

	public AppController getController() {
		return controller;
	}

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	/** 应用内广播的action */
	public String getBroadcastAction() {
		// For a package named com.app this gives com.app.BROADCAST.
		return getPackageName() + ".BROADCAST";
	}
}
