/*
 * Shows a paged list of a user's fans, each row with avatar, name, fan count, introduction and a
 * follow toggle. onCreate reads the "uid" extra, wires the pull-to-refresh view and starts
 * loadDataTask. The task posts a fanslist request for the current page, replaces myFansItems with
 * that page's items and records presentPage and page_total. Its onPostExecute then calls
 * loadDataToLinear to append one row per item. A follow tap flips the row's is_follow at once and
 * starts addfans, which flips it back unless the server answers "return" 1.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

/****
 * 此页面用于加载粉丝列表
 * 
 */

public class FansList extends BaseActivity {

	private Button myfans_back; // 返回
	private ScrollView sv; // ScrollView 控件
	private Button fans_follow; // 粉丝列表中的关注/取消关注按钮
	private AsyncImageLoader asyncImageLoader;
	private int presentPage; // 当前页面
	private int page_total; // 总页面数

	/**
	 * page is the number sent in the next fanslist request: the first load and a header refresh
	 * use 1, and a footer refresh sets it to presentPage + 1.
	 */
	private int page = 1; // 根据页数加载数据
	/**
	 * Holds only the most recently loaded page, because doInBackground swaps in a new list for
	 * each page, while rows already added to fansList stay on screen.
	 */
	private List<MyFansItems> myFansItems = new ArrayList<MyFansItems>(); // 粉丝列表ArrayList
	private LinearLayout fansList; // 粉丝列表容器

	private TryRefreshableView rv;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfans);
		// The "uid" extra must be present; it is sent as the uid of every fanslist request.
		uid = getIntent().getSerializableExtra("uid").toString();
		myfans_back = (Button) findViewById(R.id.myfans_back);
		myfans_back.setOnClickListener(new myfans_backOnClickLintener());
		fansList = (LinearLayout) findViewById(R.id.fansList);
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {

			@Override
			public void onRefresh() {
				// 状态 4：头部或底部触发刷新
				if (rv.mRefreshState == 4) {
					// Header refresh starts over from page 1 and removes both stored items and
					// shown rows, so the reloaded page is not appended after the old rows.
					page = 1;
					myFansItems.clear();
					fansList.removeAllViews();
					new loadDataTask().execute();
				} else {
					if (rv.mfooterRefreshState == 4) {
						// Footer refresh: presentPage 2 of page_total 3 requests page 3; on page 3
						// of 3 only a toast shows, and finishRefresh ends the refresh without a
						// request.
						if (presentPage < page_total) {
							page = presentPage + 1;
							new loadDataTask().execute();
						} else {
							Toast.makeText(FansList.this, "已经是最后一页了", Toast.LENGTH_LONG).show();
							rv.finishRefresh();
						}
					}
				}
			}
		});
		asyncImageLoader = new AsyncImageLoader(this);
		new loadDataTask().execute();
	}

	/**
	 * Appends one inflated row per item to fansList, so after a footer refresh the new page's rows
	 * follow the earlier ones; an empty list shows only the no-fans toast.
	 */
	private void loadDataToLinear() {
		if (myFansItems.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			for (int i = 0; i < myFansItems.size(); i++) {
				View rowView = inflater.inflate(R.layout.myfansitems, null);

				LinearLayout ImageBox = (LinearLayout) rowView
						.findViewById(R.id.ImageBox);
				ImageView fans_avatar = (ImageView) rowView
						.findViewById(R.id.fans_avatar);
				String avatarUrl = myFansItems.get(i).getUser_avatar();
				// The tag uses the index within the current page, so it repeats across pages; the
				// callback searches only this row's ImageBox, which keeps each avatar in its own
				// row.
				String avatarTag = "user_avatar" + String.valueOf(i);
				fans_avatar.setTag(avatarTag);
				Drawable cachedImage = asyncImageLoader.loadDrawable(avatarTag,
						avatarUrl, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageWithTag) {
								ImageView imageViewByTAG = (ImageView) ImageBox
										.findViewWithTag(imageWithTag);
								if (imageViewByTAG != null
										&& imageDrawable != null) {
									imageViewByTAG
											.setImageDrawable(imageDrawable);
								}
							}
						});
				// A null return means no cached drawable yet, so the placeholder shows until the
				// callback above sets the loaded one.
				if (cachedImage == null) {
					fans_avatar.setImageResource(R.drawable.nopic);
				} else {
					fans_avatar.setImageDrawable(cachedImage);
				}

				TextView fans_name = (TextView) rowView
						.findViewById(R.id.fans_name);
				fans_name.setText(myFansItems.get(i).getUser_name());

				TextView fans_count = (TextView) rowView
						.findViewById(R.id.fans_count);
				fans_count.setText(String.valueOf(myFansItems.get(i).getFans()));
				// Both a null value and the literal string "null" count as no introduction,
				// leaving the view's layout text.
				if (!"null".equals(myFansItems.get(i).getIntroduce())
						&& myFansItems.get(i).getIntroduce() != null) {
					TextView fans_introduce = (TextView) rowView
							.findViewById(R.id.fans_introduce);
					fans_introduce.setText(String.valueOf(myFansItems.get(i)
							.getIntroduce()));
				}

				// fans_follow is reassigned for every row, so after the loop the field refers only
				// to the last row's button; each listener works on the view it receives instead.
				fans_follow = (Button) rowView.findViewById(R.id.fans_follow);
				// 设置粉丝列表中的关注按钮为中文
				if (raltedexApp.getUser_id() != 0) {
					// The click listener reads this row's item back.
					fans_follow.setTag(myFansItems.get(i));
					// An is_follow other than 0 or 1 keeps the layout's default text and
					// background, though the listener is still attached.
					if (myFansItems.get(i).getIs_follow() == 0) {
						fans_follow.setText("加关注");
						fans_follow.setBackgroundResource(R.drawable.ico_gz_a);

					} else if (myFansItems.get(i).getIs_follow() == 1) {
						fans_follow.setText("取消关注");
						fans_follow.setBackgroundResource(R.drawable.ico_gz_c);
					}
					fans_follow
							.setOnClickListener(new fans_followOnClickListener());
				} else {
					// When getUser_id() is 0 the button gets no tag and no listener, so taps do
					// nothing.
					fans_follow.setBackgroundColor(Color.WHITE);
				}
				fansList.addView(rowView);
			}
		} else {
			Toast.makeText(FansList.this, "您暂时还未有粉丝", Toast.LENGTH_SHORT).show();
		}
	}

	// 加关注/取消关注点击事件
	class fans_followOnClickListener implements View.OnClickListener {
		/**
		 * Updates the row before the server answers: is_follow 0 becomes 1 and shows 取消关注 at once,
		 * and addfans later flips it back if the reply is not 1.
		 */
		public void onClick(View v) {
			MyFansItems fan = (MyFansItems) v.getTag();
			// The same followuser request toggles the follow; the row's own is_follow keeps its
			// state.
			new addfans(v).execute(fan.getUid());
			fan.setIs_follow(1 - fan.getIs_follow());
			if (fan.getIs_follow() == 1) {
				// 加关注
				v.setBackgroundResource(R.drawable.ico_gz_c);
				((TextView) v).setText("取消关注");
			} else {
				// 取消关注
				v.setBackgroundResource(R.drawable.ico_gz_a);
				((TextView) v).setText("加关注");
			}
		}
	}

	// 后台加载粉丝列表 AsyncTask任务
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private Dialog dialog;
		/**
		 * Kept from doInBackground so onPostExecute can check "item" again; it is non-null
		 * whenever the result is STATE_FINISH.
		 */
		private JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			// Cancels the task currentTask points to, so a new page request supersedes an
			// unfinished one; any exception from this is ignored.
			try {
				currentTask.cancel(true); // 取消当前任务
			} catch (Exception e) {
			}
			currentTask = this;

			// The dialog is created only when the network is connected, so it may stay null, which
			// is why onPostExecute checks it before dismissing.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(FansList.this)
						.showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				JSONObject req = new JSONObject();
				req.put("act", "fanslist");
				req.put("uid", uid);
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getEmail());
				req.put("page", page);

				jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);

				// A null response gives STATE_ERROR; a missing "page" object or non-integer page
				// fields throw and end in STATE_ERROR as well.
				if (jsonObject != null) {
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");
					// When "item" is null, myFansItems keeps its old contents, but onPostExecute
					// then skips loadDataToLinear, so nothing is appended twice.
					if (!jsonObject.isNull("item")) {
						JSONArray jsonitem = jsonObject.getJSONArray("item");
						myFansItems = new ArrayList<MyFansItems>();
						for (int i = 0; i < jsonitem.length(); i++) {
							JSONObject itemJson = (JSONObject) jsonitem
									.opt(i);
							MyFansItems item = new MyFansItems(itemJson);
							myFansItems.add(item);
						}
					}
				} else {
					return STATE_ERROR;
				}
				return STATE_FINISH;
			} catch (Exception e) {
				return STATE_ERROR;
			}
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
					return;
				}
				switch (result) {
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					// finishRefresh is called on error as well as on success, ending the refresh
					// the listener started.
					rv.finishRefresh();
					break;
				case STATE_FINISH:
					// An absent "item" means this page has no fans.
					if (!jsonObject.isNull("item")) {
						// An empty "item" array still reaches loadDataToLinear, which then shows
						// the no-fans toast itself.
						loadDataToLinear();
						rv.finishRefresh();
					} else {
						Toast.makeText(FansList.this, "您暂时还未有粉丝",
								Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}
					break;
				case STATE_FAIL:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 返回事件
	class myfans_backOnClickLintener implements
			android.view.View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	// 关注按钮AsyncTask
	public class addfans extends AsyncTask<Integer, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;

		private int returnResult;
		private View button; // the tapped follow button; its tag is the row's item

		addfans(View button) {
			this.button = button;
		}

		@Override
		protected Integer doInBackground(Integer... guanzhuUid) {
			// This local uid is the tapped fan's id passed from the click, not the activity's uid
			// field.
			int uid = guanzhuUid[0];
			try {
				JSONObject parm = new JSONObject();
				parm.put("act", "followuser");
				parm.put("pwd", raltedexApp.getUser_pwd());
				parm.put("uid", uid);
				parm.put("email", raltedexApp.getEmail());

				String url = raltedexApp.getConfig().getProperty("server_url");
				JSONObject userInfo = JSONReader.readJSON(
						getApplicationContext(), url, parm.toString(), true);

				// Only a "return" of 1 counts as success in onPostExecute; any other value, such
				// as 0, undoes the row's toggle.
				returnResult = userInfo.getInt("return");

				return STATE_FINISH;

			} catch (Exception e) {
				return STATE_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// returnResult stays 0 when the request fails, so the row goes back to its state.
				if (returnResult != 1) {
					MyFansItems fan = (MyFansItems) button.getTag();
					// Uses the same 1 - x flip as the click to restore the value from before the
					// tap, for example 1 back to 0 with 加关注.
					fan.setIs_follow(1 - fan.getIs_follow());
					button.setBackgroundResource(fan.getIs_follow() == 1 ? R.drawable.ico_gz_c : R.drawable.ico_gz_a);
					((TextView) button).setText(fan.getIs_follow() == 1 ? "取消关注" : "加关注");
				}
				if (result == null) {

					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {

					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// STATE_FINISH only means a reply was parsed; which toast appears depends
						// on returnResult.
						if (returnResult == 1) {

							Toast.makeText(FansList.this, "操作成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FansList.this, "操作失败",
									Toast.LENGTH_SHORT).show();
						}

						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
