/*
 * Callbacks through which a presenter reports request, loading and network state to the screen
 * implementing them; BaseWidget gives each one an empty body.
 */
package com.app.ui;

/**
 * 界面回调: 宿主和控件都实现它, 控制器通过它报告加载和网络状态。
 */
public interface UiView {
	void onStart();

	void onStop();

	void showLoadError(String msg);

	void showLoading();

	void hideLoading();

	void onLoadingStopped();

	void onLoadingInterrupted();

	void onRequestStart();

	void onRequestFail(String msg);

	void onRequestFinish();

	void netUnablePrompt();

	void netUnable();

	void requestDataFail(String msg);

	void startRequestData();

	void requestDataFinish();
}
