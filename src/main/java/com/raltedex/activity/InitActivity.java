/*
 * Splash screen that fetches startup settings and checks the server for a newer app version in
 * parallel, then moves on to ButtonOne. initApp runs on a plain thread and stores the server's
 * settings, city id, about text and news list on raltedexApp. LoadVersionTask asks for the server
 * version and either posts 999 to mHandler to move on or posts 888 to update_handler to offer an
 * upgrade. Accepting the offer runs DownUpdateFile, which saves the package to external storage
 * and hands it to the system installer. A failed request posts -1 to mHandler, which shows a
 * dialog offering to retry both requests or skip ahead.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.raltedex.entity.FHashMap;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class InitActivity extends BaseActivity {
	/**
	 * Bound to the main looper, so navigation and dialogs requested from the init thread or task
	 * callbacks run on the UI thread. Code 999 opens ButtonOne and finishes this screen; any other
	 * code shows the network error dialog.
	 */
	private Handler mHandler;
	/**
	 * Kept so that a second failure report, for example from both initApp and LoadVersionTask,
	 * does not stack another dialog while one is showing.
	 */
	private Dialog netDialog;
	/**
	 * Set true only when the user declines the upgrade. While it is true, a non-888 message to
	 * update_handler re-runs the version check unless one is loading.
	 */
	private boolean allow_load;
	private boolean loading;
	private int pendingCount;

	private ImageView imageview;
	private Handler update_handler;
	private int alpha = 255;
	private static final String TAG = "Init";

	 /**
	  * Window flags and the no-title feature are set before super.onCreate and setContentView
	  * because requestWindowFeature must come before content is added. Both handlers are built
	  * before the init thread and the version task start, since either may post to them at once.
	  */
	 protected void onCreate(Bundle savedInstanceState) {  
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	        requestWindowFeature(Window.FEATURE_NO_TITLE);  
	        super.onCreate(savedInstanceState);  
		mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 999) {
					Intent intent = new Intent(InitActivity.this, ButtonOne.class);
					InitActivity.this.startActivity(intent);
					InitActivity.this.finish();
				} else if (netDialog == null || netDialog.isShowing() == false) {
					AlertDialog.Builder builder = new AlertDialog.Builder(InitActivity.this);
					builder.setTitle("警告");
					builder.setMessage(R.string.net_error);
					builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Retry repeats both startup requests exactly as onCreate does.
							new Thread(new Runnable() { // 开一个线程，取得初始化数据
										public void run() {
											Looper.prepare();
											initApp();
										}
									}).start();
							new LoadVersionTask().execute();
						}
					});
					builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(InitActivity.this, ButtonOne.class);
							InitActivity.this.startActivity(intent);
							InitActivity.this.finish();
						}
					});
					netDialog = builder.create();
					netDialog.show();
				}
			}
		};
		allow_load = false;
		loading = false;
		 // Code 888 shows the upgrade prompt, at most one at a time, and blocks rechecks while it
		 // waits. Any other code re-runs the version check when allow_load permits.
		 update_handler = new Handler(Looper.getMainLooper()) {
		 public void handleMessage(Message msg) {
		 if (msg.what == 888) {
		 if (raltedexApp.isNeedUpdate() && raltedexApp.isUpdateTip()
		 && (tipDialog == null || tipDialog.isShowing() == false)) {
		 allow_load = false;
		 tipDialog = new RaltedexMessage(InitActivity.this).confirm("提示",
		 "有新版本，是否需要立即升级？", confirmListener, cancelListener);
		 }
		 } else {
		 if (loading == false && allow_load == true) {
		 new LoadVersionTask().execute();
		 }
		 }
		 }
		 };
		setContentView(R.layout.init);
		// initApp does blocking network work, so it runs off the main thread. Its success is
		// silent; only its failure reaches mHandler.
		new Thread(new Runnable() { // 开一个线程，取得初始化数据
					public void run() {
						Looper.prepare();
						initApp();
					}
				}).start();
		// Runs alongside initApp, and its result, not initApp's, decides when the screen moves on.
		new LoadVersionTask().execute();
	}

	/**
	 * Sends the stored email, password and current city with act init and copies the reply into
	 * raltedexApp. System settings are set first, so the city id can be read back from them. A
	 * null reply or any exception, including a missing about_info key, posts -1.
	 */
	public void initApp() {
		JSONObject req = new JSONObject();
		try {
			req.put("email", raltedexApp.getEmail());
			req.put("pwd", raltedexApp.getUser_pwd());
			req.put("cur_city_id", raltedexApp.getCurCityId());
			req.put("act", "init");

			JSONObject jsonObject = JSONReader.readJSON(this.getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"),
					req.toString(), true);
			if (jsonObject != null) {
				// 系统设置
				raltedexApp.getSysCfg().setJSON(jsonObject);

				// 城市id
				raltedexApp.setCurCityId(raltedexApp.getSysCfg().getCity_id());
				//关于信息
				raltedexApp.setAboutInfo(jsonObject.getString("about_info"));

				// 资讯列表
				if (jsonObject.has("newslist")) {
					// The shared list is cleared and refilled in place rather than replaced with a
					// new list object.
					List<FHashMap> siteNewsList = JSONReader.jsonToList(jsonObject.getJSONArray("newslist"));
					raltedexApp.getRaltedexNewsList().clear();
					raltedexApp.getRaltedexNewsList().addAll(siteNewsList);
				}
			} else {
				mHandler.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			Message msg = mHandler.obtainMessage();
			msg.what = -1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Downloads the package named by raltedexApp.getUpdateFile() behind a progress dialog the user
	 * can abort, then opens the saved file with the installer.
	 */
	protected class DownUpdateFile extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_BACK = 2;

		private Dialog dialog;
		private ProgressDialog progressDialog;
		private List<FHashMap> regionlist;
		private File installFile;
		private HttpURLConnection conn;
		private InputStream is;
		private FileOutputStream fos;
		private String downloadFile;

		protected void onPreExecute() {
			downloadFile = raltedexApp.getUpdateFile();

			progressDialog = new ProgressDialog(InitActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("系统升级");
			progressDialog.setMessage("正在下载升级文件");
			progressDialog.setMax(raltedexApp.getUpdateFileSize());
			progressDialog.setProgress(0);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			// Aborting cancels the task, so onPostExecute does not run and no installer opens.
			// Close errors are ignored, for example when a stream was never opened, and 999 moves
			// on to ButtonOne.
			progressDialog.setButton("终止下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cancel(true);
					try {
						conn.disconnect();
						is.close();
						fos.close();
					} catch (Exception e) {
					}
					dialog.dismiss();
					mHandler.sendEmptyMessage(999);
				}
			});
			progressDialog.show();
		}

		protected Integer doInBackground(String... params) {

			// Saves into a raltedex folder on external storage, creating it if needed, and
			// overwrites updata.apk on each run.
			File downloadDir = new File(Environment.getExternalStorageDirectory(), "raltedex");
			if (!downloadDir.exists()) {
				downloadDir.mkdir();
			}
			installFile = new File(downloadDir, "updata.apk");
			// Only an IOException or a malformed URL yields STATE_ERROR.
			try {
				URL url = new URL(downloadFile);

				try {
					conn = (HttpURLConnection) url.openConnection();
					is = conn.getInputStream();

					fos = new FileOutputStream(installFile);
					byte buf[] = new byte[256];
					conn.connect();
					if (conn.getResponseCode() >= 400) {
						Toast.makeText(InitActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
					} else {
						// Copies chunks of up to 256 bytes until read returns 0 or -1, and
						// publishes progress once per chunk; onProgressUpdate ignores the counter
						// value.
						int counter = 1;
						while (is != null) {
							int numRead = is.read(buf);
							if (numRead <= 0) {
								break;
							} else {
								fos.write(buf, 0, numRead);
							}
							publishProgress(counter);
							counter++;
						}
					}

					conn.disconnect();
					fos.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					return STATE_ERROR;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		/**
		 * Adds a fixed 256 per chunk, so progress counts chunks rather than bytes. For example,
		 * reads of 256, 256, 256 and 232 bytes advance it by 1024.
		 */
		public void onProgressUpdate(Integer... progress) {
			progressDialog.incrementProgressBy(256);

		}

		/**
		 * STATE_BACK is handled like STATE_FINISH, and any other result shows a failure alert.
		 * Exceptions are swallowed, so a failed dismiss or launch does not crash the activity.
		 */
		protected void onPostExecute(Integer result) {
			try {
				progressDialog.dismiss();

				switch (result.intValue()) {
				case STATE_BACK:
				case STATE_FINISH:
					Toast.makeText(getApplicationContext(), "下载成功!", Toast.LENGTH_LONG).show();
					openFile(installFile);
					break;
				default:
					new RaltedexMessage(InitActivity.this).alert("下载失败", "下载失败");
					break;
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Views the file as an Android package, which opens the installer; FLAG_ACTIVITY_NEW_TASK
		 * is added because the intent uses a file URI with that package type.
		 */
		private void openFile(File file) {
			Log.e("OpenFile", file.getName());
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	 private Dialog tipDialog = null;
	 private DialogInterface.OnClickListener confirmListener = new
	 DialogInterface.OnClickListener() {
	
	 public void onClick(DialogInterface dialog , int which){
	 dialog.dismiss();
	 new DownUpdateFile().execute();
	 }
	 };
	
	 /**
	  * Asks the server (act version) for the latest version, the package file name and its size,
	  * then either offers the upgrade or moves on.
	  */
	 class LoadVersionTask extends AsyncTask<String, Void, Integer> {
	 private static final int STATE_ERROR = 0;
	 private static final int STATE_FINISH = 1;
	 private JSONObject jsonObject;
	 private int version;
	 private String filename;
	 private String filesize;
	
	 /**
	  * Cancels the task last stored in currentTask and takes its place; an exception, such as when
	  * none is stored yet, is ignored.
	  */
	 protected void onPreExecute() {
	 try {
	 currentTask.cancel(true);
	 } catch (Exception e) {
	 }
	 currentTask = this;
	 }
	
	 protected Integer doInBackground(String... params) {
	 JSONObject req = new JSONObject();
	 try {
	 req.put("act", "version");
	 jsonObject = JSONReader.readJSON(getApplicationContext(),
	 raltedexApp.getConfig().getProperty("server_url"),
	 req.toString(), true);
	 if (jsonObject == null) {
	 return STATE_ERROR;
	 } else {
	 // All three keys are read here, so a reply missing any of them throws and returns
	 // STATE_ERROR.
	 version = jsonObject.getInt("serverVersion");
	 filename = jsonObject.getString("filename");
	 filesize = jsonObject.getString("filesize");
	 return STATE_FINISH;
	 }
	 } catch (Exception e) {
	 e.printStackTrace();
	 return STATE_ERROR;
	 }
	 }
	
	 protected void onPostExecute(Integer result) {
	 try {
	 if (result == null) {
	 Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG)
	 .show();
	 } else {
	 switch (result.intValue()) {
	 case STATE_FINISH:
	 // With update tips off, the check is skipped and 999 moves on at once.
	 if (raltedexApp.isUpdateTip() && jsonObject.has("serverVersion")) {
	
	 if (jsonObject.has("serverVersion") && jsonObject.has("filename")
	 && jsonObject.has("filesize")) {
	 Message message = new Message();
	 // The upgrade is offered only when filesize is not "false" and parses to a positive number,
	 // the server version is above system_version, and the file name is longer than 20 characters.
	 // For example, version 5 against 3 with filesize 2048 posts 888, while version 3 posts 999. A
	 // non-numeric number here throws, is caught below, and no message is sent.
	 if (!"false".equals(filesize)) {
	 int currentVersion = Integer.valueOf(raltedexApp.getConfig().getProperty(
	 "system_version"));
	 if (Integer.valueOf(filesize).intValue() > 0 && version > currentVersion
	 && filename != null && filename.length() > 20) {
	
	 // 有更新提示
	 raltedexApp.setNeedUpdate(true);
	 // Stored on raltedexApp because DownUpdateFile reads the URL and size from there.
	 raltedexApp.setUpdateFile(filename);
	 raltedexApp.setUpdateFileSize(Integer.valueOf(filesize));
	 message.what = 888;
	 update_handler.sendMessage(message);
	 } else {
	 message.what = 999;
	 mHandler.sendMessage(message);
	
	 }
	 } else {
	 message.what = 999;
	 mHandler.sendMessage(message);
	
	 }
	 }
	 } else {
	 mHandler.sendEmptyMessage(999);
	 }
	 break;
	 // Posts -1 so that mHandler offers retry or skip.
	 case STATE_ERROR:
	 Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG)
	 .show();
	 mHandler.sendEmptyMessage(-1);
	 }
	 }
	 } catch (Exception e) {
	 e.printStackTrace();
	 }
	 loading = false;
	 }
	 }

	/**
	 * Declining moves on to ButtonOne and sets allow_load, so later non-888 update_handler
	 * messages may recheck the version.
	 */
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog , int which){
			allow_load = true;
			dialog.dismiss();
			Message msg = mHandler.obtainMessage();
			msg.what = 999;
			mHandler.sendMessage(msg);

		}
	};
}
