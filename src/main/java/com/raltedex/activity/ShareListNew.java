/*
 * Shows a banner gallery of advertisement entries above a three-column waterfall of shared
 * pictures, loaded page by page from a server. onCreate sets up the per-column arrays and
 * listeners and starts a loadDataTask. That task fetches one page in the background and appends
 * the items to share_list (and on the first load, the banner entries and their drawables). Its
 * onPostExecute builds the layout through InitLayout on the first success and appends later pages
 * through AddItemToContainer. Each FlowView is placed by handler into the shortest column, and
 * pin_mark, topIndex and bottomIndex let onAutoScroll recycle and reload views far from the
 * visible area.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltedex.adapter.GalleryAdapter;
import com.raltedex.entity.Advs;
import com.raltedex.entity.PictureShareItem;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.FWThumbsView;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.MyGalleryView;
import com.raltedex.utils.PageIndicatorView;
import com.raltedex.water.FlowTag;
import com.raltedex.water.FlowView;
import com.raltedex.water.LazyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareListNew extends BaseActivity {

	private AssetManager asset_manager;

	// 图片文件列表
	private List<String> image_filenames;

	/** 图片列数 */
	private int column_count = 3;
	/**
	 * Width of one column in pixels, which is also the width of every picture (see AddImage).
	 */
	private int item_width;
	private LinearLayout waterfall_container;
	// 存储每列的布局容器
	private ArrayList<LinearLayout> waterfall_items;
	// 每列高度累计
	private int[] column_height;

	/**
	 * Per column, the first and last child index of the band of views kept loaded around the
	 * viewport; bottomIndex starts at -1 and topIndex at 0.
	 */
	private int[] topIndex;
	private int[] bottomIndex;

	private FrameLayout closeFrameGary;

	private ImageButton closeGallery;

	private AsyncImageLoader asyncImageLoader;

	private ArrayList<String> share_list_item;

	/**
	 * Hides the banner frame together with its page indicator.
	 */
	class closeGalleryLinstener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			closeFrameGary.setVisibility(View.GONE);
			mIndicatorView.setVisibility(View.GONE);
		}
	}

	// Gallery相关
	private MyGalleryView gallery;
	/**
	 * Every item fetched so far, in page order; a FlowView id is an index into this list and into
	 * image_filenames.
	 */
	private ArrayList<PictureShareItem> share_list;
	/**
	 * Banner entries from the first response; a gallery position indexes this list.
	 */
	private List<Advs> sharelistadvs;
	private List<Drawable> advsImgs;
	private PageIndicatorView mIndicatorView;

	/**
	 * Per column, index of the last child added, -1 while the column is empty.
	 */
	private int[] lineIndex;
	private LazyScrollView waterfall_scroll;
	/**
	 * Items per page; current_page counts from 0 and loaded_count is the number of FlowViews
	 * created so far.
	 */
	private int page_count = 20;
	private int current_page = 0;
	private int loaded_count = 0;

	int scroll_height;
	private int range;
	/**
	 * Per column, maps a child index to the column's total height after that child, so each value
	 * is the child's bottom edge.
	 */
	private HashMap<Integer,Integer>[] pin_mark = null;

	private int page_total;

	/**
	 * True until the first successful load runs InitLayout; it gates banner parsing and the
	 * first-page path in onPostExecute.
	 */
	private boolean isFirst;
	private FWThumbsView share_thumbs;
	private HashMap<Integer,FlowView> iviews;
	private HashMap<Integer,String> pins;
	private Handler handler;
	private AbsoluteLayout thumbs_list;
	private Display display;
	/**
	 * Starting at -1 makes the first settled selection always update the title.
	 */
	private int showingIndex=-1;
	private int toShowIndex=0;
	
	private static final int TIME_OUT_DISPLAY =300 ;

	private int casecadeWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.sharelist);
		mContext = this;
		isFirst=true;
	
		display = this.getWindowManager().getDefaultDisplay();
		// For example, a 720-pixel-wide display gives 720 / 3 = 240 per column, with any remainder
		// dropped.
		item_width =  display.getWidth() / column_count;
		column_height = new int[column_count];
		mContext = this;
		iviews=new HashMap<Integer, FlowView>();
		pins=new HashMap<Integer,String>();
		// Generic arrays can't be created directly, so a raw HashMap array is used, one map per
		// column.
		pin_mark= new HashMap[column_count];
		lineIndex=new int[column_count];
		bottomIndex=new int[column_count];
		topIndex=new int[column_count];
		for(int i=0;i<column_count;i++){
			lineIndex[i]=-1;
			bottomIndex[i]=-1;
			pin_mark[i]=new HashMap<Integer,Integer>();
		}
		
		image_filenames = new ArrayList<String>();
		closeGallery = (ImageButton) findViewById(R.id.closeGallery);
		closeFrameGary = (FrameLayout) findViewById(R.id.closeFrameGary);

		share_list = new ArrayList<PictureShareItem>();
		sharelistadvs = new ArrayList<Advs>();
		share_list_item = new ArrayList<String>();

		gallery = (MyGalleryView) findViewById(R.id.gallery_share);
		mIndicatorView = (PageIndicatorView) findViewById(R.id.page_share);

		asyncImageLoader = new AsyncImageLoader(this);
		closeGallery.setOnClickListener(new closeGalleryLinstener());
		// On the banner gallery, a selection only takes effect once it has stayed unchanged for
		// TIME_OUT_DISPLAY ms.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, final int position, long id) {
				toShowIndex = position;
				// Each selection starts a thread that waits TIME_OUT_DISPLAY ms. The handler then
				// updates only if no later selection happened meanwhile, so a fast swipe updates
				// the title and indicator once, and not at all once the screen is destroyed.
				final Handler handler=new Handler(){
					public void handleMessage(Message msg){
						if(mIndicatorView!=null&&showingIndex!=toShowIndex){
							showingIndex=toShowIndex;
							// The title shows the index counted from 1.
							setTitle(toShowIndex+1 + "");
							mIndicatorView.setCurrentPage(toShowIndex);
						}
					}
				};
				// 选中项停留一段时间后才更新标题和指示器
				Thread checkChange=new Thread(){
					public void run(){
						int myIndex=toShowIndex;
						try {
							Thread.sleep(TIME_OUT_DISPLAY);
							if(myIndex==toShowIndex){
								handler.sendEmptyMessage(0);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				checkChange.start();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				
			}

		});

		// Opens a different screen depending on the banner entry's type; type 7 and unknown types
		// do nothing.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				if (sharelistadvs.get(position).getType() == 1) {
					intent.setClass(ShareListNew.this, IndexItemsDetails.class);
					intent.putExtra("id", sharelistadvs.get(position).getId());
					intent.putExtra("name", sharelistadvs.get(position).getName());
					ShareListNew.this.startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 2) {
					intent.setClass(ShareListNew.this, UrlWebView.class);
					intent.putExtra("url", sharelistadvs.get(position).getUrl());
					ShareListNew.this.startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 3) {
					intent.setClass(ShareListNew.this, ZhanShiList.class);
					ShareListNew.this.startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 4) {
					intent.setClass(ShareListNew.this, MasterList.class);
					ShareListNew.this.startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 5) {
					intent.setClass(ShareListNew.this, ButtonTwo.class);
					ShareListNew.this.startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 6) {
					intent.setClass(ShareListNew.this, TakePhotos.class);
					ShareListNew.this.startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 7) {
					// 类型7不做处理
				} else if (sharelistadvs.get(position).getType() == 8) {
					intent.setClass(ShareListNew.this, ShareListDetails.class);
					intent.putExtra("Tag", sharelistadvs.get(position).getShare_id());
					intent.putExtra("ID", 0);
					intent.putStringArrayListExtra("sharelistitemSize", share_list_item);
					ShareListNew.this.startActivity(intent);
				}
			}
		});
		// Fetches the first page; its onPostExecute builds the layout once the data is in.
		new loadDataTask().execute();
	}

	/**
	 * Reads share_list, so it runs only after the first successful load. Clearing isFirst makes
	 * later loads append instead of rebuilding.
	 */
	private void InitLayout() {
		isFirst=false;
		waterfall_scroll=(LazyScrollView) findViewById(R.id.waterfall_scroll);
		range=waterfall_scroll.computeVerticalScrollRange();
		
		waterfall_scroll.getView();
		// Scrolling to the bottom asks for the next page, and each scroll event moves the loaded
		// band of every column.
		waterfall_scroll.setOnScrollListener(new LazyScrollView.OnScrollListener(){

			@Override
			public void onTop() {
				Toast.makeText(mContext, "已经是最顶部了", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onScroll() {
				
			}

			@Override
			public void onBottom() {
				// current_page counts from 0, and the request sends current_page + 1. Past
				// page_total the counter is set back, so later bottom hits keep showing the toast.
				// While a page still loads, another bottom asks for nothing.
				if(currentTask.getStatus()==AsyncTask.Status.RUNNING){
					return;
				}
				current_page++;
				if(current_page<page_total){
					new loadDataTask().execute();
				}else{
					current_page = page_total;
					Toast.makeText(mContext, "已经是最后一页", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {

				// 只保留可视区域附近的图片，其余回收
				if(pin_mark.length>0){
					// The band reaches three visible heights below the top of the view and two
					// above it. Example with scroll_height 800 and t 3000 going down: the next
					// child below bottomIndex is reloaded if its bottom is at most 5400, and the
					// top child is recycled if its bottom is under 1400. Each event moves each
					// edge by at most one child.
					scroll_height=waterfall_scroll.getMeasuredHeight();
					Log.d("MainActivity", "scroll_height:"+scroll_height);
					if(t>oldt){
						// Nothing is recycled or reloaded until the view has scrolled more than
						// three visible heights down.
						if(t>scroll_height*3){
							for(int k=0;k<column_count;k++){
								LinearLayout column=waterfall_items.get(k);
								// Math.min keeps the index at or below the last child the column
								// holds.
								if(pin_mark[k].get(Math.min(bottomIndex[k]+1,lineIndex[k]))<=scroll_height*3+t){
									((FlowView)waterfall_items.get(k).getChildAt(Math.min(bottomIndex[k]+1,lineIndex[k]))).Reload();
									bottomIndex[k]=Math.min(bottomIndex[k]+1,lineIndex[k]);
								}
								Log.d("MainActivity","headIndex:"+topIndex[k]+"  footIndex:"+bottomIndex[k]+"  headHeight:"+pin_mark[k].get(topIndex[k]));
								if(pin_mark[k].get(topIndex[k])<t-scroll_height*2){
									int oldTopIndex=topIndex[k];
									topIndex[k]++;
									((FlowView)column.getChildAt(oldTopIndex)).recycle();
									Log.d("MainActivity","recycle,k:"+k+" headindex:"+topIndex[k]);
								}
							}
						}
					}else{
						// Scrolling up mirrors the branch above: the bottom child is recycled once
						// it lies more than three heights below, and the child above topIndex is
						// reloaded.
						if(t>scroll_height*2){
							for(int k=0;k<column_count;k++){
								LinearLayout column=waterfall_items.get(k);
								if(pin_mark[k].get(bottomIndex[k])>scroll_height*3+t){
									((FlowView)column.getChildAt(bottomIndex[k])).recycle();
									bottomIndex[k]--;
								}
								// Math.max keeps the index at 0 or above when the band already
								// starts at the first child.
								if(pin_mark[k].get(Math.max(topIndex[k]-1, 0))>=t-scroll_height*2){
									((FlowView)column.getChildAt(Math.max(topIndex[k]-1, 0))).Reload();
									topIndex[k]=Math.max(topIndex[k]-1, 0);
								}
							}
						}
					}
					
					
					
				}
				
				
			}
		});
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		// For what 1 it receives a FlowView in obj and its height in arg2, and appends that view
		// to the shortest column.
		handler=new Handler(){
			public void dispatchMessage(Message msg){
				super.dispatchMessage(msg);
			}
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					FlowView v= ((FlowView)msg.obj);
					int rowIndex=msg.arg1;
					int h=msg.arg2;
					String f=v.getFlowTag().getFileName();
					// Choosing the shortest column keeps the columns' heights close; ties go to
					// the lowest index.
					int columnIndex=GetMinValue(column_height);
					v.setColumnIndex(columnIndex);
					column_height[columnIndex] += h;
					// 记录pin的明细
					pins.put(v.getId(), f);
					iviews.put(v.getId(), v);
					// 构造LinearLayout.LayoutParams
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(v.getFlowTag().getItemWidth(), h);
					lp.setMargins(0, 2, 0, 2);

					
					
					
					waterfall_items.get(columnIndex).addView(v, lp);
					// lineIndex is advanced first so that pin_mark is keyed by the new child's
					// index. bottomIndex then counts the new view as loaded.
					lineIndex[columnIndex]++;
					pin_mark[columnIndex].put(lineIndex[columnIndex], column_height[columnIndex]);
					bottomIndex[columnIndex]=lineIndex[columnIndex];
					break;
				}
			};

			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
		};
		// 构造存放图片的容器布局们

		waterfall_items = new ArrayList<LinearLayout>();

		// One vertical LinearLayout per column, each item_width wide, inside the horizontal
		// container.
		for (int i = 0; i < column_count; i++) {
			// 每列一个LinearLayout
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 2, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);

			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}

		// 初始化 图片文件名列表

		for (int j = 0; j < share_list.size(); j++) {
			share_list.get(j).getImg();
			image_filenames.add(share_list.get(j).getImg());
		}
		AddItemToContainer(current_page, page_count);

	}

	/**
	 * 添加每页指定数量的图片
	 */
	private void AddItemToContainer(int pageindex, int pagecount) {

		// Adds items with indexes from pageindex * pagecount up to (pageindex + 1) * pagecount,
		// stopping at the end of image_filenames; for page 1 of 20 that is 20 to 39. It pauses 25
		// ms after each item on the calling thread.
		int currentIndex = pageindex * pagecount;
		int imagecount = image_filenames.size();
		for (int i = currentIndex; i < (pageindex + 1) * pagecount; i++) {
			if (i >= imagecount) {
				break;
			}
			loaded_count++;
			// rowIndex is the 1-based row the item would fill if placed in turn; for example, the
			// 4th item gives ceil(4 / 3) = 2. Its id is loaded_count - 1 = 3.
			AddImage(image_filenames.get(i), (int) Math.ceil((double) loaded_count / (double) column_count), loaded_count - 1);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加入组件
	 * 
	 * @param filename
	 * @param rowIndex
	 */
	private void AddImage(String filename, int rowIndex, int id) {
		FlowView item= new FlowView(mContext);
		if(id<3){
			item.setColumnIndex(id);
		}
		// Stored 0-based.
		item.setRowIndex(rowIndex - 1);
		
		item.setId(id);
		item.setViewHandler(handler);
		
		FlowTag param=new FlowTag();
		param.setFlowId(id);
		param.setImageURL(image_filenames.get(id));
		param.setAssetManager(asset_manager);
		param.setFileName(filename);
		param.setItemWidth(item_width);
		param.setShareID(share_list.get(id).getShare_id());
		
		item.setFlowTag(param);

		// Opens the detail screen with this item's share id. It also passes the share ids of every
		// loaded item as strings and the item's position in that list.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareListDetails.class);
				FlowView fv = (FlowView) v;
				intent.putExtra("Tag", fv.getFlowTag().getShareID());
				
				ArrayList<String> share2_list = new ArrayList<String>();
				for (int i = 0; i < share_list.size(); i++) {
					share2_list.add(share_list.get(i).getShare_id() + "");
				}
				intent.putStringArrayListExtra("sharelistitemSize", share2_list);
				intent.putExtra("ID", fv.getFlowTag().getFlowId());
				startActivity(intent);
			}
		});
		
		item.LoadImage();
	}
   
	 /**
	  * Returns the first index of the smallest value, because the test is a strict <; for {300,
	  * 120, 120} it returns 1.
	  */
	 private int GetMinValue(int[] array){
		 int m=0;
		 int length=array.length;
		 for(int i=0;i<length;i++){
			 if(array[i]<array[m]){
				 m=i;
			 }
		 }
		 return m;
	 }


	/**
	 * 联网下载展示首页的数据
	 */
	public class loadDataTask extends AsyncTask<String, Void, Integer> {

		private final static int STATE_ERROR = 0;
		private final static int STATE_FAIL = -1;
		private final static int STATE_FINISH = 1;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			// Cancels any earlier task and registers this one as currentTask, which onBottom
			// checks; a failing cancel is ignored.
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = loadDataTask.this;
		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer state = STATE_ERROR;
			try {
				JSONObject req = new JSONObject();
				req.put("act", "sharelist");
				// The server counts pages from 1.
				req.put("page", current_page + 1);
				req.put("is_hot", 0);
				req.put("is_new", 1);
				req.put("screenWidth", casecadeWidth);
				
				// A null response leaves the state at STATE_ERROR.
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				if (jsonObject != null) {
					JSONArray jsonArray = jsonObject.getJSONArray("item"); // 图片部分
																			// 数据
					JSONObject pageitem = jsonObject.getJSONObject("page"); // 图片部分
																			// 分页信息
					page_total = pageitem.getInt("page_total");
					
					try {
						// If one item fails to parse, the loop stops but the items already added
						// stay, and the load still ends as STATE_FINISH.
						for (int j = 0; j < jsonArray.length(); j++) {

							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);

							PictureShareItem items = new PictureShareItem(jsonObject2);
							share_list.add(items);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Banner entries are read only on the first load, so later pages never change
					// the gallery.
					if (isFirst&&jsonObject.has("advs") && !jsonObject.isNull("advs")) {
						JSONArray jsonArray2 = jsonObject.getJSONArray("advs"); // 轮播部分
																				// 数据
						try {
							for (int j = 0; j < jsonArray2.length(); j++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray2.opt(j);
								Advs items = new Advs(jsonObject2);
								sharelistadvs.add(items);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The banner images are downloaded here, on the background thread, before
						// onPostExecute uses them.
						advsImgs = getGallery();
					}
					state = STATE_FINISH;
				}
			} catch (Exception e) {
				// A failed request leaves the result at STATE_ERROR too.
			}

			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if(dialog != null){
					dialog.dismiss();
				}
				if (result == null) {

					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					int state = result;
					switch (state) {
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						// The failed page is asked for again at the next bottom.
						if(!isFirst){
							current_page--;
						}
						break;
					case STATE_FINISH:
						
						// The first success sets up the banner, or hides it when there are no
						// entries, and then builds the waterfall.
						if(isFirst){
							if (sharelistadvs.size() != 0) {
								GalleryAdapter adapter = new GalleryAdapter(ShareListNew.this, advsImgs);
								gallery.setAdapter(adapter);
								mIndicatorView.setTotalPage(sharelistadvs.size());
							} else {
								closeFrameGary.setVisibility(View.GONE);
								mIndicatorView.setVisibility(View.GONE);
							}
							
							InitLayout();
							
						}else{
							// Starts at loaded_count so filenames already held aren't added again.
							for (int j = loaded_count; j < share_list.size(); j++) {
								image_filenames.add(share_list.get(j).getImg());
							}
							// current_page was already advanced by onBottom.
							AddItemToContainer(current_page, page_count);

						}
						
						break;
					}

				}
				
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		/**
		 * Downloads each banner image in sharelistadvs order; a download that throws is skipped.
		 */
		private List<Drawable> getGallery() {

			List<Drawable> gallery = new ArrayList<Drawable>();

			for (int i = 0; i < sharelistadvs.size(); i++) {
				try {
					gallery.add(asyncImageLoader.loadImageFromUrl(sharelistadvs.get(i).getImg()));
				} catch (Exception e) {

				}

			}
			return gallery;
		}

	}

	/**
	 * 界面释放
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIndicatorView = null;
		System.gc();
	}

}
