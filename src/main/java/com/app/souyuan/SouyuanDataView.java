/*
 * Callbacks a search screen's data layer uses to report failures, messages, warnings, a user id,
 * successful loads and condition clicks.
 */
package com.app.souyuan;

import com.app.ui.UiView;

public interface SouyuanDataView extends UiView {
	
	void onDataFail(String reason);
	
	void showMessage(String message);
	
	void showFailReason(String reason);
	
	void showWarning(String message);
	
	void onUid(String uid);
	
	void getDataSuccess();
	
	void onConditionClick();
}
