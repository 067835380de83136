/*
 * Shows one user's profile header and a paged, pull-to-refresh feed of that user's shares, and
 * opens related screens when views are tapped. onCreate binds the views and starts a loadDataTask.
 * The task's background step posts a request for the current page, rebuilds personCenterDetalis
 * and personCenterItems from the JSON reply and prefetches emoticon images into expresImgs. Its UI
 * step then fills the header with loadSetData and appends rows with loadpersonCenterListLinear.
 * The refresh listener does the paging through the shared page and page_total fields: a header
 * refresh resets to page 1 and clears the rows, and a footer refresh moves to the next page.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.DetailsExpres;
import com.raltedex.entity.PersonCenterDetails;
import com.raltedex.entity.PersonCenterItems;
import com.raltedex.network.NetworkManager;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonCenter extends BaseActivity {
	/**
	 * Parsed from the user_id extra; it is sent in every page request and passed on to the fans,
	 * goods and photos screens.
	 */
	private int uid;//要查看人的id号
	private PersonCenterDetails personCenterDetalis;//返回用户信息类
	/**
	 * Holds only the most recently loaded page, because doInBackground replaces it with a new list
	 * on each load; earlier pages survive only as the views already added to LinearAdd.
	 */
	private List<PersonCenterItems> personCenterItems = new ArrayList<PersonCenterItems>();//返回列表信息类
	private ImageView user_avatar;//头像
	private LinearLayout user_box;
	private TextView user_name;//昵称
	private LinearLayout LinearAdd;//列表集装用
	private TryRefreshableView rv;
	private ScrollView sv;
	/**
	 * Page number to request, starting at 1. The footer refresh raises it, the header refresh
	 * resets it to 1, and onPostExecute steps it back when a load past page 1 fails.
	 */
	private int page = 1;
	/**
	 * Page count from the last successful reply. It is zero before the first load, so a footer
	 * refresh at that point compares 1 < 0 and shows the last-page toast.
	 */
	private int page_total;
	private AsyncImageLoader asyncImageLoader;//图片缓存
	private Spanned text;
	private Spanned textS;
	/**
	 * Keyed by emoticon image URL. loadExpresImgs fills it on the background thread and the row
	 * ImageGetters read it in onPostExecute, which AsyncTask runs only after doInBackground
	 * returns. No entry is ever removed.
	 */
	private Map<String, Drawable> expresImgs = new HashMap<String, Drawable>();//表情图片，在后台加载
	private Button fans;
	private Button fans_count;//粉丝数
	private Button goods;
	private Button goods_count;//商品数
	private Button photos;
	private Button photos_count;//照片数
	private Button liked_count;//喜欢
	private ImageView empty_image;//列表为空时需显示用到
	/**
	 * Sent as the sharelistitemSize extra on each row click.
	 */
	private ArrayList<String> share_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personcenter);
		//为uid赋值
		uid = Integer.valueOf(getIntent().getSerializableExtra("user_id").toString());
		//列表为空时需显示用到ImageView
		empty_image = (ImageView) findViewById(R.id.empty_image);
		share_list = new ArrayList<String>();
		//列表集装用Linear
		LinearAdd = (LinearLayout) findViewById(R.id.LinearAdd);
		//用户头像ImageView
		user_avatar = (ImageView) findViewById(R.id.user_avatar);
		//用户box
		user_box = (LinearLayout) findViewById(R.id.user_box);
		//用户昵称
		user_name = (TextView) findViewById(R.id.user_name);
		//粉丝按钮
		fans_count = (Button) findViewById(R.id.fans_count);
		fans = (Button) findViewById(R.id.fans);
		// The label button and the count button open the same screen, so each such pair uses one
		// listener class.
		fans.setOnClickListener(new fans_countOnClickLinstener());
		fans_count.setOnClickListener(new fans_countOnClickLinstener());
		//商品按钮
		goods_count = (Button) findViewById(R.id.goods_count);
		goods = (Button) findViewById(R.id.goods);
		goods_count.setOnClickListener(new goods_countOnClickListener());
		goods.setOnClickListener(new goods_countOnClickListener());
		// 相册
		photos = (Button) findViewById(R.id.photos);
		photos_count = (Button) findViewById(R.id.photos_count);
		photos_count.setOnClickListener(new photos_countOnClickLintener());
		photos.setOnClickListener(new photos_countOnClickLintener());
		//喜欢
		liked_count = (Button) findViewById(R.id.liked_count);
		//图片缓存
		asyncImageLoader = new AsyncImageLoader(this);
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// A header state of 4 reloads from page 1. Rows and items are cleared first
				// because the task only appends views for the page it fetches.
				if(rv.mRefreshState == 4){
					page = 1;
					personCenterItems.clear();//将集合全部清空
					LinearAdd.removeAllViews();//清空viewGroup
					new loadDataTask().execute();
				}else if(rv.mfooterRefreshState == 4){	
						if(page < page_total){
							page++;
							new loadDataTask().execute();	
						}else{
							Toast.makeText(PersonCenter.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}
				}
			}
		});
		// First load, of page 1, started before any refresh state is set.
		new loadDataTask().execute();

	}
	//显示要查看人的头像、昵称、粉丝数、商品数、照片数、喜欢数
	private void loadSetData(){
		String imgUrl_big = personCenterDetalis.getUser_avatar();
		String avatarTag = String.valueOf(personCenterDetalis.getUid());
		user_avatar.setTag(avatarTag);
		Drawable cacheImage_big = asyncImageLoader.loadDrawable(avatarTag, imgUrl_big,new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView image = (ImageView)user_box.findViewWithTag(imageUrl);
				if(image != null && imageDrawable!= null){
					image.setImageDrawable(imageDrawable);
				}
			}
		});
		if(cacheImage_big == null){
			user_avatar.setImageResource(R.drawable.nopic);
		}else {
			user_avatar.setImageDrawable(cacheImage_big);
		}
		user_name.setText(personCenterDetalis.getUser_name());
		fans_count.setText(String.valueOf(personCenterDetalis.getFans()));
		goods_count.setText(String.valueOf(personCenterDetalis.getGoods()));
		photos_count.setText(String.valueOf(personCenterDetalis.getPhotos()));
		liked_count.setText(String.valueOf(personCenterDetalis.getCollects()));
	}
	/**
	 * Appends one inflated row per item of the current page to LinearAdd and leaves earlier rows
	 * in place. Each row shows the profile owner's avatar from personCenterDetalis, not from the
	 * item, plus the item's name, time and content with emoticons. It then shows either the item's
	 * own images or a relayed share, followed by the like, comment and relay counts.
	 */
	private void loadpersonCenterListLinear(){
		    LayoutInflater inflater = getLayoutInflater();
	        for (int i = 0; i < personCenterItems.size(); i++) {   
	        	View view = inflater.inflate(R.layout.personcenterlist, null);
	        	//判断share_id,如果parent_id为0就用share_id,不为0就用parent_id
	         	if(personCenterItems.get(i).getParent_id() == 0){
	         		view.setTag(personCenterItems.get(i).getShare_id());
	         	}else{
	         		view.setTag(personCenterItems.get(i).getParent_id());
	         	}
	         	view.setOnClickListener(new rowViewOnClickListener());
	         	//用户头像的Linear
	        	LinearLayout Linearimagebox = (LinearLayout)view.findViewById(R.id.Linearimagebox);
	        	//用户头像
	        	ImageView user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
	        	final String imgUrl_big = personCenterDetalis.getUser_avatar();
	    		String avatarTag = String.valueOf(personCenterDetalis.getUid());
	    		user_avatar.setTag(avatarTag);
	    		Drawable cacheImage_big = asyncImageLoader.loadDrawable(avatarTag, imgUrl_big,new AsyncImageLoader.ImageCallback() {
	    			@Override
	    			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	    				ImageView image = (ImageView)user_box.findViewWithTag(imageUrl);
	    				if(image != null && imageDrawable!= null){
	    					image.setImageDrawable(imageDrawable);
	    				}
	    			}
	    		});
	    		if(cacheImage_big == null){
	    			user_avatar.setImageResource(R.drawable.nopic);
	    		}else {
	    			user_avatar.setImageDrawable(cacheImage_big);
	    		} 	
	    		//用户昵称
	        	TextView user_name = (TextView) view.findViewById(R.id.user_name);
	        	user_name.setText(personCenterItems.get(i).getUser_name());
	        	//发表时间
	        	TextView list_time = (TextView) view.findViewById(R.id.list_time);
	        	list_time.setText(personCenterItems.get(i).getTime());
	        	//内容
	        	try{
		        	// Any exception here, such as from a null emoticon list or null content, is
		        	// swallowed and leaves the content text unset.
		        	if(personCenterItems.get(i).getExpresList().size() != 0){//有表情包
		        		String con = personCenterItems.get(i).getContent();
		        		for(int k = 0; k<personCenterItems.get(i).getExpresList().size(); k++){
		        			// Each key becomes a regex matching a bracketed word that ends in the
		        			// key. For example, key smile matches both [smile] and [bigsmile], and
		        			// each match is replaced by an img tag whose src is the entry's value.
		        			String key = "\\[\\w*"+personCenterItems.get(i).getExpresList().get(k).getKey()+"\\]";
			        		String value = "<img src='"+personCenterItems.get(i).getExpresList().get(k).getValue()+"'/>";
			        		// Every pass rewrites con and parses it again, so after the last key
			        		// the TextView holds the text with all keys replaced.
			        		con = con.replaceAll(key, value);
			        		
			        		 // 定义一个ImageGetter用来匹配表情图片  
			               Html.ImageGetter imgGetter = new Html.ImageGetter() {  
	                           @Override  
	                           public Drawable getDrawable(String source) {  
	                               // Html.fromHtml calls this getter on the UI thread, so it only
	                               // takes the images that doInBackground fetched.
	                               Drawable drawable=expresImgs.get(source);  
	                               // A missing image is returned as null. A found one is drawn 15
	                               // px larger each way than its intrinsic size, so 24x24 becomes
	                               // 39x39.
	                               if (drawable != null) {
	                                   drawable.setBounds(0, 0, drawable.getIntrinsicWidth()+15,
	                                   	        drawable.getIntrinsicHeight()+15);
	                               }
	                               return drawable;  
	                           }  
	                       };
			               text = Html.fromHtml(con, imgGetter, null);
							TextView list_content = (TextView) view.findViewById(R.id.list_content);
				        	list_content.setText(text);
		        		}
		        	}else{
		        		// Without emoticons, the content is shown as plain text and is not parsed
		        		// as HTML.
		        		TextView list_content = (TextView) view.findViewById(R.id.list_content);
		        		String con = personCenterItems.get(i).getContent();
			        	list_content.setText(con);
		        	}
	        	}catch(Exception e){
	        		
	        	}
	        	//转发分享Linear主要用于控制是否容器显示与否
	        	LinearLayout fenxiang_Linear = (LinearLayout)view.findViewById(R.id.fenxiang_Linear);
	        	//图片容器Linear主要用于控制是否容器显示与否
	        	LinearLayout user_photosAll = (LinearLayout)view.findViewById(R.id.user_photosAll);
	        	String is_relay = personCenterItems.get(i).getIs_relay();
	        	// An is_relay of "false" or "0" means an original share. Any other value, null
	        	// included, draws the relayed-share layout.
	        	if("false".equals(is_relay) || "0".equals(is_relay)){//绘制 正常分享
	        		//转发分享容器Linear隐藏
	        		fenxiang_Linear.setVisibility(View.GONE);
	        		//图片容器Linear显示 
	        		user_photosAll.setVisibility(View.VISIBLE);
	        		//图片
    	        	try{
    	        		// Each small image gets a 100x140 px view tagged with its URL, so the
    	        		// loader callback can find it inside user_photosAll. If an exception
    	        		// occurs part-way, the images already added stay.
    	        		for(int k = 0;k<personCenterItems.get(i).getImgsList().size();k++){
    	  	        		final ImageView ImageContent = new ImageView(PersonCenter.this);
    	  	        		ImageContent.setLayoutParams(new ViewGroup.LayoutParams(100, 140));
    	  	        		ImageContent.setScaleType(ImageView.ScaleType.FIT_XY);
    	  	        		ImageContent.setPadding(10,10,0,0);
    	  	        		String imgUrl = personCenterItems.get(i).getImgsList().get(k).getSmall_img();
    	  	        		String imgTag = imgUrl;
    	  	        		ImageContent.setTag(imgTag);
    	  	        		Drawable cacheImage_smallImg = asyncImageLoader.loadDrawable(imgTag, imgUrl,new AsyncImageLoader.ImageCallback() {
    	    	    			@Override
    	    	    			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
    	    	    				ImageView image = (ImageView)user_photosAll.findViewWithTag(imageUrl);
    	    	    				if(image != null && imageDrawable!= null){
    	    	    					image.setImageDrawable(imageDrawable);
    	    	    				}
    	    	    			}
    	    	    		});
    	  	        		if(cacheImage_smallImg == null){
    	  	        			ImageContent.setImageResource(R.drawable.nopic);
    	  	        		}else {
    	  	        			ImageContent.setImageDrawable(cacheImage_smallImg);
    	  	        		}
    	  	        		user_photosAll.addView(ImageContent);
    	        		}
    	        	}catch(Exception e){
    	        		
    	        	}
	        	}else{//绘制 转发分享
	        		//转发分享容器Linear显示
	        		fenxiang_Linear.setVisibility(View.VISIBLE);
	        		//图片容器Linear隐藏
	        		user_photosAll.setVisibility(View.GONE);
	        		//声明三个变量用于判断转发分享里边的内容有值否
	        		boolean is_has_user = true;
	        		boolean is_has_expresList = true;
	        		boolean is_has_photo = true;
	        		//转发分享用户
	        		TextView fenxiang_name = (TextView) view.findViewById(R.id.fenxiang_name);
	        		// Null and empty relay user names both reach the else branch, which hides the
	        		// name view.
	        		if(!"".equals(personCenterItems.get(i).getRelay_share_user_name()) && personCenterItems.get(i).getRelay_share_user_name() != null){
	        			fenxiang_name.setText(personCenterItems.get(i).getRelay_share_user_name() + " :");
	        		}else{
	        			fenxiang_name.setVisibility(View.GONE);	
	        			is_has_user = false;
	        		}
	        		//转发分享内容
	        		try{
			        	if(personCenterItems.get(i).getRelay_share_expresList().size() != 0){//有表情包
			        		String con = personCenterItems.get(i).getRelay_share_content();
			        		for(int k = 0; k<personCenterItems.get(i).getRelay_share_expresList().size(); k++){
			        			String key = "\\[\\w*"+personCenterItems.get(i).getRelay_share_expresList().get(k).getKey()+"\\]";
				        		String value = "<img src='"+personCenterItems.get(i).getRelay_share_expresList().get(k).getValue()+"'/>";
				        		con = con.replaceAll(key, value);
				        		
				        		 // 定义一个ImageGetter用来匹配表情图片  
				               Html.ImageGetter imgGetter = new Html.ImageGetter() {  
		                           @Override  
		                           public Drawable getDrawable(String source) {  
		                               Drawable drawable=expresImgs.get(source);  
		                               if (drawable != null) {
		                                   drawable.setBounds(0, 0, drawable.getIntrinsicWidth()+15,
		                                   	        drawable.getIntrinsicHeight()+15);
		                               }
		                               return drawable;  
		                           }  
		                       };
		                       // Same emoticon substitution as for the share's own content,
		                       // applied to the relayed text.
		                       textS = Html.fromHtml(con, imgGetter, null);
								TextView fenxiang_content = (TextView) view.findViewById(R.id.fenxiang_content);
								fenxiang_content.setText(textS);
			        		}
			        	}else{
			        		TextView fenxiang_content = (TextView) view.findViewById(R.id.fenxiang_content);
			        		String con = personCenterItems.get(i).getRelay_share_content();
				        	fenxiang_content.setText(con);
			        	}
		        	}catch(Exception e){
		        		// Only a thrown exception marks the relayed content as missing.
		        		is_has_expresList = false;
		        	}
	        		//转发分享图片容器Linear
	        		LinearLayout fenxiang_photosAll = (LinearLayout)view.findViewById(R.id.fenxiang_photosAll);

	        		//转发分享的图片
    	        	try{
    	        		for(int k = 0;k<personCenterItems.get(i).getRelay_share_imgsList().size();k++){
    	  	        		final ImageView ImageContent = new ImageView(PersonCenter.this);
    	  	        		ImageContent.setLayoutParams(new ViewGroup.LayoutParams(100, 140));
    	  	        		// FIT_CENTER keeps each relayed image's aspect ratio inside 100x140,
    	  	        		// unlike the FIT_XY used for the share's own images.
    	  	        		ImageContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	  	        		ImageContent.setPadding(10,10,0,0);
    	  	        		String imgUrl = personCenterItems.get(i).getRelay_share_imgsList().get(k).getSmall_img();
    	  	        		String imgTag = imgUrl;
    	  	        		ImageContent.setTag(imgTag);
    	  	        		Drawable cacheImage_smallImg = asyncImageLoader.loadDrawable(imgTag, imgUrl,new AsyncImageLoader.ImageCallback() {
    	    	    			@Override
    	    	    			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
    	    	    				ImageView image = (ImageView)fenxiang_photosAll.findViewWithTag(imageUrl);
    	    	    				if(image != null && imageDrawable!= null){
    	    	    					image.setImageDrawable(imageDrawable);
    	    	    				}
    	    	    			}
    	    	    		});
    	  	        		if(cacheImage_smallImg == null){
    	  	        			ImageContent.setImageResource(R.drawable.nopic);
    	  	        		}else {
    	  	        			ImageContent.setImageDrawable(cacheImage_smallImg);
    	  	        		}
    	  	        		fenxiang_photosAll.addView(ImageContent);
    	        		}
    	        	}catch(Exception e){
    	        		is_has_photo = false;
    	        	}
    	        	//如果有用户、内容、图片中有任何一项有值，那么转发分享容器Linear就要显示，反之，当三个都没值的时候就隐藏转发分享的Linear
    	        	if( !is_has_user && !is_has_expresList && !is_has_photo ){
    	        		fenxiang_Linear.setVisibility(View.GONE);
    	        	}
	        	}
	        	//喜欢
	        	TextView list_likeCount = (TextView) view.findViewById(R.id.list_likeCount);
	        	// Each count is shown after a fixed label, for example 喜欢：5.
	        	list_likeCount.setText("喜欢：" + personCenterItems.get(i).getCollect_count());
	        	
	        	//评论
	        	TextView list_commentsCount = (TextView) view.findViewById(R.id.list_commentsCount);
	        	list_commentsCount.setText("评论：" + personCenterItems.get(i).getComment_count());
	        	
	        	//转发
	        	TextView list_relayCount = (TextView) view.findViewById(R.id.list_relayCount);
	        	list_relayCount.setText("转发：" + personCenterItems.get(i).getRelay_count());
	        	//将view添加到linear中
	        	LinearAdd.addView(view);
        }
	}
	//在后台线程加载表情图片，列表中的 ImageGetter 只从 expresImgs 取图
	private void loadExpresImgs(List<DetailsExpres> expresList){
		for(int k = 0; expresList != null && k < expresList.size(); k++){
			String src = expresList.get(k).getValue();
			if(!expresImgs.containsKey(src)){
				expresImgs.put(src, asyncImageLoader.loadImageFromUrl(src));
			}
		}
	}
	/**
	 * Fetches one page for uid and page, then renders it. It returns only a status code, because
	 * the parsed data is written to the activity's fields.
	 */
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		private Dialog dialog;
		/**
		 * 开始加载前
		 */
		@Override
		protected void onPreExecute() {
			try {
				// Cancels the task held in currentTask, so an older load does not render after
				// this one; a cancelled AsyncTask gets onCancelled instead of onPostExecute. The
				// empty catch absorbs the case where there is no earlier task.
				currentTask.cancel(true);
			} catch (Exception e) {

			}
			currentTask = this;
			// The loading dialog appears only when a network connection exists. Offline, dialog
			// stays null and onPostExecute skips dismissing it.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(PersonCenter.this).showLoading("正在加载中...");
			}
		}
		/**
		 * 后台处理
		 */
		@Override
		protected Integer doInBackground(String... params) {
			Integer result = STATE_FINISH;
			try {
				JSONObject req = new JSONObject();
				// The request is a JSON object with action u, the viewed uid, the signed-in user's
				// password and email, and the page number. It is posted to the configured
				// server_url.
				req.put("act", "u");
				req.put("uid", uid);
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getEmail());
				req.put("page", page);
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(),raltedexApp.getConfig().getProperty(
								"server_url"), req.toString(), true);
				// A null reply gives STATE_ERROR. Missing page, home_user or item keys throw and
				// end in the same state through the outer catch.
				if (jsonObject != null) {
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					page_total = jsonpage.getInt("page_total");
					JSONObject jsonhome_user = jsonObject.getJSONObject("home_user");
					personCenterDetalis = new PersonCenterDetails(jsonhome_user);
					// A fresh list replaces the items, so only this page's entries reach
					// loadpersonCenterListLinear.
					personCenterItems = new ArrayList<PersonCenterItems>();
					JSONArray jsonitem = jsonObject.getJSONArray("item");
					// A bad item stops parsing but keeps the items before it, and the result stays
					// STATE_FINISH.
					try {
						for (int i = 0; i < jsonitem.length(); i++) {

							JSONObject itemJson = (JSONObject) jsonitem.opt(i);
							PersonCenterItems item = new PersonCenterItems(itemJson);
							personCenterItems.add(item);
							// Emoticons for both the item and its relayed share are fetched here,
							// before onPostExecute builds the rows that use them.
							loadExpresImgs(item.getExpresList());
							loadExpresImgs(item.getRelay_share_expresList());

						}
					} catch (Exception e) {
						
						e.printStackTrace();
					}

				} else {
					result = STATE_ERROR;
				}
			} catch (Exception e) {
				result = STATE_ERROR;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(),R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_FINISH:
						
						// An empty page shows the empty image and a toast, but the header is still
						// refreshed from personCenterDetalis.
						if(personCenterItems.size() != 0){
							empty_image.setVisibility(View.GONE);
							loadSetData();
							loadpersonCenterListLinear();
							rv.finishRefresh();
						}else{
							empty_image.setVisibility(View.VISIBLE);
							loadSetData();
							Toast.makeText(PersonCenter.this, "您暂未分享任何商品", Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(),"处理过程发生错误!", Toast.LENGTH_LONG).show();
						rv.finishRefresh();
						// Undoes the step made by the footer refresh so the failed page is
						// requested again. For example, if loading page 3 fails, page goes back to
						// 2 and the next footer refresh asks for 3 again.
						if (page > 1) {
							page--;
						}
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(),"处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					}
				}
			} catch (Exception e) {
				// Exceptions thrown while rendering are only printed.
				e.printStackTrace();
			}
		}
	}
	/**
	 * item的点击事件
	 */
	class rowViewOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(PersonCenter.this, ShareListDetails.class);
			// Tag carries the share or parent id set on the row in loadpersonCenterListLinear; ID
			// is always 0 from this screen.
			intent.putExtra("Tag", v.getTag().toString());
			intent.putExtra("ID", 0);
			intent.putExtra("sharelistitemSize", share_list);//列表的share_id的集合
			startActivity(intent);
		}
		
	}
	class fans_countOnClickLinstener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();	
			// FansList receives the viewed user's id under the key uid.
			intent.putExtra("uid", uid);
			intent.setClass(PersonCenter.this, FansList.class);
			startActivity(intent);
		}
		
	}
	class goods_countOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();	
			intent.putExtra("uid", uid);
			// The goods value of 1 is what separates this from the photos button, which opens the
			// same MyPhotos screen without that extra.
			intent.putExtra("goods", 1);
			intent.setClass(PersonCenter.this, MyPhotos.class);
			startActivity(intent);
		}
		
	}
	class photos_countOnClickLintener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();	
			intent.putExtra("uid", uid);
			intent.setClass(PersonCenter.this, MyPhotos.class);
			startActivity(intent);
		}
		
	}
}
