/*
 * Composes a private message and posts it to the server as a "sendmsg" request. The recipient is
 * typed in, or picked by starting SelectFans for a result. publishData copies both fields and runs
 * loadDataTask, which shows a loading dialog and sends email, pwd, user_name and message. On
 * success it shows a toast and closes the screen; otherwise it shows the reason in a toast.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class SendLetters extends BaseActivity
{	
	private Button sendletters_back;
	private Button publishLetters;
	private Button selectFans;
	private EditText fansNameText;
	private EditText lettersContentText;
	/**
	 * Recipient and body are copied here on the UI thread before the task starts, so the worker
	 * reads these strings rather than the views.
	 */
	private String   fansName = null;
	private String   ContentText;
	public int firstClick = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sendletters);
		
		sendletters_back =(Button) findViewById(R.id.sendletters_back);	
		sendletters_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{		
				SendLetters.this.finish();
			}
					
		});
		
		publishLetters= (Button) findViewById(R.id.publishLetters);
		publishLetters.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{			
				publishData();
			}
					
		});
		
		fansNameText= (EditText) findViewById(R.id.fansNameText);
				
		selectFans=(Button) findViewById(R.id.selectFans); 
		
		selectFans.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setClass(SendLetters.this, SelectFans.class);
				startActivityForResult(intent, 0);	
			}
		});
		lettersContentText=  (EditText) findViewById(R.id.lettersContentText);	
	}
	
	private void publishData()
	{
		// Only the recipient must be non-empty; an empty message body is still sent.
		if(fansNameText.getText() != null && fansNameText.getText().length() > 0){
			fansName  = fansNameText.getText().toString();
			ContentText = lettersContentText.getText().toString();
			new loadDataTask().execute();
		}else{
			Toast.makeText( this, "收件人不能为空",Toast.LENGTH_LONG).show();
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{		
		super.onActivityResult(requestCode, resultCode, data);		
		// Only a row tap in SelectFans sets code 1. Backing out of it without setResult yields
		// RESULT_CANCELED, which is 0, so data is not read in that case.
		if(resultCode == 1)
		{
            Bundle bundle = data.getExtras();
            String fansNameValue= bundle.getString("fansName");
			fansNameText.setText(fansNameValue);
		}		
	}
	class loadDataTask extends AsyncTask<String, Integer, Integer>
	{		
		private Dialog dialog;		
		//加载数据完毕
		private static final int STATE_FINISH= 1;	
		//加载出错
		private static final int STATE_ERROR = 0;
		private String info;
		
		@Override
		protected void onPreExecute() 
		{
			//停止当前任务
			try
			{
				currentTask.cancel(true);
			}
			catch(Exception e)
			{
				
			}
			currentTask = this;
			//显示对话框
			 dialog = new RaltedexMessage(SendLetters.this).showLoading("正在加载中.....");
		}
		@Override
		protected Integer doInBackground(String... params) {
			
			JSONObject jsonObject;			
			//设置json要传递的数据
			JSONObject req = new JSONObject();
			try
			{				

				req.put("act", "sendmsg");
				req.put("email", raltedexApp.getEmail());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("user_name", fansName);
				req.put("message", ContentText);
				jsonObject = JSONReader.readJSON(SendLetters.this.getApplicationContext(),  raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);	
				if(jsonObject != null)
				{	
					//返回状态为成功态
					if (("1").equals(jsonObject.get("return").toString())) 
					{
						return STATE_FINISH;
					}
					else
					{
						// If "info" is missing, this throws, and the catch replaces info with the
						// generic error message.
						info=jsonObject.getString("info");
					}			
				}
				else
				{		
					info=getString(R.string.net_error);
					return STATE_ERROR;				
				}		
					
			}catch(Exception e)
			{
				info="处理过程发生错误!";
			}			
			return STATE_ERROR;
		 }		
		
		protected void onPostExecute(Integer result)
		{
			try
			{
				// dialog is always created in onPreExecute here, so it is dismissed without a null
				// check.
				dialog.dismiss();
				switch (result) {	
				case STATE_FINISH:
					Toast.makeText(SendLetters.this, "私信发送成功!", Toast.LENGTH_LONG).show();
					// The screen closes only on success, so after a failed send the typed
					// recipient and text stay in place for another try.
					SendLetters.this.finish();
					break;
				case STATE_ERROR:
					Toast.makeText(SendLetters.this, "私信发送失败:"+info, Toast.LENGTH_LONG).show();
					break;
					
					
				default:
					break;
				} 
			}
			catch(Exception ex)
			{
				
			}
		}
	}	
}
