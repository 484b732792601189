/*
 * Renders the signed-in user's profile panel: name, ID, balance, avatar with review badge, honesty
 * level, verification icons, VIP and monthly badges, counters and a grid of recent visitors. It
 * creates its UserMainPresenter lazily in getPresenter and implements UserMainView so the
 * presenter can push data back. Host-level actions go to the UserMainActivityView given through
 * setWidgetView. Each onResume reloads the user detail, which shows the progress bar and ends in
 * showUserDetail. Taps are dispatched by view ID in onClick, mostly to the app controller. A local
 * broadcast receiver is registered in initView and unregistered in onDetach.
 */
package com.app.userwidget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.base.BasePresenter;
import com.app.activity.base.ImageLoader;
import com.app.controller.ResponseCallback;
import com.app.model.protocol.UserDetailP;
import com.app.res.R;
import com.app.ui.BaseWidget;
import com.app.widget.CircleImageView;

public class UserMainWidget extends BaseWidget implements View.OnClickListener,
		UserMainView {

	/**
	 * Host screen; it is null until setWidgetView runs, and the delegating methods below
	 * dereference it.
	 */
	private UserMainActivityView activityView = null;
	private UserMainPresenter presenter = null;
	private ImageLoader imageLoader = null;

	private VisitorAdapter visitorAdapter = null;
	private MainReceiver receiver = null;
	
	private TextView myFollowNumText;
	private RelativeLayout whoSeenMeLayout;
	private RelativeLayout appStoreLayout;
	private RelativeLayout creditAuthLayout;
	private RelativeLayout yfzsLayout;
	private RelativeLayout myGiftLayout;
	private RelativeLayout hiVoiceLayout;
	private TextView myAlbumText;
	private TextView toYuanfenText;
	private TextView lookedMeNumText;
	private TextView concernedMeNumText;
	private TextView personalDataText;
	private TextView saleInfoText;
	private GridView visitorGrid;
	private ImageView honestLevelImage;
	private ImageView mobileStateImage;
	private ImageView idcardStateImage;
	private ImageView vipImage;
	private ImageView monthlyImage;
	private ImageView avatarStateImage;
	private CircleImageView avatarView;
	private RelativeLayout myInfoLayout;
	private RelativeLayout myVerifyLayout;
	private RelativeLayout settingsLayout;
	private RelativeLayout requestConditionLayout;
	
	private TextView userNameText;
	private TextView userIdText;
	private TextView moneyText;
	/**
	 * Grayscale filter for unverified icons, built on first need by setAuthState and then reused.
	 */
	private ColorMatrixColorFilter grayFilter = null;
	
	private ProgressBar loadingBar;

	/**
	 * Honesty-level drawables indexed by level 0 to 5; showUserDetail applies only levels inside
	 * this range.
	 */
	private int[] honestIcons = { R.drawable.honest__0,
			R.drawable.honest__1, R.drawable.honest__2, R.drawable.honest__3,
			R.drawable.honest__4, R.drawable.honest__5 };

	/**
	 * Lifecycle calls are forwarded to the host rather than handled here.
	 */
	@Override
	public void onStart() {
		activityView.onStart();
	}

	@Override
	public void onStop() {
		activityView.onStop();
	}
	
	/**
	 * Hands the message to the host and also hides the progress bar that showLoading made visible.
	 */
	@Override
	public void showLoadError(String err) {
		activityView.showLoadError(err);
		loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void hideLoading() {
		loadingBar.setVisibility(View.GONE);
	}
	
	@Override
	public void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
	}
	

	public UserMainWidget(Context context) {
		super(context);
	}

	public UserMainWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserMainWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Looks up every child view once the layout is set; the labels and click targets used by the
	 * other methods all come from here.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.user_main_layout);
		myFollowNumText = (TextView) findViewById(R.id.tv_myfollowed_num);
		whoSeenMeLayout = (RelativeLayout) findViewById(R.id.layout_who_has_seen_me);
		appStoreLayout = (RelativeLayout) findViewById(R.id.layout_app_store);
		yfzsLayout = (RelativeLayout) findViewById(R.id.layout_yfzs);
		myGiftLayout = (RelativeLayout) findViewById(R.id.layout_mygift);
		hiVoiceLayout = (RelativeLayout) findViewById(R.id.layout_hivoice);
		myAlbumText = (TextView) findViewById(R.id.tv_my_album);
		toYuanfenText = (TextView) findViewById(R.id.txt_user_toyuanfen);
		lookedMeNumText = (TextView) findViewById(R.id.tv_user_looked_me_num);
		concernedMeNumText = (TextView) findViewById(R.id.tv_likeme_num);
		personalDataText = (TextView) findViewById(R.id.btn_personal_data);
		saleInfoText = (TextView) findViewById(R.id.tv_sale_info);
		visitorGrid = (GridView) findViewById(R.id.gridview_usercenter_guest);
		honestLevelImage = (ImageView) findViewById(R.id.iv_honest_level);
		mobileStateImage = (ImageView) findViewById(R.id.iv_mobile_state);
		idcardStateImage = (ImageView) findViewById(R.id.iv_idcard_state);
		vipImage = (ImageView) findViewById(R.id.imageView_vip_opened);
		monthlyImage = (ImageView) findViewById(R.id.imageView_monthly_opened);
		avatarStateImage = (ImageView) findViewById(R.id.imgview_user_avatar_state);
		avatarView = (CircleImageView) findViewById(R.id.imgview_user_avatar);
		// Gives the round avatar a white border of width 2.
		avatarView.setBorder(Color.WHITE, 2);
		myInfoLayout = (RelativeLayout) findViewById(R.id.layout_my_info);
		myVerifyLayout = (RelativeLayout) findViewById(R.id.layout_my_verfity);
		creditAuthLayout = (RelativeLayout) findViewById(R.id.layout_credit_authy);
		userNameText = (TextView) findViewById(R.id.txt_user_name);
		moneyText = (TextView) findViewById(R.id.txt_user_money);
		userIdText = (TextView) findViewById(R.id.txt_user_id);
		settingsLayout = (RelativeLayout) findViewById(R.id.layout_settings_item);
		requestConditionLayout = (RelativeLayout) findViewById(R.id.layout_request_condition);

		loadingBar = (ProgressBar) findViewById(R.id.pgb_user_main_widget_load);
		imageLoader = new ImageLoader(R.drawable.avatar_default);

		
		// presenter must already exist, created by getPresenter, because its app supplies the
		// broadcast action. The null check stops a repeated initView from registering a second
		// receiver.
		if(receiver==null){
			receiver=new MainReceiver();
			IntentFilter filter =new IntentFilter();
			filter.addAction(presenter.getApp().getBroadcastAction());
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
			lbm.registerReceiver(receiver, filter);
		}
		
		// The count reflects the presenter's visitors at this moment; an empty list hides the grid
		// and leaves it without an adapter until showUserDetail attaches one.
		visitorAdapter = new VisitorAdapter(getContext(), presenter, imageLoader);
		if (visitorAdapter.getCount() <= 0) {
			visitorGrid.setVisibility(View.GONE);
		} else {
			visitorGrid.setVisibility(View.VISIBLE);
			visitorGrid.setAdapter(visitorAdapter);
		}
		
	}

	private class MainReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
		
	}
	@Override
	protected void initData() {
	}


	/**
	 * Routes all these views to onClick, which dispatches on the view ID.
	 */
	@Override
	protected void bindListeners() {

		whoSeenMeLayout.setOnClickListener(this);
		appStoreLayout.setOnClickListener(this);
		creditAuthLayout.setOnClickListener(this);
		toYuanfenText.setOnClickListener(this);
		yfzsLayout.setOnClickListener(this);
		myGiftLayout.setOnClickListener(this);
		hiVoiceLayout.setOnClickListener(this);
		lookedMeNumText.setOnClickListener(this);
		myAlbumText.setOnClickListener(this);
		myFollowNumText.setOnClickListener(this);
		personalDataText.setOnClickListener(this);
		myInfoLayout.setOnClickListener(this);
		myVerifyLayout.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
		requestConditionLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
	}

	/**
	 * Creates the presenter on the first call and returns that same instance afterwards; the other
	 * methods use the field directly, so this must run before them.
	 */
	@Override
	public BasePresenter getPresenter() {
		if (presenter == null) {
			presenter = new UserMainPresenter(this);
		}
		return presenter;
	}

	/**
	 * The host must implement UserMainActivityView; any other UiView makes the cast throw
	 * ClassCastException.
	 */
	@Override
	public void setWidgetView(com.app.ui.UiView iview) {
		activityView = (UserMainActivityView) iview;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Unregisters only when initView has created the receiver.
		if(receiver!=null){
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
		}
	}

	@Override
	public void showUserDetail(UserDetailP detailP) {
		
		if (detailP != null) {

			// When there are visitors, the adapter is refreshed and reattached, because initView
			// may have left the grid hidden without one.
			if (detailP.getTotal_visitors() > 0) {
				visitorAdapter.notifyDataSetChanged();
				visitorGrid.setVisibility(View.VISIBLE);
				visitorGrid.setAdapter(visitorAdapter);
			}

			userNameText.setText(detailP.getNickname());
			// The ID label is the localized prefix followed by the uid.
			userIdText.setText(getResources()
					.getString(R.string.txt_user_id)
					+ detailP.getUid());
			int money = detailP.getMoney();
			moneyText.setText(money + "");
			saleInfoText.setText(detailP.getDiscount_text());

			int integrity = detailP.getIntegrity();
			// Profile completeness is shown as the prefix plus a percent; e.g. 80 gives the prefix
			// followed by "80%".
			personalDataText.setText(getResources().getString(
					R.string.txt_user_personal_data)
					+ integrity + "%");

			// The avatar follows the review state. Awaiting review shows the image with a pending
			// badge, and value 1 shows the image with no badge. A failed review shows a failure
			// badge and a default avatar, and any other value shows the default with no badge. Sex
			// 1 picks the boy default; any other value picks the girl default.
			if (detailP.getAvatar_auth() == UserDetailP.AVATAR_AUTH.AvatarWait.getValue()) {
				imageLoader.displayImage(detailP.getAvatar(), avatarView);
				avatarStateImage.setVisibility(View.VISIBLE);
				avatarStateImage.setImageResource(R.drawable.avatar_auth_0_yf);
			} else if (detailP.getAvatar_auth() == 1) {
				avatarStateImage.setVisibility(View.GONE);
				imageLoader.displayImage(detailP.getAvatar(), avatarView);
			} else if (detailP.getAvatar_auth() == UserDetailP.AVATAR_AUTH.AvatarFail.getValue()) {
				avatarStateImage.setVisibility(View.VISIBLE);
				avatarStateImage.setImageResource(R.drawable.avatar_auth_2_yf);
				if (detailP.getSex() == 1) {
					avatarView.setImageResource(R.drawable.user_avatar_boy_default);
				}else{
					avatarView.setImageResource(R.drawable.user_avatar_girl_default);
				}
			}else{
				avatarStateImage.setVisibility(View.GONE);
				if (detailP.getSex() == 1) {
					avatarView.setImageResource(R.drawable.user_avatar_boy_default);
				}else{
					avatarView.setImageResource(R.drawable.user_avatar_girl_default);
				}
			}

			// A level outside 0 to 5 keeps whatever icon was set before.
			if (detailP.getHonest() > -1
					&& detailP.getHonest() < honestIcons.length) {
				honestLevelImage.setImageResource(honestIcons[detailP
						.getHonest()]);
			}

			// Unverified ID card and mobile icons are grayed out rather than hidden.
			setAuthState(idcardStateImage, detailP.isIdcard_auth_status());
			setAuthState(mobileStateImage, detailP.getMobile_auth_status());

			if (detailP.isVip()) {
				vipImage.setVisibility(View.VISIBLE);
			} else {
				vipImage.setVisibility(View.GONE);
			}

			if (detailP.getMonthly()) {
				monthlyImage.setVisibility(View.VISIBLE);
			} else {
				monthlyImage.setVisibility(View.GONE);
			}
			// The counters go through helpers that format the strings; the looked-me and
			// concerned-me counts are capped at 99.
			setAlumbNum(detailP.getTotal_albums());
			setLookedMeNum(detailP.getTotal_visitors());
			setMyAttention(detailP.getTotal_follows());
			setConcernedMeNum(detailP.getTotal_followers());
		}
		
	}
	
	/**
	 * Starts a fresh load; the result arrives later through showUserDetail when the response
	 * carries no error.
	 */
	public void reloadUserDetail(){
		presenter.loadUserDetail();
	}

	/**
	 * true clears any filter; false applies a saturation-0 matrix, so the icon shows in grayscale.
	 */
	public void setAuthState(ImageView view, boolean ok) {
		if (ok) {
			view.setColorFilter(null);
		} else {
			// Built once and shared by every icon that needs graying.
			if (grayFilter == null) {
				ColorMatrix cMatrix = new ColorMatrix();
				cMatrix.setSaturation(0);
				grayFilter = new ColorMatrixColorFilter(cMatrix);
			}
			view.setColorFilter(grayFilter);
		}
	}

	@Override
	public void openVipSettings() {
		presenter.getUserCenter().openVipSettings();
	}

	public void onMyInfoClick() {
		presenter.getUserCenter().openMyInfo();
	}

	public void openMyAlbum() {
		presenter.getUserCenter().openMyAlbum();

	}

	public void openSettings() {
		presenter.getUserCenter().openSettings();

	}

	public void openCreditAuth() {
		presenter.getUserCenter().openCreditAuth();
	}

	public void openMonthlyMedal() {
		presenter.getUserCenter().openMonthlyMedal();
	}

	public void openVerify() {
		presenter.getUserCenter().openVerify();
	}

	public void openMemberMedal() {
		presenter.getUserCenter().openMemberMedal();
	}

	/**
	 * Passes the caller's callback straight to the host's picker.
	 */
	@Override
	public void pickAvatar(ResponseCallback<String> pickCallback) {
		activityView.pickAvatar(pickCallback);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Dispatches by view ID; both the my-info layout and the personal-data text open my info.
		if (R.id.layout_my_info == id
				|| R.id.btn_personal_data == id) {
			onMyInfoClick();
		} else if (R.id.tv_my_album == id) {
			openMyAlbum();
		} else if (R.id.txt_user_toyuanfen == id) {
			presenter.getApp().getController().openYuanfen();
		} else if (R.id.layout_my_verfity == id) {
			openVerify();
		} else if (R.id.layout_settings_item == id) {
			openSettings();
		} else if (R.id.layout_request_condition == id) {
			openRequestCondition();
		} else if (R.id.layout_credit_authy == id) {
			openCreditAuth();
		} else if (R.id.layout_yfzs == id) {
			presenter.getApp().getController().openYfzs();
		} else if (R.id.imgview_user_avatar == id) {
			// On an avatar tap, the host picks a file and returns its path, which is used for an
			// immediate local preview and for the upload.
			activityView.pickAvatar(new ResponseCallback<String>() {
				@Override
				public void onResponse(final String obj) {
					// The preview and pending badge appear before the file is checked or uploaded,
					// so they remain even if decoding fails.
					Uri uri = Uri.parse(obj);
					avatarView.setImageURI(uri);
					avatarStateImage.setImageResource(R.drawable.avatar_auth_0_yf);
					avatarStateImage.setVisibility(View.VISIBLE);
					// decode only to check that the picked file is a valid image
					Bitmap bit = BitmapFactory.decodeFile(obj);
					// A null result skips the upload; otherwise the bitmap is recycled at once and
					// the path is uploaded with no progress listener.
					if (bit != null) {
						if (!bit.isRecycled()) {
							bit.recycle();
						}
						presenter.uploadAvatar(obj, null);
					}
				}

			});
		} else if (R.id.btn_usercenter_medal_monthly == id) {
			openMonthlyMedal();
		} else if (R.id.btn_usercenter_medal_member == id) {
			openMemberMedal();
		} else if (R.id.btn_usercenter_beanCoin == id) {
			presenter.getUserCenter().openBeanCoin();
		}else if (R.id.layout_who_has_seen_me == id) {
			presenter.getUserCenter().openWhoSeenMe();
		}else if (R.id.layout_app_store == id) {
			// Opens the app-store page by path through the controller.
			presenter.getUserCenter().openPage("/appstore");
		}else if (R.id.tv_myfollowed_num == id) {
			presenter.getUserCenter().openMyFollowed();
		}else if (R.id.tv_user_looked_me_num == id) {
		}else if (R.id.layout_mygift == id) {
			openMyGift();
		}else if (R.id.layout_hivoice == id) {
			openHiVoice();
		}
	}

	/**
	 * Messages and toasts both go through showError to the host, so they appear the same way.
	 */
	@Override
	public void showMessage(String msg) {
		showError(msg);
	}

	@Override
	public void showToast(String msg) {
		showError(msg);
	}

	@Override
	public void showError(String error) {
		activityView.showError(error);
	}

	public void setInfoPercent(int percent) {
	}

	/**
	 * Fills the album label's format string with the count.
	 */
	public void setAlumbNum(int num) {
		myAlbumText.setText(String.format(
				(getString(R.string.txt_user_my_albums)), num));
	}

	/**
	 * Caps the count at 99, e.g. 150 shows 99; then hides the visitor grid when the count is 0 and
	 * shows it otherwise.
	 */
	public void setLookedMeNum(int num) {
		if (num > 99) {
			num = 99;
		}
		lookedMeNumText.setText(String.format(
				(getString(R.string.txt_user_looked_me_num)), num));
		visitorGrid.setVisibility(View.VISIBLE);
		if(num==0){
			visitorGrid.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Uses the same 99 cap as setLookedMeNum, shown as plain digits.
	 */
	public void setConcernedMeNum(int num) {
		if (num > 99) {
			num = 99;
		}
		concernedMeNumText.setText(num + "");
	}

	public void setMyAttention(int num) {
		myFollowNumText.setText(String.format(
				(getString(R.string.txt_user_my_follow_num)), num));
	}

	public void openRequestCondition() {
		presenter.getUserCenter().openRequestCondition();
	}

	/**
	 * Builds the buy-VIP dialog from its layout; ignore just closes it, while upgrade opens the
	 * member medals first and then closes it.
	 */
	@Override
	public void showBuyVipDialog() {
		final Dialog dialog = new Dialog(getContext(), R.style.dialog);
		dialog.setContentView(R.layout.dialog_buy_vip);
		Button btn_ignore = (Button) dialog
				.findViewById(R.id.btn_dialog_buy_vip_ignore);
		Button btn_update = (Button) dialog
				.findViewById(R.id.btn_dialog_buy_vip_update);
		TextView txtTitle = (TextView) dialog
				.findViewById(R.id.txt_dialog_buy_vip_title);
		TextView txtFeature = (TextView) dialog
				.findViewById(R.id.txt_dialog_buy_vip_feature);

		txtTitle.setText(R.string.widget_user_main_buy_vip_title);
		txtFeature.setText(R.string.widget_user_main_buy_vip_content);

		btn_ignore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMemberMedal();
				dialog.dismiss();
			}
		});

		dialog.show();
		// The width is set from the screen size after show: 90% of the width in portrait, 50%
		// otherwise. For example, 1080x1920 gives 972 pixels and 1920x1080 gives 960; a square
		// screen takes the 50% branch.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		if (height > width) {
			lp.width = (int) (width * 0.9);
		} else {
			lp.width = (int) (width * 0.5);
		}
		dialog.getWindow().setAttributes(lp);
	}
	
	@Override
	public void openMyGift(){
		activityView.openMyGift();
	}
	
	
	@Override
	public void openHiVoice(){
		activityView.openHiVoice();
	}

	/**
	 * Reloads the profile each time the widget resumes, after the base class has run.
	 */
	@Override
	public void onResume() {
		super.onResume();
		reloadUserDetail();
	}
}
