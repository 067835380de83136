/*
 * Lets a logged-in user write a short text share, optionally attach a photo taken with the camera
 * or picked from the gallery, rotate it, and upload it. startCamera and startSelectPic launch the
 * external pickers. onActivityResult then decodes a reduced copy, writes it to raltedex_image.jpg
 * on external storage, keeps it in pic and sets hasPicture to 1. On publish, a thread running
 * SaveImageRunnable rewrites that file from pic, including any rotation. addshareTask waits for
 * that thread before sending, and attaches the file only when hasPicture is 1.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.ImageGen;
import com.raltedex.utils.JSONReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TakePhotos extends BaseActivity {
	private FrameLayout select_menu;
	private FrameLayout take_menu;
	private EditText content_editText;// 微博内容
	private Button publish_button;// 微博发表
	private ImageButton take_photos_imagebutton;
	private ImageButton album_imagebutton;
	private Button at; // 微博@好友
	private Button doubleJing; //微博话题
	private TextView textcounts; //微薄数字
	private Button takephotos_back;
	private ImageView take_image; // 照片展示
	private ImageButton take_close;
	/**
	 * The bitmap shown in take_image and written to disk on publish; each rotation replaces it,
	 * and take_close and onDestroy set it to null.
	 */
	private Bitmap pic; // 图片
	private Bitmap image; // 旋转图片
	/**
	 * File URI passed to the camera as its output target; onActivityResult rebuilds the same path
	 * itself rather than reading this field.
	 */
	private Uri capture_uri; // 图片
	private RadioGroup photos_style;
	private RadioButton usual_picture; //常规照片
	private RadioButton my_collocation; //搭配分享
	private RadioButton my_picture; //我的真相
	private int counter = 0;
	private Bitmap selectBitmap; //选择图片icon
	/**
	 * Thread running SaveImageRunnable; addshareTask joins it so the upload reads the image only
	 * after it has been written.
	 */
	private Thread saveTask;
	private String content; //分享内容
	/**
	 * Sent as pub_out_check: 1 when the user picks the sync button in the publish dialog, 0 when
	 * they pick the other button.
	 */
	private int isShareToweibo = 0; //默认不同步到微博
	
	private Button tongbu_do; //同步提示按钮
	/**
	 * Set to 1 only after onActivityResult has written a decoded picture to disk; addshareTask
	 * uses it to choose between a file upload and a text-only request.
	 */
	private int hasPicture = 0; //是否选择了图片，默认为没有
	
	/**
	 * Sent to the server as cate_type; the radio listener sets it to default, dapei or look.
	 */
	private String cate_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takephotos);
		photos_style = (RadioGroup) findViewById(R.id.photos_style);
		usual_picture = (RadioButton) findViewById(R.id.usual_picture);
		my_collocation = (RadioButton) findViewById(R.id.my_collocation);
		my_picture = (RadioButton) findViewById(R.id.my_picture);
		// Keeps the three custom radio drawables in step with the checked button and records the
		// matching category string.
		photos_style.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == usual_picture.getId())
				{
					cate_type = "default";
					usual_picture.setButtonDrawable(R.drawable.radio_button_selected);
					my_collocation.setButtonDrawable(R.drawable.radio_button_unselected);
					my_picture.setButtonDrawable(R.drawable.radio_button_unselected);
				}
				else if(checkedId == my_collocation.getId())
				{
					cate_type = "dapei";
					usual_picture.setButtonDrawable(R.drawable.radio_button_unselected);
					my_collocation.setButtonDrawable(R.drawable.radio_button_selected);
					my_picture.setButtonDrawable(R.drawable.radio_button_unselected);
				}else if(checkedId == my_picture.getId())
				{
					cate_type = "look";
					usual_picture.setButtonDrawable(R.drawable.radio_button_unselected);
					my_collocation.setButtonDrawable(R.drawable.radio_button_unselected);
					my_picture.setButtonDrawable(R.drawable.radio_button_selected);
				}
				
			}
		});
		take_image = (ImageView) findViewById(R.id.take_image);
		take_menu = (FrameLayout) findViewById(R.id.take_menu);

		select_menu = (FrameLayout) findViewById(R.id.select_menu);
		take_close = (ImageButton) findViewById(R.id.take_close);
		// Discards the current photo: returns to the picker menu and resets hasPicture so the next
		// publish sends text only.
		take_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_menu.setVisibility(View.VISIBLE);
				take_menu.setVisibility(View.GONE);
				selectBitmap = null;
				pic = null;
				hasPicture = 0;
				System.gc();
			}
		});
		
		takephotos_back = (Button) findViewById(R.id.takephotos_back);
		takephotos_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		content_editText = (EditText) findViewById(R.id.content_editText);
		publish_button = (Button) findViewById(R.id.publish_button);
		publish_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果没有登录，需要先登录或注册
				if(raltedexApp.getUser_id()==0){
					Toast.makeText(TakePhotos.this,
							"请先登录再发表分享",
							Toast.LENGTH_LONG).show();
					Intent intent=new Intent();
					intent.setClass(TakePhotos.this, LoginActivity.class);
					startActivity(intent);
				}else{
					//已经登录
					content = content_editText.getText().toString();
					// Empty text is rejected with a toast; text made only of spaces passes this
					// check.
					if (!"".equals(content)) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(
								TakePhotos.this);
						builder.setTitle("提示");
						builder.setMessage("是否将分享内容同步到微博？如未绑定微博，则无法同步！");
						// Both dialog buttons run the same sequence and differ only in
						// isShareToweibo; the save thread is started before the task because the
						// task joins it.
						builder.setPositiveButton("同步",
								new DialogInterface.OnClickListener() { // 同步
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										isShareToweibo = 1;
										saveTask = new Thread(new SaveImageRunnable());
										saveTask.start();
										new addshareTask().execute();
									}
								});

						builder.setNegativeButton("不同步",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										isShareToweibo = 0;
										saveTask = new Thread(new SaveImageRunnable());
										saveTask.start();
										new addshareTask().execute();
									}
								});
                        builder.create().show();
						
						
					} else {
						Toast.makeText(TakePhotos.this, "请输入分享信息",
								Toast.LENGTH_LONG).show();
					}
				}
				
			}
		});
		take_photos_imagebutton = (ImageButton) findViewById(R.id.take_photos_imagebutton);
		take_photos_imagebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before launching so that a cancelled or failed capture leaves no picture
				// flagged for upload.
				hasPicture = 0; //拍照成功后才变为1
				startCamera();
			}
		});

		album_imagebutton = (ImageButton) findViewById(R.id.album_imagebutton);
		album_imagebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hasPicture = 0; //选图成功后才设置有图片
				startSelectPic();
			}
		});
		at = (Button) findViewById(R.id.at);
		at.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inserts at the start of the current selection; selected text is kept and the
				// marker goes before it.
				Editable eb = content_editText.getEditableText();
				int startPosition = content_editText.getSelectionStart();
				eb.insert(startPosition, "@");
			}
		});
		doubleJing = (Button) findViewById(R.id.doubleJing);
		doubleJing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable eb = content_editText.getEditableText();
				int startPosition = content_editText.getSelectionStart();
				eb.insert(startPosition, "##");
			}
		});
		textcounts= (TextView) findViewById(R.id.textcounts);
		// Shows how many of the 140 allowed characters remain and trims input beyond that limit.
		content_editText.addTextChangedListener(new TextWatcher() {  
            private int num = 140;  
            private CharSequence temp;  
            private int selectionStart ;  
            private int selectionEnd ; 


          public void onTextChanged(CharSequence s, int start, int before, int count) {  
             temp = s;  
          }  
          
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {  

          }  
          @Override
          public void afterTextChanged(Editable s) {  
        	  // Example: 135 characters show 5; a paste that reaches 142 briefly shows -2 before
        	  // trimming.
        	  int number = num - s.length();  
              textcounts.setText("" + number);  
              selectionStart = content_editText.getSelectionStart();  
              selectionEnd = content_editText.getSelectionEnd();  
              // Over the limit, it deletes the character before the cursor. Editing s inside
              // afterTextChanged calls this watcher again, so the trimming repeats one character
              // at a time until the length is back to 140.
              if (temp.length() > num) {  
                  s.delete(selectionStart - 1, selectionEnd);  
                  int tempSelection = selectionStart;  
                  content_editText.setText(s);  
                  content_editText.setSelection(tempSelection);
              } 
          }  
      });  

		Button leftRotate = (Button) findViewById(R.id.leftRotate);
		leftRotate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a rotated copy of pic, so a 400x300 bitmap becomes 300x400; the copy
				// replaces pic, which is why the save thread writes the rotated image.
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				image = null;
				image = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(),
						pic.getHeight(), matrix, true);
				pic = image;
				take_image.setImageBitmap(pic);
			}
		});
		Button rightRotate = (Button) findViewById(R.id.rightRotate);
		rightRotate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				image = null;
				image = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(),
						pic.getHeight(), matrix, true);
				pic = image;
				take_image.setImageBitmap(pic);
			}
		});
		
		//绑定同步按钮
		tongbu_do = (Button) findViewById(R.id.tongbu_do);
		tongbu_do.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the same login, empty-text and sync-choice steps as the publish button.
				publish_button.performClick();
			}
		});
	}

	private void startSelectPic() {
		// Lets any app that can return an image answer; the result comes back to onActivityResult
		// with request code 1.
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, 1);
	}

	private void startCamera() {
		/* 拍照后 */
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size shot to camera_temp.jpg on external storage; request
			// code 0 tells onActivityResult to read it from there.
			File out = new File(Environment.getExternalStorageDirectory()
					.getPath(), "camera_temp.jpg");
			capture_uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, capture_uri);
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(TakePhotos.this, "图片保存失败", Toast.LENGTH_LONG)
					.show();
		}

	}

	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Rotation passed to ImageGen.gerZoomRotateBitmap; it stays 0 in this method.
		float degrees = 0;
		// 拍照后保存的图片
		if (requestCode == 0) {
			// RESULT_CANCELED is 0, so any other result code leads to reading the camera file; a
			// cancelled capture leaves the screen unchanged.
			if (resultCode != 0) {
				Options opts = new Options();
				// A sample size above 1 makes the decoder return a subsampled image rather than
				// the full camera resolution, which reduces memory use.
				opts.inSampleSize = 5;
				Bitmap bm = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory().getPath()
						+ "/camera_temp.jpg", opts);
				try {
					FileOutputStream fos = new FileOutputStream(
							Environment.getExternalStorageDirectory()
									.getPath() + "/raltedex_image.jpg");
					Bitmap newBitmap = null;
					if (bm != null) {
						newBitmap = ImageGen.gerZoomRotateBitmap(bm, degrees);
					}
					// The decoded source is recycled once the derived bitmap exists; newBitmap
					// stays null if decoding failed.
					if (bm != null) {
						bm.recycle();
					}
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					// Writes the result as JPEG at quality 100 to raltedex_image.jpg, the file
					// that is later uploaded, then shows it and switches to the photo menu.
					if (newBitmap != null) {
						newBitmap.compress(CompressFormat.JPEG, 100, bos);
						bos.flush();
						bos.close();
						take_image.setImageDrawable(new BitmapDrawable(
								newBitmap));
						pic = newBitmap;
						select_menu.setVisibility(View.GONE);
						take_menu.setVisibility(View.VISIBLE);
						//成功保存，表示有图片了；
						hasPicture = 1;
					} else {
						// Nothing was decoded: shows the placeholder and returns to the picker
						// menu with hasPicture still 0.
						take_image
								.setImageResource(R.drawable.nopic);
						take_menu.setVisibility(View.GONE);
						select_menu.setVisibility(View.VISIBLE);
					}
					fos.close();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TakePhotos.this, "图片保存失败",
							Toast.LENGTH_LONG).show();
				}

			}
		} else if (resultCode == RESULT_OK) {
			// Any request code other than 0 with RESULT_OK is treated as the gallery pick, read
			// through the ContentResolver from the returned URI.
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				Options opts = new Options();
				opts.inSampleSize = 5;
				selectBitmap = BitmapFactory.decodeStream(
						cr.openInputStream(uri), null, opts);
				FileOutputStream fos = new FileOutputStream(
						Environment.getExternalStorageDirectory()
								.getPath() + "/raltedex_image.jpg");
				Bitmap newBitmap = null;
				if (selectBitmap != null) {
					newBitmap = ImageGen.gerZoomRotateBitmap(
							selectBitmap, degrees);
				}
				if (selectBitmap != null) {
					selectBitmap.recycle();
				}
				selectBitmap = null;
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				if (newBitmap != null) {
					newBitmap.compress(CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
					take_image
							.setImageDrawable(new BitmapDrawable(newBitmap));
					pic = newBitmap;
					select_menu.setVisibility(View.GONE);
					take_menu.setVisibility(View.VISIBLE);
					//成功保存，表示有图片了；
					hasPicture = 1;
				} else {
					take_image.setImageResource(R.drawable.nopic);
					take_menu.setVisibility(View.GONE);
					select_menu.setVisibility(View.VISIBLE);
				}
				fos.close();

			} catch (Exception e) {
				Toast.makeText(TakePhotos.this, "图片保存失败", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			// Covers a gallery pick that did not return RESULT_OK: it goes back to the picker
			// menu.
			take_menu.setVisibility(View.GONE);
			select_menu.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the bitmap references and asks for a garbage collection; the bitmaps are not
		// recycled here.
		if(selectBitmap!=null){
		selectBitmap = null;
		}
		if(image!=null){
			image=null;
		}
		if(pic!=null){
			pic=null;
		}
		System.gc();;
	}

	/**
	 * Rewrites raltedex_image.jpg from pic at quality 100, so a rotation applied after picking is
	 * what gets uploaded. With pic null, the stream still opens and truncates the file but nothing
	 * is written.
	 */
	public class SaveImageRunnable implements Runnable {
		public void run() {
			try {
				FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory()
						.getPath() + "/raltedex_image.jpg");
				Bitmap newBitmap = pic;
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				if (newBitmap != null) {
					newBitmap.compress(CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
				}
				fos.close();
			} catch (Exception e) {
				// Failures are only logged; the upload still runs with whatever file exists.
				e.printStackTrace();
				
			}
		}
	}

	/**
	 * Posts the share to server_url from the app config on a background thread, then reports the
	 * outcome on the UI thread.
	 */
	public class addshareTask extends AsyncTask<Integer, Void, Integer> {
		private String info;
		private int returnResult;
		private Dialog dialog;
		private JSONObject jsonObject;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;

		@Override
		protected Integer doInBackground(Integer... params) {
			JSONObject json = new JSONObject();
			int status;
			try {
				// Blocks until SaveImageRunnable has finished writing the image file.
				saveTask.join();
				json.put("act", "addshare");
				json.put("pwd", raltedexApp.getUser_pwd());
				json.put("content", content); // 分享内容
				json.put("email", raltedexApp.getEmail());
				json.put("source", "来自Android客户端"); // 平台来源
				json.put("cate_type",cate_type); //照片类型
				json.put("pub_out_check", isShareToweibo);//	是否同步到微博
				// With a picture, the file is sent as a part named image_1 alongside the JSON;
				// otherwise only the JSON is posted.
				if(hasPicture==1)
				{
				ArrayList<Map<String, String>> files = new ArrayList<Map<String, String>>();
				Map<String, String> fileItem = new HashMap<String, String>();
				fileItem.put("key", "image_1");
				fileItem.put("file", Environment.getExternalStorageDirectory()
						.getPath() + "/raltedex_image.jpg");
				files.add(fileItem);
				jsonObject = JSONReader.sendFile(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"), json
								.toString(), files);
				}else{
					jsonObject = JSONReader.readJSON(getApplicationContext(),
							raltedexApp.getConfig().getProperty("server_url"), json
									.toString(), true);
				}
				// Any exception, including a null reply or a missing return or info key, turns
				// into STATE_ERROR.
				returnResult = jsonObject.getInt("return");
				info = jsonObject.getString("info");

				status = STATE_FINISH;
			} catch (Exception e) {
				status = STATE_ERROR;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}

				// A null result shows the network error message.
				if (result == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					int status = result;
					switch (status) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(),
								"处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// Both branches show the server's info text, so success and refusal differ
						// only in the server's wording; in either case the screen closes.
						if (returnResult == 1) {
							Toast.makeText(TakePhotos.this,
									info,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TakePhotos.this,
									info,
									Toast.LENGTH_SHORT).show();
						}
						finish();
						hasPicture = 0;
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(),
								"处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
}
