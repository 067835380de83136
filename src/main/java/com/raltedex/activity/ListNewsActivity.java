/*
 * Shows the news list, with a refresh control and a button that closes the screen. The adapter
 * wraps news_list, which starts as a copy of raltedexApp's shared news list. LoadNewsTask fetches
 * a fresh list and, on success, replaces both news_list and the shared list so that later screens
 * see it too.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindNewsListAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ListNewsActivity  extends BaseActivity{
	private TextView refresh_news;
	private ListView listView;
	/**
	 * Backs the adapter, so edit it in place and then call notifyDataSetChanged to redraw the
	 * list.
	 */
	private ArrayList<FHashMap> news_list;
	private BindNewsListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listnews);
		TextView ok = (TextView) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		refresh_news = (TextView) findViewById(R.id.refresh_news);
		refresh_news.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new LoadNewsTask().execute();
			}
		});
		
		listView = (ListView) findViewById(R.id.news_list);
		news_list = new ArrayList<FHashMap>();
		news_list.addAll(raltedexApp.getRaltedexNewsList());
		adapter = new BindNewsListAdapter(ListNewsActivity.this,news_list,listView);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onStart() {
		// Redraws the list each time the activity becomes visible.
		super.onStart();
		adapter.notifyDataSetChanged();
	}
	
	class LoadNewsTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;
		private List<FHashMap> siteNewsList;

		/**
		 * Cancels the previously stored currentTask, ignoring exceptions such as when none exists,
		 * and shows a loading dialog that onPostExecute dismisses.
		 */
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			dialog = new RaltedexMessage(ListNewsActivity.this).showLoading("正在更新,请稍后...");
		}

		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			try {
				req.put("act", "newslist");
				JSONObject objResp = JSONReader.readJSON(ListNewsActivity.this.getApplicationContext(), raltedexApp
						.getConfig().getProperty("server_url"), req.toString());
				if (objResp == null) {
					return STATE_ERROR;
				} else {
					// A reply without a newslist array throws and returns STATE_ERROR.
					siteNewsList = JSONReader.jsonToList(objResp.getJSONArray("newslist"));
					return STATE_FINISH;
				}
			} catch (Exception e) {
				handleException(e);
				return STATE_ERROR;
			}
		}

		/**
		 * On failure the list is refilled from the shared copy, so the last good data stays on
		 * screen. Exceptions, including one from a null siteNewsList, are swallowed.
		 */
		protected void onPostExecute(Integer result) {
			try {
				dialog.dismiss();
				switch (result.intValue()) {
				case STATE_FINISH:
					news_list.clear();
					news_list.addAll(siteNewsList);
					raltedexApp.getRaltedexNewsList().clear();
					raltedexApp.getRaltedexNewsList().addAll(news_list);
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "更新完成!", Toast.LENGTH_LONG).show();
					break;
				default:
					news_list.clear();
					news_list.addAll(raltedexApp.getRaltedexNewsList());
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "更新出错!", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
	}
}
