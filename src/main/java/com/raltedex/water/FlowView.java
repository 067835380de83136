package com.raltedex.water;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.raltedex.utils.ImageCache;

/**
 * 瀑布流中的一张图片
 */
public class FlowView extends ImageView {
	private FlowTag flowTag;
	private int columnIndex;
	private int rowIndex;
	private Handler viewHandler;
	private Bitmap bitmap;

	public FlowView(Context context) {
		super(context);
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
	}

	public FlowTag getFlowTag() {
		return flowTag;
	}

	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
	}

	// 子线程取图（ImageCache 的文件缓存或网络）并缩放到列宽，回到界面线程显示；notify 时发消息 1 让页面把视图放进列中
	private void load(final boolean notify) {
		new Thread() {
			@Override
			public void run() {
				Drawable d = ImageCache.loadDrawable((Activity) getContext(), flowTag.getImageURL());
				if (!(d instanceof BitmapDrawable)) {
					return;
				}
				Bitmap src = ((BitmapDrawable) d).getBitmap();
				final int h = src.getHeight() * flowTag.getItemWidth() / src.getWidth();
				final Bitmap b = Bitmap.createScaledBitmap(src, flowTag.getItemWidth(), h, true);
				viewHandler.post(new Runnable() {
					@Override
					public void run() {
						bitmap = b;
						setImageBitmap(b);
						if (notify) {
							viewHandler.sendMessage(viewHandler.obtainMessage(1, rowIndex, h, FlowView.this));
						}
					}
				});
			}
		}.start();
	}

	public void LoadImage() {
		load(true);
	}

	// 被回收过才重新加载
	public void Reload() {
		if (bitmap == null) {
			load(false);
		}
	}

	public void recycle() {
		setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
