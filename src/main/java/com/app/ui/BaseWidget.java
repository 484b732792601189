/*
 * A FrameLayout that inflates a widget's layout into itself, forwards resume to its presenter and
 * reloads through initData. Subclasses supply the presenter and view setup, and override only the
 * UiView callbacks they need.
 */
package com.app.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.app.activity.base.BasePresenter;

/**
 * 控件基类。宿主先调用setWidgetView, 再调用onCreate: 建立控制器, 初始化视图和监听, 然后加载第一批数据。
 * UiView的回调默认什么也不做, 子类只覆盖用到的。
 */
public abstract class BaseWidget extends FrameLayout implements UiView {

	public BaseWidget(Context context) {
		super(context);
	}

	public BaseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract BasePresenter getPresenter();

	public abstract void setWidgetView(UiView iview);

	public void onCreate() {
		// getPresenter must already return a presenter here, or onCreate throws
		// NullPointerException. Calling init before initView means view setup sees an initialized
		// presenter.
		getPresenter().init();
		initView();
		bindListeners();
		// initData runs last, after the listeners are bound.
		initData();
	}

	protected abstract void initView();

	protected void initData() {
	}

	protected void bindListeners() {
	}

	protected void setContentView(int layoutId) {
		// Inflates with this widget as parent and attaches, so the layout becomes a child of this
		// FrameLayout.
		LayoutInflater.from(getContext()).inflate(layoutId, this, true);
	}

	public String getString(int resId) {
		return getContext().getString(resId);
	}

	public void onResume() {
		// Each resume calls the presenter's onStart, not the widget's own empty onStart.
		getPresenter().onStart();
	}

	public void onDetach() {
	}

	public void onWidgetShow() {
	}

	public void re_load() {
		// Reruns only initData; views and listeners are not rebuilt.
		initData();
	}

	public void handleIntent(Intent intent) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void showLoadError(String msg) {
	}

	@Override
	public void showLoading() {
	}

	@Override
	public void hideLoading() {
	}

	@Override
	public void onLoadingStopped() {
	}

	@Override
	public void onLoadingInterrupted() {
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestFail(String msg) {
	}

	@Override
	public void onRequestFinish() {
	}

	@Override
	public void netUnablePrompt() {
	}

	@Override
	public void netUnable() {
	}

	@Override
	public void requestDataFail(String msg) {
	}

	@Override
	public void startRequestData() {
	}

	@Override
	public void requestDataFinish() {
	}
}
