/*
 * Registers a new account, optionally prefilled from a third-party login whose JSON profile and
 * login type arrive in the intent. onCreate parses that profile into fields such as user name,
 * gender, location and tokens. It then fills the form, sets the gender radio buttons and wires the
 * buttons. Submitting runs validateLocalReg, which checks the email and passwords locally before
 * starting RegisterTask. The task sends the form plus whichever profile fields were set; on
 * success it stores the user in raltedexApp and opens ButtonOne.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {

	private EditText email, password, re_password, name;
	private RadioGroup sex;	
	private RadioButton sex_man, sex_woman;
	private Button register_back , submit;
	private String uid , user_name , avatar , login_type,location ;
	private String access_token, refresh_time, access_secret,sex_name , data_type;
	/**
	 * "1" for male and "0" otherwise; it stays null until a profile sets it or the user picks a
	 * radio button.
	 */
	private String gender = null;
	/**
	 * The nested user_info object from the profile, which is sent back to the server as a string.
	 */
	private JSONObject json_info;
	private String user_info,t_email;
	private String openid, openkey, expires_in;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		re_password = (EditText) findViewById(R.id.re_password);
		name = (EditText) findViewById(R.id.name);
		sex = (RadioGroup) findViewById(R.id.sex);
		sex_man = (RadioButton) findViewById(R.id.sex_man);
		sex_woman = (RadioButton) findViewById(R.id.sex_woman);	
		
		//添加从登陆页面传过来的值	    
	    Intent intent = getIntent();
	    
	    // Only the "USSina" and "USTqq" login types are parsed; any other type leaves the form
	    // empty.
	    if(intent != null){
	    	user_info = intent.getStringExtra("info");
	    	data_type = intent.getStringExtra("login_type");
		    if (user_info != null) {
				//分别判断新浪及腾讯登陆
				if ("USSina".equals(data_type)) {
					//新浪
					try {
						// The Sina branch reads key_id, avatar and access_secret. A missing key
						// throws JSONException, which leaves later fields unset but keeps those
						// already read.
						JSONObject json = new JSONObject(user_info);
						uid = json.getString("key_id");
						user_name = json.getString("user_name");					
						name.setText(user_name);						
						json_info = json.getJSONObject("user_info");
						location = json_info.getString("location");
						avatar = json_info.getString("profile_image_url");
						sex_name = json.getString("sex");
						// Any sex value other than "男" maps to "0", including an empty one.
						if ("男".equals(sex_name)) {
							gender = String.valueOf(1);
						} else {
							gender = String.valueOf(0);
						}
						access_token = json.getString("access_token");
						access_secret = json.getString("access_secret");						
						refresh_time = json.getString("refresh_time");
						login_type = json.getString("login_type");
					} catch (JSONException e) {			
						e.printStackTrace();
					}
				}else if ("USTqq".equals(data_type)) {
					//腾讯
					try {
						// The Tqq branch also prefills the email field and reads openkey, openid
						// and expires_in instead of the Sina secret and avatar.
						JSONObject json = new JSONObject(user_info);
						user_name = json.getString("user_name");
						name.setText(user_name);
						sex_name = json.getString("sex");
						if ("男".equals(sex_name)) {
							gender = String.valueOf(1);
						} else {
							gender = String.valueOf(0);
						}
						json_info = json.getJSONObject("user_info");
						JSONObject json_data = json_info.getJSONObject("data");
						location = json_data.getString("location");
						t_email=json_data.getString("email");
						email.setText(t_email);						
						access_token = json.getString("access_token");
						openkey = json.getString("openkey");	
						openid = json.getString("openid");
						login_type = json.getString("login_type");
						expires_in = json.getString("expires_in");
					} catch (JSONException e) {			
						e.printStackTrace();
					}
				}
			}
	    }
		
		// Reflects a prefilled gender in the radio group; the listener below keeps gender in sync
		// with later choices.
		if (gender != null) {
			if ("1".equals(gender)) {
				sex_man.setChecked(true);
			}else {
				sex_woman.setChecked(true);
			}
		}
		
		sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == sex_man.getId()) {
					gender = String.valueOf(1);
				}else if (checkedId == sex_woman.getId()) {
					gender = String.valueOf(0);
				}
			}
		});
		
		//返回
 		register_back = (Button)findViewById(R.id.register_back);
 		register_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		//注册提交
 		submit = (Button)findViewById(R.id.submit);
 		submit.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				validateLocalReg(email.getText().toString(), password.getText().toString(), re_password.getText().toString(), name.getText().toString(), gender);
 				
 			}
 		});
		
	}
	
	public boolean checkEmail(String mail) {
		int atIndex = mail.indexOf('@');
		int lastAtIndex = mail.lastIndexOf('@');
		
		int dotIndex = mail.indexOf('.');
		int lastDotIndex = mail.lastIndexOf('.');
		int max = mail.length() - 1;
		
		return (atIndex > 0 && //
				atIndex < max && //
				atIndex == lastAtIndex && //
				max > 3 && //
				dotIndex > 0 && //
				lastDotIndex < max && //
				(atIndex + 1 != dotIndex) && //
				(atIndex - 1 != dotIndex) && //
				lastDotIndex > atIndex);
	}
	
	protected void validateLocalReg(String email, String password,
			String re_password, String name, String gender) {
		// Checks run in this order and only the first failure is reported; the name is not
		// checked, and gender may still be null.
		if (!email.equals("") && !checkEmail(email)) {
			Toast.makeText(RegistActivity.this,
					"无效的邮箱格式:" + email, Toast.LENGTH_SHORT).show();
			
		}	else if(email.equals("")){
			Toast.makeText(RegistActivity.this, "邮箱地址不能为空",	Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(password)) {
			Toast.makeText(RegistActivity.this, "密码不能为空",Toast.LENGTH_SHORT).show();
		}
		else if (!password.equals(re_password)) {
			Toast.makeText(RegistActivity.this, "确认密码失败",Toast.LENGTH_SHORT).show();
		} else{
			// Parameters are passed in the order email, password, name, gender, which
			// doInBackground reads by index.
			new RegisterTask().execute(email,password,name,gender);
		}		
	}
	
	class RegisterTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;		
		private Dialog dialog;
		private String info;
		private int returnresult;
		
		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
				
			}
			currentTask = this;
			dialog = new RaltedexMessage(RegistActivity.this).showLoading("正在注册，请稍后.....");
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			int state = STATE_ERROR;
			String email = params[0];
			String pwd = params[1];
			String name = params[2];
			String gender = params[3];
			JSONObject req = new JSONObject();
			
			try {
				req.put("act", "register");
				req.put("email", email);
				req.put("password", pwd);
				req.put("gender", gender);
				req.put("user_name", name);
				req.put("type", "android");
				
				// key_id is sent unless uid equals "0"; each profile field below is sent only when
				// it was set.
				if (!"0".equals(uid)) {
					req.put("key_id", uid);
				}
				
				if (location != null) {
					req.put("location", location);
				}
				if (avatar != null) {
					req.put("avatar", avatar);
				}
				if (access_token != null) {
					req.put("access_token", access_token);
				}
				if (access_secret != null) {
					req.put("access_secret", access_secret);
				}
				if (refresh_time != null) {
					req.put("refresh_time", refresh_time);
				}
				if (login_type != null) {
					req.put("login_type", login_type);
				}
				if (json_info != null) {
					req.put("user_info", json_info.toString());
				}
				if (openkey != null) {
					req.put("openkey", openkey);
				}
				if (openid != null) {
					req.put("openid", openid);
				}
				if (expires_in != null) {
					req.put("expires_in", expires_in);
				}

				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);

				if (jsonObject != null) {

					// A return of 1 means success: the reply's uid and avatar are stored with the
					// entered email, password and name, and info holds the server message. Any
					// other value leaves state at STATE_ERROR with the server's info text.
					returnresult = jsonObject.getInt("return");
					// unpack data
					if (returnresult == 1) {

						// 返回
						// return	返回1时，此时返回用户信息
						// uid		用户uid
						// info		返回文字信息	
						int uid = jsonObject.getInt("uid");
						String user_avatar = jsonObject.getString("user_avatar");
						info = jsonObject.getString("info");
						raltedexApp.setUserInfo(uid, email, pwd, name,
								user_avatar, 1);

						state = STATE_FINISH;
					} else {
						
						info = jsonObject.getString("info");

					}
				}
			} catch (Exception e) {
				state = STATE_ERROR;
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Unboxes result; any exception here or later is swallowed with no message.
				int state = result;
				dialog.dismiss();
				switch (state) {
				case STATE_FINISH:						
			        Intent intent = new Intent();  
	             //当前的Context不能是getApplicationContext()的Context  
	             //意思是当前的Activity是Context的子类  
		         intent.setClass(RegistActivity.this, ButtonOne.class); 
		         
		         Toast.makeText(getApplicationContext(),info, Toast.LENGTH_LONG)
						.show();
		         // finish removes the registration screen from the back stack, so pressing back
		         // after signing up does not return to it.
		         startActivity(intent);
				 finish();	
					
					break;
				case STATE_ERROR:
					// Server rejections and failures both show info, which is the server's message
					// when one was read.
					Toast.makeText(getApplicationContext(),info, Toast.LENGTH_LONG)
							.show();
					break;
				}

			} catch (Exception e) {

			}

		}
	}	
}
