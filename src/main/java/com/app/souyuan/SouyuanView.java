/*
 * Adds progress, empty-result, ability, adapter-change, VIP-dialog and reason-click callbacks to
 * the data callbacks.
 */
package com.app.souyuan;

import android.view.View;

public interface SouyuanView extends SouyuanDataView {

	void showProgress();

	void showNoData();

	void getAbilitiesSuccess();

	void onAdapterDataChanged();
	
	void showVipDialog();
	
	void handleReasonClick(String reason, String uid, View view);

}
