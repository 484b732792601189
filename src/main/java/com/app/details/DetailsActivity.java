/*
 * Activity for the user-details screen. It hosts a single DetailsWidget with a centered progress
 * bar layered over it, and it keeps the ParamForm from its intent for the widget and presenter to
 * read. Its message callbacks become toasts or a dialog, and its navigation callbacks open server
 * pages or another details screen through AppController.
 */
package com.app.details;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.app.activity.base.BaseActivity;
import com.app.controller.AppServices;
import com.app.model.form.Form;
import com.app.model.form.ParamForm;
import com.app.model.protocol.UserDetailP;
import com.app.res.R;

/**
 * 用户详情页, 宿主DetailsWidget; intent里带ParamForm(uid, 或者一串uid)。
 */
public class DetailsActivity extends BaseActivity {
	public static final String EXTRA_FORM = "form";
	private DetailsWidget widget;
	private ParamForm form;
	private ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The form may hold one uid or several, together with a current index that
		// DetailsPresenter moves when paging.
		form = (ParamForm) getIntent().getSerializableExtra(EXTRA_FORM);
		widget = new DetailsWidget(this);
		widget.setWidgetView(this);
		loadingBar = new ProgressBar(this);
		FrameLayout content = new FrameLayout(this);
		content.addView(widget);
		// Added second, so the progress bar draws above the widget inside the FrameLayout.
		content.addView(loadingBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(content);
		widget.onCreate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The form is replaced before the widget handles the intent, so getParamForm already
		// returns the new form by then.
		setIntent(intent);
		form = (ParamForm) intent.getSerializableExtra(EXTRA_FORM);
		widget.handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		widget.onResume();
	}

	@Override
	protected void onDestroy() {
		widget.onDetach();
		super.onDestroy();
	}

	public ParamForm getParamForm() {
		return form;
	}

	private void openPage(String path) {
		AppServices.getAppController().openPage(path);
	}

	public void showEmpty() {
		toast(getString(R.string.details_empty));
	}

	public void showWarning(String msg) {
		toast(msg);
	}

	public void showInfo(String msg) {
		toast(msg);
	}

	public void showFailure(String msg) {
		toast(msg);
	}

	public void showSuccess(String msg) {
		toast(msg);
	}

	public void showTip(String msg) {
		toast(msg);
	}

	public void showProgress(String msg) {
		toast(msg);
	}

	public void showDialog(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.dialog_ok, null).show();
	}

	/** 打开表单指定的用户 */
	public void showForm(Form form) {
		// The cast means only ParamForm instances can be passed here.
		AppServices.getAppController().getRouter().openUserDetail((ParamForm) form);
	}

	public void scrollToTop() {
	}

	public void setTitleName(String name) {
		setTitle(name);
	}

	public void openUserPage(String uid) {
		openPage("/user/album?uid=" + uid);
	}

	public void showProfile(UserDetailP user) {
		openPage("/user/profile?uid=" + user.getUid());
	}

	public void openChat() {
		// Uses the form's current uid, which loadDetails also uses to fetch the user shown.
		openPage("/chat?uid=" + form.getUid());
	}

	public void sendGift(String uid) {
		openPage("/gift?uid=" + uid);
	}

	@Override
	public void showLoading() {
		// Overrides the empty BaseActivity version so that DetailsPresenter's showLoading and
		// hideLoading calls toggle the overlay.
		loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		loadingBar.setVisibility(View.GONE);
	}
}
