/*
 * Shows a title and an HTML body passed in through the starting intent; tapping the ok view closes
 * the screen.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltedex.share.gegevip.R;

public class NewsShowActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_show);
		TextView textView = (TextView) findViewById(R.id.ok);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		// This runs on every start, so the content reloads each time. A missing title extra makes
		// equals throw.
		String title = intent.getExtras().getString("title");
		String content = intent.getExtras().getString("content");
		// An empty title hides the heading and shows 关于我们 in the title bar.
		if (title.equals("")) {
			((TextView) findViewById(R.id.news_title)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.news_title_bar)).setText("关于我们");
		} else {
			((TextView) findViewById(R.id.news_title)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.news_title)).setText(title);
		}
		
		WebView webView=(WebView) findViewById(R.id.news_content);
		WebSettings settings=webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDatabaseEnabled(true);
		// Renders the content as UTF-8 HTML with no base URL, after JavaScript is enabled.
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}
}
