/*
 * Adds the rendering and VIP actions that UserMainPresenter drives to the host callbacks the
 * widget must also serve.
 */
package com.app.userwidget;

import com.app.model.protocol.UserDetailP;

public interface UserMainView extends UserMainActivityView {
	//显示用户详细信息
	public void showUserDetail(UserDetailP detailP);
	//弹出消息
	public void showMessage(String msg);
	//弹出提示
	public void showToast(String msg);
	//弹出VIP消息
	public void showBuyVipDialog();
	//打开VIP设置
	public void openVipSettings();
	
}
