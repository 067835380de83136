package com.raltedex.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * FWThumbsView 中可复用的缩略图
 */
public class MyImageView extends ImageView {
	public MyImageView(Context context) {
		super(context);
	}
}
