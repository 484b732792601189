package com.app.yuanfen;

import android.content.Context;

import com.app.model.protocol.UsersP;

public interface YuanfenView extends YuanfenMessageView{
	/**
	 * 显示用户列表
	 * @param usersP
	 */
	void showUsers(UsersP usersP);
	/**
	 * 显示错误信息
	 * @param error_reason
	 */

	void showError(String error_reason);
	/**
	 * 当search重置时
	 */
	void onUsersReset(UsersP users);
	/**
	 * 显示进度条
	 */
	void showProgress();

	/**
	 * Used by the presenter to load string resources for error messages.
	 */
	Context getContext();
}
