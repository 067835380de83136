/*
 * Shows the full detail of one share, including the author's avatar and info, the text with
 * emoticon images swapped in, each attached image with its price bar and optional buy button, the
 * avatars of users who liked it, and paged comments. loadDataTask fetches the share JSON off the
 * UI thread, fills the data fields and preloads emoticon drawables; its onPostExecute then calls
 * loadData, which builds every view and ends with loadcommentListLinear. Pulling the footer runs
 * loadcommentsData for the next comment page; it appends to commentsList, and only the new rows
 * are rendered. The previous and next buttons walk share_list by pageid, reset comment paging and
 * reload. The like and follow buttons send toggle requests and redraw from the server's reply.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.DetailsCollects;
import com.raltedex.entity.DetailsCommentsList;
import com.raltedex.entity.DetailsExpres;
import com.raltedex.entity.DetailsImgs;
import com.raltedex.entity.ShareListGoodsDetails;
import com.raltedex.network.NetworkManager;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.AsyncImageLoader.ImageCallback;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;
import com.raltedex.utils.TryRefreshableView.RefreshListener;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareListDetails extends BaseActivity {
	/**
	 * Numeric form of shareId, sent by the like and follow tasks; onCreate and both paging
	 * handlers keep it in step with shareId.
	 */
	private int				id;								//数据ID
	/**
	 * Index of the shown share inside share_list; it is shown one-based, as pageid+1.
	 */
	private int				pageid;							//当前分享列表ID
	/**
	 * Set true by the paging handlers so loadcommentListLinear clears the old comment rows once;
	 * the first rendered row sets it back to false.
	 */
	private boolean			otherShareDetail = false;		//是否是跳转分享下一页或上一页
	private int				commentscount;					//评论总数
	private int				likescount;						//喜欢数
	/**
	 * Copy of is_collect_share taken just before a like request, so onPostExecute can tell whether
	 * the server changed the state.
	 */
	private int				lastCollectState;				//上一次是否喜欢
	private int				lastFollowState;				//上一次是否关注
	/**
	 * 0 means not liked and 1 means liked; -1 is treated by the like button as the viewer's own
	 * share, and loadData leaves the icon unchanged for it.
	 */
	private int				is_collect_share;				//是否喜欢
	private int				is_follow_user;					//是否关注
	/**
	 * Stays 0 until a detail load first succeeds; onResume reloads only when it is non-zero.
	 */
	private int				once = 0;						//判断是否加载完成
	/**
	 * Number of comment pages already fetched; the next footer pull asks for commentPage+1 while
	 * that is not above commentTotalPage.
	 */
	private int				commentPage;					//评论当前页数
	private int				commentTotalPage;				//评论总页数
	private AsyncImageLoader	asyncImageLoader;
	/**
	 * Maps an emoticon image URL to its Drawable. The load tasks fill it on background threads,
	 * and the Html.ImageGetter instances read it on the UI thread. Entries are kept across paging,
	 * so each URL is fetched at most once per activity.
	 */
	private Map<String, Drawable>	expresImgs = new HashMap<String, Drawable>();	//表情图片
	
	private String			shareId;						//分享ID
	private String			share_content;					//分享内容
	
	private TryRefreshableView	rv;
	
	private ShareListGoodsDetails	items;					//item解析的类
	private List<DetailsImgs>		imgsList;				//imgsList解析列表
	private List<DetailsCollects>	collectsList;			//collectsList解析列表
	private List<DetailsCommentsList>	commentsList;		//commentsList解析列表
	/**
	 * Share IDs of the list this screen was opened from; pageid indexes it.
	 */
	private ArrayList<String>	share_list;					//分享ID列表
	private Spanned			commentText;					//图文混排
	private Spanned			shareText;						//图文混排
	
	private Button			backDetailsList;				//返回按钮
	private Button			buttonGuanZhu;					//关注按钮
	private ScrollView		sv;
	private ImageButton		comments_button;				//评论按钮
	private ImageButton		likes_button;					//喜欢按钮	
	private ImageButton		fenxiang_button;				//分享按钮
	private ImageButton		details_next;					//下一页分享按钮
	private ImageButton		details_back;					//上一页分享按钮
	
	private LinearLayout	AllLayout;
	private LinearLayout	LinearAll;						//整体控件
	private LinearLayout	LinearOne;						//图片和按钮控件
	private LinearLayout	fenxiangL;						//分享列表控件
	private LinearLayout	commentListAll;					//评论列表控件
	/**
	 * linear_vis holds the paging bar and linear_gone holds a plain back button; loadData shows
	 * exactly one of them.
	 */
	private LinearLayout	linear_vis;	
	private LinearLayout	waiCeng;						//外层控件
	
	private FrameLayout		FrameAll;	
	private FrameLayout      linear_gone;
	
	private RelativeLayout	relativeShare;
	private ImageView		ShareUserImage;					//用户头像图片
	private ImageView		imageOne;						//上传图片
	
	private TextView		userName;						//用户名字
	private TextView		userSource;						//分享来源
	private TextView		userTime;						//分享时间
	private TextView		userContentTitle;				//分享内容
	private TextView		commentsCount;					//评论总数
	private TextView		likes_count;					//喜欢总数
	private TextView		dangQianID;						//+"  of  "+总数
	private TextView        bottom_progress_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sharedetails);
		commentPage = 0;		//评论开始页
		commentTotalPage =1;		//评论总页数
		
		Intent intent = getIntent();
		// The share ID arrives as a serializable extra and must be numeric, because it is later
		// parsed with Integer.valueOf; a missing extra throws here.
		shareId = intent.getSerializableExtra("Tag").toString();
		// The cast unboxes, so a missing "ID" extra throws a NullPointerException.
		pageid = (Integer) intent.getSerializableExtra("ID");
		
		//返回分享列表ID
		share_list = intent.getStringArrayListExtra("sharelistitemSize");
		
		commentsList = new ArrayList<DetailsCommentsList>();
		linear_vis = (LinearLayout) findViewById(R.id.linear_vis);
		linear_gone = (FrameLayout) findViewById(R.id.linear_gone);
		waiCeng = (LinearLayout) findViewById(R.id.waiCeng);
		
		ShareUserImage = (ImageView)this.findViewById(R.id.ShareUserImage);
		ShareUserImage.setOnClickListener(new collectsImageOnClickLinstener());
		userName = (TextView)this.findViewById(R.id.userName);
		
		backDetailsList = (Button)this.findViewById(R.id.backDetailsList);
		backDetailsList.setOnClickListener(new backDetailsOnClickLinstener());
		buttonGuanZhu = (Button)this.findViewById(R.id.buttonGuanZhu);
		buttonGuanZhu.setOnClickListener(new GuanZhuOnClickLinstener());
		userSource = (TextView)this.findViewById(R.id.userSource);
		userTime = (TextView)this.findViewById(R.id.userTime);
		userContentTitle = (TextView) this.findViewById(R.id.userContentTitle);
		
		LinearAll = (LinearLayout)this.findViewById(R.id.LinearAll);
		LinearAll.setGravity(Gravity.CENTER);
		
		dangQianID = (TextView)this.findViewById(R.id.dangQianID);
		details_next = (ImageButton) this.findViewById(R.id.details_next);
		details_back = (ImageButton) this.findViewById(R.id.details_back);
        
		comments_button = (ImageButton)this.findViewById(R.id.comments_button);
		comments_button.setOnClickListener(new comments_buttonOnClickLinstener());
		likes_button = (ImageButton)this.findViewById(R.id.likes_button);
		likes_button.setOnClickListener(new likes_buttonOnClickLinstener());
		fenxiang_button = (ImageButton)this.findViewById(R.id.fenxiang_button);
		fenxiang_button.setOnClickListener(new fenxiang_buttonOnClickLinstener());
		commentsCount = (TextView)this.findViewById(R.id.commentsCount);
		likes_count = (TextView)this.findViewById(R.id.likes_count);
		details_next.setOnClickListener(new details_nextClickLinstener());
		details_back.setOnClickListener(new details_backClickLinstener());
		
		// Throws NumberFormatException if the "Tag" extra is not an integer string.
		id =Integer.valueOf(shareId);
		asyncImageLoader = new AsyncImageLoader(this);
		
		sv = (ScrollView) this.findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) this.findViewById(R.id.RefreshableRV);
		// Hands the scroll view and footer views to TryRefreshableView so a pull on its footer
		// ends up in onRefresh below.
		rv.type = 1;
		rv.sv = sv;
		rv.mfooterView =  this.findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView)this.findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new RefreshListener(){

			@Override
			public void onRefresh() {
				// A header refresh state of 4 is just finished, with no reload. A footer state of
				// 4 loads the next comment page.
				if (rv.mRefreshState ==4) {
					rv.finishRefresh();
					
				}
				else if (rv.mfooterRefreshState ==4 ) {
					if (commentsList!= null) {
						// Example: commentPage 2 and commentTotalPage 2 gives 3 > 2, so the user
						// sees "no more comments". With commentPage 1 of 3, it steps to 2 and
						// fetches page 2.
						if (commentPage+1 > commentTotalPage) {	//如果已经到了最后一页
							Toast.makeText(ShareListDetails.this,"没有更多评论" , Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}else {
							commentPage ++;
							new loadcommentsData().execute();
						}
					}else {
						rv.finishRefresh();
					}
				}
				
			}
			
		});
		
		// No content views exist until this task succeeds; loadData runs from its onPostExecute.
		new loadDataTask().execute();
		
	}
	
	//加载详细分享页面
	private void loadData(){
		
		// The icon reflects the server's flag from loadDataTask; a value of -1 keeps the layout's
		// default icon.
		if(is_collect_share == 0){
			likes_button.setBackgroundResource(R.drawable.ico_collect0);
		}else if(is_collect_share == 1){
			likes_button.setBackgroundResource(R.drawable.ico_collect);
		}
		
		//分享用户头像
		String avatarUrl = items.getUser_avatar();
		int uid=items.getUid();
		String imageWithTag=String.valueOf(uid);
		// The tag is the author's uid as a string. It lets the async callback find this view, and
		// collectsImageOnClickLinstener reads it as the user id to open.
		ShareUserImage.setTag(imageWithTag);
		
		// loadDrawable returns a cached drawable at once or null. When it returns null, the
		// callback fires later, and the view is looked up by tag so the image only lands on a view
		// that still carries that tag.
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag, avatarUrl, new ImageCallback(){

			@Override
			public void imageLoaded(Drawable imageDrawable,
					String imageWithTag) {
				ImageView imageViewByTAG =(ImageView) ShareUserImage.findViewWithTag(imageWithTag);
				if(imageViewByTAG!=null && imageDrawable!=null)
				{
					imageViewByTAG.setImageDrawable(imageDrawable);
				}
			}


		});
		if (cachedImage == null)
			ShareUserImage.setImageResource(R.drawable.nopic);
		else
			ShareUserImage.setImageDrawable(cachedImage);
		
		//分享用户名字
		userName.setText(items.getUser_name());
		userSource.setText(items.getSource());
		userTime.setText(items.getTime());
		
		//分享图文
		if(items.getExpres().size() != 0){
			
			String src =  items.getContent();
			for(int i=0; i < items.getExpres().size(); i++){
				// This builds a regex of "[", any word characters, the key, then "]". For key
				// "smile" it matches both "[smile]" and "[bigsmile]". The key is inserted as raw
				// regex text.
				String keyStr = "\\[\\w*"+items.getExpres().get(i).getKey()+"\\]";//key值需要转逸字符 "\\[\\w*"+"\\]"
				String valueStr = "<img src='"+items.getExpres().get(i).getValue()+"'/>";
				src = src.replaceAll(keyStr, valueStr);
				
				// Each pass re-parses the string built up so far, so the text set after the last
				// pass holds every substitution.
				ImageGetter imgGetter= new Html.ImageGetter(){
					@Override
					public Drawable getDrawable(String source) {
						// Only drawables preloaded by loadDataTask are found; any other source
						// returns null here.
						Drawable d = expresImgs.get(source);
						
						if (d != null)
							d.setBounds(0, 0,(d.getIntrinsicWidth())+15,(d.getIntrinsicHeight())+15);
						
						return d;
					}
				};
				
				shareText = Html.fromHtml(src, imgGetter, null);
				
				userContentTitle.setText(shareText);
			}
		}else if(items.getExpres().size() == 0){
			userContentTitle.setText(items.getContent());
		}
		
		
		
		//分享图片
		for(int i=0;i < imgsList.size();i++){
			//图片，价格，购买按钮布置
			FrameAll = new FrameLayout(this);
			
			// This centres the 400-px-wide image: on a 720-px-wide display the padding is
			// 720/2-200 = 160. Displays narrower than 400 px give a negative value.
			int leftpadding =
			( getWindowManager().getDefaultDisplay().getWidth()/2 -200);	
			FrameAll.setPadding(leftpadding, 0, 0, 0);
			LinearOne=new LinearLayout(this);
			LinearOne.setOrientation(LinearLayout.VERTICAL);
			// LinearOne is added to the FrameLayout after the image, so the price bar is drawn
			// over the image at this offset.
			LinearOne.setPadding(220, 350, 0, 0);
			
			imageOne=new ImageView(this);
			imageOne.setLayoutParams(new FrameLayout.LayoutParams(400, LayoutParams.WRAP_CONTENT));
			String imgUrl=imgsList.get(i).getImg();
			int imgId=imgsList.get(i).getId();
			String imgTag="imgsView:"+String.valueOf(imgId);
			// The "imgsView:" prefix keeps these tags apart from the bare-uid tags of the avatars,
			// since the callback searches all of LinearAll.
			imageOne.setTag(imgTag);
			Drawable cachedImg = asyncImageLoader.loadDrawable(imgTag, imgUrl, new ImageCallback(){
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
					
					ImageView imageViewByTAG =(ImageView) LinearAll.findViewWithTag(imageWithTag);
					if(imageViewByTAG!=null && imageDrawable!=null)
					{
						//重新获取宽度和高度
						int oldwidth = imageDrawable.getIntrinsicWidth();
						int oldheight = imageDrawable.getIntrinsicHeight(); 
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageViewByTAG.getLayoutParams();
						lp.width = 400;
						// Keeps the aspect ratio at a width of 400: an 800×600 image becomes
						// 400×300. A drawable with zero intrinsic width would divide by zero.
						lp.height = oldheight*400/oldwidth;  
						imageViewByTAG.setPadding(0,10,0,0);
						imageViewByTAG.setLayoutParams(lp);
						imageViewByTAG.setImageDrawable(imageDrawable);
						
					}
				}
				
			});
			if (cachedImg == null) {
				imageOne.setImageResource(R.drawable.nopic);
			}else {
				
				int oldwidth = cachedImg.getIntrinsicWidth();
				int oldheight = cachedImg.getIntrinsicHeight(); 
				// The cast holds because the params were set to FrameLayout.LayoutParams when
				// imageOne was created.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageOne.getLayoutParams();
				lp.width = 400;
				lp.height = oldheight*400/oldwidth;
				imageOne.setPadding(0,10,0,0);
				imageOne.setLayoutParams(lp);
				imageOne.setImageDrawable(cachedImg); 
				imageOne.setScaleType(ScaleType.FIT_CENTER); 
				
			}
			FrameAll.addView(imageOne);
			imageOne.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Opens DetailsZS with the URL of the image that was tapped.
					intent.setClass(ShareListDetails.this, DetailsZS.class);
					intent.putExtra("img", imgUrl);
					startActivity(intent);
				}});
			
			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 55));
			ll.setBackgroundResource(R.drawable.ico_buy);
			TextView Price = new TextView(this);
			Price.setText(imgsList.get(i).getPrice_format());
			Price.setGravity(Gravity.LEFT | Gravity.CENTER);
			Price.setTextSize(15);
			Price.setTextColor(Color.BLACK);
			ll.addView(Price, new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.FILL_PARENT));
			
			// Only type "g" entries get the price bar and buy button added to LinearOne; other
			// entries add an empty LinearOne.
			if(imgsList.get(i).getType().equals("g")){
				Button button = new Button(this);
				// The goods URL rides on the button's tag and is read back in onClick.
				button.setTag(imgsList.get(i).getGoods_url());
				button.setBackgroundDrawable(null);
				button.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// A user id of 0 means nobody is logged in, so the app sends the user to
						// LoginActivity instead of the goods page.
						if (raltedexApp.getUser_id() !=0) {
							Intent intent= new Intent();
							intent.setClass(ShareListDetails.this, UrlWebView.class);
							intent.putExtra("url",v.getTag().toString());
							startActivity(intent);
						}else {
							Toast.makeText(ShareListDetails.this,"请先登录" , Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(ShareListDetails.this, LoginActivity.class);
							startActivity(intent);
						}
						
						
					}
				});
				ll.addView(button,new LinearLayout.LayoutParams(110, LinearLayout.LayoutParams.FILL_PARENT));
				LinearOne.addView(ll);
			}
			FrameAll.addView(LinearOne);  
			LinearAll.addView(FrameAll);
			
			//图片下方的描述
			if(!"".equals(imgsList.get(i).getName())){
				
				TextView MiaoShu = new TextView(this);
				MiaoShu.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				MiaoShu.setBackgroundColor(Color.GRAY);
				MiaoShu.setText(imgsList.get(i).getName());
				MiaoShu.setTextColor(Color.WHITE);
				MiaoShu.setGravity(Gravity.CENTER);
				LinearAll.addView(MiaoShu);
			}
		
		}
		
		//-------------------图片布置结束------------------------
		
		//喜欢此次分享
		TextView fenxiang = new TextView(this);
		fenxiang.setText("她们喜欢这个分享...");
		fenxiang.setTextColor(Color.BLUE);
		LinearAll.addView(fenxiang);
		
		
		//布置此次分享的collects
		fenxiangL = new LinearLayout(this);
		// The row is fixed at 60 px high and lays avatars out in one horizontal line without
		// wrapping.
		fenxiangL.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,60));
		fenxiangL.setOrientation(LinearLayout.HORIZONTAL);	//设置水平方向排列
		
		for (int i = 0; i < collectsList.size(); i++) {
			ImageView collectsImage = new ImageView(this); 
			collectsImage.setLayoutParams(new LinearLayout.LayoutParams(80,50));
			collectsImage.setPadding(5, 5, 0, 0);
			String collectAvatarUrl = collectsList.get(i).getUser_avatar();
			// This tag is the liker's uid, used both to route the async image back and as the user
			// id on click. If a uid appears twice, findViewWithTag in the callback updates only
			// the first match.
			String collectTag   =  String.valueOf(collectsList.get(i).getUid());
			collectsImage.setTag(collectTag);
			
			Drawable cachedCollectImage = asyncImageLoader.loadDrawable(collectTag, collectAvatarUrl, new ImageCallback(){

				@Override
				public void imageLoaded(Drawable imageDrawable,
						String imageWithTag) {
					ImageView imageViewByTAG =(ImageView) fenxiangL.findViewWithTag(imageWithTag);

					if(imageViewByTAG!=null && imageDrawable!=null)
					{
						imageViewByTAG.setImageDrawable(imageDrawable);
					}
				}


			});

			if (cachedCollectImage == null)
				collectsImage.setImageResource(R.drawable.nopic);
			 else
				collectsImage.setImageDrawable(cachedCollectImage);
 
			collectsImage.setOnClickListener(new collectsImageOnClickLinstener());
			fenxiangL.addView(collectsImage);
		}
		
		LinearAll.addView(fenxiangL);
		
		
		commentsCount.setText(commentscount + "评论");	//显示评论条数
		likes_count.setText(likescount + "喜欢");		//显示喜欢数
		
		/**
		 * 是否关注
		 * */
		if(is_follow_user == 1){
			buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_collect);
		}else if(is_follow_user == 0){
			buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_uncollect);
		}
		
		//第一个发布的分享，显示没有下一页
		if (  this.pageid == 0 && share_list.size() == 0) {
			linear_vis.setVisibility(View.GONE);
			linear_gone.setVisibility(View.VISIBLE);
			Button backDetails = (Button) this.findViewById(R.id.backDetails);
			backDetails.setOnClickListener( new OnClickListener(){

				@Override
				public void onClick(View v) {
					ShareListDetails.this.finish();
				}
				
			});
			
			
		}else{
			// Example: pageid 2 in a list of 10 shows "3  of  10".
			dangQianID.setText((pageid+1)+"  of  "+share_list.size());
		}
		
		
		
		
		//评论的直接加载在主线程
		TextView pinglun = new TextView(this);
		pinglun.setText("评论...");
		pinglun.setTextColor(Color.BLUE);
		LinearAll.addView(pinglun);
		
		commentListAll = new LinearLayout(this);
		commentListAll.setOrientation(LinearLayout.VERTICAL);
		LinearAll.addView(commentListAll);
		
		// The first comment page came with the share, so it is rendered here right after the
		// header.
		loadcommentListLinear();
	}
	
	
 	 @Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate; once is still 0 then, so the startup load is
		// not doubled. On a later return (for example from the comment or login screen) the whole
		// page is rebuilt and every comment row is redrawn.
		if (once!=0) {
			LinearAll.removeAllViews();
			loadCommentCount_now = 0;
			new loadDataTask().execute();
		}
		
		}
	
	/**
	 * Count of commentsList entries already drawn into commentListAll. It is zeroed whenever the
	 * page is rebuilt.
	 */
	private int loadCommentCount_now=0;
	private void loadcommentListLinear(){
		
		
		//----------------------评论列表布置---------------------
		if(otherShareDetail) {
			commentListAll.removeAllViews();
		}
		 
		 
		if(commentsList != null){
			System.out.println("111");
			LayoutInflater inflater = getLayoutInflater();
			// Only unrendered comments are drawn. Example: 10 rows from page one set the counter
			// to 10; page two adds 10 more, so the loop runs i = 10..19.
			for(int i=loadCommentCount_now;i<commentsList.size();i++){
				//评论列表循环添加
				View rowView = inflater.inflate(R.layout.detailscommentslist ,null);

				LinearLayout LinearImage=(LinearLayout)rowView.findViewById(R.id.ImageBox_details);

				DetailsCommentsList c = commentsList.get(i);
				ImageView user_avatar = (ImageView) rowView.findViewById(R.id.user_avatar);
				String commentAvatarUrl = c.getUser_avatar();
				// The tag is made unique per row from the comment's index, for example
				// "user_avatar3". The callback searches only inside this row's ImageBox_details
				// layout.
				String avatarTag  =  "user_avatar"+String.valueOf(i);
				user_avatar.setTag(avatarTag);

				Drawable cachedAvatar = asyncImageLoader.loadDrawable(avatarTag, commentAvatarUrl, new ImageCallback(){

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageWithTag) {
						ImageView imageViewByTAG =(ImageView) LinearImage.findViewWithTag(imageWithTag);
						if(imageViewByTAG!=null && imageDrawable!=null)
						{
							imageViewByTAG.setImageDrawable(imageDrawable);
						}
					}


				});
				if (cachedAvatar == null)
					user_avatar.setImageResource(R.drawable.nopic);
				else
					user_avatar.setImageDrawable(cachedAvatar);

				user_avatar.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}});

				TextView user_name=(TextView)rowView.findViewById(R.id.user_name);
				user_name.setText(c.getUser_name());


				if(c.getExpres().size() != 0){
					String src =  c.getContent();
					for(int j=0; j < c.getExpres().size(); j++){
						// This uses the same emoticon substitution as the share text, with each
						// comment's own key/value pairs.
						String keyStr = "\\[\\w*"+c.getExpres().get(j).getKey()+"\\]";//key值需要转逸字符 "\\[\\w*"+"\\]"
						String valueStr = "<img src='"+c.getExpres().get(j).getValue()+"'/>";
						src = src.replaceAll(keyStr, valueStr);

						ImageGetter imgGetter= new Html.ImageGetter(){
							@Override
							public Drawable getDrawable(String source) {

								Drawable d = expresImgs.get(source);

								if (d != null)
									d.setBounds(0, 0,(d.getIntrinsicWidth())+15,(d.getIntrinsicHeight())+15);

								return d;
							}
						};

						commentText = Html.fromHtml(src, imgGetter, null);
						TextView user_content = (TextView)rowView.findViewById(R.id.user_content);
						user_content.setText(commentText);

					}
				}else if(c.getExpres().size() == 0){
					TextView user_content = (TextView)rowView.findViewById(R.id.user_content);
					user_content.setText(c.getContent());
				}

				TextView user_time = (TextView) rowView.findViewById(R.id.user_time);
				user_time.setText(c.getTime());

				commentListAll.addView(rowView);
				// After the loop this equals the list size, so the next page starts where this one
				// stopped.
				loadCommentCount_now = commentsList.size();
				// Cleared so that later page appends add rows instead of clearing the list.
				otherShareDetail = false;
			
			}
			
		
		}
		//----------------------评论结束---------------------
	}
	
	class likes_buttonOnClickLinstener implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(raltedexApp.getUser_id() != 0){
				// The icon flips right away; the like count changes only after addlikes compares
				// the server's reply with the old state.
				if(is_collect_share == 0){
					likes_button.setBackgroundResource(R.drawable.ico_collect);
					// Like and unlike send the same request; the reply carries the new
					// is_collect_share.
					new addlikes().execute(id);
					
				}else if(is_collect_share == 1){
					likes_button.setBackgroundResource(R.drawable.ico_collect0);
					new addlikes().execute(id);
					
				}else if(is_collect_share == -1){
					Toast.makeText(ShareListDetails.this, "这是您分享的物品", Toast.LENGTH_SHORT).show();
					
				}
			}else{
				Toast.makeText(ShareListDetails.this,"请先登录" , Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ShareListDetails.this, LoginActivity.class);
				startActivity(intent);
			}
			
		}
		
	}
	//添加喜欢
	public class addlikes extends AsyncTask<Integer,Void, Integer>{
		/**
		 * Of these codes, doInBackground only ever returns STATE_FINISH.
		 */
		private static final int STATE_ERROR=0;
		private static final int STATE_FINISH=1;
		private static final int STATE_FAIL=-1;
		
		@Override
		protected Integer doInBackground(Integer... ids) {
			int share_id = ids[0];
			// Snapshot taken before the request so onPostExecute can detect a change.
			lastCollectState = is_collect_share;
			JSONObject jsonRequest = new JSONObject();
			try {
				jsonRequest.put("act", "share");//接口
				jsonRequest.put("pwd", raltedexApp.getUser_pwd());//用户密码
				jsonRequest.put("share_id", share_id);//分享ID
				jsonRequest.put("act_2", "collect");//方法
				jsonRequest.put("email", raltedexApp.getEmail());//用户邮箱
				JSONObject jsonResult = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), jsonRequest.toString(), true);
				JSONObject jsonItem = jsonResult.getJSONObject("item");
				// Written on the background thread and read in onPostExecute on the UI thread.
				is_collect_share = jsonItem.getInt("is_collect_share");
			}catch (Exception e) {
			}
			
			return STATE_FINISH;
		}
		@Override
		protected void onPostExecute(Integer result){
			try {
				if(result == null)
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				else{
					switch (result) {
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// Example: if the state went from 0 to 1, the count goes from 12 to 13. If
						// the request left is_collect_share at its old value, the state matches
						// the snapshot and the "add failed" or "cancel failed" toast is shown
						// instead.
						if (lastCollectState == 0) {
							if (is_collect_share == 1) {
								likescount++;	//喜欢数增加
								likes_count.setText(likescount + "喜欢");
							

						}else{
							Toast.makeText(ShareListDetails.this, "添加失败", Toast.LENGTH_SHORT).show();
						}
						}else if (lastCollectState == 1) {
							if (is_collect_share == 0) {
								likescount--;
								likes_count.setText(likescount + "喜欢");
							}else{
								Toast.makeText(ShareListDetails.this, "取消失败", Toast.LENGTH_SHORT).show();
							}
					}
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}
// 上一页
	class details_backClickLinstener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// At index 0 there is no earlier share.
			if(pageid == 0){
				Toast.makeText(ShareListDetails.this, "已经到最前一页", Toast.LENGTH_SHORT).show();
			}else{
				// These steps reset comment paging and rendering state before the new share is
				// loaded; loadDataTask then sets commentPage to 1.
				pageid--;
				shareId = share_list.get(pageid);
				id = Integer.valueOf(shareId);
				LinearAll.removeAllViews();
				commentPage =0;
				commentsList.clear();
				otherShareDetail = true;
				loadCommentCount_now = 0;
				new loadDataTask().execute();
			}
		}
		
	}
	
// 下一页
	class details_nextClickLinstener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Example: pageid 4 in a list of 5 gives 5 < 5, which is false, so the user sees
			// "already at last page".
			if((pageid+1) < share_list.size()){
				pageid++;
				shareId = share_list.get(pageid);
				id = Integer.valueOf(shareId);
				LinearAll.removeAllViews();
				commentPage =0;
				commentsList.clear();
				otherShareDetail = true;
				loadCommentCount_now = 0;
				new loadDataTask().execute();
			}else{
				Toast.makeText(ShareListDetails.this, "已经到最后一页", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	class comments_buttonOnClickLinstener implements OnClickListener{
		public void onClick(View v){
			if(raltedexApp.getUser_id() != 0){
				Intent intent = new Intent();
				// The comment screen gets the share ID as a string extra.
				intent.putExtra("share_id", shareId);
				intent.setClass(ShareListDetails.this, DetailsComment.class);
				startActivity(intent);
			}else{
				Toast.makeText(ShareListDetails.this,"请先登录" , Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ShareListDetails.this, LoginActivity.class);
				startActivity(intent);
			}
		}	
	}
	
	class fenxiang_buttonOnClickLinstener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
	
			ApplicationInfo appInfo;
			try {
				// This reads UMENG_APPKEY from the manifest meta-data into the SDK's constant
				// before sharing. If the read fails, the error is printed and sharing still runs
				// with whatever key was set before.
				appInfo = getPackageManager().getApplicationInfo(
						getPackageName(), PackageManager.GET_META_DATA);
				SocializeConstants.APPKEY =appInfo.metaData.getString("UMENG_APPKEY");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// share_content comes from loadDataTask and is null until a load succeeds.
			UMServiceFactory.shareTo(ShareListDetails.this, share_content,null);
		}
	}
	
	// 进入用户页布置
	class collectsImageOnClickLinstener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The tag is always a uid string, whether it came from the author avatar or a liker
			// avatar.
			String Uid = (String) v.getTag();
			Intent intentUser = new Intent();
			intentUser.putExtra("user_id", Uid);
			intentUser.setClass(ShareListDetails.this, PersonCenter.class);
			startActivity(intentUser);
		}
		
	}
	
	class backDetailsOnClickLinstener implements OnClickListener{

		@Override
		public void onClick(View v) {
			ShareListDetails.this.finish();
		}
		
	}
	//关注
	public class guanZhu extends AsyncTask<Integer, Void, Integer> {
		private Dialog dialog;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;

		@Override
		protected Integer doInBackground(Integer... ids) {
			// The follow request names the share, not a user id.
			int share_id = ids[0];
			// Snapshot kept alongside the request; onPostExecute uses only the new is_follow_user.
			lastFollowState = is_follow_user;
			JSONObject jsonRequest = new JSONObject();
			try {
				jsonRequest.put("act", "share");// 接口
				jsonRequest.put("pwd",
						raltedexApp.getUser_pwd());// 用户密码
				jsonRequest.put("share_id", share_id);// 分享ID
				jsonRequest.put("act_2", "follow");// 方法
				jsonRequest.put("email",
						raltedexApp.getEmail());// 用户邮箱
				JSONObject jsonResult = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"),
						jsonRequest.toString(), true);
				JSONObject jsonItem = jsonResult.getJSONObject("item");
				is_follow_user = jsonItem.getInt("is_follow_user");
			} catch (Exception e) {
				// Unlike addlikes, any failure here is reported as STATE_ERROR and the button
				// stays unchanged.
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null)
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				else {
					switch (result) {
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH: 
						// The button shows the state returned by the server; values other than 0
						// and 1 change nothing.
						if (is_follow_user == 1) {
							buttonGuanZhu
									.setBackgroundResource(R.drawable.guanzhu_collect);
							Toast.makeText(ShareListDetails.this, "添加关注成功", Toast.LENGTH_SHORT)
									.show();
						} else if (is_follow_user == 0) {
							buttonGuanZhu
									.setBackgroundResource(R.drawable.guanzhu_uncollect);
							Toast.makeText(ShareListDetails.this, "取消关注成功", Toast.LENGTH_SHORT)
									.show();
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	class GuanZhuOnClickLinstener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// A user id of 0 means nobody is logged in, so the app sends the user to LoginActivity
			// instead of sending the follow request.
			if(raltedexApp.getUser_id() != 0){
				new guanZhu().execute(id);
			}else{
				Toast.makeText(ShareListDetails.this,"请先登录" , Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ShareListDetails.this, LoginActivity.class);
				startActivity(intent);
			}
			
		}}
	
	//加载分享详情
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private Dialog dialog;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;

		protected void onPreExecute() {
			// This cancels whichever task was last stored in currentTask, whether a detail or a
			// comment load. A cancelled AsyncTask skips onPostExecute, so stale results are never
			// rendered. Failures such as a null currentTask are ignored.
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// The loading dialog is shown only when a network is available; otherwise dialog stays
			// null, which onPostExecute checks.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(ShareListDetails.this).showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... param) {
			JSONObject jsonRequest = new JSONObject();
			try {
				jsonRequest.put("act", "share");//获取分享数据
				jsonRequest.put("share_id", shareId);

				// Credentials are sent only when both are set, so the reply can carry per-user
				// like and follow flags.
				if (raltedexApp.getEmail() != null && raltedexApp.getUser_pwd() != null) {
					jsonRequest.put("email", raltedexApp.getEmail());// 用户邮箱
					jsonRequest.put("pwd", raltedexApp.getUser_pwd());// 用户密码
				}
				JSONObject jsonResult = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"),  
		                   jsonRequest.toString(), true);  
				// A null reply becomes STATE_ERROR, and no field is touched.
				if(jsonResult!=null){
					
					imgsList = new ArrayList<DetailsImgs>();
					collectsList = new ArrayList<DetailsCollects>();
					commentsList = new ArrayList<DetailsCommentsList>();
					JSONObject jsonItem = jsonResult.getJSONObject("item");
					items = new ShareListGoodsDetails(jsonItem);
					imgsList = items.getDetailsImgs();
					collectsList = items.getCollectsList();
					commentsList = items.getCommentsList();
					// Emoticon images are downloaded here on the background thread so that the
					// ImageGetter in loadData can read them from the map on the UI thread without
					// blocking.
					for (DetailsExpres e : items.getExpres()) {
						if (!expresImgs.containsKey(e.getValue())) {
							expresImgs.put(e.getValue(), asyncImageLoader.loadImageFromUrl(e.getValue()));
						}
					}
					for (DetailsCommentsList c : commentsList) {
						for (DetailsExpres e : c.getExpres()) {
							if (!expresImgs.containsKey(e.getValue())) {
								expresImgs.put(e.getValue(), asyncImageLoader.loadImageFromUrl(e.getValue()));
							}
						}
					}
					// The first comment page comes with the share, so the next footer pull asks
					// for page 2.
					commentPage = 1;		//第一页评论随分享返回
					JSONObject shareComments = jsonItem.optJSONObject("share_comments");
					// With no share_comments block, the total is taken as 1 and a footer pull
					// reports no more comments.
					commentTotalPage = shareComments == null ? 1 : shareComments.getJSONObject("page").getInt("page_total");
					
					commentscount = items.getComment_count();		//评论记录条数
					likescount = items.getCollect_count();			//分享喜欢数
					is_follow_user = items.getIs_follow_user();
					is_collect_share = items.getIs_collect_share();

					// share_content sits at the top level of the reply, not under "item". If it is
					// missing, this throws and the whole load ends as STATE_ERROR.
					share_content = jsonResult.getString("share_content");

				}else{
					return STATE_ERROR;
				}
				
			} catch (Exception e) {
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null)
					dialog.dismiss();
				if (result == null)
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				else {
					switch (result) {
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// once is set only on success, so onResume will not reload a page that
						// never loaded.
						once = 1;
						loadData();
						
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	//详细评论加载
	public class loadcommentsData extends AsyncTask<String, Void, Integer> {
		private Dialog dialog;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private int noComments;

		protected void onPreExecute() {
			try {
				// Cancels any earlier detail or comment task, the same way loadDataTask does. This
				// task shows no loading dialog.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			
		}

		@Override
		protected Integer doInBackground(String... param) {
			JSONObject jsonRequest = new JSONObject();
			try {
				jsonRequest.put("act", "commentlist");//获取评论数据
				jsonRequest.put("share_id", shareId);
			
				// commentPage was already incremented by onRefresh before this task started.
				jsonRequest.put("page", commentPage);//获取页数
				
				JSONObject jsonResult = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"),  
		                   jsonRequest.toString(), true);  
				if(jsonResult!=null){
					//评论数据获取
					if(jsonResult.has("share_comments")){
						
						JSONObject jscomment = jsonResult.getJSONObject("share_comments");
						JSONArray jsonList = jscomment.getJSONArray("list");
						// An empty page sets the flag that selects the "no comments" toast.
						if (jsonList.length() ==0) {
							noComments = 1;
						}
		            // A malformed entry stops the loop, but the comments added before it stay and
		            // page_total is still read.
		            try {
		                for(int i = 0; i < jsonList.length(); i++) {
		                    JSONObject object = (JSONObject) jsonList.opt(i);  
		                    DetailsCommentsList comment = new DetailsCommentsList(object);
		                    // This appends on the background thread. loadcommentListLinear later
		                    // draws only the entries past loadCommentCount_now.
		                    commentsList.add(comment);
		                    for (DetailsExpres e : comment.getExpres()) {
		                        if (!expresImgs.containsKey(e.getValue())) {
		                            expresImgs.put(e.getValue(), asyncImageLoader.loadImageFromUrl(e.getValue()));
		                        }
		                    }
		                    
		                }
		            } catch (Exception e) {  
		                e.printStackTrace();  
		            }
																
						JSONObject jsonPage = jscomment.getJSONObject("page");
						// The total page count is refreshed on every page, so a changed count
						// bounds the next pull.
						commentTotalPage = jsonPage.getInt("page_total");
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
				if (dialog != null)
					dialog.dismiss();
				if (result == null)
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				else {
					switch (result) {
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						rv.finishRefresh();
						// Rolls back the page so the next pull retries it. Example: page 2 fails,
						// commentPage returns to 1, and the next pull asks for page 2 again. Page
						// 1 is never rolled back.
						if (commentPage > 1) {
							commentPage--;
						}
						break;
					case STATE_FINISH:
						
						// commentscount is only set by loadDataTask, so this repeats the same
						// total.
						commentsCount.setText(commentscount + "评论");
						if (noComments == 1) {
							Toast.makeText(ShareListDetails.this, "暂无评论", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ShareListDetails.this, "评论加载完毕", Toast.LENGTH_SHORT).show();
						}
						loadcommentListLinear();
						// Ends the footer refresh so the next pull can trigger onRefresh again.
						rv.finishRefresh();
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
