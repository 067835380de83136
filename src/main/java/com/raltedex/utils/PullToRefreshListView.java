package com.raltedex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 优惠券点评列表的类型，仅作 BindYouhuiCommentListAdapter 的参数
 */
public class PullToRefreshListView extends ListView {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
