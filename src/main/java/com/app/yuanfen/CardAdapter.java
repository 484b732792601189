/*
 * Turns a list of UserSimpleB users into card views for a CardView. Both constructors store the
 * card view, context and presenter, and build an ImageLoader that shows the default avatar until a
 * picture loads. The overridden a builds or reuses a card, binds one user's text and avatar, and
 * tags the avatar with the uid that YuanfenWidget reads back to send a greeting.
 */
package com.app.yuanfen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.base.ImageLoader;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.res.R;
import com.app.widget.CircleImageView;
import com.chiemy.cardview.view.CardView;

import java.util.Collection;

/**
 * 卡片适配器
 */
public class CardAdapter extends com.chiemy.cardview.view.b<UserSimpleB> {

	public CardAdapter(Context ctx, CardView cv, YuanfenPresenter presenter) {
		super(ctx);
		this.cardView = cv;
		this.context = ctx;
		this.presenter = presenter;
		// The presenter's getIView is typed as UiView, so this cast holds only when the presenter
		// was built with a YuanfenView, as YuanfenWidget does.
		this.view = (YuanfenView) presenter.getIView();
		initImageLoader();
	}

	public CardAdapter(Context ctx, Collection<? extends UserSimpleB> items,
			CardView cv, YuanfenPresenter presenter) {
		super(ctx, items);
		this.cardView = cv;
		this.context = ctx;
		this.presenter = presenter;
		this.view = (YuanfenView) presenter.getIView();
		initImageLoader();
	}

	private Context context;
	private ImageLoader imageLoader;
	private CardView cardView = null;
	private YuanfenPresenter presenter = null;
	private YuanfenView view;

	// 初始化ImageLoader
	private void initImageLoader() {
		imageLoader = new ImageLoader(R.drawable.avatar_default);
	}

	/**
	 * Stored as the card root's tag so a reused card skips the findViewById lookups; the widget
	 * reads it back from the same tag to reach the love and pass overlays.
	 */
	public class ViewHolder {
		private TextView nameAgeView, locationView, albumCountView,ageView;
		private CircleImageView avatarView;
		private ImageView loveView, passView;

		public ImageView getLoveImage() {
			return loveView;
		}

		public ImageView getPassImage() {
			return passView;
		}
	}

	@Override
	protected View a(int position, View convertView, ViewGroup parent) {
		final UserSimpleB usb = a().get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.card_item_layout, parent, false);
			viewHolder.nameAgeView = (TextView) convertView
					.findViewById(R.id.txt_name_age);
			viewHolder.locationView = (TextView) convertView
					.findViewById(R.id.txt_location);
			viewHolder.albumCountView = (TextView) convertView
					.findViewById(R.id.txt_album_count);
			viewHolder.ageView = (TextView) convertView
					.findViewById(R.id.txt_age);
			viewHolder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.imgView_avatar);
			viewHolder.avatarView.setCornerRadius(15, 15);
			viewHolder.loveView = (ImageView) convertView
					.findViewById(R.id.imageView_love);
			viewHolder.passView = (ImageView) convertView
					.findViewById(R.id.imageView_pass);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null item skips binding, so a reused card keeps the text and avatar it last showed.
		if (usb != null) {
			viewHolder.nameAgeView.setText(usb.getNickname() + "  ");
			// For example, age 25 and height 170 give "25", the txt_item_age string, four spaces,
			// "170cm", four spaces, then the income.
			viewHolder.ageView.setText(usb.getAge()+context.getResources().getString(R.string.txt_item_age)+"    "+usb.getHeight()+"cm    "+usb.getIncome());
			viewHolder.albumCountView.setText(usb.getTotal_albums() + "张");
			// Null and empty distance both hide the location row as GONE, so it takes no space on
			// the card.
			if (usb.getDistance() != null && !"".equals(usb.getDistance())) {
				viewHolder.locationView.setVisibility(View.VISIBLE);
				viewHolder.locationView.setText(usb.getDistance());
			} else {
				viewHolder.locationView.setVisibility(View.GONE);
			}
			imageLoader.displayImage(usb.getBig_avatar(), viewHolder.avatarView);
			viewHolder.avatarView.setTag(usb.getUid());
		}
		return convertView;
	}
}
