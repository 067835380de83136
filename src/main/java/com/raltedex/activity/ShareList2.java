/*
 * Shows a top gallery of ads and, under it, a three-column waterfall of shared pictures, fetched
 * page by page from the server by loadDataTask. The first successful load fills the ad gallery and
 * builds the columns in InitLayout. Each later load, triggered by scrolling to the bottom, appends
 * that page's items. Each FlowView loads its own image and posts a message with its height to the
 * shared handler, which places it in the shortest column and records where it ends. The scroll
 * listener uses those records to reload views near the viewport and recycle views far from it.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltedex.adapter.GalleryAdapter;
import com.raltedex.entity.Advs;
import com.raltedex.entity.PictureShareItem;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;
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

public class ShareList2 extends BaseActivity {
	/**
	 * Delay in milliseconds before a gallery selection counts as settled; a newer selection within
	 * this window cancels the update for the older one.
	 */
	private static final int TIME_OUT_DISPLAY = 300;
	private Display display;
	private LinearLayout waterfall_container;
	private List<String> image_filenames;
	private AssetManager asset_manager;
	private ArrayList<PictureShareItem> share_list;

	private int item_width;
	/**
	 * Running pixel height of each column, summed from the item heights the handler receives; it
	 * decides which column gets the next item.
	 */
	private int[] column_height;
	private Handler handler;
	private ArrayList<LinearLayout> waterfall_items;
	private HashMap<Integer, FlowView> iviews;
	private HashMap<Integer, String> pins;
	/**
	 * One map per column from row index within that column to the column's total height once that
	 * row is added, so each value is the bottom edge of that row.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null;
	private LazyScrollView waterfall_scroll;
	private int column_count = 3;
	private int page_count = 20;
	private int current_page = 0;
	private int loaded_count = 0;
	/**
	 * lineIndex holds the last placed row per column (-1 while empty), bottomIndex the lowest row
	 * currently loaded and topIndex the highest (Java's default of 0); onAutoScroll moves the
	 * loaded window between these bounds.
	 */
	private int[] lineIndex;
	private int[] bottomIndex;
	private int[] topIndex;
	int scroll_height;
	private int page_total;
	private int range;
	private int casecadeWidth;
	private boolean isFirst;
	private List<Advs> sharelistadvs;
	private List<Drawable> advsImgs;
	private ArrayList<String> share_list_item;
	private MyGalleryView gallery;
	private PageIndicatorView mIndicatorView;
	private AsyncImageLoader asyncImageLoader;
	private FrameLayout closeFrameGary;
	private ImageButton closeGallery;

	// 用来记录滑动结束后的显示项
	private int showingIndex = -1;
	// 用来记录当前的停留项
	private int toShowIndex = 0;
	private Button shareList_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelist2);
		mContext = this;
		isFirst = true;
		
		shareList_back=(Button) findViewById(R.id.shareList_back);
		shareList_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		display = this.getWindowManager().getDefaultDisplay();
		// With a display 1080 pixels wide and three columns, each item is 360 pixels wide.
		item_width = display.getWidth() / column_count;
		column_height = new int[column_count];
		mContext = this;
		iviews = new HashMap<Integer, FlowView>();
		pins = new HashMap<Integer, String>();
		pin_mark = new HashMap[column_count];
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		// Every column starts empty, so its last placed row and last loaded row are -1 until the
		// handler adds a view.
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}
		image_filenames = new ArrayList<String>();
		closeGallery = (ImageButton) findViewById(R.id.closeGallery);
		closeFrameGary = (FrameLayout)findViewById(R.id.closeFrameGary);
		share_list = new ArrayList<PictureShareItem>();
		sharelistadvs = new ArrayList<Advs>();
		share_list_item = new ArrayList<String>();
		gallery = (MyGalleryView) findViewById(R.id.gallery_share);
		mIndicatorView = (PageIndicatorView) findViewById(R.id.page_share);
		asyncImageLoader = new AsyncImageLoader(this);
		closeGallery.setOnClickListener(new closeGalleryLinstener());
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					final int position, long id) {
				// 保存这次的选项值
				toShowIndex = position;
				// 启动线程判断是否是停留项
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Skips the update when the settled position is already shown or the
						// screen is destroyed.
						if (mIndicatorView != null && showingIndex != toShowIndex) {
							showingIndex = toShowIndex;
							ShareList2.this.setTitle(String.valueOf(toShowIndex + 1));
							mIndicatorView.setCurrentPage(toShowIndex);
						}
					}
				};
				// 检测线程
				Thread checkChange = new Thread() {
					public void run() {
						// Captures the selection at start; if toShowIndex still equals it after
						// the delay, the gallery settled there and the handler on the UI thread
						// updates the title and indicator.
						int myIndex = toShowIndex;
						try {
							sleep(TIME_OUT_DISPLAY);
							if (myIndex == toShowIndex) {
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

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The ad's type code picks the target screen; a code not listed here, such as 7,
				// opens nothing.
				if (sharelistadvs.get(position).getType() == 1) {
					intent.setClass(ShareList2.this, IndexItemsDetails.class);
					intent.putExtra("id", sharelistadvs.get(position).getId());
					intent.putExtra("name", sharelistadvs.get(position).getName());
					ShareList2.this.startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 2) {
					intent.setClass(ShareList2.this, UrlWebView.class);
					intent.putExtra("url", sharelistadvs.get(position).getUrl());
					ShareList2.this.startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 3) {
					intent.setClass(ShareList2.this, ZhanShiList.class);
					ShareList2.this.startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 4) {
					intent.setClass(ShareList2.this, MasterList.class);
					ShareList2.this.startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 5) {
					intent.setClass(ShareList2.this, ButtonTwo.class);
					ShareList2.this.startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 6) {
					intent.setClass(ShareList2.this, TakePhotos.class);
					ShareList2.this.startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 8) {
					// Opens the details screen for the ad's share id with position 0 and the
					// share_list_item list.
					intent.setClass(ShareList2.this, ShareListDetails.class);
					intent.putExtra("Tag", sharelistadvs.get(position)
							.getShare_id());
					intent.putExtra("ID", 0);
					intent.putStringArrayListExtra("sharelistitemSize", share_list_item);
					ShareList2.this.startActivity(intent);
				}
			}

		});
		new loadDataTask().execute();
	}

	private void InitLayout() {
		// Cleared first so loadDataTask treats every later result as an appended page and never
		// asks for ads again.
		isFirst = false;
		waterfall_scroll = (LazyScrollView) findViewById(R.id.waterfall_scroll);
		range = waterfall_scroll.computeVerticalScrollRange();
		waterfall_scroll.getView();
		waterfall_scroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {

			@Override
			public void onTop() {
				Toast.makeText(mContext, "已经是最顶部了", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onScroll() {
			}

			@Override
			public void onBottom() {
				// current_page is zero based and doInBackground sends current_page + 1. Past
				// page_total the counter is pulled back so later bottoms do not keep growing it.
				// While a page still loads, another bottom asks for nothing.
				if (currentTask.getStatus() == AsyncTask.Status.RUNNING) {
					return;
				}
				// With page_total 5 and current_page 3, a bottom raises it to 4 and loads server
				// page 5; the next bottom raises it to 5, which is not below 5, so it stays at 5
				// and shows the last-page toast.
				current_page += 1;
				if (current_page < page_total) {
					new loadDataTask().execute();
				} else {
					current_page = page_total;
					Toast.makeText(mContext, "已经是最后一页", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
				if (pin_mark.length <= 0) {
					return;
				}
				// Loaded rows are kept within about two screen heights above and three below the
				// current offset; nothing changes until the offset passes two screen heights.
				scroll_height = waterfall_scroll.getMeasuredHeight();
				Log.d("MainActivity", "scroll_height:" + scroll_height);
				if (t > oldt) {
					if (t > scroll_height * 2) {
						for (int k = 0; k < column_count; k++) {
							LinearLayout columnLayout = waterfall_items.get(k);
							// Scrolling down, a column reloads its next row once that row's bottom
							// lies within three screens below the offset; for example, with an
							// 800-pixel view at offset 2000, rows ending at or above 4400. At most
							// one row per column changes per event.
							if (pin_mark[k].get(Math.min(bottomIndex[k] + 1,
									lineIndex[k])) <= t + scroll_height * 3) {
								((FlowView) waterfall_items
										.get(k)
										.getChildAt(
												Math.min(bottomIndex[k] + 1,
														lineIndex[k])))
										.Reload();
								bottomIndex[k] = Math.min(bottomIndex[k] + 1,
										lineIndex[k]);
							}
							Log.d("MainActivity", "headIndex:" + topIndex[k]
									+ "  footIndex:" + bottomIndex[k]
									+ "  headHeight:"
									+ pin_mark[k].get(topIndex[k]));
							// Same example: the top row is recycled when its bottom is above 400,
							// that is, more than two screens above the offset.
							if (pin_mark[k].get(topIndex[k]) < t
									- (scroll_height * 2)) {
								int myIndex = topIndex[k];
								topIndex[k] += 1;
								((FlowView) columnLayout.getChildAt(myIndex))
										.recycle();
								Log.d("MainActivity", "recycle,k:" + k
										+ " headindex:" + topIndex[k]);
							}
						}
					}
				} else {
					if (t > scroll_height * 2) {
						for (int k = 0; k < column_count; k++) {
							LinearLayout columnLayout = waterfall_items.get(k);
							// Scrolling up reverses the window: the lowest loaded row is dropped
							// once it ends more than three screens below, and the row above the
							// top is reloaded once it ends within two screens above; Math.max
							// keeps the top at row 0.
							if (pin_mark[k].get(bottomIndex[k]) > t
									+ scroll_height * 3) {
								((FlowView) columnLayout
										.getChildAt(bottomIndex[k]))
										.recycle();
								bottomIndex[k] -= 1;
							}
							if (pin_mark[k].get(Math.max(topIndex[k] - 1, 0)) >= t
									- scroll_height * 2) {
								((FlowView) columnLayout
										.getChildAt(Math
												.max(topIndex[k] - 1, 0)))
										.Reload();
								topIndex[k] = Math.max(topIndex[k] - 1, 0);
							}
						}
					}
				}
			}

		});

		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		handler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			}

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					FlowView v = (FlowView) msg.obj;
					int rowIndex = msg.arg1;
					int height = msg.arg2;
					String fileName = v.getFlowTag().getFileName();
					// Places the view in the shortest column; with heights {500, 420, 610} and an
					// item 200 high, column 1 is chosen and grows to 620.
					int columnIndex = GetMinValue(column_height);
					v.setColumnIndex(columnIndex);
					column_height[columnIndex] += height;
					pins.put(v.getId(), fileName);
					iviews.put(v.getId(), v);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							v.getFlowTag().getItemWidth(), height);

					lp.setMargins(0, 2, 0, 2);
					waterfall_items.get(columnIndex).addView(v, lp);
					lineIndex[columnIndex] += 1;
					// The new row becomes both the last placed and the last loaded row of that
					// column, so the scroll window already includes it.
					pin_mark[columnIndex].put(lineIndex[columnIndex],
							column_height[columnIndex]);
					bottomIndex[columnIndex] = lineIndex[columnIndex];
					break;

				}
			}

			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				return super.sendMessageAtTime(msg, uptimeMillis);
			}

		};
		waterfall_items = new ArrayList<LinearLayout>();
		// Builds one vertical LinearLayout per column, each item_width wide with 2-pixel padding,
		// side by side in the container.
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 2, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}
		// Copies the image URL of every item fetched so far, so image_filenames and share_list
		// keep the same order and indexes.
		for (int j = 0; j < share_list.size(); j++) {
			share_list.get(j).getImg();
			image_filenames.add(share_list.get(j).getImg());
		}
		AddItemToContainer(current_page, page_count);
	}

	private void AddItemToContainer(int pageindex, int pagecount) {
		// For page 1 with 20 per page this covers indexes 20 to 39, ending early once the list of
		// fetched images runs out.
		int currentIndex = pageindex * pagecount;
		int imagecount = image_filenames.size();
		for (int i = currentIndex; i < (pageindex + 1) * pagecount
				&& i < imagecount; i++) {
			loaded_count++;
			// loaded_count counts every item placed so far, so id equals the item's overall index;
			// the fourth item gets id 3 and row ceil(4 / 3) = 2.
			AddImage(image_filenames.get(i),
					(int) Math.ceil((double) loaded_count / (double) column_count),
					loaded_count - 1);
			try {
				// Pauses 25 ms between items; this runs on the UI thread, so a full page of 20
				// holds it for about half a second.
				Thread.sleep(25);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void AddImage(String filename, int rowIndex, int id) {
		FlowView item = new FlowView(mContext);

		// Only the first three items get a preset column; the handler sets the final column again
		// when it places the view.
		if (id < 3) {
			item.setColumnIndex(id);
		}
		item.setRowIndex(rowIndex - 1);
		item.setId(id);
		item.setViewHandler(handler);
		FlowTag param = new FlowTag();
		param.setFlowId(id);
		param.setImageURL(image_filenames.get(id));
		param.setAssetManager(asset_manager);
		param.setFileName(filename);
		param.setItemWidth(item_width);
		// Relies on share_list being indexed the same way as image_filenames, since both are read
		// with this id.
		param.setShareID(share_list.get(id).getShare_id());

		item.setFlowTag(param);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareListDetails.class);
				FlowView fv = (FlowView) v;
				intent.putExtra("Tag", fv.getFlowTag().getShareID());
				// Passes the share id of every fetched item, in list order, plus this item's
				// position, so the details screen can move through the list.
				ArrayList<String> share2_list = new ArrayList<String>();
				for(int i=0;i < share_list.size();i++){
					share2_list.add(String.valueOf(share_list.get(i).getShare_id()));
				}
				intent.putStringArrayListExtra("sharelistitemSize", share2_list);
				intent.putExtra("ID", fv.getFlowTag().getFlowId());
				ShareList2.this.startActivity(intent);
			}
		});
		item.LoadImage();
	}

	/**
	 * Returns the index of the smallest value, keeping the first on ties: {300, 120, 120} gives 1.
	 */
	private int GetMinValue(int[] array) {
		int index = 0;
		int length = array.length;
		for (int i = 0; i < length; i++) {
			index = array[i] < array[index] ? i : index;
		}
		return index;
	}

	
	public class loadDataTask extends AsyncTask<String, Void, Integer> {

		private static final int STATE_ERROR = 0;// 处理过程出现错误
		private static final int STATE_FINISH = 1;// 处理完成
		private static final int STATE_FAIL = -1;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels any earlier load and ignores errors from doing so, so only this task is
				// tracked as currentTask for onBottom's running check.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
		}

		@Override
		protected Integer doInBackground(String... params) {

			JSONObject req = new JSONObject();
			Integer state = STATE_FAIL;
			try {
				JSONObject res;
				JSONArray jsonArray;
				JSONArray jsonAdvs;
				req.put("act", "sharelist");
				// Adds 1 because current_page counts from zero while the request's page number
				// does not.
				req.put("page", current_page + 1);
				req.put("is_hot", 1);
				req.put("is_new", 0);
				req.put("screenWidth", casecadeWidth);
				res = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (res != null) {
					jsonArray = res.getJSONArray("item");
					JSONObject pageitem = res.getJSONObject("page");
					page_total = pageitem.getInt("page_total");
					try {
						// A malformed item stops the loop but keeps the items before it, and the
						// load still counts as finished.
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.opt(j);
							PictureShareItem items = new PictureShareItem(
									jsonObject);

							share_list.add(items);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Ads are read only on the first load, and their images are downloaded here on
					// the background thread.
					if (isFirst) {
						if (res.has("advs") && !res.isNull("advs")) {
							jsonAdvs = res.getJSONArray("advs");
							try {
								for (int j = 0; j < jsonAdvs.length(); j++) {
									JSONObject jsonObject = (JSONObject) jsonAdvs
											.opt(j);
									Advs items = new Advs(jsonObject);

									sharelistadvs.add(items);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							advsImgs = getGallery();
						}
					}
					// 成功处理
					state = STATE_FINISH;

				} else {
					// 返回null
					state = STATE_ERROR;
				}

			} catch (Exception e) {
				// 处理过程出现错误
				state = STATE_ERROR;
			}
			return state;
		}

		/**
		 * Downloads each ad image in order; an image that fails to load is skipped and leaves no
		 * entry.
		 */
		private List<Drawable> getGallery() {
			List<Drawable> gallery = new ArrayList<Drawable>();
			for (int i = 0; i < sharelistadvs.size(); i++) {
				try {
					gallery.add(asyncImageLoader
							.loadImageFromUrl(sharelistadvs.get(i).getImg()));
				} catch (Exception e) {
				}
			}
			return gallery;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				// A null result is reported as a network error.
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					int state = result;

					switch (state) {
					case STATE_FINISH: {
						// The first result sets up the ad gallery, or hides it when there are no
						// ads, then builds the columns; later results only append.
						if (isFirst) {
							if (sharelistadvs.size() != 0) {
								GalleryAdapter adapter = new GalleryAdapter(
										ShareList2.this, advsImgs);
								gallery.setAdapter(adapter);
								mIndicatorView.setTotalPage(sharelistadvs
										.size());
							} else {
								closeFrameGary.setVisibility(View.GONE);
								mIndicatorView.setVisibility(View.GONE);
							}
							InitLayout();
						} else {
							// loaded_count equals the number of items already shown, so only the
							// new page's image URLs are appended before they are placed.
							for (int j = loaded_count; j < share_list.size(); j++) {
								image_filenames.add(share_list.get(j).getImg());
							}
							AddItemToContainer(current_page, page_count);
						}

						break;
					}
					case STATE_FAIL: {
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					}
					case STATE_ERROR: {
						// 处理过程出现错误
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						// The failed page is asked for again at the next bottom.
						if (!isFirst) {
							current_page -= 1;
						}
						break;
					}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	class closeGalleryLinstener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hides the ad gallery frame and its page indicator together.
			closeFrameGary.setVisibility(View.GONE);
			mIndicatorView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the indicator set to null, a settle message still pending from the gallery skips
		// its update.
		mIndicatorView = null;
		System.gc();
	}
}
