/*
 * Fetches user lists and sends greetings through SearchApi, and reports each result to a
 * YuanfenView. Searches run through loadUsers, whose callback keeps the last error-free result so
 * reloadUsers can repeat it and the widget can see whether anything has loaded. The province
 * helpers read the current user's filter and home province, and saving a province resets the card
 * list through the view.
 */
package com.app.yuanfen;

import android.text.TextUtils;
import android.widget.ImageView;

import com.app.activity.base.BasePresenter;
import com.app.controller.AppServices;
import com.app.controller.ResponseCallback;
import com.app.controller.SearchApi;
import com.app.model.AppSession;
import com.app.model.bean.UserGroupUIB;
import com.app.model.form.ParamForm;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.UsersP;
import com.app.res.R;
import com.app.ui.UiView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YuanfenPresenter extends BasePresenter {
	private SearchApi searchApi = null;
	private UsersP lastUsers = null;
	private List<UserGroupUIB> userGroups = new ArrayList<UserGroupUIB>();
	private ResponseCallback<UsersP> usersCallback = null;
	private ResponseCallback<GreetP> greetCallback = null;
	private YuanfenView view = null;
	public final int maxRetry = 3;
	private int retryCount = 0;
	private HashMap<String, ImageView> imageMap = null;
	private UsersP pendingUsers = null;
	private UserDetailP userDetail;

	public YuanfenPresenter(YuanfenView iview) {
		view = iview;
		searchApi = AppServices.getSearchApi();
		// Cached once here, so hasAvatar reflects the user as loaded when the presenter was built,
		// while resolveProvince asks searchApi afresh on each call.
		userDetail = searchApi.getCurrentUser();
		initUsersCallback();
	}

	public String resolveProvince(String defProvince) {
		String province = searchApi.getCurrentUser().getRe_province();
		// A missing preferred province, or one containing "不限", falls back to the home province;
		// if that is empty too, defProvince wins. E.g. re_province null and province "" return
		// defProvince.
		if (searchApi.getCurrentUser().getRe_province() == null || searchApi.getCurrentUser().getRe_province().contains("不限")) {
			province = searchApi.getCurrentUser().getProvince();
		}
		if (TextUtils.isEmpty(province)) {
			province = defProvince;
		}
		return province;
	}
	
	public void requestDetail(String uid) {
		ParamForm form = new ParamForm();
		form.setUid(uid);
		getAppController().getRouter().openUserDetail(form);
	}
	public void saveProvince(String province) {
		AppSession.getInstance().getUser().setRe_province(province);
		view.onUsersReset(null);
	}

	private void initGreetCallback() {
		if (greetCallback == null) {
			greetCallback = new ResponseCallback<GreetP>() {
				@Override
				public void onResponse(GreetP obj) {
					// A null response counts as a failed call: with a network the view shows the
					// network_error text, and without one it shows the no-network state.
					if (obj == null) {
						if(isNetworkAvailable()){
							view.showLikeFailure(view.getContext().getString(R.string.network_error));
						}else{
							view.netUnable();
						}
						
					} else if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
						// retryCount only rises in this class: greet successes one to three call
						// showNextUser (count 0→1, 1→2, 2→3), and the fourth and every later one
						// call showEmptyHint.
						if (retryCount < maxRetry) {
							retryCount++;
							view.showNextUser(obj.getError_reason());
						} else {
							view.showEmptyHint(obj.getError_reason());
						}
					} else {
						view.showLikeFailure(obj.getError_reason());
					}
				}
			};
		}
	}

	public void sendGreet(String uid) {
		initGreetCallback();
		if(imageMap==null){
			imageMap = new HashMap<String, ImageView>();	
		}
		searchApi.greet(uid, "pop", greetCallback);
	}

	public void loadUsers(UsersP users) {
		view.startRequestData();
		if (usersCallback == null)
			initUsersCallback();
		searchApi.searchUsers(users, null, usersCallback);
	}

	public void refresh() {//刷新专用
		if (pendingUsers == null) {
			view.showProgress();
		}
		loadUsers(null);
	}

	public void reloadUsers(){
		loadUsers(lastUsers);
	}
	private void initUsersCallback() {
		usersCallback = new ResponseCallback<UsersP>() {
			@Override
			public void onResponse(UsersP obj) {
				if (checkResponse(obj, true)) {
					if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
						// Only error-free responses replace lastUsers, so a failed search keeps
						// the previous list for reloadUsers and getLastUsers.
						lastUsers = obj;
						view.showUsers(obj);
					} else {
						view.showError(obj.getError_reason());
					}
				}
			}
		};
	}

	public UsersP getLastUsers() {
		return lastUsers;
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public UiView getIView() {
		return view;
	}
	
	public boolean hasAvatar(){
		return userDetail!=null?userDetail.isHasAvatar():false;
	}
}
