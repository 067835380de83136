/*
 * Shows a paged grid of shared pictures under an ad gallery. onCreate wires the views and
 * listeners and starts loadDataTask. The task posts a sharelist request for the current page,
 * appends the returned items to share_list, replaces the ads in sharelistadvs and fetches their
 * images into advsImgs. Its onPostExecute then binds the gallery and lays the thumbnails out
 * again. Pulling down resets to page 1, pulling up advances page up to page_total, and each new
 * task cancels the one recorded in currentTask before it runs.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfShareList extends BaseActivity {
	private TryRefreshableView rv;
	private FWThumbsView share_thumbs;// 分享的列表
	private ArrayList<PictureShareItem> share_list;
	/**
	 * Passed as the id list for type 8 ads; the thumbnail click builds its own list from
	 * share_list instead.
	 */
	private ArrayList<String> share_list_item;// 详情获取分享列表ID索引
	private List<Advs> sharelistadvs;// 广告内容
	private List<Drawable> advsImgs;// 广告图片
	/**
	 * Milliseconds a gallery selection must stay unchanged before the title and page indicator
	 * follow it.
	 */
	private static final int TIME_OUT_DISPLAY = 300;// 展示时间
	private int casecadeWidth;// 控件的宽
	private AbsoluteLayout thumbs_list;
	/**
	 * 1-based page of the latest request; page_total comes from the response's page object and
	 * bounds pull-up loading.
	 */
	private int page = 1;
	private int page_total;
	/**
	 * Starts at -1 so the first settled selection, even position 0, differs from it and gets
	 * shown.
	 */
	private int showingIndex = -1;// 对哪个对象进行了操作
	private int toShowIndex = 0;// 当前的对象索引
	// gallery
	private ImageButton closeGallery;// 关闭Gallery按钮
	private AsyncImageLoader asyncImageLoader;
	private MyGalleryView gallery;
	private PageIndicatorView mIndicatorView;
	private FrameLayout closeFrameGary;// 关闭浏览框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelist);
		mContext = this;
		// 获取当前显示的界面
		Display display = getWindowManager().getDefaultDisplay();
		// Width of one of three columns after 10 px of spacing, e.g. a 480 px display gives (480 -
		// 10) / 3 = 156 by integer division; it is sent to the server as screenWidth.
		casecadeWidth = (display.getWidth() - 10) / 3;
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
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// Each selection overwrites toShowIndex, and the checking thread compares against
				// it later, so only the last of a quick series of selections is shown.
				toShowIndex = position;
				// Created inside the listener on the UI thread, so handleMessage also runs there
				// and may update views.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(final Message msg) {
						// 跳转
						if (mIndicatorView != null && showingIndex != toShowIndex) {
							showingIndex = toShowIndex;
							setTitle(String.valueOf(toShowIndex + 1));
							mIndicatorView.setCurrentPage(toShowIndex);

						}
					}
				};

				// 定时
				final Thread checkChange = new Thread() {
					@Override
					public void run() {
						// Example: selections 2, 3 and 4 within 300 ms start three threads; only
						// the one that saw 4 still matches after sleeping, so the title becomes 5.
						final int myIndex = toShowIndex;
						try {
							sleep(TIME_OUT_DISPLAY);
							if (myIndex == toShowIndex)
								handler.sendEmptyMessage(0);
						} catch (final InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				checkChange.start();

			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Dispatches on the ad's type: 1 to 6 and 8 open an activity, while 7 and any
				// other value do nothing. The position indexes sharelistadvs, which lines up with
				// the gallery because getGallery builds advsImgs in the same order.
				if (sharelistadvs.get(position).getType() == 1) {

					intent.setClass(CopyOfShareList.this,
							IndexItemsDetails.class);
					intent.putExtra("id", sharelistadvs.get(position).getId());
					intent.putExtra("name", sharelistadvs.get(position).getName());
					startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 2) {
					intent.setClass(CopyOfShareList.this, UrlWebView.class);
					intent.putExtra("url", sharelistadvs.get(position).getUrl());
					startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 3) {
					intent.setClass(CopyOfShareList.this, ZhanShiList.class);
					startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 4) {
					intent.setClass(CopyOfShareList.this, MasterList.class);
					startActivity(intent);// 高手帮忙
				} else if (sharelistadvs.get(position).getType() == 5) {
					intent.setClass(CopyOfShareList.this, ButtonTwo.class);
					startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 6) {
					intent.setClass(CopyOfShareList.this, TakePhotos.class);
					startActivity(intent);
				} else if (sharelistadvs.get(position).getType() == 7) {
					// 类型7不跳转
				} else if (sharelistadvs.get(position).getType() == 8) {
					intent.setClass(CopyOfShareList.this,
							ShareListDetails.class);
					intent.putExtra("Tag", sharelistadvs.get(position)
							.getShare_id());
					// Type 8 opens the item the ad names, with position 0 and share_list_item as
					// the id list.
					intent.putExtra("ID", 0);
					intent.putStringArrayListExtra("sharelistitemSize",
							share_list_item);
					startActivity(intent);
				}
			}
		});
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		// sharelist 布局中网格默认隐藏：显示网格，隐藏瀑布流
		rv.setVisibility(View.VISIBLE);
		findViewById(R.id.waterfall_scroll).setVisibility(View.GONE);
		share_thumbs = (FWThumbsView) findViewById(R.id.trymySv);
		thumbs_list = (AbsoluteLayout) findViewById(R.id.thumbs_list);
		share_thumbs.setThumbs_list(thumbs_list);
		share_thumbs.setShare_list(share_list);
		share_thumbs.setActivity(this);
		share_thumbs.setOnThumbsClickListener(new FWThumbsView.OnThumbsClickListener() {
			@Override
			public void onClick(Integer index) {
				// Rebuilds the string id list from every loaded item, so the details screen
				// receives ids in grid order and index is the tapped item's position in that list.
				ArrayList<String> share2_list = new ArrayList<String>();
				for (int i = 0; i < share_list.size(); i++) {
					share2_list
							.add(String.valueOf(share_list.get(i).getShare_id()));
				}
				// With nothing loaded there is no item to open, so the tap is ignored.
				if (share_list.size() != 0) {
					Intent intent = new Intent();
					intent.putExtra("Tag",
							share_list.get(index.intValue()).getShare_id());
					intent.putExtra("ID", index);
					intent.putStringArrayListExtra("sharelistitemSize",
							share2_list);
					intent.setClass(CopyOfShareList.this,
							ShareListDetails.class);
					startActivity(intent);
				}
			}
		});
		// 监听刷新回调
		rv.sv = share_thumbs;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Header refresh: restart at page 1 and drop the loaded items and thumbnail views
				// before reloading.
				if (rv.mRefreshState == 4) {
					page = 1;
					share_list.clear();
					share_thumbs.queueReusableThumbViews();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					// Footer refresh only advances while pages remain; e.g. page 3 with page_total
					// 3 shows the last-page toast and just ends the refresh.
					if (page < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(CopyOfShareList.this, "已经是最后一页",
								Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}

				}
			}
		});
		new loadDataTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing this makes any pending selection message skip its update, because handleMessage
		// checks it for null.
		mIndicatorView = null;
		System.gc();
	}

	class closeGalleryLinstener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 关闭gallery 以及关闭按钮
			closeFrameGary.setVisibility(View.GONE);
			mIndicatorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads one page of items and the ads off the UI thread; the returned state decides what
	 * onPostExecute shows.
	 */
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the previous load so only the newest one updates the screen, since a
				// cancelled AsyncTask gets onCancelled instead of onPostExecute. A failure to
				// cancel is ignored, so this task still registers itself.
				currentTask.cancel(true);
			} catch (Exception e) {
				// 取消上一个任务失败时忽略
			}
			currentTask = this;
		}

		@Override
		protected Integer doInBackground(final String... params) {

			final JSONObject req = new JSONObject();
			try {
				req.put("act", "sharelist");
				req.put("page", page);
				req.put("is_hot", 1); // 获取推荐的
				req.put("is_new", 0); // 获取新上传的
				req.put("screenWidth", casecadeWidth);
				final JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (jsonObject != null) {
					final JSONArray jsonArray = jsonObject.getJSONArray("item");
					// 获取分页信息
					final JSONObject pageitem = jsonObject.getJSONObject("page");
					// A response without a page object throws here, and the outer catch reports
					// STATE_ERROR.
					page_total = pageitem.getInt("page_total");

					PictureShareItem item;
					// A malformed item ends the loop but keeps the items already appended, and the
					// page still counts as finished.
					try {
						for (int i = 0; i < jsonArray.length(); i++) {
							final JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							item = new PictureShareItem(jsonObject2);
							// 把每次加载的数据添加到集合中
							share_list.add(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 加载广告数据到gallery上面
					if (jsonObject.has("advs") && !jsonObject.isNull("advs")) {
						final JSONArray jsonArray2 = jsonObject
								.getJSONArray("advs");
						sharelistadvs.clear();	// 每页都带广告，只保留最新一份
						try {
							for (int i = 0; i < jsonArray2.length(); i++) {
								final JSONObject jsonObject2 = (JSONObject) jsonArray2
										.opt(i);
								Advs advItem = new Advs(jsonObject2);
								sharelistadvs.add(advItem);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Rebuilt only when advs is present; otherwise both ad lists keep the
						// previous page's values.
						advsImgs = getGallery();
					}
					return STATE_FINISH;

				}
				// A null response counts as an error, so onPostExecute rolls the page back.
				return STATE_ERROR;
			} catch (Exception e) {
				return STATE_ERROR;
			}

		}

		@Override
		protected void onPostExecute(final Integer result) {
			try {
				if (dialog != null)
					dialog.dismiss();
				if (result == null)
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				else
					switch (result) {
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						// 下一页加载失败时退回页码，再上拉重新加载这一页
						if (page > 1) {
							// Example: pull-up moves page from 2 to 3, the load fails, page
							// returns to 2, and the next pull-up asks for page 3 again.
							page--;
						}
						rv.finishRefresh();
						break;
					case STATE_FINISH:
						// With no ads the gallery frame and indicator are hidden rather than given
						// an empty adapter.
						if (sharelistadvs.size() != 0) {
							// 不为空图片加载gallery
							final GalleryAdapter adapter = new GalleryAdapter(
									CopyOfShareList.this, advsImgs);
							gallery.setAdapter(adapter);
							mIndicatorView.setTotalPage(sharelistadvs.size());
						} else {
							closeFrameGary.setVisibility(View.GONE);
							mIndicatorView.setVisibility(View.GONE);

						}
						// 列表的加载
						int maxHeight = share_thumbs.setOrigin();
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbs_list
								.getLayoutParams();
						lp.height = maxHeight;
						thumbs_list.setLayoutParams(lp);
						share_thumbs.layoutSubviews();
						rv.finishRefresh();
						break;
					}

			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Loads each ad image in list order, so entry i of the result belongs to ad i; it runs
		 * inside doInBackground.
		 */
		private List<Drawable> getGallery() {
			Drawable img_drawable = null;
			List<Drawable> gallery = new ArrayList<Drawable>();
			for (int i = 0; i < sharelistadvs.size(); i++) {
				img_drawable = asyncImageLoader.loadImageFromUrl(sharelistadvs
						.get(i).getImg());
				gallery.add(img_drawable);
			}
			return gallery;
		}
	}
}
