/*
 * Displays a notice whose title and HTML content are handed over in the intent, with no server
 * call; the back button just closes the screen.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltedex.share.gegevip.R;

public class System_Notices_Details extends BaseActivity {

	private Button notices_back;
	private TextView noticesTopText;
	private TextView noticesContent;
	private String content;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notices_details);
		Intent intent = getIntent();
		// Both extras must be present: toString on a missing extra throws and the activity fails
		// to open.
		content = intent.getSerializableExtra("content").toString();
		title = intent.getSerializableExtra("title").toString();
		
		//返回
		notices_back = (Button)findViewById(R.id.notices_back);
		notices_back.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();	
			}
		});
	
		//获取标题栏词条
		noticesTopText = (TextView)findViewById(R.id.noticesTopText);
		noticesTopText.setText(title);
		//获取详细内容
		noticesContent = (TextView)findViewById(R.id.noticesContent);	
		// Content is rendered as HTML, but no movement method is set, so links appear styled
		// without being clickable.
		Spanned text = Html.fromHtml(content);
		noticesContent.setText(text);
	
	}
	
}
