/*
 * Callbacks that DetailsPresenter uses to drive the details screen: UiView's loading and error
 * hooks, plus showing a user, reporting results and opening related pages. finish has the same
 * signature as Activity.finish.
 */
package com.app.details;

import com.app.model.form.Form;
import com.app.model.form.ParamForm;
import com.app.model.protocol.UserDetailP;
import com.app.ui.UiView;

/**
 * 详情页控件的回调, 大部分转给宿主DetailsActivity。
 */
public interface DetailsView extends UiView {
	void showEmpty();

	void showWarning(String msg);

	void showForm(Form form);

	void showInfo(String msg);

	void showFailure(String msg);

	void showSuccess(String msg);

	void showDialog(String msg);

	void showProgress(String msg);

	void showTip(String msg);

	void scrollToTop();

	/**
	 * The presenter reads and changes this form's index, so it must return the same object each
	 * time.
	 */
	ParamForm getParamForm();

	void finish();

	void openUserPage(String uid);

	void showUserDetail(UserDetailP user);

	void showProfile(UserDetailP user);

	void openChat();

	void setTitleName(String name);

	void sendGift(String uid);
}
