/*
 * Shows the signed-in user's favourites as a grid of thumbnails, loaded from the server one page
 * at a time. onCreate connects the thumbnail view to share_list and gives the refreshable
 * container a listener for pull-down and load-more. Each loadDataTask reads the field page,
 * appends the parsed items to share_list in the background, then on the UI thread sizes the
 * container and ends the refresh. A new task cancels the one held in currentTask and replaces it.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.PictureShareItem;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.FWThumbsView;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLikes extends TabMainBegin {
	/**
	 * The thumbnail view, the click listener and the loader all use this list. Each page's items
	 * are appended to it, and only a pull-down refresh clears it.
	 */
	private ArrayList<PictureShareItem> share_list;
	private FWThumbsView share_thumbs;
	private AbsoluteLayout thumbs_list;
	private TryRefreshableView rv;
	private Button mylikes_back;
	private ArrayList<String> share_list_item;

	/**
	 * The page to request next. It starts at 1, goes up on load-more and goes back down by one
	 * when a load fails.
	 */
	private int page = 1;
	/**
	 * Stays 0 until the first successful response, so a load-more before then shows the last-page
	 * toast (1 < 0 is false).
	 */
	private int page_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylikes);
		tab_btn_index=R.id.layout_likes;
        super.initToolBar();
		share_list = new ArrayList<PictureShareItem>();
		share_list_item = new ArrayList<String>();
		mylikes_back = (Button) findViewById(R.id.mylikes_back);
		mylikes_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		share_thumbs = (FWThumbsView) findViewById(R.id.trymySv);
		thumbs_list = (AbsoluteLayout) findViewById(R.id.thumbs_list);
		share_thumbs.setThumbs_list(thumbs_list);
		// The view gets this same list object, so items the loader appends later are in the list
		// the view holds.
		share_thumbs.setShare_list(share_list);
		share_thumbs.setActivity(this);
		share_thumbs.setOnThumbsClickListener(new FWThumbsView.OnThumbsClickListener() {
			@Override
			public void onClick(Integer position) {
				// Gathers the id of every loaded share as a string. The details screen gets the
				// whole list plus the tapped id and its index.
				ArrayList<String> share2_list = new ArrayList<String>();
				for (int i = 0; i < share_list.size(); i++) {
					share2_list.add(String.valueOf(share_list.get(i)
							.getShare_id()));
				}
				Intent intent = new Intent();
				intent.putExtra("Tag", share_list.get(position).getShare_id());
				intent.putExtra("ID", position);
				intent.putStringArrayListExtra("sharelistitemSize", share2_list);
				intent.setClass(MyLikes.this, ShareListDetails.class);
				startActivity(intent);
			}
		});
		rv.sv = share_thumbs;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新功能.
				if (rv.mRefreshState == 4) {
					// A pull-down restarts at page 1 and empties the list before reloading, so the
					// old items are not kept next to the new first page.
					page = 1;
					share_list.clear();
					share_thumbs.queueReusableThumbViews();
					new loadDataTask().execute();
				}
				// 加载更多功能
				else if (rv.mfooterRefreshState == 4) {
					// Example: with page_total 3 and page 3, no request is sent. The toast shows
					// and finishRefresh ends the footer state.
					if (page < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(MyLikes.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}
				}
			}
		});
		new loadDataTask().execute();
	}

	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private final static int STATE_FINISH = 1; // 正常结束
		private final static int STATE_FAIL = -1;
		private final static int STATE_ERROR = 0; // 处理过程错误

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Any exception from cancelling the earlier load is ignored, so this task still
				// becomes currentTask.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
		}

		@Override
		protected Integer doInBackground(String... params) {
			int result; // 0 : error , -1 : fail , 1 : success
			JSONObject req = new JSONObject();
			try {
				req.put("act", "favlist");
				// This reads the counter field. A few lines below, a local JSONObject also named
				// page hides that field.
				req.put("page", page);
				req.put("uid", 0);
				req.put("email", raltedexApp.getEmail());
				req.put("pwd", raltedexApp.getUser_pwd());
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (jsonObject != null) {
					JSONObject page = jsonObject.getJSONObject("page");
					page_total = page.getInt("page_total");
					JSONArray json = jsonObject.getJSONArray("item");
					// If an element fails to parse, the loop stops there. Items added before it
					// stay, and the result is still STATE_FINISH.
					try {
						for (int i = 0; i < json.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) json.opt(i);
							PictureShareItem items = new PictureShareItem(
									jsonObject2);
							share_list.add(items);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = STATE_FINISH;
				} else {
					result = STATE_ERROR;
				}
			} catch (Exception e) {
				// A response that lacks page, page_total or item throws, and it ends here as
				// STATE_ERROR.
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
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						// Undoes the load-more increment, so a retry asks for the same page. A
						// failed page 3 goes back to 2, and page 1 is left unchanged.
						if (page > 1) {
							page--;
						}
						rv.finishRefresh();
						break;
					case STATE_FINISH:
						if (share_list.size() == 0) {
							Toast.makeText(MyLikes.this, "您暂时还未收藏任何商品",
									Toast.LENGTH_SHORT).show();
						} else {
							// The value setOrigin returns becomes the container height before
							// layoutSubviews places the thumbnails.
							int size = share_thumbs.setOrigin();
							LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) thumbs_list
									.getLayoutParams();
							lp.height = size;
							thumbs_list.setLayoutParams(lp);
							share_thumbs.layoutSubviews();
						}
						rv.finishRefresh();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
