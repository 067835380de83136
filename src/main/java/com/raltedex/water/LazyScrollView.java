package com.raltedex.water;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 瀑布流的滚动视图：手指抬起、滚动停下后报告到顶、到底或中间；滚动时转发 onAutoScroll。
 */
public class LazyScrollView extends ScrollView {
	private View view;
	private OnScrollListener onScrollListener;
	private int lastY;

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	// 每 200ms 看一次位置，直到惯性滚动停下再判断
	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() != lastY) {
				lastY = getScrollY();
				postDelayed(this, 200);
			} else if (onScrollListener != null) {
				if (view.getMeasuredHeight() <= getScrollY() + getHeight()) {
					onScrollListener.onBottom();
				} else if (getScrollY() == 0) {
					onScrollListener.onTop();
				} else {
					onScrollListener.onScroll();
				}
			}
		}
	};

	// 取得内容视图并监听手指抬起
	public View getView() {
		view = getChildAt(0);
		if (view != null) {
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						lastY = -1;
						removeCallbacks(check);
						postDelayed(check, 200);
					}
					return false;
				}
			});
		}
		return view;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
	}

	public interface OnScrollListener {
		void onBottom();

		void onTop();

		void onScroll();

		void onAutoScroll(int l, int t, int oldl, int oldt);
	}
}
