/*
 * Fetches pages of shared pictures and advert entries from a server as JSON on a background task.
 * It shows the adverts in a swipeable gallery with a page indicator and lays the pictures out in a
 * three-column waterfall. The first successful response builds the gallery and the columns through
 * InitLayout, and each later page, asked for from the scroll view's onBottom, is appended through
 * AddItemToContainer. The handler's what-1 messages place each FlowView in the shortest column and
 * record that column's running height in pin_mark. onAutoScroll uses those heights with topIndex
 * and bottomIndex to recycle and reload images around the viewport. share_list, image_filenames
 * and loaded_count are shared by every page and only grow.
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

public class ShareList extends BaseActivity {
	private PageIndicatorView mIndicatorView;
	private MyGalleryView gallery;
	private static final int TIME_OUT_DISPLAY = 300;
	private int toShowIndex = 0;
	private ImageButton closeGallery;
	private FrameLayout closeFrameGary;
	private AsyncImageLoader asyncImageLoader;

	/**
	 * Running pixel height of each column; the handler adds each item's height to whichever column
	 * is currently shortest.
	 */
	private int[] column_height;
	private int item_width;
	private Display display;
	/**
	 * Per column, the child index of the lowest item treated as loaded; -1 until that column gets
	 * a child.
	 */
	private int[] bottomIndex;
	/**
	 * Per column, the child index of the highest item still loaded; never assigned in onCreate, so
	 * it starts at 0 for every column.
	 */
	private int[] topIndex;
	/**
	 * Per column, the index of the last child added; -1 while the column is empty.
	 */
	private int[] lineIndex;
	private LinearLayout waterfall_container;
	private ArrayList<LinearLayout> waterfall_items;
	private LazyScrollView waterfall_scroll;
	/**
	 * Per column, maps a child index to the column height just after that child, i.e. the child's
	 * bottom edge in scroll coordinates.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null;
	private HashMap<Integer, String> pins;
	private HashMap<Integer, FlowView> iviews;
	private Handler handler;
	private AssetManager asset_manager;
	/**
	 * Image URLs of every item so far; an item's position here is also its FlowView id and its
	 * index in share_list.
	 */
	private List<String> image_filenames;
	private int casecadeWidth;
	int scroll_height;
	private int range;
	private int column_count = 3;
	private int page_count = 20;
	private int current_page = 0;
	private int page_total;
	/**
	 * Number of items handed to AddImage so far; the next item's id is this value before it is
	 * incremented.
	 */
	private int loaded_count = 0;
	/**
	 * Starts at -1 so the first gallery selection, position 0, still updates the title and
	 * indicator.
	 */
	private int showingIndex = -1;
	private ArrayList<PictureShareItem> share_list;
	private List<Advs> sharelistadvs;
	private List<Drawable> advsImgs;

	private ArrayList<String> share_list_item;
	/**
	 * True until InitLayout runs; decides whether adverts are parsed and whether a finished load
	 * builds the layout or appends to it.
	 */
	private boolean isFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelist);
		mContext = this;
		isFirst = true;
		display = getWindowManager().getDefaultDisplay();
		// With a 720-pixel-wide display and 3 columns, each column is 240 pixels wide.
		item_width = display.getWidth() / column_count;// 根据屏幕大小计算每列大小
		column_height = new int[column_count];
		mContext = this;
		iviews = new HashMap<Integer, FlowView>();
		pins = new HashMap<Integer, String>();
		// A generic array can't be created directly, so a raw HashMap array is made and each slot
		// is filled in the loop below.
		pin_mark = new HashMap[column_count];
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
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

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
			                           final int position, long id) {
				// Latest selected position, written here and read both by the delay thread and by
				// the handler.
				toShowIndex = position;

				// 选中项停留一段时间后才更新标题和页码指示
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// mIndicatorView is nulled in onDestroy, so a delayed message that arrives
						// after the screen closes does nothing.
						if (mIndicatorView != null && showingIndex != toShowIndex) {
							showingIndex = toShowIndex;
							// The title is 1-based: position 0 shows "1".
							setTitle(String.valueOf(toShowIndex + 1));
							mIndicatorView.setCurrentPage(toShowIndex);
						}
					}
				};

				// Debounce: the title and indicator update only if the selection has stayed the
				// same for TIME_OUT_DISPLAY ms. The handler also skips the update when that index
				// is already shown or the screen is destroyed.
				Thread checkChange = new Thread() {
					@Override
					public void run() {
						// Snapshot of the selection when the thread starts; if the user moves on
						// within 300 ms, toShowIndex differs and no message is sent.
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
				// Advert type codes choose the target screen; type 7 and any code outside 1 to 8
				// start nothing. position indexes sharelistadvs, the same list whose images fill
				// the gallery adapter.
				if (sharelistadvs.get(position).getType() == 1) {
					intent.setClass(ShareList.this, IndexItemsDetails.class);
					intent.putExtra("id", sharelistadvs.get(position).getId());
					intent.putExtra("name", sharelistadvs.get(position).getName());
					startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 2) {
					intent.setClass(ShareList.this, UrlWebView.class);
					intent.putExtra("url", sharelistadvs.get(position).getUrl());
					startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 3) {
					intent.setClass(ShareList.this, ZhanShiList.class);
					startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 4) {
					intent.setClass(ShareList.this, MasterList.class);
					startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 5) {
					intent.setClass(ShareList.this, ButtonTwo.class);
					startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 6) {
					intent.setClass(ShareList.this, TakePhotos.class);
					startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 7) {

				} else if (sharelistadvs.get(position).getType() == 8) {
					intent.setClass(ShareList.this, ShareListDetails.class);
					intent.putExtra("Tag", sharelistadvs.get(position)
							.getShare_id());
					// An advert opens the details screen at index 0, with share_list_item as the
					// id list.
					intent.putExtra("ID", 0);
					intent.putStringArrayListExtra("sharelistitemSize",
							share_list_item);
					ShareList.this.startActivity(intent);
				}

			}
		});

		// First load; current_page is 0 here, so the request asks for page 1.
		loadDataTask loaddata = new loadDataTask();
		loaddata.execute();

	}

	class closeGalleryLinstener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hides the advert gallery frame and its indicator.
			closeFrameGary.setVisibility(View.GONE);
			mIndicatorView.setVisibility(View.GONE);
		}
	}

	private void InitLayout() {
		// InitLayout runs once, from the first successful load; clearing isFirst sends later
		// results to the append branch and stops advert parsing.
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
				// current_page counts from 0, and the request sends current_page + 1. Past
				// page_total it is clamped back and no request is made. While a page still
				// loads, another bottom asks for nothing.
				if (currentTask.getStatus() == AsyncTask.Status.RUNNING) {
					return;
				}
				// For example, with page_total 3 and current_page 2, the increment gives 3, which
				// is not below 3, so no request is made and the last-page toast shows.
				current_page = current_page + 1;
				if (current_page < page_total) {
					loadDataTask loaddata = new loadDataTask();
					loaddata.execute();
				} else {
					current_page = page_total;
					Toast.makeText(mContext, "已经是最后一页", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
				if (pin_mark.length <= 0) {
					return;
				}
				// Keeps only a band of images loaded: reload below up to three screen heights
				// ahead of t, and recycle above once items end more than two screen heights
				// behind. At most one item per column changes per callback.
				scroll_height = waterfall_scroll.getMeasuredHeight();
				Log.d("MainActivity", "scroll_height:" + scroll_height);
				if (t > oldt) {
					// For example, with a scroll view 800 tall, this branch runs only past t =
					// 1600; at t = 2000 the next item below reloads if its bottom is at or above
					// 4400.
					if (t > (scroll_height * 2)) {
						for (int k = 0; k < column_count; k++) {
							LinearLayout columnLayout = waterfall_items
									.get(k);
							// Math.min caps the next index at lineIndex, so the lookup never goes
							// past the column's last child.
							if (pin_mark[k].get(Math.min(bottomIndex[k] + 1,
									lineIndex[k])) <= (t + scroll_height * 3)) {
								FlowView iv = (FlowView) waterfall_items.get(k)
										.getChildAt(
												Math.min(bottomIndex[k] + 1,
														lineIndex[k]));
								iv.Reload();
								bottomIndex[k] = Math.min(bottomIndex[k] + 1,
										lineIndex[k]);
							}

							Log.d("MainActivity", "headIndex:" + topIndex[k]
									+ "  footIndex:" + bottomIndex[k]
									+ "  headHeight:"
									+ pin_mark[k].get(topIndex[k]));
							if (pin_mark[k].get(topIndex[k]) < (t - scroll_height * 2)) {
								// Post-increment recycles the child at the old top index, then
								// moves topIndex down one.
								FlowView iv = (FlowView) columnLayout
										.getChildAt(topIndex[k]++);
								iv.recycle();
								Log.d("MainActivity", "recycle,k:" + k
										+ " headindex:" + topIndex[k]);
							}
						}
					}
				} else {
					// Scrolling up mirrors the downward case: the lowest loaded item is recycled
					// once its bottom is more than three screens below t, and the item above
					// topIndex reloads, clamped at child 0.
					if (t > (scroll_height * 2)) {
						for (int k = 0; k < column_count; k++) {
							LinearLayout columnLayout = waterfall_items
									.get(k);
							if (pin_mark[k].get(bottomIndex[k]) > (t + scroll_height * 3)) {
								((FlowView) columnLayout.getChildAt(bottomIndex[k])).recycle();
								--bottomIndex[k];
							}
							if (pin_mark[k].get(Math.max(topIndex[k] - 1, 0)) >= (t - scroll_height * 2)) {
								FlowView iv = (FlowView) columnLayout
										.getChildAt(Math.max(topIndex[k] - 1, 0));
								iv.Reload();
								topIndex[k] = Math.max(topIndex[k] - 1, 0);
							}
						}
					}
				}

			}
		});

		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		// Created on the UI thread inside InitLayout, so the addView calls in handleMessage run
		// there; the FlowViews get this handler through setViewHandler.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case (1):
						FlowView v = (FlowView) msg.obj;
						int rowIndex = msg.arg1;
						// arg2 is taken as the item's pixel height and becomes both its layout
						// height and its share of the column height.
						int h = msg.arg2;
						String f = v.getFlowTag().getFileName();
						// Column heights {500, 300, 300} pick column 1, the first of the tied
						// minimums.
						int columnIndex = GetMinValue(column_height);// 取得最短行
						v.setColumnIndex(columnIndex);
						// The column height is raised before it is stored in pin_mark, so pin_mark
						// records the new item's bottom edge, not its top.
						column_height[columnIndex] += h;
						pins.put(v.getId(), f);
						iviews.put(v.getId(), v);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								v.getFlowTag().getItemWidth(), h);
						lp.setMargins(0, 2, 0, 2);// 上下左右四个方向的间隙
						waterfall_items.get(columnIndex).addView(v, lp);
						// The first child of a column moves lineIndex from -1 to 0. bottomIndex
						// follows the newest child, so every added item counts as loaded.
						lineIndex[columnIndex]++;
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
		for (int i = 0; i < column_count; i++) {
			// 添加列视图
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 2, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}

		// On the first load share_list holds only page 1, so this fills image_filenames for
		// exactly those items.
		for (int j = 0; j < share_list.size(); j++) {
			share_list.get(j).getImg();
			image_filenames.add(share_list.get(j).getImg());
		}

		AddItemToContainer(current_page, page_count);
	}

	// 处理视图
	private void AddItemToContainer(int pageindex, int pagecount) {
		// For pageindex 1 and pagecount 20 this covers indices 20 to 39. If fewer images exist,
		// setting i to the end bound leaves the loop at once.
		int currentIndex = pageindex * pagecount;
		int imagecount = image_filenames.size();
		for (int i = currentIndex; i < ((pageindex + 1) * pagecount); i++) {
			if (i >= imagecount) {
				i = ((pageindex + 1) * pagecount);
			} else {
				loaded_count++;
				AddImage(image_filenames.get(i),
						(int) (Math.ceil((double) loaded_count / column_count)),
						loaded_count - 1);
				try {
					// 线程暂停
					Thread.sleep(25);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void AddImage(String filename, int rowIndex, int id) {
		FlowView item = new FlowView(mContext);
		// Only the first three items get a preset column; the handler later sets the real column
		// to the shortest one.
		if (id < 3) {
			item.setColumnIndex(id);
		}
		// Converts the 1-based row from AddItemToContainer to 0-based.
		item.setRowIndex(rowIndex - 1);
		// id doubles as the index into image_filenames and share_list, so both lists must stay
		// aligned in the order items were added.
		item.setId(id);
		item.setViewHandler(handler);// 处理子线程修改视图的问题，所以给它handler
		FlowTag param = new FlowTag();
		param.setFlowId(id);
		param.setImageURL(image_filenames.get(id));
		param.setAssetManager(asset_manager);
		param.setFileName(filename);
		param.setItemWidth(item_width);
		param.setShareID(share_list.get(id).getShare_id());
		item.setFlowTag(param);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareListDetails.class);
				FlowView fv = (FlowView) v;
				intent.putExtra("Tag", fv.getFlowTag().getShareID());
				ArrayList<String> share2_list = new ArrayList<String>();
				// Sends every share id loaded so far, together with this item's position, so the
				// details screen can page through the same list.
				for (int i = 0; i < share_list.size(); i++) {
					share2_list.add(String.valueOf(share_list.get(i)
							.getShare_id()));
				}
				intent.putStringArrayListExtra("sharelistitemSize", share2_list);
				intent.putExtra("ID", fv.getFlowTag().getFlowId());
				ShareList.this.startActivity(intent);

			}
		});
		item.LoadImage();
	}

	// 返回数组中最小值的索引
	private int GetMinValue(int[] array) {
		// Strict less-than keeps the earliest index on ties; an empty array returns 0.
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i) {
			if (array[i] < array[m]) {
				m = i;
			}
		}
		return m;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		mIndicatorView = null;
		// Clearing the indicator makes any pending debounced title update skip its work.
		System.gc();
	}

	/**
	 * Each load cancels the previous task and records itself in currentTask, which onBottom checks
	 * so that only one page loads at a time.
	 */
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		private static final int STATE_FINISH = 1;

		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
		}

		private Dialog dialog;

		/**
		 * 后台访问网络
		 */
		@Override
		protected Integer doInBackground(String... args) {
			// Stays STATE_ERROR when the server returns nothing or any step throws; STATE_FINISH
			// is set only after page_total and the items are read.
			Integer state = STATE_ERROR;
			try {
				JSONObject req = new JSONObject();
				req.put("act", "sharelist");
				// The server's pages are 1-based, while current_page counts from 0.
				req.put("page", current_page + 1);
				req.put("is_hot", 1);
				req.put("is_new", 0);
				req.put("screenWidth", casecadeWidth);
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (jsonObject != null) {
					JSONArray jsonArray = jsonObject.getJSONArray("item");
					JSONObject pageitem = jsonObject.getJSONObject("page");
					// Overwritten on every response, so the last-page check always uses the newest
					// total.
					page_total = pageitem.getInt("page_total");
					// A malformed item stops parsing of the rest of this page, but items already
					// added stay and the load still counts as finished.
					try {
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(j);
							PictureShareItem items = new PictureShareItem(
									jsonObject2);
							share_list.add(items);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Adverts are read only during the first load. getGallery runs here on the
					// worker thread, so the drawables are ready before onPostExecute builds the
					// adapter.
					if (isFirst
							&& jsonObject.has("advs")
							&& !jsonObject.isNull("advs")) {
						JSONArray jsonArray2 = jsonObject.getJSONArray("advs");
						try {
							for (int j = 0; j < jsonArray2.length(); j++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray2
										.opt(j);
								Advs items = new Advs(jsonObject2);
								sharelistadvs.add(items);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						advsImgs = getGallery();
					}
					state = STATE_FINISH;
				}
			} catch (Exception e) {
				state = STATE_ERROR;
			}
			return state;
		}

		/**
		 * 访问网络结束后
		 */
		@Override
		protected void onPostExecute(Integer state) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (state == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (state) {
						case (STATE_FAIL):
							Toast.makeText(getApplicationContext(), "处理过程发生错误!",
									Toast.LENGTH_LONG).show();
							break;
						case (STATE_ERROR):
							Toast.makeText(getApplicationContext(), "处理过程发生错误!",
									Toast.LENGTH_LONG).show();
							// The failed page is asked for again at the next bottom.
							if (!isFirst) {
								current_page = current_page - 1;
							}
							break;
						case (STATE_FINISH):
							// The first success either builds the advert gallery or hides it when
							// there are no adverts, then lays out the waterfall.
							if (isFirst) {
								if (sharelistadvs.size() != 0) {

									GalleryAdapter adapter = new GalleryAdapter(
											ShareList.this, advsImgs);
									gallery.setAdapter(adapter);
									mIndicatorView.setTotalPage(sharelistadvs
											.size());
								} else {
									closeFrameGary.setVisibility(View.GONE);
									mIndicatorView.setVisibility(View.GONE);
								}
								InitLayout();
							} else {
								// Appends only the new URLs: with 20 items loaded and share_list
								// now at 40, entries 20 to 39 are added before that page is laid
								// out.
								for (int j = loaded_count; j < share_list
										.size(); j++) {
									image_filenames.add(share_list.get(j)
											.getImg());
								}

								AddItemToContainer(current_page, page_count);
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

		/**
		 * An advert whose image fails to load is skipped, so the result can hold fewer drawables
		 * than sharelistadvs has entries.
		 */
		private List<Drawable> getGallery() {
			List<Drawable> gallery = new ArrayList<Drawable>();
			for (int i = 0; i < sharelistadvs.size(); i++) {
				try {
					gallery.add(asyncImageLoader.loadImageFromUrl(sharelistadvs
							.get(i).getImg()));
				} catch (Exception e) {

				}
			}

			return gallery;
		}
	}
}
