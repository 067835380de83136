/*
 * Shows the pictures for one index entry and its tags as a waterfall grid with pull-to-refresh
 * paging. onCreate reads the id and name from the starting Intent, wires the views and starts
 * loadDataTask, whose result fills share_list and indexTags; loadPicture then turns the tags into
 * buttons under the title. Tapping a tag button runs loadDataTags, which fetches by tag name into
 * the same share_list. Both tasks share page, page_total, is_hot and is_new with the refresh
 * listener and the hot/new switch, and each cancels the task held in currentTask before it starts.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.IndexTags;
import com.raltedex.entity.PictureShareItem;
import com.raltedex.network.NetworkManager;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.FWThumbsView;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.SwitchButton;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tag detail screen with two load modes: the first-level list by id (loadDataTask, "indexlist")
 * and the share list for one tag name (loadDataTags, "sharelist"). is_tagMode records which mode
 * pull-to-refresh and the hot/new switch reload.
 */
public class IndexItemsDetails extends TabMainBegin implements SwitchButton.OnChangedListener{
	private TryRefreshableView rv;						//下拉刷新视图
	private LinearLayout listItems;						//tags按钮列表
	private List<IndexTags> indexTags;					//首页的TAGS存储		
	private AbsoluteLayout thumbs_list ;				//控制瀑布流的布局
	private FWThumbsView share_thumbs;					
	private ArrayList<String> tagNames;
	/**
	 * Passed to share_thumbs in onCreate; every clear() of it below is followed by
	 * queueReusableThumbViews before a reload.
	 */
	private ArrayList<PictureShareItem> share_list;
	private Button indexdetails_back;					//返回
	private TextView IndexText;
	private String tagsName;
	private String share_id;								
	private int id;
	/**
	 * page is the 1-based page asked for next; page_total comes from the latest response and caps
	 * footer loads.
	 */
	private int page = 1;
	private int page_total;
	private int pageOf = 1;
	private int is_Click = 0;
	private int is_load = 0;
	private int hot_Click = 0;
	private SwitchButton hotOrnew;							
	/**
	 * is_hot and is_new are always opposites: 1/0 while the switch is checked (its start state),
	 * 0/1 otherwise.
	 */
	private int is_hot = 1;
	private int is_new = 0;
	private int is_tagMode = 0;
	private ScrollView scrollviewgone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indexitemsdetails);
		tab_btn_index = R.id.layout_index;
		
		super.initToolBar();
		//获取首页点击传来的ID 和NAME
		Intent intent = getIntent();
		Object idExtra = intent.getSerializableExtra("id");
		// The starting Intent must carry an id extra whose string form parses as an integer, so
		// either an Integer or a numeric String works.
		id = Integer.valueOf(idExtra.toString());
		tagsName = intent.getStringExtra("name");
		share_list = new ArrayList<PictureShareItem>();
			
		scrollviewgone = (ScrollView) findViewById(R.id.scrollviewgone);

		IndexText = (TextView) findViewById(R.id.IndexText);
		listItems = (LinearLayout) findViewById(R.id.listItems);
		indexdetails_back = (Button) findViewById(R.id.indexdetails_back);
		indexdetails_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
				System.gc();
			}
		});
		
		hotOrnew = (SwitchButton) findViewById(R.id.hotOrnew);
		// Starts checked, matching the initial is_hot = 1 and is_new = 0.
		hotOrnew.setChecked(true);
		rv = (TryRefreshableView)findViewById(R.id.trymyRV);
		share_thumbs = (FWThumbsView)findViewById(R.id.trymySv);
		thumbs_list = (AbsoluteLayout) findViewById(R.id.thumbs_list);
		share_thumbs.setThumbs_list(thumbs_list);
		share_thumbs.setShare_list(share_list);
		share_thumbs.setActivity(this);
		share_thumbs.setOnThumbsClickListener(new FWThumbsView.OnThumbsClickListener() {			
		@Override
		public void onClick(Integer index) {		
		// Collects every share id in grid order, so ShareListDetails gets the tapped item's id,
		// its position and all the ids around it.
		ArrayList<String> shareIds = new ArrayList<String>();
		for(int i = 0; i < share_list.size(); i++){
			shareIds.add(String.valueOf(share_list.get(i).getShare_id()));
		}	
		Intent intent = new Intent();
		intent.putExtra("Tag", share_list.get(index).getShare_id());
		intent.putExtra("ID", index);
		intent.putStringArrayListExtra("sharelistitemSize", shareIds);
		intent.setClass(IndexItemsDetails.this, ShareListDetails.class);
		startActivity(intent);	
		}
		});

		// onRefresh below checks mRefreshState first, then mfooterRefreshState; the first branch
		// restarts from page 1 and the second loads the next page.
		rv.sv = share_thumbs;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {				
			@Override
			public void onRefresh() {				
				
				
				// is_tagMode == 0 means the screen is still in first-level mode. It becomes 1
				// after the first successful tag load (setChangedLinstener), and from then on
				// refreshes go to loadDataTags.
				if(is_tagMode == 0){
					// A restart empties the data and recycles the thumb views before reloading
					// page 1; listItems is emptied because loadPicture rebuilds every tag button
					// from the response.
					if (rv.mRefreshState == 4) {
						page=1;
						share_list.clear();
						share_thumbs.queueReusableThumbViews();
						listItems.removeAllViews();
						new loadDataTask().execute();
					} else if (rv.mfooterRefreshState == 4) {
						// Example: at page 2 of page_total 3 the footer loads page 3; at page 3 it
						// only shows the last-page toast and ends the refresh.
						if(page<page_total){
							page++;
							listItems.removeAllViews();
							new loadDataTask().execute();
						} else{
							Toast.makeText(IndexItemsDetails.this, "已经是最后一页",Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}
					}
				}else{
					// Tag mode keeps the existing tag buttons, since loadDataTags reads no tags
					// from its response.
					if (rv.mRefreshState == 4) {
						page=1;
						share_list.clear();
						share_thumbs.queueReusableThumbViews();
						new loadDataTags().execute();
					} else if (rv.mfooterRefreshState == 4) {
						if(page<page_total){
							page++;
							new loadDataTags().execute();
						} else{
							Toast.makeText(IndexItemsDetails.this, "已经是最后一页",Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}
					}
				}
				
			}
		});
		
		// First load runs in first-level mode with page 1 and the hot ordering.
		new loadDataTask().execute();
	}
	
	//加载tags 跟瀑布流
 	private void loadPicture() {
		// Registers this activity with the switch under "indexlist", so OnChanged reloads through
		// loadDataTask until setChangedLinstener registers it again.
		hotOrnew.SetOnChangedListener("indexlist",this);
		
		// Tag names come from the latest indexTags; the button list is hidden while it is filled
		// and is shown again by the title toggle.
		tagNames = new ArrayList<String>();
		for(int i = 0; i< indexTags.size();i++){			
				String name = String.valueOf(indexTags.get(i).getName());
				
			tagNames.add(name);
			listItems.setVisibility(View.GONE);		
		}
		for(int i = 0; i < tagNames.size(); i++){
			
			Button tags = new Button(this);			
			tags.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			tags.setPadding(0, 10, 0, 0);
			tags.setBackgroundColor(0);			
			tags.setText(tagNames.get(i));
			// Each button keeps its name in setTag, so tagsOnClickListener reads it back without
			// indexing tagNames.
			tags.setTag(tagNames.get(i));
			tags.setOnClickListener(new tagsOnClickListener());
			tags.setTextColor(Color.WHITE);
			listItems.addView(tags);
		}	
		IndexText.setText(tagsName);
		IndexText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				// is_Click tracks whether the tag panel is open; each tap flips it and swaps the
				// title background.
				if(is_Click == 0){
					IndexText.setBackgroundResource(R.drawable.ico_tags_title_0);
					scrollviewgone.setVisibility(View.VISIBLE);
					listItems.setVisibility(View.VISIBLE);
					is_Click = 1;
				}else{
					IndexText.setBackgroundResource(R.drawable.ico_tags_title_1);
					scrollviewgone.setVisibility(View.GONE);
					listItems.setVisibility(View.GONE);
					is_Click = 0;
				}
			}
		});		
	}

	/**
	 * Switches to the tapped tag. The list and views are cleared and page is reset before
	 * loadDataTags runs, so the new tag's first page does not mix with the old items.
	 */
	class tagsOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {		
			// The name stored by loadPicture becomes tagsName, which loadDataTags sends as its tag
			// field.
			String name = v.getTag().toString();
		IndexText.setText(name);
		scrollviewgone.setVisibility(View.GONE);
		is_Click = 0;
		IndexText.setBackgroundResource(R.drawable.ico_tags_title_1);
		tagsName = name;
		is_load = 1;
		indexTags.clear();
		share_list.clear();	
		share_thumbs.queueReusableThumbViews();
		page = 1;
		pageOf = 1;	
		new loadDataTags().execute();
		}
	}
	
	//切换到按标签加载分享列表的模式
	private void  setChangedLinstener(){
		// From here on, switch changes reload by tag name; each successful loadDataTags calls this
		// again and leaves the same state.
		hotOrnew.SetOnChangedListener("sharelist",this);
		is_tagMode = 1;
	}
	@Override
	public void OnChanged(String strName, boolean CheckState) {
		// Any switch change restarts at page 1 with an empty grid; checked selects hot (is_hot 1,
		// is_new 0), unchecked selects new.
		if (CheckState) {
			is_hot = 1;
			is_new = 0;
			page = 1;
			pageOf = 1;
			share_list.clear();	
			share_thumbs.queueReusableThumbViews();
		} else {
			is_hot = 0;
			is_new = 1;
			page = 1;
			pageOf = 1;
			share_list.clear();	
			share_thumbs.queueReusableThumbViews();
		}
		// strName is the key given to SetOnChangedListener: "indexlist" also rebuilds the tag
		// buttons, and any other key loads by tagsName.
		if("indexlist".equals(strName)){
			listItems.removeAllViews();
			new loadDataTask().execute();
		}else{
			new loadDataTags().execute();
		}
	}

	
	/**
	 * Fetches one page of the first-level list by id, adding its items to share_list and replacing
	 * indexTags with the returned tags.
	 */
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private final static int STATE_ERROR = 0;
		private final static int STATE_FINISH = 1;
		private final static int STATE_FAIL = -1;

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try{				
				// Cancels whatever task is stored in currentTask, ignoring any exception, so a
				// newer load supersedes an older one.
				currentTask.cancel(true);
			}catch(Exception e){}
			currentTask = this;
		}
		
		@Override
		protected Integer doInBackground(String... params) {	
			Integer ret = STATE_ERROR;
			try {
				JSONObject req = new JSONObject();

				req.put("act", "indexlist");
				req.put("type", "index");
				req.put("id", id);
				req.put("page", page);
				req.put("is_hot", is_hot);
				req.put("is_new", is_new);


				// readJSON gets the configured server_url and the request text; a null reply
				// leaves ret at STATE_ERROR.
				JSONObject jObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
						.getProperty("server_url"), req
						.toString(), true);
				if (jObject != null) {
					indexTags = new ArrayList<IndexTags>();
					// A missing page object or item or tags array throws here and ends in
					// STATE_ERROR.
					JSONObject jPage = jObject.getJSONObject("page");
					page_total = jPage.getInt("page_total");

					JSONArray jsonArray = jObject.getJSONArray("item");
					JSONArray jsonTags = jObject.getJSONArray("tags");

					// A bad item stops this loop but keeps the items already added, and the tags
					// are still read; the load still counts as finished.
					try{
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						PictureShareItem pictureShareItem = new PictureShareItem(
								jsonObject);
						share_list.add(pictureShareItem);
					}
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
					try{		
					for(int i = 0; i < jsonTags.length(); i++){
						JSONObject tagJson = (JSONObject) jsonTags.opt(i);
						IndexTags tag= new IndexTags(tagJson);						
						indexTags.add(tag);	
					}
					}catch(Exception e)
					{
						e.printStackTrace();						
					}
 					ret = STATE_FINISH;
				}
			} catch (Exception e) {
				// Any failure before STATE_FINISH leaves STATE_ERROR for onPostExecute.
			}
			return ret;
			
		}

		@Override
		protected void onPostExecute(Integer result) {
		try{
			if (dialog != null) dialog.dismiss();
			
		if (result == null) {
			Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG)
					.show();
			} else {
			switch (result) {
			case STATE_ERROR:
				Toast.makeText(getApplicationContext(), "处理过程发生错误!", 
						Toast.LENGTH_LONG).show();
				rv.finishRefresh();
				// Undoes the page++ of a footer load so the next pull asks for the same page
				// again; example: page 3 fails, page goes back to 2, and the next footer pull
				// requests 3.
				if (page > 1) {
					page--;
				}
				break;
			case STATE_FINISH:
				
				// loadPicture rebuilds the tag buttons before the grid is laid out.
				loadPicture();
				// The height returned by setOrigin becomes thumbs_list's height before
				// layoutSubviews places the thumbs.
				int maxHeight = share_thumbs.setOrigin();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbs_list
						.getLayoutParams();
				lp.height = maxHeight;
				thumbs_list.setLayoutParams(lp);
				share_thumbs.layoutSubviews();				
				rv.finishRefresh();			
				break;
			case STATE_FAIL:
				Toast.makeText(getApplicationContext(), "处理过程发生错误!", 
						Toast.LENGTH_LONG).show();
				break;
			}
			}
		}catch(Exception ee){ee.printStackTrace();}		
		}
	}
	
	/**
	 * Fetches one page of shares for tagsName, shows a loading dialog when a network is connected,
	 * and on success switches the screen to tag mode.
	 */
	public class loadDataTags extends AsyncTask<String, Void, Integer> {
		private final static int STATE_ERROR = 0;
		private final static int STATE_FINISH = 1;
		private final static int STATE_FAIL = -1;

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try{				
				currentTask.cancel(true);
			}catch(Exception e){}
			currentTask = this;
			// The dialog exists only with a connection, which is why each dismiss checks for null.
			if (NetworkManager.isNetworkConnected(getApplicationContext()))
			{
				dialog = new RaltedexMessage(IndexItemsDetails.this)
						.showLoading("正在加载中...");
			}
		}
		
	@Override
	protected Integer doInBackground(String... params) {	
		Integer ret = STATE_ERROR;
		try {
			JSONObject req = new JSONObject();

			// No id or type is sent; this request is keyed by the tag name alone.
			req.put("act", "sharelist");
			req.put("tag", tagsName);
			req.put("page", page);
			req.put("is_hot", is_hot);
			req.put("is_new", is_new);
		
			JSONObject jObject = JSONReader.readJSON(
					getApplicationContext(), raltedexApp.getConfig()
					.getProperty("server_url"), req
					.toString(), true);
			if (jObject != null) {
				JSONObject jPage = jObject.getJSONObject("page");
				page_total = jPage.getInt("page_total");

				JSONArray jsonArray = jObject.getJSONArray("item");
				try{
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					PictureShareItem pictureShareItem = new PictureShareItem(
							jsonObject);
					share_list.add(pictureShareItem);
				}
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
			
				ret = STATE_FINISH;
			}
		} catch (Exception e) {
		}
		return ret;
		}

		/**
		 * Closes the dialog when a newer task cancels this one, since AsyncTask does not call
		 * onPostExecute for a cancelled task.
		 */
		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
		try{			
			if (dialog != null) dialog.dismiss();
			
		if (result == null) {
			Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG)
					.show();
			} else {
			switch (result) {
			case STATE_ERROR:
				Toast.makeText(getApplicationContext(), "处理过程发生错误!", 
						Toast.LENGTH_LONG).show();
				rv.finishRefresh();
				// As in loadDataTask, a failed footer load rolls page back so the same page is
				// requested again.
				if (page > 1) {
					page--;
				}
				break;
			case STATE_FINISH:
				// The switch to tag mode happens only on success, so a failed first tag load
				// leaves refreshes and the switch in the previous mode.
				setChangedLinstener();
				int maxHeight = share_thumbs.setOrigin();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbs_list
						.getLayoutParams();
				lp.height = maxHeight;
				thumbs_list.setLayoutParams(lp);
				share_thumbs.layoutSubviews();				
				rv.finishRefresh();
				break;
			case STATE_FAIL:
				Toast.makeText(getApplicationContext(), "处理过程发生错误!", 
						Toast.LENGTH_LONG).show();
				break;
			}
			}
		}catch(Exception ee){ee.printStackTrace();}							
		}
	}
}
