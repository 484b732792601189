/*
 * Hosts the user cards: it inflates its layout, puts a CardAdapter on the CardView, and passes
 * presenter results both to the cards and to a host YuanfenMessageView given through
 * setWidgetView. The love and pass buttons and the overridden CardView.b methods swap overlay and
 * button images on the card at index position, send greetings and reset the deck. A greeting
 * result either plays a short overlay animation, which DelayTask ends after 666 ms, or hands the
 * hint to the host, depending on whetherBtnClick. After a tap or a reset the buttons stay
 * unclickable until s or showUsers enables them.
 */
package com.app.yuanfen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.activity.base.BasePresenter;
import com.app.controller.AppServices;
import com.app.model.AppSession;
import com.app.model.protocol.UsersP;
import com.app.res.R;
import com.app.ui.BaseWidget;
import com.app.ui.UiView;
import com.app.util.LogUtil;
import com.app.yuanfen.util.DisplayUtil;
import com.chiemy.cardview.view.CardView;

@SuppressLint("NewApi") public class YuanfenWidget extends BaseWidget implements View.OnClickListener,YuanfenView, CardView.b{
	public YuanfenWidget(Context context) {
		super(context);
	}

	public YuanfenWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YuanfenWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set only through setWidgetView; the forwarding methods below use it without a null check, so
	 * the host must call setWidgetView before loading starts.
	 */
	private YuanfenMessageView view = null;
	private YuanfenPresenter presenter = null;
	private ProgressBar progressBar = null;
	private CardView cardView = null;
	private CardAdapter adapter;
	/**
	 * Index of the top card in the adapter list: r advances it, l resets it to 0, and the card
	 * click wraps it by the list size.
	 */
	int position;

	private ImageView passBtn, loveBtn;

	ImageView loveImage;
	ImageView passImage;
	private Animation animation;
	// 动画展示层
	private ImageView animView;
	
	private boolean openMatchGirl = false;

	/**
	 * 初始化卡片视图
	 */
	private void initCardView() {
		cardView = (CardView) findViewById(R.id.cardView1);
		cardView.setOnCardClickListener(this);
		cardView.setItemSpace(DisplayUtil.dip2px(getContext(), 19));
		adapter = new CardAdapter(getContext(), cardView, presenter);
		cardView.setAdapter(adapter);
		cardView.setCtx((Activity) getContext());
	}

	public void setProvince(String province) {
		presenter.saveProvince(province);
	}

	@Override
	public void re_load() {
		super.re_load();
		q();
	}

	@Override
	protected void initView() {
		// Creates the presenter first, because the CardAdapter built in initCardView reads the
		// view back from it.
		getPresenter();
		setContentView(R.layout.yuanfen_card_widget);
		progressBar = (ProgressBar) findViewById(R.id.pgb_wait);
		animView = (ImageView) findViewById(R.id.imgView_anime);
		animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.transition_in);
		loveBtn = (ImageView) findViewById(R.id.imageView_main_love_btn);
		passBtn = (ImageView) findViewById(R.id.imageView_main_pass_btn);
		initCardView();
	}

	public String getProvince(String defProvince) {
		return presenter.resolveProvince(defProvince);
	}

	@Override
	protected void bindListeners() {
		loveBtn.setOnClickListener(this);
		passBtn.setOnClickListener(this);
		loveBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					loveBtn.setImageResource(R.drawable.love_btn_press);
					break;
				case MotionEvent.ACTION_UP:
					loveBtn.setImageResource(R.drawable.love_btn);
					break;
				}
				return false;
			}
		});
		passBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					passBtn.setImageResource(R.drawable.pass_btn_press);
					break;
				case MotionEvent.ACTION_UP:
					passBtn.setImageResource(R.drawable.pass_btn);
					break;
				}
				return false;
			}
		});
	}

	@Override
	public BasePresenter getPresenter() {
		if (presenter == null) {
			presenter = new YuanfenPresenter(this);
		}
		return presenter;
	}

	@Override
	protected void initData() {
		startRequestData();
	}

	@Override
	public void setWidgetView(UiView iview) {
		view = (YuanfenMessageView) iview;
	}

	@Override
	public void netUnablePrompt() {
		view.netUnablePrompt();
		hideProgress();
	}

	@Override
	public void netUnable() {
		view.netUnable();
		hideProgress();
	}

	@Override
	public void requestDataFail(String msg) {
		view.requestDataFail(msg);
		hideProgress();
	}

	/**
	 * The favourite-list flag is cleared right after refreshing so it acts once; a widget that has
	 * never loaded a list also refreshes, which can mean two refresh calls in one resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (AppSession.getInstance().getIfFavoriteListFresh()) {
			presenter.refresh();
			AppSession.getInstance().setIfFavoriteListFresh(false);
		}
		if (presenter.getLastUsers() == null) {
			presenter.refresh();
		}
	}

	@Override
	public void requestDataFinish() {
		hideProgress();
	}

	@Override
	public void startRequestData() {
		this.showProgress();
		view.startRequestData();
	}

	/**
	 * Forwards requestDataFinish to the host every time, even when the bar was already hidden.
	 */
	public void hideProgress() {
		if (progressBar.getVisibility() != View.GONE) {
			progressBar.setVisibility(View.GONE);
		}
		view.requestDataFinish();
	}

	@Override
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Set by the host; showEmptyHint and showNextUser use it to choose the animation, and both
	 * reset it to false, so each setting covers one greeting result.
	 */
	private boolean whetherBtnClick;

	public void setWhetherBtnClick(boolean whetherBtnClick) {
		this.whetherBtnClick = whetherBtnClick;
	}

	
	@Override
	public void showEmptyHint(String msg) {
		if (whetherBtnClick) {
			startAnimation();
		} else {
			cardView.a = false;
		}
		whetherBtnClick = false;
	}

	@Override
	public void showNextUser(String msg) {
		if (whetherBtnClick) {
			startAnimation();
		} else {
			// With no pending button flag, the message goes to the host as an empty hint instead
			// of playing the animation.
			view.showEmptyHint(msg);
			cardView.a = false;
		}
		whetherBtnClick = false;
	}

	@Override
	public void showLikeFailure(String msg) {
		view.showLikeFailure(msg);
		cardView.a();
		cardView.a = false;
	}

	public void sendGreet(String uid) {
		if (uid != null) {
			presenter.sendGreet(uid);
		}
	}

	@Override
	public void showUsers(UsersP usersP) {
		if (null != cardView && null != adapter) {
			adapter = new CardAdapter(getContext(), usersP.getList(), cardView,
					presenter);
			// The title is the first user's province; an empty list keeps the title.
			if (!usersP.getList().isEmpty())
				setLeftTitle(usersP.getList().get(0).getProvince());
			cardView.setAdapter(adapter);
			cardView.setCanMove(true);
			loveBtn.setClickable(true);
			passBtn.setClickable(true);
		} else {
			if (LogUtil.DEBUG)
				Log.e("XX", "getDataSuccess:adapter\u6d93\ufffdnull");
		}
		hideProgress();
	}

	@Override
	public void showError(String error_reason) {
		hideProgress();
	}

	@Override
	public void a(View view, int position) {
		// Uses the field position, not the parameter, taken modulo the list size: with 3 users and
		// position 5, the detail opened is for index 2.
		presenter.requestDetail(adapter.a().get(this.position
				% adapter.a().size()).getUid());
	}

	@Override
	public void l() {
		// Reloads from the last result, restarts the index at 0, and leaves both buttons
		// unclickable until showUsers receives the new list.
		presenter.reloadUsers();
		position = 0;
		adapter.b();
		loveBtn.setClickable(false);
		passBtn.setClickable(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public void a(View v) {
		if (v != null) {
			ImageView imageView = (ImageView) v.findViewById(R.id.imgView_avatar);
			if (imageView != null) {
				// The avatar's tag holds the uid set by CardAdapter, so the greeting goes to the
				// user shown on this card.
				String uid = (String) imageView.getTag();
				sendGreet(uid);
			}
		}
	}

	@Override
	public void onUsersReset(UsersP users) {
		l();
	}

	private class DelayTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return waitDelay(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onLoaded(result);
		};

		/**
		 * Runs on the UI thread after the wait: calls cardView.b(true), hides the overlay that
		 * startAnimation showed, and clears cardView.a.
		 */
		protected void onLoaded(Void result) {
			cardView.b(true);
			animView.setVisibility(View.GONE);
			cardView.a = false;
			super.onPostExecute(result);
		}

		/**
		 * Sleeps off the UI thread; an interrupt is only printed and null is still returned, so
		 * onPostExecute runs either way.
		 */
		protected Void waitDelay(Void... params) {
			try {
				Thread.sleep(666);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private void setHintVisibility(int love, int pass) {
		// Its tag is CardAdapter's ViewHolder, whose overlays receive the given visibilities; a
		// null view leaves both the overlays and the loveImage and passImage fields unchanged.
		View view = adapter.a(position);
		if (view != null) {
			CardAdapter.ViewHolder holder = (CardAdapter.ViewHolder) view.getTag();
			loveImage = holder.getLoveImage();
			passImage = holder.getPassImage();
			loveImage.setVisibility(love);
			passImage.setVisibility(pass);
		}
	}

	@Override
	public boolean m() {
		setHintVisibility(View.VISIBLE, View.GONE);
		loveBtn.setImageResource(R.drawable.love_btn_press);
		passBtn.setImageResource(R.drawable.pass_btn);

		return true;
	}

	@Override
	public boolean n() {
		setHintVisibility(View.GONE, View.VISIBLE);
		loveBtn.setImageResource(R.drawable.love_btn);
		passBtn.setImageResource(R.drawable.pass_btn_press);

		return true;
	}

	@Override
	public void q() {
		setHintVisibility(View.GONE, View.GONE);
		loveBtn.setImageResource(R.drawable.love_btn);
		passBtn.setImageResource(R.drawable.pass_btn);
	}

	/**
	 * Resets the overlays and buttons for the current card before moving position to the next
	 * index.
	 */
	@Override
	public void r() {
		q();
		position++;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ignored when there is no top card. With openMatchGirl set and no avatar, love opens the
		// upload dialog and returns before cardView.b runs or the buttons are locked.
		if (cardView.getFirstView() != null) {
			if (id == R.id.imageView_main_love_btn) {
				if(openMatchGirl && !presenter.hasAvatar()){
					showUploadAvatarDialog(getContext());
					return;
				}
				m();
				cardView.b(true);
			} else {
				n();
				cardView.a(true);
			}
			// Both buttons stay unclickable until s or showUsers makes them clickable again.
			setBtnClickable(false);
		}
	}

	@Override
	public void s() {
		setBtnClickable(true);
	}

	private void setBtnClickable(boolean flag) {
		loveBtn.setClickable(flag);
		passBtn.setClickable(flag);
	}

	public void resetCards() {
		l();
	}

	@Override
	public void setLeftTitle(String leftString) {
		view.setLeftTitle(leftString);
	}
	
	public void setOpenMatchGirl(boolean _openMatchGirl){
		openMatchGirl = _openMatchGirl;
	}
	
	/**
	 * 上传头像dialog
	 * @param ctx
	 */
	public void showUploadAvatarDialog(Context ctx) {
		final Dialog dialog = new Dialog(ctx, R.style.dialog);
		View view = View.inflate(ctx, R.layout.ask_if_uploadavtar_dialog, null);
		dialog.setContentView(view);
		TextView ok = (TextView) view.findViewById(R.id.btn_pay_ok);
		TextView cancle = (TextView) view.findViewById(R.id.btn_pay_cancel);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the avatar upload screen and dismisses the dialog; the cancel button only
				// dismisses it.
				AppServices.getAppController().getRouter().openUploadAvatar();
				dialog.cancel();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	private void startAnimation(){
		// The overlay stays visible through the animation, and DelayTask.onLoaded hides it after
		// its 666 ms wait.
		animView.setVisibility(View.VISIBLE);
		animView.startAnimation(animation);
		new DelayTask().execute();
	}

}
