/*
 * Shows a paged list of users fetched with the "darens" request, each row with avatar, name, fan
 * count, description and a follow button. loadDataTask fetches the page held in page and replaces
 * myFansItems with that page's items. loadDataToLinear then appends one row per item to
 * masterList, so rows of earlier pages stay on screen. Pulling the header down clears the rows and
 * restarts at page 1, while pulling the footer asks for the page after presentPage until
 * page_total is reached. Tapping a row opens MasterDetail; tapping its follow button flips the row
 * at once, and addfans flips it back unless the server returns 1.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class MasterList extends TabMainBegin {
	private Handler handler;
	private Button masterlist_back;
	private LinearLayout masterList;
	private AsyncImageLoader asyncImageLoader;
	private List<MyFansItems> myFansItems;
	private ScrollView sv;
	private TryRefreshableView rv;
	/**
	 * Page count and the page number the server reports, both set by loadDataTask from the reply's
	 * "page" object.
	 */
	private int page_total;
	private int presentPage;
	/**
	 * Page number sent in the next request. A pull-down refresh resets it to 1 and the footer
	 * sets it to the page after presentPage.
	 */
	private int page =1;
	private Button fans_follow;

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.masterlist);
			tab_btn_index = R.id.layout_index; // 标记当前tab
            super.initToolBar();
            masterlist_back = (Button) findViewById(R.id.masterlist_back);
            masterlist_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					
				}
			});
			masterList = (LinearLayout) findViewById(R.id.masterList);
			asyncImageLoader = new AsyncImageLoader(this);
			sv =(ScrollView) this.findViewById(R.id.ScrollViewSv);
			rv =(TryRefreshableView) this.findViewById(R.id.RefreshableRV);
			rv.type=0;
			rv.sv = sv;
	        rv.mfooterView = findViewById(R.id.tryrefresh_footer); 
	        rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text); 
			// Header and footer refreshes are told apart by rv's two state fields. The value 4
			// marks the side that is refreshing, and the header is checked first.
			rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
				
				@Override
				public void onRefresh() {
					// 4: 正在刷新
					if(rv.mRefreshState == 4){
						// Starting over needs the old rows removed, because loadDataToLinear only
						// ever appends.
						page =1;
						if (myFansItems != null) {
							myFansItems.clear();
						}
						masterList.removeAllViews();
						new loadDataTask().execute();
					}else if(rv.mfooterRefreshState == 4){
						// Example: presentPage 2 with page_total 3 requests page 3. Once the reply
						// sets presentPage to 3, the next footer pull only shows the toast.
						if (presentPage<page_total) {
							page = presentPage + 1;
							new loadDataTask().execute();
						}else {
							Toast.makeText(MasterList.this, "已经是最后一页了", Toast.LENGTH_LONG).show();
							// No task runs in this branch, so this delayed message is what ends
							// the footer refresh after one second.
							handler.sendEmptyMessageDelayed(1, 1000);
						}
					}
				}
			});
			// Every message ends rv's refresh, whatever its what value is. loadDataTask and the
			// last-page branch post one with a one-second delay.
			handler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					rv.finishRefresh();
				}
				
			};
			new loadDataTask().execute();
		}
	/**
	 * Appends one inflated row per item in myFansItems, which holds only the most recently loaded
	 * page. Calling it twice for the same page would therefore duplicate rows.
	 */
	private void loadDataToLinear(){
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < myFansItems.size(); i++) {
			View view = inflater.inflate(R.layout.myfansitems, null);
			view.setOnClickListener(new MasterlistOnClickListener());
			// MasterlistOnClickListener reads these two tags when the row is tapped.
			view.setTag(R.id.tag_first, myFansItems.get(i).getUid());
			view.setTag(R.id.tag_second, myFansItems.get(i).getUser_name());
			LinearLayout ImageBox = (LinearLayout) view.findViewById(R.id.ImageBox);
			ImageView fans_avatar = (ImageView) view.findViewById(R.id.fans_avatar);
			String Img = myFansItems.get(i).getUser_avatar();
			// The tag uses the index within the current page, so it repeats across pages. The
			// callback searches only this row's ImageBox, which keeps the lookup to its own row.
			String imageTag  ="user_avatar"+String.valueOf(i);
			fans_avatar.setTag(imageTag);
			Drawable cachedImage =  asyncImageLoader.loadDrawable(imageTag, Img, new AsyncImageLoader.ImageCallback()
			{
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageWithTag)
				{
					ImageView imageViewByTAG = (ImageView)ImageBox.findViewWithTag(imageWithTag);
					
					if (imageViewByTAG != null && imageDrawable != null){
						imageViewByTAG.setImageDrawable(imageDrawable);
					}
				}
			});
			// A non-null drawable is already available and is shown at once. Otherwise the
			// placeholder stays until the callback sets the downloaded image.
			if(cachedImage==null)
			{
				fans_avatar.setImageResource(R.drawable.nopic);
			}
			else
			{
				fans_avatar.setImageDrawable(cachedImage);
			}
			TextView fans_name = (TextView) view.findViewById(R.id.fans_name);
			fans_name.setText(myFansItems.get(i).getUser_name());
			TextView fans_count = (TextView) view.findViewById(R.id.fans_count);
			fans_count.setText(String.valueOf(myFansItems.get(i).getFans()));
			// A description equal to the text "null" is treated as absent, and the layout's own
			// text is kept.
			if (!"null".equals(myFansItems.get(i).getDesc())) {
				TextView fans_introduce = (TextView) view.findViewById(R.id.fans_introduce);
				fans_introduce.setText(String.valueOf(myFansItems.get(i).getDesc()));
			}
			// fans_follow is reassigned for every row, so after the loop it refers only to the
			// last row's button.
			fans_follow = (Button) view.findViewById(R.id.fans_follow);
			// The button tag holds the row's own item, so it stays right after later pages load.
			fans_follow.setTag(myFansItems.get(i));
			// Only is_follow values 0 and 1 set text and background; any other value leaves the
			// layout's defaults.
			if (myFansItems.get(i).getIs_follow()==0) {
				fans_follow.setText("加关注");
				fans_follow.setBackgroundResource(R.drawable.ico_gz_a);
			}else if(myFansItems.get(i).getIs_follow()==1) {
				fans_follow.setText("取消关注");
				fans_follow.setBackgroundResource(R.drawable.ico_gz_c);
			}
			fans_follow.setOnClickListener(new fans_followOnClickListener());
			masterList.addView(view);
		}
		
	}
	class MasterlistOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MasterList.this, MasterDetail.class);
			intent.putExtra("uid", v.getTag(R.id.tag_first).toString());
			intent.putExtra("Uname", v.getTag(R.id.tag_second).toString());
			MasterList.this.startActivity(intent);
		}
	}
	/**
	 * Sends followuser for one uid, then reconciles the row's button with the server's answer.
	 * doInBackground reports STATE_FINISH whenever a reply was parsed. returnResult keeps the
	 * server's "return" value for onPostExecute.
	 */
	public class addfans extends AsyncTask<Integer, Void, Integer> {
		private static final int STATE_FINISH = 1;		// 完成
		private static final int STATE_FAIL = -1;	// 失败
		private static final int STATE_ERROR = 0;	// 错误
		private int returnResult;
		private View button;	// the tapped follow button; its tag is the row's item

		addfans(View button) {
			this.button = button;
		}

		@Override
		protected Integer doInBackground(Integer... guanzhuUid) {
			int uid = guanzhuUid[0];
			JSONObject req = new JSONObject();
			try {
				// 发送请求
				req.put("act", "followuser");
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("uid", uid);
				req.put("email", raltedexApp.getEmail());		
				JSONObject json = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(),true);
				// A null reply or a missing "return" key throws here. That ends in STATE_ERROR
				// with returnResult still 0.
				returnResult = json.getInt("return");
			} catch (Exception e) {
				// STATE_ERROR covers any failure, including a null JSON reply.
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// returnResult stays 0 when the request fails, so the row goes back to its state.
				if (returnResult != 1) {
					MyFansItems fan = (MyFansItems) button.getTag();
					// Example: is_follow was 0 and the tap made it 1 with 取消关注. A reply other than
					// 1 sets it back to 0 with 加关注 and ico_gz_a.
					fan.setIs_follow(1 - fan.getIs_follow());
					button.setBackgroundResource(fan.getIs_follow()==1 ? R.drawable.ico_gz_c : R.drawable.ico_gz_a);
					((TextView) button).setText(fan.getIs_follow()==1 ? "取消关注" : "加关注");
				}
				//获取任务执行后的返回值
				if(result==null){
					//提示错误
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				}else{
					switch (result) {
						case STATE_FINISH:
							if(returnResult==1){
								Toast.makeText(MasterList.this, "操作成功", Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(MasterList.this, "操作失败", Toast.LENGTH_SHORT).show();
								}
							break;
						case STATE_ERROR:
							// 错误
							Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
							break;
						case STATE_FAIL:
							Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
							break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	class fans_followOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			MyFansItems fan = (MyFansItems) v.getTag();
			// A user id of 0 is taken as not logged in. The user is sent to LoginActivity without
			// any request.
			if (raltedexApp.getUser_id()==0) {
				Toast.makeText(MasterList.this, "请先登录再添加关注", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setClass(MasterList.this, LoginActivity.class);
				MasterList.this.startActivity(intent);
			}else {
				// The same request toggles the follow; the row's own is_follow keeps its state.
				new addfans(v).execute(fan.getUid());
				// The task starts before the flip. Its onPostExecute runs on the UI thread after
				// this handler returns, so any revert comes after this change.
				fan.setIs_follow(1 - fan.getIs_follow());
				if (fan.getIs_follow()==1) {
					v.setBackgroundResource(R.drawable.ico_gz_c);
					((TextView) v).setText("取消关注");
				}else {
					v.setBackgroundResource(R.drawable.ico_gz_a);
					((TextView) v).setText("加关注");
				}
			}
		}
	}
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_FINISH = 1;		// 完成
		private static final int STATE_FAIL = -1;	// 失败
		private static final int STATE_ERROR = 0;	// 错误
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the task recorded in currentTask and records this one. An exception,
				// such as from a null currentTask, is ignored so loading still starts.
				currentTask.cancel(true);				
			} catch (Exception e) {						
			}
			currentTask = this;
			// The dialog appears only when a network is connected, so dialog may stay null;
			// onPostExecute checks for that.
			if(NetworkManager.isNetworkConnected(getApplicationContext())){
				dialog = new RaltedexMessage(MasterList.this).showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			try {
				// 发送请求
				req.put("act", "darens");
				req.put("uid", 0);
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getEmail());
				req.put("page", page);
				JSONObject json = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(),true);
								
				if(json==null){
					return STATE_ERROR;
				}else{
					JSONObject jsonpage = json.getJSONObject("page");
					// These two values are written on the worker thread and read later by the
					// footer branch of the refresh listener.
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");
					JSONArray jsonitem = json.getJSONArray("item");
					// A fresh list replaces the previous page, so myFansItems never holds more
					// than one page.
					myFansItems = new ArrayList<MyFansItems>();
					// A failure on one item is only logged. Items added before it are kept, and
					// the task still returns STATE_FINISH.
					try {
						for (int i = 0; i < jsonitem.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonitem.opt(i);
							MyFansItems item = new MyFansItems(jsonObject);
							myFansItems.add(item);			
						}
						
					} catch (Exception e) {
						e.printStackTrace();
				}	
					
		}
			} catch (Exception e) {
				return STATE_ERROR;
			}
			
			return STATE_FINISH;
		}
		@Override
		protected void onPostExecute(Integer result) {
			try {
				// 关闭
				if(dialog!=null){
					dialog.dismiss();
				}
				
				//获取任务执行后的返回值
				if(result==null){
					//提示错误
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				}else{
					switch (result) {
						case STATE_FINISH:
							loadDataToLinear();
							handler.sendEmptyMessageDelayed(1, 1000);
							break;
						case STATE_ERROR:
							// 错误
							Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
							// On error the refresh ends at once instead of after the one-second
							// delay.
							rv.finishRefresh();
							break;
						case STATE_FAIL:
							Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
							break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
