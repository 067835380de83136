package com.raltedex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 热门/最新开关：选中为热门（红），未选中为最新（蓝）；点击切换并通知监听者
 */
public class SwitchButton extends View {
	private boolean checked;
	private String name;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	// 只改显示，不通知：TagsDetails 在 share_thumbs 赋值前调用它
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void SetOnChangedListener(String name, OnChangedListener listener) {
		this.name = name;
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(name, checked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (64 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 2f;
		paint.setColor(checked ? 0xFFE8554E : 0xFF3A8EE6);
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(r);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(checked ? "热门" : "最新", getWidth() / 2f, r - (paint.ascent() + paint.descent()) / 2, paint);
	}

	public interface OnChangedListener {
		void OnChanged(String strName, boolean CheckState);
	}
}
