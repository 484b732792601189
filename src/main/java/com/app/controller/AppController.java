/*
 * Opens screens for the app. Most features are server pages opened in WebViewActivity by adding a
 * path to the server_url string; user details open DetailsActivity; tab requests bring
 * MainActivity forward. Router and FunctionRouter are inner classes, so they share this
 * controller's context and its openTab and openPage methods.
 */
package com.app.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.MainActivity;
import com.app.details.DetailsActivity;
import com.app.model.form.ParamForm;
import com.app.res.R;
import com.app.web.WebViewActivity;

/**
 * 界面跳转: 离开这几个页面的功能都是服务器上的网页, 用WebViewActivity打开。
 */
public class AppController {
	/**
	 * App passes itself, so this is the application context; every intent started from it
	 * therefore adds FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context context;
	private Router router = new Router();
	private FunctionRouter functionRouter = new FunctionRouter();

	public AppController(Context context) {
		this.context = context;
	}

	public Router getRouter() {
		return router;
	}

	public FunctionRouter getFunctionRouter() {
		return functionRouter;
	}

	/** 打开服务器上的页面, path以/开头 */
	public void openPage(String path) {
		// For example, the path /user/gift is appended directly after the server_url value, so the
		// path needs its leading slash.
		functionRouter.openWebView(context.getString(R.string.server_url) + path);
	}

	public void openVipSettings() {
		openPage("/vip/settings");
	}

	public void openMyInfo() {
		openPage("/user/info");
	}

	public void openMyAlbum() {
		openPage("/user/album");
	}

	public void openSettings() {
		openPage("/settings");
	}

	public void openCreditAuth() {
		openPage("/user/credit_auth");
	}

	public void openMonthlyMedal() {
		openPage("/medal/monthly");
	}

	public void openVerify() {
		openPage("/user/verify");
	}

	public void openMemberMedal() {
		openPage("/medal/member");
	}

	public void openBeanCoin() {
		openPage("/user/bean_coin");
	}

	public void openWhoSeenMe() {
		openPage("/user/visitors");
	}

	public void openMyFollowed() {
		openPage("/user/followed");
	}

	public void openRequestCondition() {
		openPage("/user/request_condition");
	}

	public void openYfzs() {
		openPage("/yfzs");
	}

	public void openYuanfen() {
		openTab(MainActivity.TAB_YUANFEN);
	}

	private void openTab(int tab) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(MainActivity.EXTRA_TAB, tab);
		// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, which gets the intent in
		// onNewIntent and switches tabs there instead of being created again.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	public class Router {

		public void openUserDetail(ParamForm form) {
			Intent intent = new Intent(context, DetailsActivity.class);
			// The form is passed as a Serializable extra, and DetailsActivity reads it under the
			// same key.
			intent.putExtra(DetailsActivity.EXTRA_FORM, form);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		public void openUploadAvatar() {
			// The avatar is uploaded from the user tab, so this method only switches MainActivity
			// to that tab.
			openTab(MainActivity.TAB_USER);
		}

		public void openPayment() {
			openPage("/payment");
		}
	}

	public class FunctionRouter {

		public void openBrowser(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		public void openWebView(String url) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra(WebViewActivity.EXTRA_URL, url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
