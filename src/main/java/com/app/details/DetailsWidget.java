/*
 * Shows one user's profile on a details screen and forwards the user's actions to a
 * DetailsPresenter. initView looks up every view from the details_widget layout, and bindListeners
 * wires the action buttons to onClick, which calls the presenter. When the presenter delivers a
 * UserDetailP, showUserDetail renders it through the bind helpers: base info, photos, detail info,
 * contact info and partner requirements. Loading, messages, navigation and title changes are
 * forwarded to the hosting DetailsActivity stored by setWidgetView. The presenter and the avatar
 * image loader are created together in getPresenter, and the photo adapter is created on the first
 * non-empty album.
 */
package com.app.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.activity.base.BasePresenter;
import com.app.activity.base.ImageLoader;
import com.app.model.form.Form;
import com.app.model.form.ParamForm;
import com.app.model.protocol.UserDetailP;
import com.app.res.R;
import com.app.ui.BaseWidget;
import com.app.ui.UiView;
import com.app.widget.CircleImageView;
import com.app.widget.DialogManager;

public class DetailsWidget extends BaseWidget implements View.OnClickListener,
		DetailsView {
	/**
	 * Created lazily in getPresenter. initData, onClick and the bind helpers call it without a
	 * null check, so getPresenter must have run before them.
	 */
	private DetailsPresenter presenter = null;
	private ImageLoader imageLoader = null;
	/**
	 * The host activity set in setWidgetView. Every show, navigation and finish method here
	 * forwards to it, so it must be set before any of them, and before initData, which reads
	 * getParamForm through it.
	 */
	private DetailsActivity detailsView = null;
	private Button nextButton = null;
	private Button greetButton = null;
	private Button followButton = null;
	private Button chatButton = null;
	private Button sendGiftButton = null;
	private Button extraButton = null;
	private Button spareButton = null;

	private CircleImageView avatar = null;
	private GridView photoGrid = null;
	/**
	 * qqLayout and cellphoneLayout get this widget as their click listener only when the presenter
	 * reports that online state can't be seen. Their clicks then open the payment page.
	 */
	private View photosBlock = null,qqLayout,cellphoneLayout;
	private ScrollView scrollView = null;
	private TextView monologue = null;
	private TextView age = null;
	private TextView height = null;
	private TextView qq = null;
	private TextView userName = null;
	private TextView phone = null;
	private TextView province = null;
    private TextView onlineState = null;
    private TextView distance = null;
	private TextView job = null;
	private TextView degree = null;
	private TextView income = null;
	private TextView house = null;
	private TextView marriage = null;
	private TextView constellation = null;
	private TextView bloodType = null;
	private TextView personalities = null;
	private TextView interests = null;
	private TextView charmPosition = null;
	private TextView willLongDistance = null;
	private TextView willPremaritalSex = null;
	private TextView willParent = null;
	private TextView requestAddress = null;
	private TextView requestAgeRange = null;
	private TextView requestHeight = null;
	private TextView requestEducation = null;
	private TextView requestIncome = null;
	private ImageView honestyIcon;
	private View vipIcon, saySomethingIcon, phoneIcon, identifyIcon;

	/**
	 * Built on the first bind with a non-empty album and reused for later users; each later bind
	 * only swaps its list.
	 */
	private PhotoAdapter photoAdapter = null;

	// 将资源ID字符串解析为图片
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// The source must be a decimal resource id; a non-numeric string makes parseInt throw
			// NumberFormatException.
			int resId = Integer.parseInt(source);
			Drawable drawable = getContext().getResources().getDrawable(resId);
			// A Drawable's bounds default to an empty rectangle, so without this the image would
			// take up no space in the text. This sets it to its natural size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	public DetailsWidget(Context context) {
		super(context);
	}

	public DetailsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailsWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * setContentView must run first, because each findViewById below searches the layout it
	 * inflates; before it, the lookups would return null.
	 */
	@Override
	protected void initView() {
		// 基本信息
		setContentView(R.layout.details_widget);
		qqLayout = findViewById(R.id.layout_qq);
		cellphoneLayout = findViewById(R.id.layout_cellphone);
		monologue = (TextView) findViewById(R.id.txt_details_monologue);
		age = (TextView) findViewById(R.id.txt_age);
		height = (TextView) findViewById(R.id.txt_tall);
		job = (TextView) findViewById(R.id.txt_job);
		degree = (TextView) findViewById(R.id.txt_degree);
		userName = (TextView) findViewById(R.id.txt_user_name);
		qq = (TextView) findViewById(R.id.txt_qq);
		phone = (TextView) findViewById(R.id.txt_phone);
		income = (TextView) findViewById(R.id.txt_income);
		house = (TextView) findViewById(R.id.txt_house);
		marriage = (TextView) findViewById(R.id.txt_marry);
		constellation = (TextView) findViewById(R.id.txt_star);
		bloodType = (TextView) findViewById(R.id.txt_blood);
		personalities = (TextView) findViewById(R.id.txt_narure);
		interests = (TextView) findViewById(R.id.txt_interest);
		charmPosition = (TextView) findViewById(R.id.txt_glamour);
		province = (TextView) findViewById(R.id.txt_province);
		willLongDistance = (TextView) findViewById(R.id.txt_long_distance_relationship);
		willPremaritalSex = (TextView) findViewById(R.id.txt_sex_before_marry);
		willParent = (TextView) findViewById(R.id.txt_livewithparent_after_marry);
		requestAddress = (TextView) findViewById(R.id.txt_request_condition_address);
		requestAgeRange = (TextView) findViewById(R.id.txt_request_condition_ranger_age);
		requestHeight = (TextView) findViewById(R.id.txt_request_condition_height);
		requestEducation = (TextView) findViewById(R.id.txt_request_condition_lowdegree);
		requestIncome = (TextView) findViewById(R.id.txt_request_condition_income);
		distance = (TextView) findViewById(R.id.txt_distance);
		vipIcon = findViewById(R.id.image_vip);
		saySomethingIcon = findViewById(R.id.image_saysomehing);
		honestyIcon = (ImageView) findViewById(R.id.img_lever);
		phoneIcon = findViewById(R.id.img_phone);
		identifyIcon = findViewById(R.id.img_identify);
		// This label reacts to taps only when showUserDetail registers a listener on it.
		onlineState=(TextView)findViewById(R.id.txt_onlinestate);
		// 按钮
		nextButton = (Button) findViewById(R.id.btn_detail_next);
		greetButton = (Button) findViewById(R.id.btn_detail_greet);
		chatButton = (Button) findViewById(R.id.btn_detail_chat);
		followButton = (Button) findViewById(R.id.btn_detail_follow);
		sendGiftButton = (Button) findViewById(R.id.btn_detail_sendgift);

		avatar = (CircleImageView) findViewById(R.id.imgview_user_avatar);
		// Draws a white border of width 5 around the round avatar.
		avatar.setBorder(Color.WHITE, 5);

		scrollView = (ScrollView) findViewById(R.id.scrollview_details);

		photosBlock = findViewById(R.id.layout_details_photos_block);
		photoGrid = (GridView) findViewById(R.id.gdv_details_photos);
	}

	@Override
	public void setWidgetView(UiView iview) {
		// The cast throws ClassCastException if the given view is not a DetailsActivity.
		detailsView = (DetailsActivity) iview;

	}

	public void onNextPage() {
		presenter.nextPage();
	}

	public void onPrevPage() {
		presenter.prevPage();
	}

	@Override
	protected void initData() {
		// With no form, nothing is loaded here, and details arrive only through handleIntent or
		// reloadData.
		ParamForm form = getParamForm();
		if (null != form) {
			// A single-user form hides the next button, so the screen cannot step on to another
			// user.
			if (form.isSingle())
				nextButton.setVisibility(View.GONE);
			presenter.loadDetails();
		}
		// This check runs whether or not a form was found. When details are paid for, the qq and
		// phone labels lose their click handlers.
		if(presenter.hasPaidDetails()){
			//将查看qq和电话的点击事件设置为空
			qq.setOnClickListener(null);
			phone.setOnClickListener(null);
		}
	}

	@Override
	protected void bindListeners() {
		nextButton.setOnClickListener(this);
		greetButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Greet and follow change their button text at once, before the request finishes. If the
		// presenter reports a failed greet, showFailure puts the greet button back.
		if (v.getId() == R.id.btn_detail_next) {
			presenter.nextUser();
		} else if (v.getId() == R.id.btn_detail_greet) {
			presenter.greet();
			setGreetState(true);
		} else if (v.getId() == R.id.btn_detail_follow) {
			presenter.follow();
			setFollowState(true);
		} else if (v.getId() == R.id.btn_detail_chat) {
			presenter.chat();
		}else if(v.getId()==R.id.txt_onlinestate){
			if(!presenter.canSeeOnlineState())
				DialogManager.getInstance().show(getContext(), R.string.nearby_pay_online_details);
			} else if(v.getId()==R.id.layout_qq||v.getId()==R.id.layout_cellphone){
			 // Tapping the qq or cellphone row goes straight to the payment page through the app
			 // router.
			 presenter.getAppController().getRouter().openPayment();
			}else if(v.getId()==R.id.btn_detail_sendgift){
			// The gift is sent only when the presenter has a current user, and it uses that user's
			// uid.
			if(presenter.getCurrentUser()!=null)
				sendGift(presenter.getCurrentUser().getUid());
		}

	}

	@Override
	public BasePresenter getPresenter() {
		// The presenter and the image loader are created together, so showUserDetail can use
		// imageLoader only after this has run once. The loader uses the default avatar as its
		// fallback image.
		if (presenter == null) {
			presenter = new DetailsPresenter(this);
			imageLoader = new ImageLoader(R.drawable.avatar_default);
		}
		return presenter;
	}

	@Override
	public void showLoading() {
		detailsView.showLoading();
	}

	@Override
	public void hideLoading() {
		detailsView.hideLoading();
	}

	@Override
	public void showEmpty() {
		detailsView.showEmpty();
	}
	@Override
	public void openUserPage(String uid){
		detailsView.openUserPage(uid);
	}
	@Override
	public void showUserDetail(final UserDetailP user) {
		setTitleName(user.getNickname());
		// A user who has already been greeted gets the greeted label and a button that can't be
		// clicked. Otherwise the label and clicking are restored, since the same widget is reused
		// for each user.
		if (presenter.hasGreeted(user.getUid())) {
			setGreetState(true);
			greetButton.setClickable(false);
		} else {
			setGreetState(false);
			greetButton.setClickable(true);
		}
		// Viewers who can see online state get no handlers, so taps do nothing. Other viewers get
		// this widget as the handler, which leads to the pay dialog or the payment page in
		// onClick.
		if(presenter.canSeeOnlineState()){
			onlineState.setOnClickListener(null);
			qqLayout.setOnClickListener(null);
			cellphoneLayout.setOnClickListener(null);
		}else{
			onlineState.setOnClickListener(this);
			qqLayout.setOnClickListener(this);
			cellphoneLayout.setOnClickListener(this);
		}
		// A new listener is attached on each bind and holds this call's user, so a tap opens the
		// profile shown at that moment.
		avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProfile(user);
			}
		});
		// Chat and greet are never shown together. Users who accept messages get chat; the others
		// get greet with its greeted state.
		if (user.isCan_message()) {
			chatButton.setVisibility(View.VISIBLE);
			greetButton.setVisibility(View.GONE);
		} else {
			chatButton.setVisibility(View.GONE);
			greetButton.setVisibility(View.VISIBLE);
			if (presenter.hasGreeted(user.getUid())) {
				setGreetState(true);
			} else
				setGreetState(false);
		}
		setFollowState(user.isFollowed());
		
		userName.setText(user.getNickname());

		// Resets to the default image, then asks the loader to show the avatar URL.
		avatar.setImageResource(R.drawable.avatar_default);
		imageLoader.displayImage(user.getAvatar(), avatar);
		bindBaseInfo(user);
		bindPhotos(user);

		// 独白
		monologue.setText(user.getMonologue());

		bindDetailInfo(user);

		bindContactInfo(user);

		bindRequestInfo(user);
	}
	/**
	 * 填充用户基本信息
	 * 
	 * 
	 * @param user
	 */
	private void bindBaseInfo(UserDetailP user) {
		// When online state can't be seen, the label keeps whatever text it already had.
		if(presenter.canSeeOnlineState()){
			onlineState.setText(user.isOnline_status() == UserDetailP.ONLINE_STATUS.STATUS_ONLINE.getVale() ? R.string.details_widget_user_online
				: R.string.details_widget_user_offline);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<big><font color='black'>");
		sb.append(user.getNickname());
		sb.append("</font></big><br/>");
		// Only levels 0 to 5 are matched; any other value leaves the previous image in place.
		if (user.getHonest() == UserDetailP.HONEST.LEVEL_0.getValue()) {
			honestyIcon.setImageResource(R.drawable.honest_0);
		} else if (user.getHonest() == UserDetailP.HONEST.LEVEL_1.getValue()) {
			honestyIcon.setImageResource(R.drawable.honest_1);
		} else if (user.getHonest() == UserDetailP.HONEST.LEVEL_2.getValue()) {
			honestyIcon.setImageResource(R.drawable.honest_2);
		} else if (user.getHonest() == UserDetailP.HONEST.LEVEL_3.getValue()) {
			honestyIcon.setImageResource(R.drawable.honest_3);
		} else if (user.getHonest() == UserDetailP.HONEST.LEVEL_4.getValue()) {
			honestyIcon.setImageResource(R.drawable.honest_4);
		} else if (user.getHonest() == UserDetailP.HONEST.LEVEL_5.getValue()) {
			honestyIcon.setImageResource(R.drawable.honest_5);
		}

		// Each badge is set both visible and gone, so a reused widget never keeps the previous
		// user's badges.
		if (user.getMonthly()) {
			saySomethingIcon.setVisibility(View.VISIBLE);
		} else {
			saySomethingIcon.setVisibility(View.GONE);
		}
		if (user.isVip()) {
			vipIcon.setVisibility(View.VISIBLE);
		} else {
			vipIcon.setVisibility(View.GONE);
		}
		if (user.isIdcard_auth_status()) {
			identifyIcon.setVisibility(View.VISIBLE);
		} else {
			identifyIcon.setVisibility(View.GONE);
		}
		if (user.getMobile_auth_status()) {
			phoneIcon.setVisibility(View.VISIBLE);
		} else {
			phoneIcon.setVisibility(View.GONE);
		}
		
		sb.append("<br/>");
		// Age gets a suffix string, for example 25 plus the suffix. Height gets "cm", so 170 shows
		// as "170cm".
		age.setText(user.getAge() + getString(R.string.details_widget_age));
		height.setText(user.getHeight() + "cm");
		degree.setText("学历: " + user.getEducation());
		// A null distance hides the label; any other value, even an empty string, shows it.
		if(user.getDistance()!=null){
			distance.setVisibility(View.VISIBLE);
			distance.setText(user.getDistance());
		}
		else
			distance.setVisibility(View.GONE);
        sb.append("<br/>");
		sb.append(" ");
		sb.append(getString(R.string.details_widget_user_status));
		if (presenter.isVip()) {
			if (user.isOnline_status() == UserDetailP.ONLINE_STATUS.STATUS_ONLINE.getVale()) {
				sb.append(getString(R.string.details_widget_user_online));
			} else {
				sb.append(getString(R.string.details_widget_user_offline));
			}
		} else {
			sb.append(getString(R.string.details_widget_vip_visiable));
		}
       
	}

	/**
	 * 填充用户详细信息
	 * 
	 * @param user
	 */
	private void bindDetailInfo(UserDetailP user) {
		// 星座
		constellation.setText(getString(R.string.details_widget_user_constellation)
				+ user.getConstellation());

		// 血型
		bloodType.setText(getString(R.string.details_widget_user_blood)
				+ user.getBlood_type());

		// 所在地
		if (user.getCity() != null && !user.getCity().equals("")) {
			// Province and city are joined with a colon, so "A" and "B" give "A:B". A null or
			// empty city shows the province alone.
			province.setText(user.getProvince() + ":" + user.getCity());
		} else {
			province.setText(user.getProvince());
		}

		// 房子
		house.setText(getString(R.string.details_widget_user_house) + user.getHouse());

		// 婚姻状况
		marriage.setText(getString(R.string.details_widget_user_marriage)
				+ user.getMarriage());

		// 个人魅力
		charmPosition.setText(getString(R.string.details_widget_user_charm_position)
				+ user.getCharm_position());

		// 个人兴趣
		interests.setText(getString(R.string.details_widget_user_interests)
				+ user.getInterests());

		// 个人性格
		personalities
				.setText(getString(R.string.details_widget_user_personalities) + user.getPersonalities());

		// 是否接受异地恋
		willLongDistance.setText(getString(R.string.details_widget_user_will_long_distance) + user.getWill_long_distance());

		// 婚前是否发生关系
		willPremaritalSex.setText(getString(R.string.details_widget_user_will_premarital_sex) + user.getWill_premarital_sex());

		// 将来婚后是否建议和父母住
		willParent.setText(getString(R.string.details_widget_user_Will_parent) + user.getWill_parent());

		// 职业
		job.setText(getString(R.string.details_widget_user_occupation) + user.getOccupation());
		
		// 收入
		income.setText(getString(R.string.details_widget_income)+user.getIncome());
		
	}

	/**
	 * 填充用户通讯信息
	 * 
	 * @param user
	 */
	private void bindContactInfo(UserDetailP user) {
		// 联系方式
		if (presenter.isVip()) {
			// This overwrites the qq and mobile fields on the passed user object itself. VIP
			// viewers get the "secret" label and others the "hidden" label, while empty values are
			// left unchanged.
			if(!TextUtils.isEmpty(user.getQq()))
	 		  user.setQq(getString(R.string.details_widget_user_secret));
			if(!TextUtils.isEmpty(user.getMobile()))
	 		  user.setMobile(getString(R.string.details_widget_user_secret));
		} else {
			if(!TextUtils.isEmpty(user.getQq()))
				user.setQq(getString(R.string.details_widget_user_hidden));
			if(!TextUtils.isEmpty(user.getMobile()))
				user.setMobile(getString(R.string.details_widget_user_hidden));
		

		}
		// The label and the value are parsed as HTML, so markup in the label string is rendered. A
		// null value appears as the text "null" after concatenation.
		Spanned spd = Html.fromHtml(getString(R.string.details_widget_user_qq) + user.getQq());
		qq.setText(spd);
		spd = Html.fromHtml(getString(R.string.details_widget_user_mobile) + user.getMobile());
		phone.setText(spd);
	}

	/**
	 * 填充用户择偶要求
	 * 
	 * @param user
	 */
	private void bindRequestInfo(UserDetailP user) {
		// 居住地
		requestAddress.setText(getString(R.string.details_widget_dwell) + user.getRe_province() + " "
				+ user.getRe_city());

		// 身高
		requestHeight.setText(getString(R.string.details_widget_height) + user.getRe_min_height()
				+ "-" + user.getRe_max_height());

		//收入
		requestIncome.setText(getString(R.string.details_widget_income)+user.getRe_income());
		// 年龄
		// Shown as "min-max", for example 20 and 30 give "20-30".
		requestAgeRange.setText(getString(R.string.details_widget_age_range) + user.getRe_min_age()
				+ "-" + user.getRe_max_age());

		// 学历
		requestEducation
				.setText(getString(R.string.details_widget_education) + user.getRe_education());
		
	}

	/**
	 * 填充用户照片
	 * 
	 * @param user
	 */
	private void bindPhotos(UserDetailP user) {
		// A null or empty album list hides the whole photo block and returns before the adapter is
		// created or touched.
		if (null == user.getAlbums() || user.getAlbums().size() == 0) {
			photosBlock.setVisibility(View.GONE);
			return;
		}
		photosBlock.setVisibility(View.VISIBLE);
		// The adapter is attached to the grid only once; setPhotoList then tells the grid to
		// redraw for the new list.
		if (null == photoAdapter) {
			photoAdapter = new PhotoAdapter(getContext(), presenter);
			photoGrid.setAdapter(photoAdapter);
		}
		photoAdapter.setPhotoList(user.getAlbums());
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.details_widget_photos_title));
		sb.append("<font color='red'>");
		sb.append(photoAdapter.getCount());
		sb.append("</font>");
		Spanned spd = Html.fromHtml(sb.toString());
	}



	/**
	 * Passing true also disables clicks. Passing false only changes the text, so callers such as
	 * showUserDetail and showFailure must restore clicking themselves.
	 */
	private void setGreetState(boolean isGreet) {
		if (isGreet) {
			greetButton.setText(R.string.details_widget_greeted);
			greetButton.setClickable(false);
		} else
			greetButton.setText(R.string.details_widget_greet);

	}

	/**
	 * Changes only the label; the follow button stays clickable in both states.
	 */
	private void setFollowState(boolean isFollow) {
		if (isFollow) {
			followButton.setText(R.string.details_widget_followed);
		} else
			followButton.setText(R.string.details_widget_follow);
	}

	@Override
	public void showWarning(String msg) {
		detailsView.showWarning(msg);
	}

	@Override
	public void showForm(Form form) {
		detailsView.showForm(form);
	}

	@Override
	public void showInfo(String msg) {
		detailsView.showInfo(msg);
	}

	@Override
	public void showFailure(String msg) {
		detailsView.showFailure(msg);
		// The greet button is reverted only when the presenter says no greet succeeded, which
		// undoes the early "greeted" state set on click and lets the user greet again.
		if (!presenter.isGreetSucceeded()) {
			setGreetState(false);
			greetButton.setClickable(true);
		}
	}

	@Override
	public void showSuccess(String msg) {
		detailsView.showSuccess(msg);
	}

	@Override
	public void showDialog(String msg) {
		detailsView.showDialog(msg);
	}

	@Override
	public void showProgress(String msg) {
		detailsView.showProgress(msg);
	}

	@Override
	public void showTip(String msg) {
		detailsView.showTip(msg);
	}


	@Override
	public void scrollToTop() {
		// Scrolls this widget's own scroll view to the top, then lets the host do the same.
		scrollView.scrollTo(0, 0);
		detailsView.scrollToTop();
	}



	@Override
	public ParamForm getParamForm() {
		return detailsView.getParamForm();
	}

	public void reloadData() {
		presenter.reload();
	}

	@Override
	public void finish() {
		detailsView.finish();

	}

	@Override
	public void handleIntent(Intent intent) {
		// Each new intent triggers a fresh details load after the base class has handled it.
		super.handleIntent(intent);
		presenter.loadDetails();
	}

	@Override
	public void showProfile(UserDetailP userDetailP) {
		detailsView.showProfile(userDetailP);
	}

	@Override
	public void openChat() {
		detailsView.openChat();
	}

	@Override
	public void setTitleName(String name) {
		detailsView.setTitleName(name);
	}

	@Override
	public void sendGift(String uid) {
		detailsView.sendGift(uid);
	}
	@Override
    public void onWidgetShow()
    {
	super.onWidgetShow();
    }
}
