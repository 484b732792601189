/*
 * Main screen that puts three tab widgets into one container and shows only the selected one. Tab
 * changes come from the tab buttons, the launch intent and later intents delivered through
 * onNewIntent, and all of them go through showTab. The activity implements the widgets' view
 * callbacks: most messages become toasts, and page requests go to AppController. Picking an avatar
 * is a two-step exchange: pickAvatar keeps the callback and starts a picker, and onActivityResult
 * hands the callback a local file path.
 */
package com.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.app.activity.base.BaseActivity;
import com.app.controller.AppServices;
import com.app.controller.ResponseCallback;
import com.app.model.form.ParamForm;
import com.app.res.R;
import com.app.souyuan.SouyuanDataView;
import com.app.souyuan.SouyuanWidget;
import com.app.ui.BaseWidget;
import com.app.userwidget.UserMainActivityView;
import com.app.userwidget.UserMainWidget;
import com.app.yuanfen.YuanfenMessageView;
import com.app.yuanfen.YuanfenWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 启动页: 缘分, 搜缘, 我 三个标签页, 是三个控件的宿主; 消息用Toast显示。
 */
public class MainActivity extends BaseActivity implements YuanfenMessageView, SouyuanDataView, UserMainActivityView,
		View.OnClickListener {
	public static final String EXTRA_TAB = "tab";
	public static final int TAB_YUANFEN = 0;
	public static final int TAB_SOUYUAN = 1;
	public static final int TAB_USER = 2;
	private static final int REQUEST_AVATAR = 1;

	/**
	 * Indexed by the TAB_ constants, so the order here must match TAB_YUANFEN, TAB_SOUYUAN and
	 * TAB_USER.
	 */
	private BaseWidget[] widgets;
	/**
	 * Starts at -1 so that the first showTab call from onCreate never equals it and always runs.
	 */
	private int currentTab = -1;
	/**
	 * Kept between pickAvatar and onActivityResult, because the picker result arrives in a
	 * separate call.
	 */
	private ResponseCallback<String> avatarCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		widgets = new BaseWidget[] { new YuanfenWidget(this), new SouyuanWidget(this), new UserMainWidget(this) };
		ViewGroup content = (ViewGroup) findViewById(R.id.layout_main_content);
		// Each widget gets its host view, is added hidden, and then gets onCreate; showTab later
		// makes exactly one of them visible.
		for (BaseWidget widget : widgets) {
			widget.setWidgetView(this);
			widget.setVisibility(View.GONE);
			content.addView(widget);
			widget.onCreate();
		}
		findViewById(R.id.btn_tab_yuanfen).setOnClickListener(this);
		findViewById(R.id.btn_tab_souyuan).setOnClickListener(this);
		findViewById(R.id.btn_tab_user).setOnClickListener(this);
		// Resume is false here because the activity's own onResume runs next and resumes the
		// current widget; passing true would resume it twice.
		showTab(getIntent().getIntExtra(EXTRA_TAB, TAB_YUANFEN), false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// With no tab extra the default is the current tab, so showTab returns at once and nothing
		// changes.
		showTab(intent.getIntExtra(EXTRA_TAB, currentTab), true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the visible widget is resumed; hidden tabs get onResume later, when showTab
		// switches to them with resume set to true.
		widgets[currentTab].onResume();
	}

	@Override
	protected void onDestroy() {
		for (BaseWidget widget : widgets) {
			widget.onDetach();
		}
		super.onDestroy();
	}

	/** 切换标签页; resume为true时新显示的控件马上onResume */
	public void showTab(int tab, boolean resume) {
		// Selecting the tab already shown does nothing, so onWidgetShow is not called again for
		// it.
		if (tab == currentTab) {
			return;
		}
		currentTab = tab;
		for (int i = 0; i < widgets.length; i++) {
			widgets[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
		}
		widgets[tab].onWidgetShow();
		if (resume) {
			widgets[tab].onResume();
		}
	}

	public BaseWidget getWidget(int tab) {
		return widgets[tab];
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_tab_yuanfen) {
			showTab(TAB_YUANFEN, true);
		} else if (v.getId() == R.id.btn_tab_souyuan) {
			showTab(TAB_SOUYUAN, true);
		} else if (v.getId() == R.id.btn_tab_user) {
			showTab(TAB_USER, true);
		}
	}

	@Override
	public void pickAvatar(ResponseCallback<String> callback) {
		avatarCallback = callback;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_AVATAR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK && data != null && avatarCallback != null) {
			// A null path means the copy failed, and then the callback is never called.
			String path = toFile(data.getData());
			if (path != null) {
				avatarCallback.onResponse(path);
			}
		}
	}

	/** 选中的图片是文件时直接用它的路径, 否则复制到缓存目录 */
	private String toFile(Uri uri) {
		// A file URI already names a local path; other schemes, such as content URIs, are streamed
		// into the cache directory.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			// The file name is fixed, so each pick overwrites the copy from the previous pick.
			File file = new File(getCacheDir(), "avatar.jpg");
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void showError(String error) {
		toast(error);
	}

	@Override
	public void openMyGift() {
		AppServices.getAppController().openPage("/user/gift");
	}

	@Override
	public void openHiVoice() {
		AppServices.getAppController().openPage("/hivoice");
	}

	@Override
	public void showLikeFailure(String msg) {
		toast(msg);
	}

	@Override
	public void showEmptyHint(String msg) {
		toast(msg);
	}

	@Override
	public void showNextUser(String msg) {
		toast(msg);
	}

	@Override
	public void setLeftTitle(String leftString) {
		setTitle(leftString);
	}

	@Override
	public void onDataFail(String reason) {
		// An empty or null reason falls back to the generic network error text.
		toast(TextUtils.isEmpty(reason) ? getString(R.string.network_error) : reason);
	}

	@Override
	public void showMessage(String message) {
		toast(message);
	}

	@Override
	public void showFailReason(String reason) {
		toast(reason);
	}

	@Override
	public void showWarning(String message) {
		toast(message);
	}

	@Override
	public void onUid(String uid) {
		ParamForm form = new ParamForm();
		form.setUid(uid);
		AppServices.getAppController().getRouter().openUserDetail(form);
	}

	@Override
	public void getDataSuccess() {
	}

	@Override
	public void onConditionClick() {
		AppServices.getAppController().openRequestCondition();
	}
}
