/*
 * Eagerly created singleton that builds alert dialogs, shows them and returns each shown dialog.
 */
package com.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.app.controller.AppServices;
import com.app.res.R;

/**
 * 提示对话框。
 */
public class DialogManager {
	private static DialogManager instance = new DialogManager();

	public static DialogManager getInstance() {
		return instance;
	}

	public AlertDialog show(Context ctx, int msgResId) {
		// A null listener on the button just closes the dialog.
		return new AlertDialog.Builder(ctx).setMessage(msgResId)
				.setPositiveButton(R.string.dialog_ok, null).show();
	}

	/** 仅限VIP的功能: 确定打开VIP设置页 */
	public AlertDialog showVipDialog(Context ctx) {
		return new AlertDialog.Builder(ctx).setMessage(R.string.dialog_vip_message)
				.setPositiveButton(R.string.dialog_vip_open, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The app controller is fetched from AppServices at click time, not when
						// the dialog is built.
						AppServices.getAppController().openVipSettings();
					}
				}).setNegativeButton(R.string.dialog_cancel, null).show();
	}
}
