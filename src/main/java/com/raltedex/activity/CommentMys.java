/*
 * Lists the comments left on the signed-in user's shares, with paging driven by a pull-to-refresh
 * view. A pull on the header resets to page 1 and reloads. A pull on the footer requests the next
 * page while presentPage is below page_total. loadDataTask sends the user's email, password and
 * page number, then records the server's paging fields. It fills commentMysItems and preloads
 * every expression image into expresImgs. loadDataToLinear then inflates one row per comment and
 * turns expression codes into inline images through an Html.ImageGetter that reads that map.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.CommentMysItems;
import com.raltedex.entity.DetailsExpres;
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

public class CommentMys extends BaseActivity{
	private TryRefreshableView rv;
    private List<CommentMysItems> commentMysItems = new ArrayList<CommentMysItems>();
    private LinearLayout LinearAdd;
    private AsyncImageLoader asyncImageLoader;
    /**
     * Expression image URL mapped to its drawable. It is filled on the background thread and read
     * by the ImageGetter while rows are built.
     */
    private Map<String, Drawable> expresImgs = new HashMap<String, Drawable>();
    private ScrollView sv;
	private Button commentmys_back;
	/**
	 * The page to request next. presentPage and page_total are copied from the server's "page"
	 * object after each successful response.
	 */
	private int page=1;
	private int presentPage;
	private int page_total;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentmys);
		LinearAdd = (LinearLayout) findViewById(R.id.LinearAdd);
		commentmys_back = (Button) findViewById(R.id.commentmys_back);
		commentmys_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		// Sets the view's tag, its scroll view and its footer widgets directly; the refresh
		// listener below reads its state fields.
		rv.type = 0;// RefreshableView的Tag标签，用于接收事件判断
		rv.sv = sv;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// A header refresh state of 4 reloads from page 1 and clears both the list and the
				// shown rows. A footer refresh state of 4 loads more instead.
				if(rv.mRefreshState == 4)
				{	page = 1;	
				    commentMysItems.clear();
					LinearAdd.removeAllViews();
					new loadDataTask().execute();							
				}
				else if(rv.mfooterRefreshState == 4)
				{
					// With presentPage 2 and page_total 3 this asks for page 3. On the last page
					// it only toasts and ends the refresh animation.
					if(presentPage<page_total)
					{
						page+=1;
						new loadDataTask().execute();	
					}
					else
					{
						Toast.makeText(CommentMys.this, "已经是最后一页了", Toast.LENGTH_LONG).show();
						rv.finishRefresh();
					}
					
				}
			}
		});
		asyncImageLoader = new AsyncImageLoader(this);
		new loadDataTask().execute();
	}
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
    	private Dialog dialog;
		private static final int STATE_FAIL = -1;
    	private static final int STATE_FINISH = 1;
    	private static final int STATE_ERROR = 0;
		@Override
    	protected void onPreExecute() {
			try
			{
				// Cancels the task recorded in currentTask. A null or failing task is ignored by
				// the empty catch, and this task takes its place.
				currentTask.cancel(true);
			}
			catch(Exception e)
			{}
    		currentTask=this;
        	if (NetworkManager.isNetworkConnected(getApplicationContext())) {
        		dialog = new RaltedexMessage(CommentMys.this).showLoading("正在加载中...");
        	}
    	}
		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			try {
				req.put("act", "ucommentlist");
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getEmail());
				req.put("page", page);
				String responseResult;
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (jsonObject != null) {
					// Each response replaces the list, so it holds only the newest page.
					// loadDataToLinear appends that page below the rows already shown.
					commentMysItems = new ArrayList<CommentMysItems>();
//						分页
					JSONObject jsonpage;
					jsonpage = jsonObject.getJSONObject("page");
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");
//						数据
					JSONArray jsonitem;
					jsonitem = jsonObject.getJSONArray("item");
					JSONObject itemJson;
					for (int j = 0; j < jsonitem.length(); j++) {
						itemJson = (JSONObject) jsonitem
								.opt(j);
						CommentMysItems item = new CommentMysItems(
								itemJson);
						commentMysItems.add(item);
						// Each URL is fetched at most once per activity, synchronously on this
						// worker thread. The map keeps whatever drawable, even null, the first
						// fetch returned.
						for (DetailsExpres e : item.getExpresList()) {
							if (!expresImgs.containsKey(e.getValue())) {
								expresImgs.put(e.getValue(), asyncImageLoader.loadImageFromUrl(e.getValue()));
							}
						}
					}
					responseResult = "ok";
				} else
					responseResult = "";

				if (!responseResult.equals("")) {

					return STATE_FINISH;
				} else {
					return STATE_ERROR;
				}
			} catch (Exception e) {
				return STATE_ERROR;
			}
		}
		@SuppressWarnings("deprecation")
		@Override
   	 	protected void onPostExecute(Integer result) {
			try 
			{
				if (dialog != null) {
					dialog.dismiss();
				}
				
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
					return;
				}
				switch (result) {
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					// Ends the refresh and steps page back, so the next footer pull retries the
					// same page. A failed request for page 3 resets page to 2; page 1 stays 1.
					rv.finishRefresh();
					if (page > 1) {
						page--;
					}
					break;
				case STATE_FAIL:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				case STATE_FINISH:
					// An empty page still ends the refresh animation but shows the "no comments
					// yet" toast instead of adding rows.
					if(commentMysItems.size()!=0)
					{
						loadDataToLinear();
						rv.finishRefresh();
					}
					else
					{
						Toast.makeText(CommentMys.this, "暂时还未有人评论您的分享", Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}
					break;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
    	}
	}
	private void loadDataToLinear(){
        View view;
		LayoutInflater inflater = getLayoutInflater();	
		for(int index=0;index<commentMysItems.size();index++) {		   
			view = inflater.inflate(R.layout.commentmyslist, null);
			//头像
			final LinearLayout avatar_box = (LinearLayout)view.findViewById(R.id.avatar_box);
			ImageView user_avatar = (ImageView) view
					.findViewById(R.id.user_avatar);			
			String Img = commentMysItems.get(index).getUser_avatar();
			String imageWithTag = Img;
			user_avatar.setTag(imageWithTag);
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					imageWithTag, Img,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageWithTag) {

							ImageView imageViewByTAG = (ImageView) avatar_box.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null && imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}

					});
			if (cachedImage == null) {
				user_avatar.setImageResource(R.drawable.nopic);
				
			} else {
				user_avatar.setImageDrawable(cachedImage);
			}			
		    //昵称
		    TextView user_name = (TextView) view.findViewById(R.id.user_name);
		    user_name.setText(commentMysItems.get(index).getUser_name());
		    //时间
		    TextView list_time = (TextView) view.findViewById(R.id.time);
		    list_time.setText(commentMysItems.get(index).getTime());
			
		    //内容
		    //图文
		    if(commentMysItems.get(index).getExpresList().size()!=0)
		    {
		    		    	
		    	String contentHtml = commentMysItems.get(index).getContent();
		    	String scontentHtml = commentMysItems.get(index).getScontent();  		
					
				for (int i = 0; i < commentMysItems.get(index).getExpresList().size(); i++) {
				
				
					// The pattern matches the key in brackets, optionally preceded by word
					// characters. Key "smile" matches both "[smile]" and "[bigsmile]". Every match
					// in both texts becomes an img tag pointing at the expression's URL.
					String keyRegex = "\\[\\w*"+commentMysItems.get(index).getExpresList().get(i).getKey()+"\\]";
					String imgTag = "<img src='"+commentMysItems.get(index).getExpresList().get(i).getValue()+"'/>";
					scontentHtml = scontentHtml.replaceAll(keyRegex,imgTag);					
					contentHtml = contentHtml.replaceAll(keyRegex,imgTag);					
					Html.ImageGetter imgGetter = new Html.ImageGetter() {				
				        public Drawable getDrawable(String source) {
				            Drawable drawable = expresImgs.get(source);
				            if (drawable != null) {
				                // Bounds are widened by 15 pixels each way, so a 24×24 image takes
				                // 39×39. A URL missing from expresImgs yields null.
				                drawable.setBounds(0, 0, drawable.getIntrinsicWidth()+15,drawable.getIntrinsicHeight()+15);
				            }
				            return drawable;
				        }
				    };
					// 将 @用户名: 标成红色
					if(scontentHtml.contains("@"))
					{	
						// Colours the span from the first "@" through the first ":" red. For
						// "@user: hi" the indices are 0 and 6, giving "@user:". With no colon,
						// tagEnd is 0 and nothing is coloured.
						int tagBegin  = scontentHtml.indexOf("@");
						int tagEnd = scontentHtml.indexOf(":")+1;
						if(tagBegin<tagEnd)
						{
							String text_a= scontentHtml.substring(tagBegin, tagEnd);
							String tagA = "<font color=red>"+text_a+"</font>";
							scontentHtml = scontentHtml.replace(text_a, tagA);
						}					
					}
					if(contentHtml.contains("@"))
					{	
						int tagBeginB  = contentHtml.indexOf("@");
						int tagEndB = contentHtml.indexOf(":")+1;
						if(tagBeginB<tagEndB)
						{
							String text_b= contentHtml.substring(tagBeginB, tagEndB);
							String tagB = "<font color=red>"+text_b+"</font>";
							contentHtml = contentHtml.replace(text_b, tagB);
						}							
					}
					
				    Spanned spannedScontent = Html.fromHtml(scontentHtml,imgGetter,null);			    
				    Spanned spannedContent = Html.fromHtml(contentHtml,imgGetter,null);			    
				    TextView scontent = (TextView) view.findViewById(R.id.scontent);   
				    TextView content = (TextView) view.findViewById(R.id.content);
				    // The TextViews are set on every pass, so they finally show the text after all
				    // expressions have been replaced.
				    content.setText(spannedContent);
				    scontent.setText(spannedScontent);
				}	
			//纯文
		    }
		    else if(commentMysItems.get(index).getExpresList().size()==0) 
		    {
		    	// Without expressions, both texts are shown as plain strings, with no HTML parsing
		    	// or highlighting.
		    	TextView content = (TextView) view.findViewById(R.id.content);
			    content.setText(commentMysItems.get(index).getContent());
			    
			    TextView scontent = (TextView) view.findViewById(R.id.scontent);   
			    scontent.setText(commentMysItems.get(index).getScontent());
		    }
			
			LinearAdd.addView(view);					   					  			   
		} 
	}
}
