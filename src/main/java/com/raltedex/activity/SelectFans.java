/*
 * Shows the signed-in user's fans page by page in a pull-to-refresh list, and returns the tapped
 * fan's name to the caller. onCreate wires the refresh listener and starts the first loadDataTask.
 * Each task posts a "fanslist" request for the current page and stores the paging values and
 * parsed items in shared fields; on the UI thread, loadDataToLinear then appends one row per fan.
 * Pulling down clears the list and reloads page 1, while pulling up loads the next page only while
 * the reported page is below the total.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.MyFansItems;
import com.raltedex.network.NetworkManager;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectFans extends BaseActivity
{
	private List<MyFansItems> myFansItems;
	private Button myfans_back;
	private ScrollView sv;
	private TryRefreshableView rv;
	private LinearLayout fansList;	
	private AsyncImageLoader asyncImageLoader;
	/**
	 * These paging values are copied from the server's "page" object, and presentPage < page_total
	 * decides whether a footer pull may fetch more.
	 */
	private int page_total; 
	private int presentPage;
	/**
	 * This is the page number sent with the next request: it starts at 1, is reset to 1 on header
	 * refresh, and is increased before each footer load.
	 */
	private int page=1; //当前页
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myfans);
		
		myfans_back =(Button) findViewById(R.id.myfans_back);	
		myfans_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{			
				SelectFans.this.finish();
			}
					
		});	
		fansList	= (LinearLayout) findViewById(R.id.fansList);
    	sv			= (ScrollView) findViewById(R.id.ScrollViewSv);
		rv  		= (TryRefreshableView) findViewById(R.id.RefreshableRV);
		rv.type		= 0;
		rv.sv		= sv;	
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			public void onRefresh()
			{	
				// A header state of 4 triggers a full reload: page is reset and existing rows are
				// removed before the task appends page 1, so rows are not duplicated.
				if(rv.mRefreshState == 4)
				{
					page = 1;
					fansList.removeAllViews();
					new loadDataTask().execute();				
				}
				else if(rv.mfooterRefreshState == 4){
					// For example, after page 2 of 3 is loaded, presentPage is 2 and a footer pull
					// requests page 3. At page 3 of 3 it only shows the last-page toast and ends
					// the refresh so the footer is not left pending.
					if(presentPage < page_total)
					{
						page += 1;
						new loadDataTask().execute();	
						
					}else{
						Toast.makeText(SelectFans.this, "已经是最后一页了",Toast.LENGTH_LONG).show();
						rv.finishRefresh();
					}
				}
			}
					
		});		

		asyncImageLoader = new AsyncImageLoader(SelectFans.this);	
		new loadDataTask().execute();
	}

	/**
	 * Appends one inflated row per entry of myFansItems to fansList without clearing it, so
	 * successive pages accumulate.
	 */
	private void loadDataToLinear()
	{
		LayoutInflater inflater =getLayoutInflater();
		for(int i = 0; i<myFansItems.size() ;i++ )
		{		    
			final View rowView =inflater.inflate(R.layout.myfansitems, null);
			final LinearLayout  ImageBox	 =(LinearLayout) rowView.findViewById(R.id.ImageBox);
			ImageView fans_avatar			=(ImageView) rowView.findViewById(R.id.fans_avatar);
			String avatar						= myFansItems.get(i).getUser_avatar();
			// Tags restart at user_avatar0 for each page, so they repeat across pages. The
			// callback looks the view up only inside this row's ImageBox, which keeps a late image
			// on its own row.
			String imageWithTag			= "user_avatar"+String.valueOf(i);
			fans_avatar.setTag(imageWithTag);
			
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag, avatar, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable,String imageWithTag) {
					ImageView imageViewByTAG = (ImageView) ImageBox.findViewWithTag(imageWithTag);
					if (imageViewByTAG != null && imageDrawable !=null) {						
						imageViewByTAG.setImageDrawable(imageDrawable);
					}
				}
			});
			// A cached drawable is shown at once; otherwise the placeholder stays until the
			// callback fires.
			if (cachedImage == null) { // 只存在于第一次从网上获取图片，第二次就直接读取缓存图片						
				fans_avatar.setImageResource(R.drawable.nopic);
			}else{
				fans_avatar.setImageDrawable(cachedImage);
			}	
			
			TextView fans_name  = (TextView) rowView.findViewById(R.id.fans_name);				
			fans_name.setText(myFansItems.get(i).getUser_name());
			// The fan's name is stored as the click target's tag so the click handler can return
			// it straight from the view.
			ImageBox.setTag(myFansItems.get(i).getUser_name());
			
			//粉丝数
			TextView fans_count = (TextView) rowView.findViewById(R.id.fans_count);						
			fans_count.setText(String.valueOf(myFansItems.get(i).getFans()));	
			// Entries whose introduce value is the literal text "null" keep the layout's default
			// introduce text.
			if(!"null".equals(myFansItems.get(i).getIntroduce()))
			{ 
				TextView fans_introduce = (TextView) rowView.findViewById(R.id.fans_introduce);						
				fans_introduce.setText(String.valueOf(myFansItems.get(i).getIntroduce()));				
			}		
			Button fans_follow=(Button)rowView.findViewById(R.id.fans_follow);
			fans_follow.setVisibility(View.GONE);
			fansList.addView(rowView);
			
			ImageBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SelectFans.this,SendLetters.class);
					intent.putExtra("fansName", v.getTag().toString());
					// Result code 1 is the value SendLetters checks in onActivityResult before
					// reading "fansName".
					SelectFans.this.setResult(1, intent);		
					SelectFans.this.finish();
				}
			});
		}	
	}
	
	/**
	 * 读取json数据的异步线程
	 */  
	public class loadDataTask extends AsyncTask<String, Void, Integer>
	{	
		private JSONObject jsonObject;
		//数据传输出错
		private static final int STATE_ERROR = 0;	
		//加载数据完毕
		private static final int STATE_FINISH= 1;	
		//加载数据失败
		private static final int STATE_FAIL= -1;	

		private Dialog dialog;
		
		protected void onPreExecute() 
	    {
			try
			{
				// Cancels any task that currentTask still refers to; if there is none, the thrown
				// exception is swallowed, and then this task takes its place.
				currentTask.cancel(true);
			}
			catch(Exception e)
			{
				
			}
			currentTask = this;
			
			boolean isNetworkConnected = NetworkManager.isNetworkConnected(SelectFans.this.getApplicationContext());
			
	    	// The loading dialog is shown only when a network is connected, so dialog may stay
	    	// null and onPostExecute checks it before dismissing.
	    	if(isNetworkConnected)
			{
				dialog = new RaltedexMessage(SelectFans.this).showLoading("正在加载中...");
			}
	       
	    }
		
		protected Integer doInBackground(String... params) 
		{
			
			JSONObject req = new JSONObject();
			try
			{
				//实例请求数据
				req.put("act", "fanslist");
				req.put("uid", raltedexApp.getUser_id());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getEmail());
				req.put("page", page);
				// This is a blocking network call on the worker thread; a null reply, or any
				// exception while building the request or reading the page block, yields
				// STATE_ERROR.
				jsonObject = JSONReader.readJSON(SelectFans.this.getApplicationContext(),  raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);	
				if(jsonObject != null)
				{	
					//设置page
					if(jsonObject.has("page")) {
						JSONObject jsonpage = jsonObject.getJSONObject("page");
						presentPage = jsonpage.getInt("page");
						page_total = jsonpage.getInt("page_total");
					}	
					//设置数据表项
					if(jsonObject.has("item") && !jsonObject.isNull("item")){
						JSONArray jsonitem = jsonObject.getJSONArray("item");
						myFansItems = new ArrayList<MyFansItems>();
						// A failing entry stops parsing but keeps the entries before it and still
						// returns STATE_FINISH, so a partial page is shown.
						try {
							for (int i = 0; i < jsonitem.length(); i++) 
							{
							    JSONObject jsonFan = (JSONObject) jsonitem.opt(i);
								MyFansItems  item		=	new MyFansItems(jsonFan);
								myFansItems.add(item);
							}	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					return STATE_ERROR;
				}
			}
			catch(Exception e)
			{
				return STATE_ERROR;
			}	
			return STATE_FINISH;
		}

		protected void onPostExecute(Integer result)
		{
			try
			{
				if(dialog != null)
				{
					dialog.dismiss();
				}
				
				if(result == null)
					Toast.makeText(SelectFans.this.getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				
				else
				switch (result) {
				case STATE_ERROR:
					Toast.makeText(SelectFans.this.getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
					// Ending the refresh here clears the header or footer state even when the
					// request failed.
					rv.finishRefresh();
					break;
					
				case STATE_FINISH:	
					if(jsonObject.isNull("item"))
						Toast.makeText(SelectFans.this, "暂时未有关注您的粉丝", Toast.LENGTH_SHORT).show();
					else {						
						loadDataToLinear();
					}
					rv.finishRefresh();
					break;
					
				case STATE_FAIL:
					Toast.makeText(SelectFans.this.getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
					break;
					
				default:
					break;
				}				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
