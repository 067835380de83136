/*
 * Shows an email-and-password login screen with links to registration and to a separate Weibo
 * login screen. The login button checks that neither field is empty and then runs LoginTask.
 * LoginTask posts an act=login JSON request to the configured server_url, stores the returned user
 * through the application object on success, and closes the screen. onResume also closes the
 * screen whenever the application already holds a non-zero user id, which covers returning from
 * registration or Weibo login already logged in.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.RaltedexMessage;

import org.json.JSONObject;

/**
 * 登录：邮箱密码登录，注册，新浪微博登录
 */
public class LoginActivity extends BaseActivity {

	private EditText email, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);

		findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.login_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mail = email.getText().toString();
				String pwd = password.getText().toString();
				// Only an exactly empty string is rejected here; input made only of spaces still
				// goes to the server.
				if ("".equals(mail)) {
					Toast.makeText(LoginActivity.this, "邮箱地址不能为空", Toast.LENGTH_SHORT).show();
				} else if ("".equals(pwd)) {
					Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					new LoginTask().execute(mail, pwd);
				}
			}
		});

		findViewById(R.id.zhuce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegistActivity.class));
			}
		});

		findViewById(R.id.sina_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, SinaWeiboLoginActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从注册或新浪登录返回时已登录
		if (raltedexApp.getUser_id() != 0) {
			finish();
		}
	}

	class LoginTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private Dialog dialog;
		private String info;

		@Override
		protected void onPreExecute() {
			// Puts this task in the currentTask field inherited from BaseActivity before any
			// network work starts.
			currentTask = this;
			dialog = new RaltedexMessage(LoginActivity.this).showLoading("正在登录，请稍后.....");
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				JSONObject req = new JSONObject();
				req.put("act", "login");
				req.put("email", params[0]);
				req.put("pwd", params[1]);
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				// A null reply is a failure and leaves info null, so onPostExecute shows the
				// generic net_error string.
				if (jsonObject == null) {
					return STATE_ERROR;
				}
				// optString gives an empty string, not null, when the reply has no info key, so
				// from this point on onPostExecute shows the server text, possibly empty, instead
				// of net_error.
				info = jsonObject.optString("info");
				// Only return == 1 counts as success; any other value falls through to
				// STATE_ERROR. A missing return, uid, user_name or user_avatar key throws and is
				// also reported as STATE_ERROR. Flag 1 makes setUserInfo persist the user.
				if (jsonObject.getInt("return") == 1) {
					raltedexApp.setUserInfo(jsonObject.getInt("uid"), params[0], params[1],
							jsonObject.getString("user_name"), jsonObject.getString("user_avatar"), 1);
					return STATE_FINISH;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			// Example: a null reply shows net_error; a reply of {"return":0,"info":"x"} shows x
			// and keeps the screen open.
			if (info == null) {
				Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
			}
			if (result == STATE_FINISH) {
				finish();
			}
		}
	}
}
