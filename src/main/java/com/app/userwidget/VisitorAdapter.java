/*
 * Grid adapter for visitor avatars that reads each visitor from UserMainPresenter instead of
 * holding its own list. Non-VIP users see at most five cells, and whenever more than five visitors
 * exist, the fifth cell shows a see-more label. Any avatar tap goes to the presenter's VIP check.
 */
package com.app.userwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.activity.base.ImageLoader;
import com.app.model.ViewUtil;
import com.app.model.protocol.bean.GuestB;
import com.app.res.R;
import com.app.ui.ViewStyler;
import com.app.widget.CircleImageView;

public class VisitorAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater = null;
	private UserMainPresenter presenter;
	private ImageLoader imageLoader;

	public VisitorAdapter(Context context, UserMainPresenter presenter, ImageLoader imageLoader) {
		this.presenter = presenter;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * For example, 8 visitors give 5 cells for a non-VIP user and 8 for a VIP; 3 visitors give 3
	 * either way.
	 */
	@Override
	public int getCount() {
		// 控制VIP显示
		if (presenter.isVip() == false && presenter.getVisitorCount() > 5) {
			return 5;
		}
		return presenter.getVisitorCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When no visitor exists at this position, the row is not built and convertView is
		// returned as it was passed in.
		GuestB currGuest = presenter.getVisitor(position);
		if (currGuest != null) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.visitor_photos_item, null);
			}

			CircleImageView cimgGuestAvatar = (CircleImageView) ViewUtil.findView(convertView, R.id.img_details_photos_photo);
			ViewStyler.applyStyle(cimgGuestAvatar);
			TextView txt_watch_more = (TextView) ViewUtil.findView(convertView, R.id.txt_user_photo_more);

			// The see-more cell drops its uid tag; every other cell tags its avatar with the
			// visitor's uid.
			if (position == 4 && presenter.getVisitorCount() > 5) {
				cimgGuestAvatar.setTag(null);
				txt_watch_more.setVisibility(View.VISIBLE);
			} else {
				cimgGuestAvatar.setTag(currGuest.getUid());
				txt_watch_more.setVisibility(View.GONE);
			}
			cimgGuestAvatar.setOnClickListener(this);
			// Setting the default first keeps a recycled row from showing the previous visitor's
			// picture until the loader sets the new one.
			cimgGuestAvatar.setImageResource(R.drawable.avatar_default);
			imageLoader.displayImage(currGuest.getAvatar(), cimgGuestAvatar);
		}
		return convertView;
	}

	/**
	 * Which avatar was tapped does not matter; every tap runs the same VIP check.
	 */
	@Override
	public void onClick(View v) {
		presenter.onVipCheck();
	}

}
