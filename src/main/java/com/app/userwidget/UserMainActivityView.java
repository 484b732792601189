/*
 * Callbacks a user-center widget hands to its hosting screen: avatar picking, error display, and
 * opening the gift and voice pages.
 */
package com.app.userwidget;

import com.app.controller.ResponseCallback;

public interface UserMainActivityView extends com.app.ui.UiView {
	//选择用户头像
	public void pickAvatar(ResponseCallback<String> calllback);
	//显示错误
	public void showError(String error);
	//打开礼物栏
	public void openMyGift();
	//他她回音
	public void openHiVoice();
}
