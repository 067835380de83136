package com.raltedex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 广告横幅的 Gallery
 */
public class MyGalleryView extends Gallery {
	public MyGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
