/*
 * Base for presenters. It gives them the App instance and its AppController, checks connectivity,
 * and turns a null server reply into the right UiView failure callback. A subclass supplies the
 * view through getIView, which checkResponse uses.
 */
package com.app.activity.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.App;
import com.app.controller.AppController;
import com.app.res.R;
import com.app.ui.UiView;

/**
 * 控制器基类: 取得应用和AppController, 检查网络和服务器回复。
 */
public abstract class BasePresenter {

	/**
	 * checkResponse sends its failure callbacks to the view returned here.
	 */
	public abstract UiView getIView();

	/** 控件建立时调用一次 */
	public void init() {
	}

	/** 控件每次回到前台时调用 */
	public void onStart() {
	}

	public App getApp() {
		return App.getInstance();
	}

	public AppController getAppController() {
		return getApp().getController();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 回复为null时报告失败并返回false: 没有网络时netUnable, 否则数据请求报requestDataFail, 其他报showLoadError。
	 */
	public boolean checkResponse(Object obj, boolean dataRequest) {
		if (obj != null) {
			return true;
		}
		UiView view = getIView();
		// A null reply while offline calls netUnable; while online it calls requestDataFail when
		// dataRequest is true and showLoadError otherwise, and every null case returns false.
		if (!isNetworkAvailable()) {
			view.netUnable();
		} else if (dataRequest) {
			view.requestDataFail(getApp().getString(R.string.network_error));
		} else {
			view.showLoadError(getApp().getString(R.string.network_error));
		}
		return false;
	}
}
