package com.raltedex.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Two-level image cache: a file in the app cache dir named by the URL's md5, falling back to a
 * network download.
 */
public class ImageCache {
	
	
	private Activity activity;
		
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ImageCache(Activity activity){
		this.activity=activity;
	}

	//先读本地缓存文件，没有则下载并保存到缓存目录
	public static Drawable loadDrawable(Activity activity,String url){
		Drawable drawable=null;
		//获取App的cache目录
		File cacheDir = activity.getCacheDir();
				
		if (url == null|| "".equals(url)){
			return null;
		}
		//produce a unique file name from the url
		FileInputStream fis=null;	
		try {
			File file = new File(cacheDir.getPath(), Comm.md5(url));			
			// canRead is false when no file exists, so a missing cache entry goes to download.
			if(file.canRead()){ //do we have local cache
				fis = new FileInputStream(file);
				drawable = Drawable.createFromStream(fis, url);
				fis.close();					
			}else{ //download it from the internet.
				InputStream is = null;
				try {
					URL m = new URL(url);
					is =  (InputStream) m.getContent();
					// 从流创建一个Drawable					
					drawable = Drawable.createFromStream(is, url);
					
					// The file is created before the cast below. If the stream is not a bitmap,
					// the cast throws and the catch deletes the file, so a later load downloads
					// the image again.
					FileOutputStream fos=new FileOutputStream(file);
					//drawable 转为bitmap				
					Bitmap b = ((BitmapDrawable)drawable).getBitmap();
					//bitmap 保存
					BufferedOutputStream bos = new BufferedOutputStream(fos); 
		            if (b != null) {                      
		                // Saved as PNG whatever the source format was; quality is ignored for PNG.
		                b.compress(Bitmap.CompressFormat.PNG, 100, bos);                      
		                bos.flush(); 
		                bos.close();                      
		            }						
		            
					fos.close();	       			
					is.close();					
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
				}
							
			}
		 }catch (Exception e) {
			 e.printStackTrace();
		 }
		
		return drawable;		 
	}
	
	
	/**
	 * Unlike AsyncImageLoader, there is no memory cache: every call starts a thread, and the
	 * result is always null.
	 */
	public Drawable loadDrawable(final String imageWithTag,final String imageUrl,final ImageCallback imageCallback){
			//加载图片，加载完后通过handler回调
		 final Handler handler=new Handler(){
			public void handleMessage(Message message){
				imageCallback.imageLoaded((Drawable)message.obj, imageWithTag);
			}
		};
		//开启新的线程去加载
		new Thread(){
			public void run(){
				try {
					//调用上面的方法，去加载图片
					Drawable drawable=loadDrawable(activity,imageUrl);					
					// On failure no message is sent, so the caller is never notified.
					if(drawable!=null){
						Message message=handler.obtainMessage(0, drawable);
						//发送消息
						handler.sendMessage(message);
					}				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}.start();
		return null;		
	}
	
	
    public interface ImageCallback{
		//图片加载完后回调这个方法
		public void imageLoaded(Drawable drawable,String imageWithTag);
	}
    
    /**
     * 清除指定图片的缓存文件
     */
    public void delectImageCache(Activity activity,String url){
    	//获取App的cache目录
		File cacheDir = activity.getCacheDir();
		
    	// produce a unique file name from the url
		File file = new File(cacheDir.getPath(), Comm.md5(url));
		// The next load then downloads the image again and rewrites the file.
		file.delete();    
    }
      
}
