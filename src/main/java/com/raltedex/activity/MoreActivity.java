/*
 * Shows the signed-in user's profile hub: the user name, four counters (fans, goods, follows,
 * photos) and buttons that open other screens. onCreate binds every view first and then starts
 * loadDataTask. The task sends a "login" request with the stored email and password off the UI
 * thread and keeps the four counts from the response's "home_user" object in fields. On success it
 * calls loadData to write them into the counter buttons. The exit button clears the stored user
 * info and closes the screen.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

/**
 * 更多
 *
 */
public class MoreActivity extends BaseActivity {

	private Button fans_count;
	private Button fans_btn;
	private Button goods_count;
	private Button goods_btn;
	private Button guanzhu_count;
	private Button guanzhu_btn;
	private Button photos_count;
	private Button photos_btn;
	private TextView user_name;
	private Button more_back;
	private Button comments;
	private Button mys;
	private Button sms;
	private Button modifyPhoto;
	private Button modifyPassword;
	private Button exit;
	/**
	 * Counts filled by loadDataTask on the worker thread. They stay 0 until a load succeeds and
	 * are read only by loadData on the UI thread.
	 */
	private int fans;
	private int follows;
	private int goods;
	private int photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// Each counter and its caption button get the same listener class, so tapping either the
		// number or the label opens the same screen.
		fans_count = (Button) findViewById(R.id.fans_count_more);
		fans_count.setOnClickListener(new fansOnClickListener());
		fans_btn = (Button) findViewById(R.id.fans_btn_more);
		fans_btn.setOnClickListener(new fansOnClickListener());

		goods_count = (Button) findViewById(R.id.goods_count_more);
		goods_count.setOnClickListener(new goodsOnClickListener());
		goods_btn = (Button) findViewById(R.id.goods_btn_more);
		goods_btn.setOnClickListener(new goodsOnClickListener());
		guanzhu_count = (Button) findViewById(R.id.guanzhu_count_more);
		guanzhu_count.setOnClickListener(new guanzhuOnClickListener());
		guanzhu_btn = (Button) findViewById(R.id.guanzhu_btn_more);
		guanzhu_btn.setOnClickListener(new guanzhuOnClickListener());
		photos_count = (Button) findViewById(R.id.photos_count_more);
		photos_count.setOnClickListener(new photosOnClickListener());
		photos_btn = (Button) findViewById(R.id.photos_btn_more);
		photos_btn.setOnClickListener(new photosOnClickListener());
		user_name = (TextView) findViewById(R.id.user_name);
		more_back = (Button) findViewById(R.id.more_back);
		more_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		comments = (Button) findViewById(R.id.comments);
		comments.setOnClickListener(new commentsOnClickListener());
		mys = (Button) findViewById(R.id.mys);
		mys.setOnClickListener(new mysOnClickListener());
		sms = (Button) findViewById(R.id.sms);
		sms.setOnClickListener(new smsOnClickListener());
		modifyPhoto = (Button) findViewById(R.id.modifyPhoto);
		modifyPhoto.setOnClickListener(new modifyPhotoOnClickListener());
		modifyPassword = (Button) findViewById(R.id.modifyPassword);
		modifyPassword.setOnClickListener(new modifyPasswordOnClickListener());
		exit = (Button) findViewById(R.id.exit);
		exit.setOnClickListener(new exitOnClickListener());
		// Started last so that every view is bound before onPostExecute calls loadData. The
		// credentials come from app state, for example the password ModifyPassword saves after a
		// change.
		new loadDataTask().execute(raltedexApp.getEmail(), raltedexApp.getUser_pwd());
	}

	/**
	 * 加载数据
	 *
	 */
	private void loadData() {

		// Runs on the UI thread from onPostExecute and turns each int into text, e.g. fans = 12
		// becomes "12".
		user_name.setText(raltedexApp.getUser_name());
		fans_count.setText(String.valueOf(fans));
		goods_count.setText(String.valueOf(goods));
		// The guanzhu counter shows the follows value.
		guanzhu_count.setText(String.valueOf(follows));
		photos_count.setText(String.valueOf(photos));
	}

	/**
	 * 我的粉丝点击
	 *
	 */
	class fansOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, FansList.class);
			// Passes the current user's id so the list opened is for this user.
			intent.putExtra("uid", raltedexApp.getUser_id());
			startActivity(intent);
		}

	}

	/**
	 * 我的关注点击
	 *
	 */
	class guanzhuOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Unlike the fans and goods screens, no uid is passed here.
			intent.setClass(MoreActivity.this, FollowActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 我的商品点击
	 *
	 */
	class goodsOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The goods and photos buttons open the same MyPhotos screen. Goods adds the extra
			// "goods" = 1, while the photos listener sends only the uid.
			intent.setClass(MoreActivity.this, MyPhotos.class);
            intent.putExtra("uid", raltedexApp.getUser_id());
            intent.putExtra("goods", 1);
			startActivity(intent);
		}

	}

	/**
	 * 我的晒图点击
	 *
	 */
	class photosOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, MyPhotos.class);
            intent.putExtra("uid", raltedexApp.getUser_id());
			startActivity(intent);
		}

	}

	/**
	 * 最近评论点击
	 *
	 */
	class commentsOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, CommentMys.class);
			startActivity(intent);
		}

	}

	/**
	 * 关注我的点击
	 *
	 */
	class mysOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Opens FansList with the same uid extra as the fans buttons.
			intent.setClass(MoreActivity.this, FansList.class);
			intent.putExtra("uid", raltedexApp.getUser_id());
			startActivity(intent);
		}

	}

	/**
	 * 我的私信点击
	 *
	 */
	class smsOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, PrivateLetters.class);
			startActivity(intent);
		}

	}

	/**
	 * 修改头像点击
	 *
	 */
	class modifyPhotoOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, ModifyAvatar.class);
			startActivity(intent);
		}

	}

	/**
	 * 修改密码点击
	 *
	 */
	class modifyPasswordOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, ModifyPassword.class);
			startActivity(intent);
		}

	}

	class exitOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Resets the stored user to id 0, null email, password, name and avatar, and 0 in the
			// last argument, where ModifyPassword's success path passes 1.
			raltedexApp.setUserInfo(0, null, null, null, null, 0);
			Toast.makeText(MoreActivity.this, "退出成功", Toast.LENGTH_LONG).show();
			finish();
		}

	}

	/**
	 * 加载数据task
	 *
	 */
	class loadDataTask extends AsyncTask<String, Integer, Integer> {
		private final static int STATE_FINISH = 1;

		private final static int STATE_ERROR = 0;
		private final static int STATE_FAIL = -1;

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels whatever task the activity last stored in currentTask before registering
				// this one. Any exception from that cancel is ignored.
				currentTask.cancel(true);
			} catch (Exception ex) {
			}
			currentTask = this;
			dialog = new RaltedexMessage(MoreActivity.this).showLoading("正在加载中.....");
		}

		@Override
		protected Integer doInBackground(String... params) {
			String email = params[0];
			String pwd = params[1];
			JSONObject req = new JSONObject();
			try {
				// Reuses the "login" action to fetch the counters. A null response gives
				// STATE_ERROR without touching the fields.
				req.put("act", "login");
				req.put("email", email);
				req.put("pwd", pwd);
				JSONObject objResp = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString());
				if (objResp == null) {
					return STATE_ERROR;
				} else {
					// A missing key or non-integer value throws JSONException, which goes to
					// handleException and STATE_ERROR. Counts already assigned before the throw
					// keep their new values, but loadData is not called.
					JSONObject home_user = objResp.getJSONObject("home_user");
					follows = home_user.getInt("follows");
					fans = home_user.getInt("fans");
					goods = home_user.getInt("goods");
					photos = home_user.getInt("photos");
					return STATE_FINISH;
				}
			} catch (Exception e) {
				handleException(e);
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Dismisses the loading dialog only if onPreExecute created one.
				if (dialog != null) {
					dialog.dismiss();
				}

				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					// STATE_FINISH refreshes the counters. STATE_ERROR and STATE_FAIL show the
					// same toast and leave the views as they were.
					switch (result) {
					case STATE_FINISH:
						loadData();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(),"处理过程发生错误!", Toast.LENGTH_LONG).show();						
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();						
						break;
					}
				}
			} catch (Exception e) {
				// Exceptions from dismissing the dialog or updating views are logged here, not
				// rethrown.
				e.printStackTrace();
			}
		}

	}
}
