/*
 * Loads drawables from URLs and keeps soft references to them in a map keyed by URL. loadDrawable
 * returns a cached drawable at once. Otherwise it returns null and starts a thread that downloads
 * with loadImageFromUrl, caches the result and posts it through a Handler to the callback.
 * delectImageCache deletes only a file in the activity's cache directory and leaves the memory map
 * untouched.
 */
package com.raltedex.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {

	// SoftReference是软引用，是为了更好的为了系统回收变量
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	private Activity activity;

	public AsyncImageLoader(Activity activity) {
		this.activity = activity;
	}

	// 加载图片
	public Drawable loadDrawable(final String imageWithTag, final String imageUrl,
			final ImageCallback imageCallback) {
		// 首先在缓存里查找，如果有就直接用
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// The garbage collector may clear a soft reference, so get() can give null. In that
			// case the key stays in the map and the image is loaded again.
			Drawable cachedDrawable = softReference.get();
			if (cachedDrawable != null) {
				return cachedDrawable;
			}
		}
		// 缓存里没有则加载新的
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj,imageWithTag);
			}
		};
		// 开启新的线程去加载
		new Thread() {
			public void run() {
				try {
					// 调用下面的方法，去加载图片
					Drawable drawable = loadImageFromUrl(imageUrl);
					// If the download yields null, no message is sent and the callback is never
					// called.
					if (drawable != null) {
						// 放入内存缓存
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						Message message = handler.obtainMessage(0, drawable);
						// 发送消息
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// Null means the image is still loading; it arrives through the callback.
		return null;
	}

	// 缓存以地址为键，图片相同但地址不同时会重新去http请求
	// 加载图片
	public Drawable loadImageFromUrl(String url) {
		try {
			InputStream inputStream = null;
			try {
				URL m = new URL(url);
				// If opening the URL fails, the exception is printed and inputStream stays null.
				inputStream = (InputStream) m.getContent();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 从流创建一个Drawable
			Drawable drawable = Drawable.createFromStream(inputStream, "src");
			if (inputStream != null) {
				inputStream.close();
			}
			return drawable;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The tag passed to loadDrawable comes back unchanged, so the caller can find the view the
	 * image belongs to.
	 */
	public interface ImageCallback {
		// 图片加载完后回调这个方法
		public void imageLoaded(Drawable drawable, String imageTag);
	}

	/**
	 * 清除指定图片的缓存文件
	 */
	public void delectImageCache(Activity activity, String url) {
		// 获取App的cache目录
		File cacheDir = activity.getCacheDir();

		// produce a unique file name from the url
		File file = new File(cacheDir.getPath(), Comm.md5(url));
		// Uses the same name, Comm.md5(url) inside the cache directory, that
		// ImageCache.loadDrawable writes.
		file.delete();

	}
}
