package com.app.yuanfen;

import com.app.ui.UiView;

public interface YuanfenMessageView extends UiView{
	/**
	 * 提示服务器返回的错误信息
	 * @param msg
	 */
	void showLikeFailure(String msg);
	/**
	 * 最后的用户
	 * @param msg
	 */
	void showEmptyHint(String msg);
	/**
	 * 显示下一个用户
	 * @param msg
	 */
	void showNextUser(String msg);
	
	/**
	 * The widget passes the province of the first loaded user.
	 */
	void setLeftTitle(String leftString);
}
