package com.raltedex.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片处理
 */
public class ImageGen {
	/** 返回旋转 degrees 度后的新图片（调用者随后回收原图） */
	public static Bitmap gerZoomRotateBitmap(Bitmap src, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		return bitmap == src ? src.copy(src.getConfig(), true) : bitmap;
	}
}
