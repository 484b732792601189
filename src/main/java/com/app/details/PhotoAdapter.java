/*
 * Fills the details photo grid from a user's album list. setPhotoList stores the list and asks the
 * grid to redraw. getView reuses cells through a holder, loads each photo's small image and tags
 * the photo view with its position. A tap reaches onClick, which reads that tag back and passes
 * the position to the DetailsPresenter shared with the details widget.
 */
package com.app.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.activity.base.ImageLoader;
import com.app.model.protocol.bean.AlbumPhotoB;
import com.app.res.R;
import com.app.ui.ViewStyler;
import com.app.widget.CircleImageView;

import java.util.List;

public class PhotoAdapter extends BaseAdapter implements View.OnClickListener {

	private DetailsPresenter presenter = null;
	private List<AlbumPhotoB> photoList = null;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;

	/**
	 * Caches a cell's child views on the cell's tag, so reused cells skip findViewById.
	 */
	private class PhotoHolder {
		public CircleImageView photoView;
		public View moreView;
	}

	public PhotoAdapter(Context context, DetailsPresenter detailsPresenter) {
		presenter = detailsPresenter;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(R.drawable.avatar_default);
	}

	public void setPhotoList(List<AlbumPhotoB> photoList) {
		this.photoList = photoList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == photoList ? 0 : photoList.size();
	}

	@Override
	public Object getItem(int position) {

		// Always returns null; clicks are handled through the position stored on the view's tag
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoHolder holder = null;
		// A recycled cell already carries its holder from the inflate branch, so only new cells
		// run the lookups and styling.
		if (null == convertView) {
			holder = new PhotoHolder();
			convertView = inflater.inflate(R.layout.details_photos_item, parent, false);
			holder.photoView = (CircleImageView) convertView
					.findViewById(R.id.img_details_photos_photo);
			holder.photoView.setCornerRadius(5, 5);
			holder.photoView.setOnClickListener(this);
			ViewStyler.applyStyle(holder.photoView);
			holder.moreView = convertView.findViewById(R.id.txt_details_photo_more);

			convertView.setTag(holder);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}

		// With more than five photos, the fifth cell (index 4) shows the "more" overlay and gets
		// tag -1. The presenter then receives -1 instead of 4; for example, seven photos tag that
		// cell -1, while five photos tag it 4.
		if (position == 4 && photoList.size() > 5) {
			holder.moreView.setVisibility(View.VISIBLE);
			holder.photoView.setTag(-1);
		} else {
			holder.photoView.setTag(position);
			holder.moreView.setVisibility(View.GONE);
		}
		holder.photoView.setImageResource(R.drawable.avatar_default);
		imageLoader.displayImage(photoList.get(position).getSmall(), holder.photoView);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// A view with no tag is ignored.
		Object obj = v.getTag();
		if (null == obj)
			return;
		int position = -1;
		try {
			// The tag is the Integer set in getView, so its string form parses back to the same
			// number. Any exception, including one thrown by the presenter, is caught and only
			// printed.
			position = Integer.parseInt(obj.toString());
			presenter.onPhotoClick(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
