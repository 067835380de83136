/*
 * Lets the user replace their avatar, starting from the one shown from the app's stored avatar
 * URL. A new image comes from the camera or the gallery, and uploadTask sends it to the server.
 * Both pick paths leave the image in camera_temp.jpg on external storage. The camera writes there
 * directly, and the gallery path re-encodes the chosen bitmap to that file. uploadTask sends
 * whatever file is at that path. On a reply whose return is 1, it drops the old avatar's cache
 * entry, stores the new avatar URL in the app's user info and closes the activity.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltedex.network.NetworkManager;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyAvatar extends BaseActivity{
	private Button more_back;
	private Button take_picture;
	private Button photos;
	private Button upload;
	private LinearLayout imageViewBox;
	private ImageView user_avatar;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * The last gallery bitmap and camera drawable, which onDestroy clears.
	 */
	private Bitmap selectBitmap;
	private Drawable image ;
	/**
	 * URI of camera_temp.jpg, passed to the camera app as its output target.
	 */
	private Uri capture_uri;
	// 返回的信息
	private String error_message;
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.modifyavatar);
	        user_avatar = (ImageView) findViewById(R.id.user_avatar);
	        take_picture = (Button) findViewById(R.id.take_picture);
	        photos = (Button) findViewById(R.id.photos);
	        photos.setOnClickListener(new photosOnClickListener());
	        upload = (Button) findViewById(R.id.upload);
	        upload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new uploadTask().execute();
				}
			});
	        imageViewBox = (LinearLayout) findViewById(R.id.imageViewBox);
	        more_back = (Button) findViewById(R.id.more_back);
	        more_back.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        asyncImageLoader = new AsyncImageLoader(this);
	        take_picture.setOnClickListener(new take_pictureOnClickListener());
			String avatarUrl = raltedexApp.getUser_avatar();
			// The URL is both the loader key and the view's tag, so the callback can find
			// user_avatar inside imageViewBox by that tag.
			user_avatar.setTag(avatarUrl);
			Drawable cachedImage =  asyncImageLoader.loadDrawable(avatarUrl, avatarUrl, new AsyncImageLoader.ImageCallback()
			{
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageWithTag)
				{
					ImageView imageViewByTAG = (ImageView)imageViewBox.findViewWithTag(imageWithTag);
					
					if (imageViewByTAG != null && imageDrawable != null){
						imageViewByTAG.setImageDrawable(imageDrawable);
					}
				}
			});
			// Null means no image is ready yet; the placeholder shows until the callback delivers
			// one.
			if(cachedImage==null)
			{
				user_avatar.setImageResource(R.drawable.nopic);
			}
			else
			{
				user_avatar.setImageDrawable(cachedImage);
			}
	    }
	    @Override
		protected void onDestroy()
		{
			super.onDestroy();
			// Drops the references to the picked images and requests a collection so their memory
			// can be reclaimed.
			selectBitmap = null;
			image = null;
			System.gc();
		}
	    private void startSelectPic()
	    {
	    	// Request code 1 sends the picked content to the gallery branch of onActivityResult.
	    	Intent intent = new Intent();  
	        /* 开启Pictures画面Type设定为image */  
	        intent.setType("image/*");  
	        /* 使用Intent.ACTION_GET_CONTENT这个Action */  
	        intent.setAction(Intent.ACTION_GET_CONTENT);  
	        /* 取得相片后返回本画面 */  
	        startActivityForResult(intent, 1); 
	    }
	    
	    private void startCamera()
	    {
	    	try 
   	        {
	    		// Asks a camera app to write its photo to camera_temp.jpg under request code 0.
	    		// Any failure here is only logged.
	    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
	    		File out = new File(Environment.getExternalStorageDirectory(), "camera_temp.jpg");  
	    		capture_uri = Uri.fromFile(out);
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, capture_uri);          
	            startActivityForResult(intent, 0); 
		 
   	        } 
   	        catch (Exception e) 
   	        {
   	        	e.printStackTrace();
   	        }
	    }
	    
	    @Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent imageReturnedIntent)
		{
	    	// Code 0 comes from startCamera; any other code, such as 1 from startSelectPic, takes
	    	// the gallery branch.
	    	if(requestCode == 0) //拍照
	    	{
	    		// 0 is Activity.RESULT_CANCELED. Any other result reloads the photo from
	    		// camera_temp.jpg.
	    		if(resultCode == 0) //未做任何操作
				{
					return;
				}
	    		else
	    		{
	    			 // createFromPath returns null when the file is missing or cannot be decoded,
	    			 // which leads to the placeholder.
	    			 image = Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/camera_temp.jpg");
	    			 if(image==null)
	    			 {
	    				 user_avatar.setImageResource(R.drawable.nopic);
	    			 }
	    			 else
	    			 {
	    				 user_avatar.setImageDrawable(image);
	    			 }
	    		}
	    	}
	    	else
	    	{
	    		// -1 is Activity.RESULT_OK. Only then is the returned intent read for the chosen
	    		// image's URI.
	    		if(resultCode != -1) //未做任何操作
		    	{
		    		return;
		    	}
	    		Uri uri = imageReturnedIntent.getData();  
	            ContentResolver cr = this.getContentResolver();  
	            try
	            {  
	                /* 将Bitmap设定到ImageView */                
	            	selectBitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));  	            	
	            	if (selectBitmap == null)
	            	{
	            		user_avatar.setImageResource(R.drawable.nopic);
	            	}
	            	else
	            	{
	            		user_avatar.setImageBitmap(selectBitmap);	      
	            	}
	            	/* 将Bitmap存至硬盘 */                   
            		FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/camera_temp.jpg");  
            		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fos);  
            		if (selectBitmap != null)
            		{  
            			selectBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bufferedOutputStream);  
            			bufferedOutputStream.flush();  
            			bufferedOutputStream.close();  
            		}  
            		fos.close();
            		                      
	            }         
	            catch (Exception e) 
	            {  
	            	// Any failure to open, decode or write the image ends here with a toast, and
	            	// the displayed image stays as set before the failure.
	            	Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
	            }
	    	}	
		}
	    
	    class photosOnClickListener implements View.OnClickListener{
	    	
			@Override
			public void onClick(View v) {
				startSelectPic();
			}
	    }
	    class take_pictureOnClickListener implements View.OnClickListener{
	    	
			@Override
			public void onClick(View v) {
				startCamera();
			}
	    }
	    /**
	     * Uploads camera_temp.jpg as the multipart part image_1 with the avatar request. On
	     * success it updates the app's user info. STATE_FAIL carries the server's message to
	     * onPostExecute through error_message.
	     */
	    public class uploadTask extends AsyncTask<String, Void, Integer> {
			private static final int STATE_FINISH = 1;		// 完成
			private static final int STATE_FAIL = -1;	// 失败
			private static final int STATE_ERROR = 0;	// 错误
			private Dialog dialog;

			@Override
			protected void onPreExecute() {
				try {
					// Cancels any task recorded in currentTask and records this one. An exception
					// here is ignored so the upload still starts.
					currentTask.cancel(true);				
				} catch (Exception e) {						
				}
				currentTask = this;
				// The dialog is created only when a network is connected, so onPostExecute has to
				// check it for null.
				if(NetworkManager.isNetworkConnected(getApplicationContext())){
					dialog = new RaltedexMessage(ModifyAvatar.this).showLoading("正在上传头像,请耐心等待几分钟......");
				}
			}

			@Override
			protected Integer doInBackground(String... params) {
				JSONObject req = new JSONObject();
				try {
					// 发送请求
					req.put("act", "avatar");
					req.put("email", raltedexApp.getEmail());
					req.put("pwd", raltedexApp.getUser_pwd());
					ArrayList<Map<String,String>> fileList = new ArrayList<Map<String,String>>();
						
					Map<String,String> fileItem = new HashMap<String,String>();						
					fileItem.put("key", "image_1");
					fileItem.put("file", Environment.getExternalStorageDirectory() + "/camera_temp.jpg");
					fileList.add(fileItem);
					
					// A null reply, or any exception while sending or reading the reply, ends in
					// STATE_ERROR.
					JSONObject s_result = JSONReader.sendFile(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), fileList);
					// 验证是否完成
					if(s_result!=null)
					{						
						String user_avatar = s_result.getString("user_avatar");
		                
						// Only a return of 1 counts as success; any other value returns STATE_FAIL
						// with the server's message. On success, the cache entry is removed with
						// the avatar URL read from raltedexApp before setUserInfo receives the new
						// one.
						if(s_result.getInt("return")==1)
		                {
							//清除 原先的用户信息
			                asyncImageLoader.delectImageCache(ModifyAvatar.this,raltedexApp.getUser_avatar());
			                //设置用户资料						
			                raltedexApp.setUserInfo(
			                		raltedexApp.getUser_id(),
			                		raltedexApp.getEmail(),
			                		raltedexApp.getUser_pwd(),
			                		raltedexApp.getUser_name(),
			                		user_avatar,
			                		1);
		    				
		                }
		                else
		                {
		                	//返回错误信息
		                	error_message = s_result.getString("message");
		                	return STATE_FAIL;
		                }
					}
					else
					{
						return STATE_ERROR;
					}
				} catch (Exception e) {
					return STATE_ERROR;
				}

				return STATE_FINISH;
			}

			@Override
			protected void onPostExecute(Integer result) {
				try {
					// 关闭
					if(dialog!=null){
						dialog.dismiss();
					}					
					//获取任务执行后的返回值
					if(result==null){
						//提示错误
						Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
					}else{
						switch (result) {
							case STATE_FINISH:
								Toast.makeText(getApplicationContext(), "头像上传成功", Toast.LENGTH_LONG).show();
								// Only success closes the screen. Both error cases leave it open
								// with the current image so the user can upload again.
								ModifyAvatar.this.finish();
								break;
							case STATE_ERROR:
								// 错误
								Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
								break;
							case STATE_FAIL://失败时提示后台的错误提示
								Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_LONG).show();
								break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
}
