/*
 * Binds the search results to a ListView, mixing ad rows and user rows. refresh() pulls the
 * current list from SouyuanPresenter, and getView sends each item by its infoType to either the ad
 * row builder or the user row builder. User rows are filled through a ViewHolder kept as the
 * recycled view's tag. Greet clicks come back through onClick, which follows a chain of view tags
 * to the uid and calls the presenter. The base adapter's refresh and load-more hooks also forward
 * to the presenter.
 */
package com.app.souyuan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.base.ImageLoader;
import com.app.model.ViewUtil;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.res.R;
import com.app.ui.BaseListAdapter;
import com.app.ui.ViewStyler;
import com.app.util.LogUtil;
import com.app.widget.CircleImageView;

public class SouyuanAdapter extends BaseListAdapter<UserSimpleB> implements View.OnClickListener {

	private SouyuanPresenter presenter = null;
	private ImageLoader imageLoader = null;
	private Context context = null;
	private LayoutInflater inflater = null;
	private StringBuffer detailText = new StringBuffer();

	public SouyuanAdapter(Context ctx, SouyuanPresenter presenter, ListView listView) {
		super(listView);
		this.context = ctx;
		this.inflater = LayoutInflater.from(ctx);
		this.imageLoader = new ImageLoader(R.drawable.avatar_default);
		imageLoader.bindListView(listView);
		this.presenter = presenter;

	}

	// 刷新最新的列表
	public void refresh() {
		// getUsers() must already hold a response, since it stays null until the first successful
		// search. An empty list clears the old rows and redraws. Otherwise the list goes to
		// setData with twice the page size as its second argument. The search view is told about
		// the change in both cases.
		if (presenter.getUsers().getList().size() > 0) {
			setData(presenter.getUsers().getList(), presenter.getUsers().getPer_page() * 2);
		} else {
			clearData();
			notifyDataSetChanged();
		}
		presenter.getSearchView().onAdapterDataChanged();
	}

	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The img source must be a decimal resource id, or parseInt throws
			// NumberFormatException. Bounds are set to the drawable's intrinsic size because a
			// drawable with empty bounds draws nothing.
			int rId = Integer.parseInt(source);
			Drawable d = context.getResources().getDrawable(rId);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	@Override
	public int getItemViewType(int position) {
		final UserSimpleB b = getItemData(position);
		if (b.infoType == UserSimpleB.SearchInfoType.ADV) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public synchronized View getView(final int position, View convertView, ViewGroup parent) {
		final UserSimpleB b = getItemData(position);
		// This branches on infoType exactly as getItemViewType does, so a non-null convertView was
		// built by the same builder it is passed back to.
		if (b.infoType == UserSimpleB.SearchInfoType.ADV) {
			return getAdvView(position, convertView, parent);
		} else {
			return getUserView(position, convertView, parent);
		}
	}

	public View getAdvView(int position, View convertView, ViewGroup parent) {
		final UserSimpleB b = getItemData(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.souyuan_item_adv, parent, false);
		}
		ImageView iv_ad = (ImageView) ViewUtil.findView(convertView, R.id.img_ad);
		// The background image is set first so a recycled row does not keep the previous ad's
		// picture while the new one loads.
		iv_ad.setImageResource(R.drawable.item_adv_bg);
		if (!TextUtils.isEmpty(b.getImage_url())) {
			imageLoader.displayImage(b.getImage_url(), iv_ad);
			iv_ad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					presenter.openAd(b);
				}
			});
		} else {
			// Clearing the listener stops a recycled row that has no image URL from opening the ad
			// it showed before.
			iv_ad.setOnClickListener(null);
		}
		return convertView;
	}

	public synchronized View getUserView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once per inflated row and cached in the ViewHolder. touchLayout gets
		// its click listener only here, because recycled rows keep it.
		if (convertView == null) {
			// create item view
			convertView = inflater.inflate(R.layout.souyuan_item, parent, false);
			holder = new ViewHolder();
			holder.infoText = (TextView) convertView.findViewById(R.id.txt_souyuan_info);
			holder.username = (TextView) convertView.findViewById(R.id.txt_username);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.img_souyuan_avatar);
			ViewStyler.applyStyle(holder.avatar);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.img_souyuan_vip);
			holder.hiState = (ImageView) convertView.findViewById(R.id.imageview_hi_state);
			holder.greetButton = (TextView) convertView.findViewById(R.id.btn_souyuan_greet);
			holder.greetLayout = (LinearLayout) convertView.findViewById(R.id.linear_souyuan_greet);
			holder.personalities = (TextView) convertView.findViewById(R.id.txt_personalities);
			holder.hobby = (TextView) convertView.findViewById(R.id.txt_hobby);
			holder.photoNum = (TextView) convertView.findViewById(R.id.txtview_souyuan_photo_num);
			holder.touchLayout = convertView.findViewById(R.id.layout_souyuan_item_touch);
			holder.location = (TextView)convertView.findViewById(R.id.txt_location);
			holder.touchLayout.setOnClickListener(this);
			// attach holder to convertView
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserSimpleB b = getItemData(position);
		
		//====================== distance ==========================//
		holder.location.setText(b.getDistance());
		
		StringBuffer buf = new StringBuffer();
		buildNicknameHtml(buf, b);
		// buildDetailText overwrites the shared detailText field, so it is turned into a Spanned
		// at once, before another row can be bound. For example, age 25 and height 170 give "25岁
		// 170cm   " followed by the income.
		buildDetailText(b);
		Spanned sp = Html.fromHtml(detailText.toString(), imageGetter, null);
		holder.infoText.setText(sp);
		// INVISIBLE, unlike GONE, keeps the photo count's space in the layout. For example, 3
		// albums show "3张".
		if (b.getTotal_albums() > 0) {
			holder.photoNum.setVisibility(View.VISIBLE);
			holder.photoNum.setText(b.getTotal_albums() + "张");
		} else {
			holder.photoNum.setVisibility(View.INVISIBLE);
		}
		sp = Html.fromHtml(buf.toString());
		holder.username.setText(sp);

		// load avatar
		holder.avatar.setImageResource(R.drawable.avatar_default);
		holder.avatar.setBorder(10, 10);
		// The avatar is reset to the default first so a recycled row does not show the previous
		// user's picture while this one loads.
		imageLoader.displayImage(b.getSmall_avatar(), holder.avatar);

		if (b.isVip()) {
			holder.vipIcon.setVisibility(View.VISIBLE);
		} else {
			holder.vipIcon.setVisibility(View.GONE);
		}

		// These tags form the chain onClick follows. greetLayout holds greetButton, greetButton
		// holds hiState, and hiState holds the uid set below.
		holder.greetButton.setTag(holder.hiState);
		holder.greetLayout.setTag(holder.greetButton);

		if (b.getPersonalities().length() > 0) {
			if (LogUtil.DEBUG)
				LogUtil.d("XX", "搜缘-个性特征:" + b.getPersonalities());
			holder.personalities.setVisibility(View.VISIBLE);
			// Only the first non-empty comma-separated trait is shown. For example, ",kind,calm"
			// shows "kind".
			String[] strs = b.getPersonalities().split(",");
			for (int i = 0; i < strs.length; i++) {
				if (!TextUtils.isEmpty(strs[i])) {
					holder.personalities.setText(strs[i]);
					break;
				}
			}

		} else {
			holder.personalities.setVisibility(View.GONE);
		}

		if (b.getInterests().length() > 0) {
			holder.hobby.setVisibility(View.VISIBLE);
			// Only the text before the first comma is shown. For example, "music,travel" shows
			// "music".
			holder.hobby.setText(b.getInterests().split(",")[0]);
		} else {
			holder.hobby.setVisibility(View.GONE);
		}

		// set default state and click callback
		setGreetState(presenter.isGreeted(b.getUid()), holder.greetButton, holder.hiState, holder.greetLayout);
		holder.hiState.setTag(b.getUid());
		holder.avatar.setTag(position);
		return convertView;
	}

	private void buildNicknameHtml(StringBuffer buf, final UserSimpleB b) {
		// The nickname is wrapped in a font tag for Html.fromHtml, red for VIP users and black
		// otherwise. The buffer is emptied first because the caller may reuse it.
		buf.setLength(0);
		buf.append("<font color='");
		if (b.isVip())
			buf.append("red");
		else
			buf.append("black");
		buf.append("'>");
		buf.append(b.getNickname());
		buf.append("</font>");
	}

	private void buildDetailText(final UserSimpleB b) {
		detailText.setLength(0);
		detailText.append(b.getAge());
		detailText.append("岁  ");
		detailText.append(b.getHeight());
		detailText.append("cm  ");
		detailText.append(" " + b.getIncome());
	}

	private class ViewHolder {
		CircleImageView avatar;
		ImageView hiState;
		ImageView vipIcon;
		TextView personalities;
		TextView hobby;
		TextView photoNum;
		TextView infoText;
		TextView username;
		LinearLayout greetLayout;
		TextView greetButton;
		View touchLayout;
		private TextView location;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.linear_souyuan_greet) {
			// The greet request is sent and the row is marked as greeted right away, before any
			// response arrives.
			TextView btn = (TextView) view.getTag();
			ImageView hiState = (ImageView) btn.getTag();
			String uid = hiState.getTag().toString();
			presenter.greet(uid, view);
			setGreetState(true, btn, hiState, view);
		} else if (view.getId() == R.id.layout_souyuan_item_touch) {
			ViewHolder holder = (ViewHolder) view.getTag();
			String uid = holder.hiState.getTag().toString();
			presenter.openUserDetail(uid);
		}
	}

	/**
	 * set greet and hi state UI
	 * 
	 * @param isGreet
	 * @param btn
	 * @param hiState
	 * @param view
	 */
	public void setGreetState(boolean isGreet, TextView btn, ImageView hiState, View view) {
		// The background goes on btn's parent, so btn must sit directly inside the view meant to
		// show the state. Re-attaching the listener keeps the view clickable after each state
		// change.
		if (isGreet) {
			btn.setText(R.string.souyuan_greeted);
			hiState.setImageResource(R.drawable.sayhi_souyuan_item_icon_ed);
			((View) btn.getParent()).setBackgroundResource(R.drawable.btn_souyuan_item_press);
		} else {
			btn.setText(R.string.souyuan_greet);
			hiState.setImageResource(R.drawable.sayhi_souyuan_item_icon);
			((View) btn.getParent()).setBackgroundResource(R.drawable.btn_souyuan_item_default);
		}
		view.setOnClickListener(this);
	}

	@Override
	protected void onRefresh() {
		// Both list hooks go straight to the presenter, which decides whether a request is sent.
		presenter.refresh();
	}

	@Override
	protected void onLoadMore() {
		presenter.loadMore();
	}
}
