/*
 * Adapts a list of drawables to a Gallery, with one full-size ImageView per entry and the position
 * used as item id. The list is held by reference, so changes the caller makes to it show on the
 * next getCount or getView.
 */
package com.raltedex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * 广告横幅：每张图一个 ImageView，图为 null 时显示为空
 */
public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private List<Drawable> list;

	public GalleryAdapter(Context context, List<Drawable> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Scale type and layout params are applied on every call, to new and recycled views alike,
		// so each cell fills the Gallery with its image stretched to fit.
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		// A null entry clears any image left on a recycled view.
		imageView.setImageDrawable(list.get(position));
		return imageView;
	}
}
