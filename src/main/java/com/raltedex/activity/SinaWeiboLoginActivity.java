/*
 * Runs the Sina Weibo OAuth flow as soon as the screen opens, then signs the user in to the app's
 * own server with the result. The authorize callback stores the token in the Weibo singleton and
 * fetches the Weibo profile on a plain thread into the shared user_info field. Back on the UI
 * thread it starts SinaBindTask, which sends the id, token, expiry and that profile to the server.
 * The server's return code decides whether the user is logged in, told the account is disabled, or
 * sent to RegistActivity to bind an account.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.DateTimeUtil;
import com.raltedex.utils.JSONReader;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import org.json.JSONObject;

/**
 * 新浪微博授权登陆<br>
 * 授权完成后获取用户信息并与服务器同步登陆
 */
public class SinaWeiboLoginActivity extends BaseActivity {
	
	public static final String TAG = "SinaWeiboLoginActivity";
	
	private String error_message;
	private String user_email;
	private String user_password;
	private String response;
	private String user_info;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_login);
		
		final Button button_return = (Button)findViewById(R.id.return_back);
		button_return.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Key, secret and redirect URL come from the app's system config and are set on the
		// singleton before authorize; any failure here is only printed.
		try {
			Weibo weibo = Weibo.getInstance();
			weibo.setupConsumerConfig(raltedexApp.getSysCfg().getSina_app_key(), raltedexApp.getSysCfg().getSina_app_secret());
			weibo.setRedirectUrl(raltedexApp.getSysCfg().getSina_bind_url());
			weibo.authorize(SinaWeiboLoginActivity.this, new AuthDialogListener());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	class AuthDialogListener implements WeiboDialogListener {

		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			final String id = values.getString("uid");
			AccessToken accessToken = new AccessToken(token,raltedexApp.getSysCfg().getSina_app_secret());
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
			
			
			
			String urlString = "https://api.weibo.com/2/users/show.json";
			
			WeiboParameters parameters = new WeiboParameters();
			parameters.add("source", raltedexApp.getSysCfg().getSina_app_key());
			parameters.add("access_token", token);		
			parameters.add("uid", id);
			
			// The profile request is network I/O, so it runs off the UI thread; if it throws,
			// user_info keeps its earlier value (null on the first attempt) and the bind task
			// still starts.
			new Thread() {
				public void run() {
					try {
						user_info = Utility.openUrl(SinaWeiboLoginActivity.this, urlString, "GET", parameters, accessToken);
						System.out.println("user_info:"+user_info.toString());
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// SinaBindTask is started through runOnUiThread because AsyncTask.execute is
					// meant to be called from the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							SinaBindTask task = new SinaBindTask();
							task.execute(id,token,expires_in);
						}
					});
				}
			}.start();
			
		}

		/**
		 * Authorization errors, cancellation and SDK exceptions are ignored, so the user stays on
		 * this screen and leaves with the return button.
		 */
		public void onError(DialogError e) {
			
		}

		public void onCancel() {
			
		}

		public void onWeiboException(WeiboException e) {
			
		}
	}
	
	
	class SinaBindTask extends AsyncTask<String,Integer,Integer>{
		
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog m_Dialog;
		private Integer rs;
		private int resulttype;
		
		private JSONObject objResp;
		
		private String sina_id;
		private String sina_auth;
		private String sina_expire;
		private String login_type;
		/**
		 * Cancels the task the activity last registered as currentTask and takes its place; if
		 * there is none, the NullPointerException is caught and dropped.
		 */
		protected void onPreExecute() {
			try
			{
				currentTask.cancel(true);
			}
			catch(Exception ex)
			{				
			}
			currentTask = this;
		};
		
		@Override
		protected Integer doInBackground(String... params) {
			sina_id = params[0];
			sina_auth = params[1];
			sina_expire = params[2];
			login_type = "USSina";
			JSONObject req=new JSONObject();
			try {
				req.put("act", "synclogin");
				req.put("login_type", login_type);
				req.put("type", "android");
				// expires_in arrives as a string and is parsed to an int for
				// DateTimeUtil.getEndTime; a missing or non-numeric value throws here and the task
				// ends with STATE_ERROR.
				req.put("refresh_time", DateTimeUtil.getEndTime(Integer.valueOf(sina_expire)).toString());
				req.put("key_id", sina_id);
				req.put("user_info", user_info);
				req.put("access_token", sina_auth);
				req.put("access_secret", raltedexApp.getSysCfg().getSina_app_secret());
				
				objResp =JSONReader.readJSON(getApplicationContext(),raltedexApp.getConfig().getProperty("server_url"),
						req.toString());
				if(objResp==null)
				{
					return STATE_ERROR;
				}
				// A response without an int under return throws and becomes STATE_ERROR, so
				// STATE_FINISH always carries a parsed resulttype.
				resulttype = objResp.getInt("return");
				return STATE_FINISH;
			} catch (Exception e) {
				handleException(e);
				return STATE_ERROR;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) 
		{
			try
			{
				
				if(m_Dialog!=null)
				{
					m_Dialog.dismiss();
				}
				if(result==null)
				{
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
					return;
				}
				// For STATE_FINISH, return 1 stores the user data and closes, 0 reports a disabled
				// account and closes, -1 forwards the whole response and login_type to
				// RegistActivity, and any other code leaves the screen open with no message.
				switch(result)
				{
				case STATE_ERROR:
					break;
				case STATE_FINISH:
					if(resulttype ==1)
					{
						//登陆成功
						Toast.makeText(getApplicationContext(), "用户登陆成功!", Toast.LENGTH_LONG).show();
						// If any of these keys is absent the getter throws into the empty catch
						// below; the success toast has already shown, but setUserInfo and finish
						// are skipped.
						raltedexApp.setUserInfo(objResp.getInt("uid"), objResp.getString("email"), objResp.getString("pwd"), objResp.getString("user_name"),objResp.getString("user_avatar"),1);
						finish();
					}
					else if(resulttype ==0)
					{
						//用户被禁用
						Toast.makeText(getApplicationContext(), "您的账号已经被禁用!", Toast.LENGTH_LONG).show();
						finish();	
					}
					else if(resulttype ==-1)
					{
						//尚未绑定账号，转到注册页填写绑定信息
						Intent intent = new Intent();
						intent.setClass(SinaWeiboLoginActivity.this, RegistActivity.class);
						intent.putExtra("info", objResp.toString());
						intent.putExtra("login_type", login_type);
						startActivity(intent);
						Toast.makeText(SinaWeiboLoginActivity.this, "请填写一些绑定信息", Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				}
			}
			catch(Exception ex)
			{
				
			}
		};
	}
	
	
	
	
	
}
