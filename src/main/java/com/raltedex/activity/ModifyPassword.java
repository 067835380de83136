/*
 * Lets the signed-in user change their password. The screen shows the stored user name and checks
 * that the two new-password fields match. It then runs ModifyPasswordTask, which posts a "pwd"
 * request to the configured server URL off the UI thread. On success the task saves the returned
 * profile with the new password in raltedexApp and closes the screen; otherwise it shows a toast
 * with the server's info text.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.FHashMap;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class ModifyPassword extends BaseActivity {

	private Button MP_back;
	private Button submit;
	private TextView user_name;
	private EditText old_password;
	private EditText new_password;
	private EditText re_password;
	/**
	 * Server failure message. doInBackground writes it on the worker thread and onPostExecute
	 * reads it on the UI thread once the task completes.
	 */
	private String info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypassword);
		MP_back = (Button) findViewById(R.id.MP_back);
		MP_back.setOnClickListener(new MP_backOnClickListener());

		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new submitOnClickListener());

		user_name = (TextView) findViewById(R.id.user_name);
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		re_password = (EditText) findViewById(R.id.re_password);

		user_name.setText(raltedexApp.getUser_name());
	}

	/**
	 * 提交
	 *
	 */
	class submitOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String oldPassword = old_password.getText().toString();
			String newPassword = new_password.getText().toString();
			String rePassword = re_password.getText().toString();
			// Only the two new-password entries are compared here; the old password is sent as
			// typed for the server to check. For example "abc" against "abd" shows the mismatch
			// toast and sends no request.
			if (newPassword.equals(rePassword)) {
				new ModifyPasswordTask().execute(oldPassword, newPassword);
			} else
				Toast.makeText(ModifyPassword.this, "两次输入的新密码不同", Toast.LENGTH_LONG).show();
		}

	}

	class ModifyPasswordTask extends AsyncTask<String, Integer, Integer> {
		private final static int STATE_FINISH = 1;
		private final static int STATE_ERROR = 0;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			// Cancels whatever task the activity last stored in currentTask before registering
			// this one. Any exception from that cancel is ignored so the new task still starts.
			try {
				currentTask.cancel(true);
			} catch (Exception ex) {
			}
			currentTask = this;
			dialog = new RaltedexMessage(ModifyPassword.this).showLoading("正在提交，请稍后.....");
		}

		@Override
		protected Integer doInBackground(String... params) {
			String oldpassword = params[0];
			String newpassword = params[1];
			JSONObject req = new JSONObject();
			try {
				req.put("act", "pwd");
				req.put("email", raltedexApp.getEmail());
				req.put("oldpassword", oldpassword);
				req.put("newpassword", newpassword);
				// Besides the old and new passwords, the request also carries the password
				// currently held in app state under "pwd".
				req.put("pwd", raltedexApp.getUser_pwd());
				JSONObject objResp = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString());
				if (objResp == null) {
					return STATE_ERROR;
				} else {
					FHashMap respMap = JSONReader.jsonToMap(objResp);
					// The "user" object is read before the return flag is checked, so a response
					// without it goes to the catch block and ends as STATE_ERROR.
					JSONObject user_info = objResp.getJSONObject("user");
					String user_avatar = user_info.getString("user_avatar");
					String user_name = user_info.getString("user_name");
					String email = user_info.getString("email");
					// The flag is compared as text: only "1" counts as success, and any other
					// value takes the server's "info" message.
					if ("1".equals(respMap.get("return").toString())) {
						// Stores newpassword in app state so that later requests which send
						// getUser_pwd(), such as MoreActivity's counter load, use the changed
						// password.
						raltedexApp.setUserInfo(Integer.valueOf(user_info.get("uid").toString()), email, newpassword, user_name, user_avatar, 1);
						return STATE_FINISH;
					} else {
						info = respMap.get("info").toString();
						return STATE_ERROR;
					}
				}
			} catch (Exception e) {
				handleException(e);
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				dialog.dismiss();

				// Only success closes the screen; on error the form stays open so the user can try
				// again.
				switch (result) {
				case STATE_FINISH:
					Toast.makeText(getApplicationContext(), "密码修改成功!", Toast.LENGTH_LONG).show();
					finish();
					break;
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "密码修改失败:" + info, Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 返回
	 *
	 */
	class MP_backOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

}
