/*
 * A ScrollView that lays out share_list items as a three-column waterfall inside the
 * AbsoluteLayout thumbs_list and keeps views only for items near the visible window. setOrigin
 * sizes each item and places it in the shortest column. layoutSubviews moves thumbnails outside
 * the visible index range into a reuse pool and adds views for newly visible indices, tagging each
 * "thumbs_" plus its index and fetching its image through ImageCache. activity, thumbs_list and
 * share_list must be set before queueReusableThumbViews rebuilds the layout from the top.
 */
package com.raltedex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.raltedex.entity.PictureShareItem;

import java.util.ArrayList;

public class FWThumbsView extends ScrollView {
	
	/**
	 * Vertical offset added to the starting top of every column in setOrigin.
	 */
	private int start_top;
	
	public ArrayList<PictureShareItem> share_list;
			
	private Activity activity;
	
	private ImageCache imageCache;
	
	private OnThumbsClickListener onThumbsClickListener;
		
	public void setOnThumbsClickListener(OnThumbsClickListener onThumbsClickListener) {
		this.onThumbsClickListener = onThumbsClickListener;
	}

	private AbsoluteLayout thumbs_list;//瀑布布局	
	
	public AbsoluteLayout getThumbs_list() {
		return thumbs_list;
	}

	public void setThumbs_list(AbsoluteLayout thumbs_list) {
		this.thumbs_list = thumbs_list;
	}
	
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
		// imageCache is created in init, so this call is valid after construction.
		imageCache.setActivity(activity);
		if(activity!=null){
			Display display = activity.getWindowManager().getDefaultDisplay();
			// Column width is the screen width minus four 5 px gaps, split three ways. For 1080
			// px: (1080-20)/3 = 353, giving lefts 5, 363 and 721 and a right edge at 1074.
			casecadeWidth=(display.getWidth()-20)/3;
		}
	}	
	
	public int getStart_top() {
		return start_top;
	}

	public void setStart_top(int start_top) {
		this.start_top = start_top;
	}

	public ArrayList<PictureShareItem> getShare_list() {
		return share_list;
	}

	public void setShare_list(ArrayList<PictureShareItem> share_list) {
		this.share_list = share_list;
	}

	private ArrayList<MyImageView> reusableThumbViews_;
	/**
	 * This field and lastVisibleIndex_ hold the index range that currently has views. -1 means
	 * none, so every index in range gets added on the next layout.
	 */
	private int firstVisibleIndex_;
	private int lastVisibleIndex_;
	private int casecadeWidth;
	private int scrollHeight;
	/**
	 * Re-entry guard for layoutSubviews.
	 */
	private boolean loading;
	
	/**
	 * 构建点击监听
	 */
	private OnClickListener imgClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(onThumbsClickListener!=null){
				// The tag is "thumbs_" plus the share_list index, so "thumbs_12" yields 12.
				Integer pre_index=Integer.valueOf(v.getTag().toString().replaceAll("thumbs_", ""));
				onThumbsClickListener.onClick(pre_index);
			}
		}
	};
	
	public FWThumbsView(Context context) {
		super(context);
		init(context);
	}

	public FWThumbsView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		init(context);
	}
	
	public FWThumbsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		start_top=0;
		firstVisibleIndex_ = -1;
		lastVisibleIndex_ = -1;
		// The view has not been laid out yet, so this is 0. onSizeChanged stores the real height
		// later.
		scrollHeight = getHeight();
		loading=false;
		// During construction activity is still null, so casecadeWidth stays 0 and the ImageCache
		// gets no activity until setActivity runs.
		if(activity!=null){
			Display display = activity.getWindowManager().getDefaultDisplay();
			casecadeWidth=(display.getWidth()-20)/3;
		}
		imageCache=new ImageCache(activity);
		reusableThumbViews_ = new ArrayList<MyImageView>();
	}
		
	/**
	 * 计算每个图片项的大小及位置，返回最高一列的高度
	 * @return
	 */
	public int setOrigin(){
		// Running bottom of each column; all three start 5 px below start_top.
		int column1_top = 5+start_top;
		int column2_top = 5+start_top;
		int column3_top = 5+start_top;				
		int origin_top=5;
		int origin_left=5;
		for (int i = 0; i < share_list.size(); i++) {	
			PictureShareItem shareitem=share_list.get(i);
			//计算每个图片项高度及位置
			shareitem.setLayout_w(casecadeWidth);
			// Integer arithmetic, evaluated left to right. With a height of 300 and a width of
			// 353: 300*353/200 = 529, times 2 gives 1058.
			shareitem.setLayout_h(shareitem.getHeight()*casecadeWidth/200*2);
			//放到当前最矮的一列
			int top = column1_top;
			int column = 0;
			int left = origin_left;
			if (top > column2_top) { top = column2_top; column = 1; left=10+casecadeWidth;}
			if (top > column3_top) { top = column3_top; column = 2; left=15+casecadeWidth*2;}
			
			// The chosen column grows by the item height plus a 5 px gap.
			if (column == 0) {
				column1_top = shareitem.getLayout_h()+column1_top+origin_top;				
			}else if (column == 1) {
				column2_top = shareitem.getLayout_h()+column2_top+origin_top;
			}else if (column == 2) {
				column3_top = shareitem.getLayout_h()+column3_top+origin_top;
			}
			
			shareitem.setLayout_x(left);
			shareitem.setLayout_y(top);
			
			if((i+1)%3!=0){
				int next_left=left+(casecadeWidth+origin_left);
			}
		}
		// Returns the bottom of the tallest column; the scrollHeight field is left as it is.
		int scrollHeight=column1_top;
		if (scrollHeight < column2_top){ 
			scrollHeight = column2_top;
		}
		if (scrollHeight < column3_top){
			scrollHeight = column3_top;
		}
		
		return scrollHeight;
	}
	
	//得到起始位置
	private int getStartAtIndex(int top){		
		int space=5;
		for (int i = 0; i < share_list.size(); i++) {			
			PictureShareItem shareitem=share_list.get(i);
			// The first item whose bottom plus 5 px passes top decides the result, moved back two
			// and floored at 0. A match at 7 returns 5, and a match at 1 returns 0.
			if(shareitem.getLayout_y()+shareitem.getLayout_h()+space > top ){
				return Math.max(0, i - 2);
			}			
		}
		return 0;
	};
	
	//得到结束位置
	private int getEndAtIndex(int bottom){
		for (int i = 0; i < share_list.size(); i++) {			
			PictureShareItem shareitem=share_list.get(i);
			// The first item whose top lies below bottom is itself included. If none does, the
			// last index is returned, and 0 for an empty list.
			if(shareitem.getLayout_y()>bottom){
				return Math.max(0, Math.min(share_list.size()-1, i));
			}			
		}
		return  Math.max(0, share_list.size()-1);
	};
	
	/**
	 * The pool is cleared, the children are removed and the visible range is reset so every index
	 * gets a fresh view. Positions are then recomputed, the view scrolls to the top and the
	 * visible items are laid out.
	 */
	public void queueReusableThumbViews(){
		reusableThumbViews_.clear();
		for (int i = 0; i < thumbs_list.getChildCount(); i++) {
			String className=thumbs_list.getChildAt(i).getClass().getName();
			// Matches children whose class name equals com.raltedex.utils.MyImageView, ignoring case.
			if("com.raltedex.utils.myimageview".equalsIgnoreCase(className.toLowerCase())||"myimageview".equalsIgnoreCase(className.toLowerCase())){
				MyImageView thumbView=(MyImageView)thumbs_list.getChildAt(i);
				thumbs_list.removeView(thumbView);
			}
		}		
		// Drops any children left after the loop above.
		thumbs_list.removeAllViewsInLayout();
		
		firstVisibleIndex_ = -1;
		lastVisibleIndex_ = -1;
		setOrigin();
		this.scrollTo(0, 0);
		layoutSubviews();
		invalidate();
	}
		
	/**
	 * An empty pool yields a new view built from thumbs_list's context; otherwise the first pooled
	 * view is taken.
	 */
	public MyImageView dequeueReusableThumbView(){
		if (reusableThumbViews_.size() == 0){
			return new MyImageView(thumbs_list.getContext());
		}else{
			MyImageView view = reusableThumbViews_.get(0);
			reusableThumbViews_.remove(view);
			return view;
		}
	}
	
	public void layoutSubviews(){
		if(loading){
			return;
		}
		loading=true;	
				
		// The visible window runs from the scroll offset down one view height.
		int startAtIndex = getStartAtIndex(getScrollY());
		int stopAtIndex = getEndAtIndex(getScrollY()+getHeight());
		
		
		//释放视图
		for (int i = 0; i < thumbs_list.getChildCount(); i++) {
			String className=thumbs_list.getChildAt(i).getClass().getName();
			if("com.raltedex.utils.myimageview".equalsIgnoreCase(className.toLowerCase())||"myimageview".equalsIgnoreCase(className.toLowerCase())){
			MyImageView thumbView=(MyImageView)thumbs_list.getChildAt(i);
			String thumbTag=thumbView.getTag().toString();
			int thumbIndex=Integer.valueOf(thumbTag.replaceAll("thumbs_", ""));

			// Views outside the range go to the pool with their image cleared.
			if(thumbIndex < startAtIndex || thumbIndex > stopAtIndex){
				Log.i("thumbs", "removeView_tag:"+thumbView.getTag().toString());
				reusableThumbViews_.add(thumbView);
				thumbs_list.removeView(thumbView);
				thumbView.setImageBitmap(null);
				// 移除后下一个子视图前移到当前位置
				i--;
			}
			}
		}	
		
		
		if (share_list.size() > 0) {
			
			for(int i = startAtIndex; i <= stopAtIndex; i++){
				
				// Indices that already had views keep them. If the previous range was 3..10 and
				// the new one is 5..12, only 11 and 12 are added.
				if (firstVisibleIndex_ > i || i > lastVisibleIndex_){					
					
					PictureShareItem shareitem=share_list.get(i);
					
					MyImageView imageHeadView = dequeueReusableThumbView();
					AbsoluteLayout.LayoutParams lp=new AbsoluteLayout.LayoutParams(shareitem.getLayout_w(),shareitem.getLayout_h(),shareitem.getLayout_x(),shareitem.getLayout_y()); 
					imageHeadView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageHeadView.setLayoutParams(lp);					
									
					String imageUrl = shareitem.getImg();
					final String imageWithTag = "thumbs_"+String.valueOf(i); 
					imageHeadView.setTag(imageWithTag);
					// ImageCache's instance loadDrawable always returns null, so the image comes
					// through the callback. The callback finds the view by tag because a recycled
					// view carries a new tag and no longer matches.
					Drawable cachedImage = imageCache.loadDrawable(imageWithTag,imageUrl, new ImageCache.ImageCallback() {	
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
							MyImageView imageViewByTag =(MyImageView) thumbs_list.findViewWithTag(imageWithTag);
							if (imageViewByTag != null && imageDrawable!=null) {								
								imageViewByTag.setImageDrawable(imageDrawable);
								invalidate();
							}
						}
					});
									
					if (cachedImage != null){
						imageHeadView.setImageDrawable(cachedImage);
					}
					
					// 打开方法
					imageHeadView.setOnClickListener(imgClickListener);
					
					thumbs_list.addView(imageHeadView,lp);
					invalidate();
					Log.i("thumbs", "addView_tag:"+imageHeadView.getTag().toString());
				}
			}
			// Records the range so the next pass adds only new indices.
			firstVisibleIndex_ = startAtIndex;
			lastVisibleIndex_ = stopAtIndex;
		}else{
			firstVisibleIndex_ = -1;
			lastVisibleIndex_ = -1;
		}
		
		loading=false;
	}
	
	@Override
	public void fling(int velocityY) {
		// Fling speed is quartered.
		super.fling(velocityY/4);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Records the new height, which onScrollChanged compares against.
		scrollHeight = h;	
		Log.i("scrollHeight", String.valueOf(scrollHeight));
	}
	
	/**
	 * Set by onScrollStart and cleared by ScrollListener once the scroll position stops changing.
	 */
	private boolean isStart;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
                
        scrollHeight = Math.max(scrollHeight, getHeight());
        Log.i("getHeight", String.valueOf(getHeight()));        
        
        // scrollHeight is first raised to at least getHeight(), so this test passes only when the
        // two are equal, as after onSizeChanged stored the current height.
        if (getHeight() >= scrollHeight){
        	layoutSubviews();
        }
    }

    private void onScrollStart(int oldx,int oldy){
        invalidate();
        Log.i("thumbs", "isStart:"+String.valueOf(getScrollY()));     
        if(!isStart){
        	isStart=true;
        }
    }
    
    
    private void onScrollFinished(){
        layoutSubviews();
    }
    
    
    /**
     * After sleeping 500 ms, it polls the scroll position while isStart is set. When two reads
     * match, it calls onScrollFinished on this thread and clears isStart.
     */
    class ScrollListener extends Thread{
    	int oldX;
    	int oldY;
    	public ScrollListener(int oldx,int oldy){
    		oldX=oldx;
    		oldY=oldy;
    	}    	
    	
    	public void run(){
    		 try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	while (isStart) {
        		int newX = getScrollX();
        		int newY = getScrollY();
        		if(newX != oldX || newY != oldY){
        			oldX = newX;
        			oldY = newY;
        		}else{
        			onScrollFinished();
        			isStart=false;
        		}
			}    		    		            		
    	}
    	
    }
    
   /**
    * Receives the share_list index of the clicked thumbnail.
    */
   public interface OnThumbsClickListener { 
		public void onClick(Integer image_id);
   }

}
