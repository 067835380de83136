/*
 * Shows one system message, chosen by the mid extra, by fetching its title and HTML body from the
 * server in loadDataTask and rendering them into the two text views. The background step only
 * fills the title and message fields; onPostExecute hands them to loaddatatoLinear on the UI
 * thread, so the views are touched only after a successful fetch.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class System_Msgs_Details extends BaseActivity {
	
	private Button webViewDetails_back;
	private int mid;
	private String title;
	private String message;
	private Spanned spannedMessage;
	
	private TextView webViewTopText;
	private TextView webViewText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_msgs_details);
		Intent intent = getIntent();
		// mid may arrive as any serializable value and is parsed from its string form; a missing
		// or non-numeric extra throws in onCreate.
		mid = Integer.valueOf(intent.getSerializableExtra("mid")
						.toString());
		
		webViewTopText = (TextView)findViewById(R.id.webViewTopText);
		
		webViewText = (TextView)findViewById(R.id.webViewText);
		
		//返回
		webViewDetails_back = (Button)findViewById(R.id.webViewDetails_back);
		webViewDetails_back.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});	
		
		new loadDataTask().execute();
	}
	
	
	class loadDataTask extends AsyncTask<String,Integer,Integer>{
		
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		
		private Dialog dialog;
		
		@Override
		protected void onPreExecute() {
			try
			{
				currentTask.cancel(true);
			}
			catch(Exception ex)
			{
				
			}
			// Registers itself as the activity's current task after cancelling the previous one,
			// then shows a loading dialog that onPostExecute dismisses.
			currentTask = this;
			dialog = new RaltedexMessage(System_Msgs_Details.this).showLoading("正在加载中.....");
		};
		
		@Override
		protected Integer doInBackground(String... params) {
			
			JSONObject req=new JSONObject();
			try {
				req.put("act", "msgview");   
				req.put("email", raltedexApp.getEmail());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("mid", mid);
				
				JSONObject objResp =JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"),
						req.toString(),true);
				// A null response, a response with no msg object, a msg missing title or message,
				// or any JSON error all fall through to STATE_ERROR.
				if(objResp == null)
					return STATE_ERROR;
				else
				{
					if (objResp.has("msg")) {
						JSONObject jsonmsg = objResp.getJSONObject("msg");
						title = jsonmsg.getString("title");
						message = jsonmsg.getString("message");
						return STATE_FINISH;
					}
				}
			} catch (Exception e) {
			}
			return STATE_ERROR;
		}
		@Override
		protected void onPostExecute(Integer result) 
		{
			try
			{
				if(dialog!=null)
				{
						dialog.dismiss();	
				}	
				if(result==null)
				{
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
					return;
				}
				switch(result)
				{
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
					break;
				case STATE_FINISH:
					loaddatatoLinear();
					break;
				case STATE_FAIL:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
					break;				
				}				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		};		
	}

	private void loaddatatoLinear() {
		webViewTopText.setText(title);
		// The body is parsed as HTML and LinkMovementMethod makes any links in it clickable.
		spannedMessage = Html.fromHtml(message);
		webViewText.setText(spannedMessage);
		webViewText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	
	
}
