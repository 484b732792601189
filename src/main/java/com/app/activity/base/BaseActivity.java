/*
 * Base activity that implements every UiView callback. Error and failure callbacks show a short
 * toast, the network callbacks show the network error string, and the loading and request
 * lifecycle callbacks do nothing unless a subclass overrides them.
 */
package com.app.activity.base;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.res.R;
import com.app.ui.UiView;

/**
 * 控件宿主的基类: 错误和提示用Toast显示, 其他UiView回调什么也不做。
 */
public class BaseActivity extends Activity implements UiView {

	protected void toast(String msg) {
		// Null or empty messages are skipped, so callers can pass a server reason without checking
		// it first.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void showLoadError(String msg) {
		toast(msg);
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
		toast(msg);
	}

	@Override
	public void onRequestFinish() {
	}

	@Override
	public void netUnablePrompt() {
		toast(getString(R.string.network_error));
	}

	@Override
	public void netUnable() {
		toast(getString(R.string.network_error));
	}

	@Override
	public void requestDataFail(String msg) {
		toast(msg);
	}

	@Override
	public void startRequestData() {
	}

	@Override
	public void requestDataFinish() {
	}
}
