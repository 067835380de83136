/*
 * Shows a web page whose address arrives in the url intent extra, with zoom and JavaScript
 * enabled, while a loading dialog covers it for six seconds. Links open inside the view. Back
 * steps through the page history before leaving. Downloads are handed to whatever app can view the
 * URL.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.RaltedexMessage;

/**
 * 网页
 * 
 */
public class UrlWebView extends BaseActivity {
	private String url;
	private WebView webView;
	private Button webView_back;
	private Dialog dialog;// 提示框
	private Handler handler; // 消除提示框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.urlwebview);

		// The handler dismisses this dialog after 6000 ms, whether or not the page has finished
		// loading.
		dialog = new RaltedexMessage(UrlWebView.this)
				.showLoading("正在加载网页中...");

		// The caller must supply a url extra; toString is called on it directly.
		url = getIntent().getSerializableExtra("url").toString();
		webView_back = (Button) findViewById(R.id.webView_back);
		webView_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 网页部分
		webView = (WebView) findViewById(R.id.webView);
		try {
			webView.loadUrl(url);
		} catch (Exception e) {
		}
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return true;
			}
		});
		webView.setDownloadListener(new MyWebViewDownLoadListener()); 

		
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dialog.dismiss();
			}
		};
		handler.sendEmptyMessageDelayed(1, 6000);

	}
	@Override
	protected void onDestroy() {
		// Removes the pending dismiss message so it cannot run after the activity is gone, then
		// dismisses the dialog directly.
		handler.removeMessages(1);
		dialog.dismiss();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView history first and closes the activity only when no
		// earlier page remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener { 
		 
        public void onDownloadStart(String url, String userAgent, 
                String contentDisposition, String mimetype, long contentLength) { 
             
            try{ 
                   
                // Passes each download to an ACTION_VIEW intent; if no app can handle it, the
                // exception is ignored.
                Uri uri = Uri.parse(url); 
                Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
                startActivity(intent); 
                   
            } catch (Exception e) { 
                 
            } 
        } 
          
    } 
}
