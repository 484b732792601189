/*
 * Keeps the signed-in user's detail for the user-center widget and sits between UserMainView and
 * the search API. The constructor seeds userDetail from the API's cached current user.
 * loadUserDetail refreshes it, removes the user from their own visitor list, stores it back and
 * has the view render it. VisitorAdapter reads visitors through getVisitor and getVisitorCount, so
 * both reflect whatever userDetail holds at the time.
 */
package com.app.userwidget;

import android.text.TextUtils;

import com.app.activity.base.BasePresenter;
import com.app.controller.AppController;
import com.app.controller.AppServices;
import com.app.controller.ResponseCallback;
import com.app.controller.SearchApi;
import com.app.model.net.HttpProgress;
import com.app.model.protocol.AvatarUploadResultP;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.FollowersP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.GuestB;
import com.app.ui.UiView;

public class UserMainPresenter extends BasePresenter {
	private UserMainView view;
	private SearchApi dataCenter = null;
	private UserDetailP userDetail;
	FollowersP followers;
	
	public UserMainPresenter(UserMainView iview) {
		view = iview;
		dataCenter = AppServices.getSearchApi();
		userDetail = dataCenter.getCurrentUser();
		followers = new FollowersP();
	}

	/**
	 * Returns null when there is no detail, no visitor list, or the index is not below the list
	 * size.
	 */
	public GuestB getVisitor(int index) {
		GuestB guestB=null;
		if (userDetail != null && userDetail.getVisitors() != null
				&& index < userDetail.getVisitors().size()) {
			guestB = userDetail.getVisitors().get(index);
		}
		return guestB;
	}
	
	/**
	 * Assumes userDetail is non-null; unlike the visitor getters, it has no check.
	 */
	public boolean isVip(){
		return userDetail.isVip();
	}
	
	/**
	 * Handles a visitor-avatar tap: VIP users go to VIP settings, and everyone else gets the
	 * buy-VIP dialog.
	 */
	public void onVipCheck(){
		if(userDetail.isVip()){
			view.openVipSettings();
		}else{
			view.showBuyVipDialog();
		}
	}

	public void loadUserDetail() {
		view.showLoading();
		dataCenter.fetchUserDetail("",
				new ResponseCallback<UserDetailP>() {

					@Override
					public void onResponse(UserDetailP detail) {
						// The loader is hidden before the response is checked, so it clears on
						// every reply, including rejected ones.
						view.hideLoading();
						if (!checkResponse(detail, false)) {
							return;
						}
						// On any other error code, userDetail keeps its old value and the view is
						// not redrawn.
						if (detail.getError() == BaseProtocol.Error.ErrorNone
								.getValue()) {
							userDetail = detail;
							// drop the current user from the visitor list
                            for(int i=0;userDetail.getVisitors()!=null&&i<userDetail.getVisitors().size();i++){
                                if(userDetail.getVisitors().get(i).getUid().equals(userDetail.getUid())){
                                    userDetail.getVisitors().remove(i);
                                    // Stepping back re-checks the slot the next entry shifted
                                    // into; e.g. [A, self, self, B] removes index 1 twice and
                                    // leaves [A, B].
                                    i--;
                                }
                            }

							// Writes the refreshed detail back as the API's current user, which
							// uploadAvatar reads and updates.
							dataCenter.setCurrentUser(userDetail);
							view.showUserDetail(userDetail);
						}
					}
				});
	}

	@Override
	public UiView getIView() {
		return view;
	}

	@Override
	public void init() {
	}
	
	public AppController getUserCenter(){
		return getApp().getController();
	}

	public void uploadAvatar(String file,HttpProgress listener) {
		// Marks the cached user's avatar as awaiting review before the request is sent, whatever
		// the outcome turns out to be.
		dataCenter.getCurrentUser()
				.setAvatar_auth(UserDetailP.AVATAR_AUTH.AvatarWait.getValue());
		dataCenter.uploadAvatar(file, new ResponseCallback<AvatarUploadResultP>() {
					@Override
					public void onResponse(AvatarUploadResultP detail) {
						if (!checkResponse(detail, false))
							return;
						if (detail.getError() == BaseProtocol.Error.ErrorNone
								.getValue()) {
							if (detail.getAvatar_auth() == UserDetailP.AVATAR_AUTH.AvatarWait
									.getValue()) {
								view.showToast(detail.getError_reason());
								// An empty small-image URL leaves the cached avatar and the view
								// untouched; only the toast is shown.
								if (!TextUtils.isEmpty(detail.getSmall())) {
									dataCenter.getCurrentUser().setAvatar(
											detail.getSmall());
									dataCenter.getCurrentUser().setAvatar_auth(UserDetailP.AVATAR_AUTH.AvatarWait.getValue());
										view.showUserDetail(dataCenter.getCurrentUser());
								}
							} else if (detail.getAvatar_auth() == UserDetailP.AVATAR_AUTH.AvatarFail
									.getValue()) {
								view.showMessage(detail.getError_reason());
							}
						} else {
							view.showLoadError(detail.getError_reason());
						}
					}
				}, listener);
	}
	
	public int getVisitorCount(){
		int count=0;
		if (userDetail != null && userDetail.getVisitors() != null) {
			count = userDetail.getVisitors().size();
		}
		return count;
	}

}
