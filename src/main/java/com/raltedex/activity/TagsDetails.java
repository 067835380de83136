/*
 * Shows the shares for one tag or keyword as a thumbnail grid, with pull-down refresh, pull-up
 * paging and a hot/new switch. Each load runs loadDataTask, which posts a JSON "sharelist" request
 * with the current page and the hot/new flags, then appends the parsed PictureShareItems to
 * share_list. The same list object is handed to FWThumbsView, so clearing or filling it here
 * changes what the grid lays out. Refreshing, switching hot/new and the first load all restart at
 * page 1, while pull-up paging increments page up to page_total. Tapping a thumbnail opens
 * ShareListDetails with every loaded share id and the tapped index.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.PictureShareItem;
import com.raltedex.network.NetworkManager;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.FWThumbsView;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.SwitchButton;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsDetails extends TabMainBegin implements SwitchButton.OnChangedListener{
	private Button tagsdetails_back;//退出键
	private TextView tagsText;
	private String share_id,keywords,tagName;
	private TryRefreshableView rv;
	private FWThumbsView share_thumbs;
	private ArrayList<PictureShareItem> share_list;
	private AsyncImageLoader asyncImageLoader;
	private SwitchButton hotOrnew;
	private AbsoluteLayout thumbs_list;
	/**
	 * page is the 1-based page to request next, and page_total is taken from the latest response
	 * and bounds pull-up paging.
	 */
	private int page = 1,page_total,pageOf = 1;
	private int hot_Click = 0;
	/**
	 * The two flags are always set as a 1/0 pair, so exactly one of hot or new is requested.
	 */
	private int is_hot = 1,is_new = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tagsdetails);
		tab_btn_index = R.id.layout_hotpage;
		super.initToolBar();//这句话一定要放在setContentView后面
		Intent intent = getIntent();
		// Without a "keywords" extra, keywords stays null and the request carries no keyword;
		// ZhanShiList and ZhanShiList2 pass the tapped tag as "tag" instead.
		if(intent.hasExtra("keywords")){
			keywords = intent.getSerializableExtra("keywords").toString();
	
		}
		tagName = intent.getStringExtra("tag");
		
		share_list = new ArrayList<PictureShareItem>();
		tagsText = (TextView) findViewById(R.id.tagsText);
		// The title prefers the tapped tag and falls back to the keywords.
		tagsText.setText(tagName != null ? tagName : keywords);
		tagsdetails_back = (Button) findViewById(R.id.tagsdetails_back);
		tagsdetails_back.setOnClickListener(new View.OnClickListener() {
	  		
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		hotOrnew = (SwitchButton) findViewById(R.id.hotOrnew);
		hotOrnew.SetOnChangedListener("the one", this);
		// The switch starts checked, which matches is_hot = 1.
		hotOrnew.setChecked(true);
		
		asyncImageLoader = new AsyncImageLoader(this);
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		share_thumbs = (FWThumbsView) findViewById(R.id.trymySv);
		thumbs_list = (AbsoluteLayout) findViewById(R.id.thumbs_list);
		
		share_thumbs.setThumbs_list(thumbs_list);
		share_thumbs.setShare_list(share_list);//必须的哦
		share_thumbs.setActivity(this);
		share_thumbs.setOnThumbsClickListener(new FWThumbsView.OnThumbsClickListener() {
			
			@Override
			public void onClick(Integer index) {
				ArrayList<String> shareIds = new ArrayList<String>();
				for (int i = 0; i < share_list.size(); i++) {
					shareIds.add(String.valueOf(share_list.get(i).getShare_id()));
				}
				Intent intent = new Intent();
				// The tapped share's id goes as "Tag" and its position as "ID", and all loaded ids
				// go with them so the detail screen can move through the list.
				intent.putExtra("Tag", share_list.get(index).getShare_id());
				intent.putExtra("ID", index);
				intent.putStringArrayListExtra("sharelistitemSize", shareIds);
				intent.setClass(TagsDetails.this, ShareListDetails.class);
				startActivity(intent);
			}
		});
		rv.sv = share_thumbs;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			
			@Override
			public void onRefresh() {
				// State 4 on the header means a pull-down refresh, which restarts at page 1 after
				// emptying the list and recycling the thumb views, so stale thumbnails are not
				// kept.
				if (rv.mRefreshState == 4) {
					page = 1;
					share_list.clear();
					share_thumbs.queueReusableThumbViews();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					// For example, with page 2 and page_total 3, page 3 is loaded; with page 3 of
					// 3, a toast is shown and the footer is reset.
					if (page < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(TagsDetails.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}
				}
			}
		});
		new loadDataTask().execute();
	}
	
	@Override
	public void OnChanged(String strName, boolean CheckState) {
		// Both branches reset paging and the list the same way and differ only in the flag pair.
		if (CheckState) {
			is_hot = 1;
			is_new = 0;
			page=1;
			pageOf=1;
			share_list.clear();
			share_thumbs.queueReusableThumbViews();
			new loadDataTask().execute();
		} else {
			is_hot = 0;
			is_new = 1;
			page=1;
			pageOf=1;
			share_list.clear();
			share_thumbs.queueReusableThumbViews();
			new loadDataTask().execute();
		}
	}
	//异步加载分享列表
	public class loadDataTask extends AsyncTask<String, Void, Integer>{

		private final static int STATE_ERROR = 0;
		private final static int STATE_FINISH = 1;
		private final static int STATE_FAIL = -1;
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			try {
				// Cancelling the previous load keeps an older response from appending into the
				// freshly cleared list; a failure here, such as when no earlier task exists, is
				// ignored.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// Without a network no loading dialog is created and dialog stays null, which is why
			// it is null-checked on dismiss.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(TagsDetails.this).showLoading("正在加载中...");
			} 
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// The result stays STATE_ERROR unless a response object arrives and parses.
			Integer resultCode = STATE_ERROR;
            JSONObject req = new JSONObject();
            
			try {
				req.put("act", "sharelist");
				// On Android, JSONObject.put with a null value removes the key, so a missing tag
				// or keywords is left out of the request.
				req.put("tag", tagName);
				req.put("keywords", keywords);
				req.put("page", page);
				req.put("is_hot", is_hot);
				req.put("is_new", is_new);
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (jsonObject != null) {
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					// page_total is refreshed on every response, so the paging limit follows the
					// current hot/new query.
					page_total = jsonpage.getInt("page_total");
					JSONArray jsonArray = jsonObject.getJSONArray("item");
					try {
						// A malformed item ends the loop at that item, but the items already added
						// stay and the load still reports STATE_FINISH.
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject itemJson = (JSONObject) jsonArray.opt(j);
							PictureShareItem item = new PictureShareItem(itemJson);
							share_list.add(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					resultCode = STATE_FINISH;
				}
				return resultCode;
			} catch (Exception e) {
			}
			return resultCode;
		}
		@Override
		protected void onCancelled() {
			// A cancelled task never reaches onPostExecute, so its dialog has to be dismissed
			// here.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(),R.string.net_error,Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
						case STATE_ERROR:
							Toast.makeText(getApplicationContext(),"处理过程发生错误!",Toast.LENGTH_LONG).show();
							rv.finishRefresh();
							// Rolling back lets the next pull-up retry the same page; for example,
							// a failed load of page 3 leaves page at 2.
							if (page > 1) {
								page--;
							}
							break;
						case STATE_FAIL:
							Toast.makeText(getApplicationContext(),"处理过程发生错误!",Toast.LENGTH_LONG).show();
							break;
						case STATE_FINISH:
							// The content height returned by setOrigin is written into
							// thumbs_list's LinearLayout params, so the grid can scroll over every
							// thumbnail before layoutSubviews places them.
							int height = share_thumbs.setOrigin();
							android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) thumbs_list.getLayoutParams();
							lp.height = height;
							thumbs_list.setLayoutParams(lp);
							share_thumbs.layoutSubviews();
							rv.finishRefresh();
							break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
