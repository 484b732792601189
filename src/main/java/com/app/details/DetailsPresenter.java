/*
 * Presenter for the details screen. It loads the user for the ParamForm's current uid and keeps
 * the loaded user, then handles greeting, following, photo clicks and moving between the form's
 * uids. Every server call goes through SearchApi, whose callbacks arrive on the main thread, so
 * view calls here need no thread switching. Paging changes the form's index and then loads the
 * user again.
 */
package com.app.details;

import com.app.activity.base.BasePresenter;
import com.app.controller.AppServices;
import com.app.controller.ResponseCallback;
import com.app.controller.SearchApi;
import com.app.model.AppSession;
import com.app.model.form.ParamForm;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UserDetailP;
import com.app.res.R;
import com.app.ui.UiView;

/**
 * 详情页控制器: 按ParamForm里的uid加载用户资料, 打招呼, 关注, 在多个uid之间翻页。
 */
public class DetailsPresenter extends BasePresenter {
	private DetailsView view;
	private SearchApi api;
	/**
	 * Set only after a successful load, so greet, follow and onPhotoClick refer to the last user
	 * that loaded, even while a newer load is pending.
	 */
	private UserDetailP user;
	/**
	 * Tracks only the most recent greet reply; a new successful load resets it to false.
	 */
	private boolean greetSucceeded = false;

	public DetailsPresenter(DetailsView view) {
		this.view = view;
		api = AppServices.getSearchApi();
	}

	@Override
	public UiView getIView() {
		return view;
	}

	/** 加载ParamForm当前uid的资料 */
	public void loadDetails() {
		ParamForm form = view.getParamForm();
		// With no form in the intent there is nothing to load, and the loading indicator is not
		// shown.
		if (form == null) {
			return;
		}
		view.showLoading();
		api.fetchUserDetail(form.getUid(), new ResponseCallback<UserDetailP>() {
			@Override
			public void onResponse(UserDetailP obj) {
				view.hideLoading();
				if (obj == null) {
					// A null reply means a network or parse failure; a reply with an error code
					// means the user could not be shown, and the view is told it is empty.
					view.showFailure(getApp().getString(R.string.network_error));
				} else if (obj.getError() != BaseProtocol.Error.ErrorNone.getValue()) {
					view.showEmpty();
				} else {
					user = obj;
					greetSucceeded = false;
					view.showUserDetail(obj);
					view.scrollToTop();
				}
			}
		});
	}

	public void reload() {
		loadDetails();
	}

	/** 下一个用户, 最后一个之后回到第一个 */
	public void nextUser() {
		ParamForm form = view.getParamForm();
		// The modulo wraps around: with three uids and index 2, the next index is 0.
		showIndex((form.getIndex() + 1) % form.getCount());
	}

	public void nextPage() {
		showIndex(view.getParamForm().getIndex() + 1);
	}

	public void prevPage() {
		showIndex(view.getParamForm().getIndex() - 1);
	}

	private void showIndex(int index) {
		ParamForm form = view.getParamForm();
		// Out-of-range indexes and the current index are ignored, so nextPage on the last uid and
		// prevPage on the first do nothing.
		if (index >= 0 && index < form.getCount() && index != form.getIndex()) {
			form.setIndex(index);
			loadDetails();
		}
	}

	public void greet() {
		if (user == null) {
			return;
		}
		api.greet(user.getUid(), "details", new ResponseCallback<GreetP>() {
			@Override
			public void onResponse(GreetP obj) {
				// Computed before the branches so that isGreetSucceeded is already correct when
				// the view reacts to the message.
				greetSucceeded = obj != null && obj.getError() == BaseProtocol.Error.ErrorNone.getValue();
				if (obj == null) {
					view.showFailure(getApp().getString(R.string.network_error));
				} else if (greetSucceeded) {
					view.showSuccess(obj.getError_reason());
				} else {
					view.showFailure(obj.getError_reason());
				}
			}
		});
	}

	/** 最近一次打招呼成功 */
	public boolean isGreetSucceeded() {
		return greetSucceeded;
	}

	/**
	 * Answered from SearchApi's in-memory set, so it covers only greetings that succeeded during
	 * this run.
	 */
	public boolean hasGreeted(String uid) {
		return api.isGreeted(uid);
	}

	/** 关注成功后缘分页回到前台时刷新 */
	public void follow() {
		if (user == null) {
			return;
		}
		api.follow(user.getUid(), new ResponseCallback<BaseProtocol>() {
			@Override
			public void onResponse(BaseProtocol obj) {
				if (obj == null) {
					view.showFailure(getApp().getString(R.string.network_error));
				} else if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
					// The flag lives in AppSession, and the yuanfen tab checks it when it comes
					// back to the foreground.
					AppSession.getInstance().setIfFavoriteListFresh(true);
					view.showSuccess(obj.getError_reason());
				} else {
					view.showFailure(obj.getError_reason());
				}
			}
		});
	}

	public void chat() {
		view.openChat();
	}

	/** 登录用户是VIP */
	public boolean isVip() {
		// Both VIP-gated checks below depend on this, so they change together whenever the session
		// user changes.
		return api.getCurrentUser().isVip();
	}

	/** 在线状态只有VIP能看 */
	public boolean canSeeOnlineState() {
		return isVip();
	}

	/** QQ和电话只有VIP能查看 */
	public boolean hasPaidDetails() {
		return isVip();
	}

	/** 正在显示的用户 */
	public UserDetailP getCurrentUser() {
		return user;
	}

	/** -1是"更多", 打开相册页; 其他打开这张照片 */
	public void onPhotoClick(int position) {
		// For example, position -1 opens the album page for the user's uid, while position 0 opens
		// the first album entry's large image in the web view.
		if (position == -1) {
			view.openUserPage(user.getUid());
		} else {
			getAppController().getFunctionRouter().openWebView(user.getAlbums().get(position).getBig());
		}
	}
}
