/*
 * Shows a paged list of posts from users the signed-in user follows, fetched from the server and
 * rendered as inflated rows in a scrollable LinearLayout. loadDataTask posts the stored
 * credentials and the current page number, parses the reply into personCenterItems on a background
 * thread, and pre-fetches emoticon images into expresImgs. onPostExecute then calls
 * loadDataToLinear, which appends one row per item to followlist. The pull-to-refresh view drives
 * paging: a header pull resets to page 1 and clears the rows, and a footer pull requests the next
 * page while presentPage is below page_total. Tapping a row opens ShareListDetails for that post.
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

public class FollowActivity extends BaseActivity {
	private List<PersonCenterItems> personCenterItems = new ArrayList<PersonCenterItems>();
	private LinearLayout followlist;
	private ArrayList<String> share_list;
	private AsyncImageLoader asyncImageLoader;
	private ScrollView sv;
	/**
	 * Page number sent in the next request; it starts at 1, is raised by a footer pull and lowered
	 * again when a load fails.
	 */
	private int page = 1;
	/**
	 * Page number the server reports for the last reply; it is compared with page_total to decide
	 * whether a footer pull may load more.
	 */
	private int presentPage;//当前页数
	private int page_total;//页数总数
	private PersonCenterDetails personCenterDetalis;
	private TryRefreshableView rv;
	private Spanned text;
	private int relay_share_uid;
	/**
	 * Emoticon image cache keyed by image URL; it is filled in doInBackground and read by the
	 * Html.ImageGetter in loadDataToLinear, and it is kept across refreshes.
	 */
	private Map<String, Drawable> expresImgs = new HashMap<String, Drawable>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.followactivity);
		followlist = (LinearLayout) findViewById(R.id.followlist);
		share_list = new ArrayList<String>();

		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		// Links the refresh view to the ScrollView and to the footer views it updates while the
		// user drags past either end.
		rv.type = 0;
		rv.sv = sv;

		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);

		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {

			@Override
			public void onRefresh() {
				// State 4 on the header means a pull-down refresh: rows and items are cleared
				// before page 1 is loaded again, so no old rows stay above the new ones.
				if (rv.mRefreshState == 4) {
					page = 1;
					personCenterItems.clear();
					followlist.removeAllViews();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					// Example: with presentPage 2 and page_total 3, page becomes 3 and one more
					// load runs; with presentPage 3 only the toast shows.
					if(presentPage<page_total){
					++page;
					new loadDataTask().execute();
					// The footer is released here straight away, not when the task finishes.
					rv.finishRefresh();
					}else{
						Toast.makeText(FollowActivity.this,"已经是最后一页了", Toast.LENGTH_LONG).show();
						rv.finishRefresh();
					}
				}
			}
		});

		asyncImageLoader = new AsyncImageLoader(this);
		
		// First load, for page 1.
		new loadDataTask().execute();
	}

	/**
	 * 加载数据到列表
	 */

	private void loadDataToLinear() {

		LayoutInflater inflater = this.getLayoutInflater();
		// Each call appends rows to followlist without removing old ones; doInBackground replaces
		// personCenterItems with the latest page only, so every page is drawn once.
		for (int i = 0; i < personCenterItems.size(); i++) {
			View view = inflater.inflate(R.layout.personcenterlist, null);
			// The share id stored as the row tag is what rowViewOnClickListener passes on as
			// "Tag".
			view.setTag(personCenterItems.get(i).getShare_id());
			view.setOnClickListener(new rowViewOnClickListener());
			final LinearLayout Linearimagebox = (LinearLayout) view.findViewById(R.id.Linearimagebox);
			/**
			 * 设置转发框背景为白色
			 */
			LinearLayout fenxiang_Linear = (LinearLayout) view
					.findViewById(R.id.fenxiang_Linear);
			fenxiang_Linear.setBackgroundColor(0xFFFFFFFF);
			fenxiang_Linear.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 160));
			// The 90 pixel left padding indents the quoted relay box, and the negative top and
			// bottom padding pulls its content toward the edges of its fixed 160 pixel height.
			fenxiang_Linear.setPadding(90, -10, 10, -10);

			// 异步加载头像
			ImageView user_avatar = (ImageView) view
					.findViewById(R.id.user_avatar);
			if (personCenterItems.get(i).getUser_avatar() != null) {
				String avatarUrl = personCenterItems.get(i).getUser_avatar();
				// The tag uses the item index, so the callback can find this ImageView again
				// inside its own row's Linearimagebox once the download finishes.
				String avatarTag = "user_avatar" + String.valueOf(i);
				user_avatar.setTag(avatarTag);
				Drawable cachedAvatar = asyncImageLoader.loadDrawable(
						avatarTag, avatarUrl, new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageWithTag) {
								ImageView imageViewByTAG = (ImageView) Linearimagebox
										.findViewWithTag(imageWithTag);
								if (imageViewByTAG != null
										&& imageDrawable != null) {
									imageViewByTAG
											.setImageDrawable(imageDrawable);
								}

							}
						});
				// loadDrawable returns an image at once when it has one; otherwise the placeholder
				// shows until the callback sets the real image.
				if (cachedAvatar == null) {
					user_avatar.setImageResource(R.drawable.nopic);

				} else {
					user_avatar.setImageDrawable(cachedAvatar);
				}
			} else {
				user_avatar.setImageResource(R.drawable.nopic);
			}

			TextView user_name = (TextView) view.findViewById(R.id.user_name);
			user_name.setText(personCenterItems.get(i).getUser_name());

			TextView list_time = (TextView) view.findViewById(R.id.list_time);
			list_time.setText(personCenterItems.get(i).getTime());

			/**
			 * 将内容中的表情代码替换成图片
			 */

			if (personCenterItems.get(i).getExpresList().size() != 0) {
				String keyString;
				String valueString;
				String content = personCenterItems.get(i).getContent();
				for (int j = 0; j < personCenterItems.get(i).getExpresList()
						.size(); j++) {
					// Builds a pattern of "[", any word characters, the key and "]"; for key
					// "smile", both "[smile]" and "[xsmile]" are replaced.
					keyString = "\\[\\w*"
							+ personCenterItems.get(i).getExpresList().get(j)
									.getKey() + "\\]";
					valueString = "<img src='"
							+ personCenterItems.get(i).getExpresList().get(j)
									.getValue() + "'/>";
					// Each emoticon code becomes an img tag whose src is the image URL, the same
					// string used as the key in expresImgs.
					content = content.replaceAll(keyString, valueString);

					/**
					 * 加载转换得到的HTML图片
					 */
					Html.ImageGetter imgGetter = new Html.ImageGetter() {
						@SuppressWarnings("deprecation")
						public Drawable getDrawable(String source) {
							// Returns the drawable pre-fetched in doInBackground, enlarged by 15
							// pixels in each direction; a URL not in the cache gives null.
							Drawable drawable = expresImgs.get(source);
							if (drawable != null) {
								drawable.setBounds(0, 0, drawable
										.getIntrinsicWidth() + 15, drawable
										.getIntrinsicHeight() + 15);
							}
							return drawable;

						}
					};

					// The HTML is parsed and set on the view after every key, so the text shown is
					// the one built after the last key's replacement.
					text = Html.fromHtml(content, imgGetter, null);

					TextView list_content = (TextView) view
							.findViewById(R.id.list_content);

					list_content.setText(text);

				}

			} else if (personCenterItems.get(i).getExpresList().size() == 0) {
				TextView list_content = (TextView) view
						.findViewById(R.id.list_content);
				// Without emoticons the content is set as plain text and is not parsed as HTML.
				String text = personCenterItems.get(i).getContent();

				list_content.setText(text);
			}

			final LinearLayout user_photosAll = (LinearLayout) view
					.findViewById(R.id.user_photosAll);// 使用数组里的内包图片
			final LinearLayout fenxiang_photosAll = (LinearLayout) view
					.findViewById(R.id.fenxiang_photosAll);

			 String isRelay = personCenterItems.get(i).getIs_relay();
			
			 // 判断是否是转发评论，如果不是的话设置转发评论整体不显示
			if ("false".equals(isRelay)||"0".equals(isRelay)) {

				fenxiang_Linear.setVisibility(View.GONE);// 把转发评论隐藏掉
				user_photosAll.setVisibility(View.VISIBLE);// 使用数组里的内包图片

				int j = 0;
				try {
					// Any exception here ends the loop quietly; images already added stay in the
					// row.
					for (j = 0; j < personCenterItems.get(i).getImgsList()
							.size(); j++) {

						ImageView ImageContent = new ImageView(this);
						ImageContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
						ImageContent.setPadding(10, 10, 0, 0);
						String imgUrl = personCenterItems.get(i).getImgsList()
								.get(j).getSmall_img();

						String imgTag = String.valueOf(personCenterItems
								.get(i).getImgsList().get(j).getId());
						// The image id is the tag, so the callback finds this view inside
						// user_photosAll.
						ImageContent.setTag(imgTag);

						Drawable cachedImg = asyncImageLoader.loadDrawable(
								imgTag, imgUrl, new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageWithTag) {

										ImageView imageViewByTAG = (ImageView) user_photosAll
												.findViewWithTag(imageWithTag);
										if (imageViewByTAG != null
												&& imageDrawable != null) {

											/**
											 * 根据实际图片设置图片对象缩放宽高
											 */
											int oldwidth = imageDrawable
													.getIntrinsicWidth();
											int oldheight = imageDrawable
													.getIntrinsicHeight();
											LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageViewByTAG
													.getLayoutParams();
											lp.width = 120;
											// Width is fixed at 120 and height keeps the aspect
											// ratio with integer division: a 300 by 200 image
											// becomes 120 by 80. The cast works because addView
											// below gives the view LinearLayout parameters before
											// the callback can change them.
											lp.height = oldheight * 120
													/ oldwidth;

											imageViewByTAG.setPadding(0, 3, 0,
													0);
											imageViewByTAG.setLayoutParams(lp);
											imageViewByTAG
													.setImageDrawable(imageDrawable);
										}

									}
								});
						if (cachedImg == null) {
							ImageContent.setImageResource(R.drawable.nopic);
						} else {
							ImageContent.setImageDrawable(cachedImg);
						}
						user_photosAll.addView(ImageContent);

					}

				} catch (Exception e) {

				}

			} else {
				
				// These flags record which parts of the quoted post are present; when all three
				// are false the whole relay box is hidden.
				boolean is_has_user = true;
				boolean is_has_content = true;
				boolean is_has_photo = true;

				fenxiang_Linear.setVisibility(View.VISIBLE);
				
				user_photosAll.setVisibility(View.GONE);// 不使用数组里的内包图片

				TextView fenxiang_name = (TextView) view
						.findViewById(R.id.fenxiang_name);

				// The name is shown with a " :" suffix only when it is neither null nor empty.
				if (!"".equals(personCenterItems.get(i).getRelay_share_user_name())
						&& personCenterItems.get(i).getRelay_share_user_name() != null) {

					fenxiang_name.setText(personCenterItems.get(i)
							.getRelay_share_user_name()
							+ " :");
				} else {
					fenxiang_name.setVisibility(View.GONE);
					is_has_user = false;
				}

				 TextView fenxiang_content = (TextView)view.findViewById(R.id.fenxiang_content);
				 if (!"".equals(personCenterItems.get(i).getRelay_share_content())&& personCenterItems.get(i).getRelay_share_content() != null) {
					 fenxiang_content.setText(personCenterItems.get(i).getRelay_share_content());
				 } else {
						fenxiang_content.setVisibility(View.GONE);
						is_has_content = false;
					}

				int j = 0;
				try {
					// At most three quoted images are shown, each cropped into a fixed 120 by 160
					// box.
					for (j = 0; j < personCenterItems.get(i)
							.getRelay_share_imgsList().size()
							&& j < 3; j++) {
						ImageView ImageContent = new ImageView(this);
						ImageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ImageContent.setLayoutParams(new LinearLayout.LayoutParams(120, 160));

						ImageContent.setPadding(10, 0, 0, 0);
						String imgUrl = personCenterItems.get(i)
								.getRelay_share_imgsList().get(j)
								.getSmall_img();

						String imgTag = String.valueOf(personCenterItems
								.get(i).getRelay_share_imgsList().get(j)
								.getId());
						ImageContent.setTag(imgTag);

						Drawable cachedImg = asyncImageLoader.loadDrawable(
								imgTag, imgUrl, new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageWithTag) {
										ImageView imageViewByTAG = (ImageView) fenxiang_photosAll
												.findViewWithTag(imageWithTag);
										if (imageViewByTAG != null
												&& imageDrawable != null) {
											imageViewByTAG
													.setImageDrawable(imageDrawable);
										}

									}
								});
						if (cachedImg == null) {
							ImageContent.setImageResource(R.drawable.nopic);
						} else {
							ImageContent.setImageDrawable(cachedImg);
						}
						fenxiang_photosAll.addView(ImageContent);

					}

				} catch (Exception e) {
					// is_has_photo turns false only when the loop throws, so an empty but non-null
					// image list still counts as having photos.
					is_has_photo = false;
				}
				
				if(is_has_user == false&&is_has_content==false&&is_has_photo==false){
					fenxiang_Linear.setVisibility(View.GONE);
				}

			}
			TextView list_likeCount = (TextView) view
					.findViewById(R.id.list_likeCount);
			// The three counters are shown with their labels for likes, comments and relays.
			list_likeCount
					.setText("喜欢："
							+ personCenterItems.get(i).getCollect_count());

			TextView list_commentsCount = (TextView) view
					.findViewById(R.id.list_commentsCount);
			list_commentsCount
					.setText("评论："
							+ personCenterItems.get(i).getComment_count());

			TextView list_relayCount = (TextView) view
					.findViewById(R.id.list_relayCount);
			list_relayCount.setText("转发："
					+ personCenterItems.get(i).getRelay_count());
			followlist.addView(view);

		}

	}

	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Result codes returned from doInBackground and handled in onPostExecute.
		 */
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private static final int STATE_ERROR = 0;
		private JSONObject jsonObject;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the task recorded in currentTask before this one takes its place; the
				// catch covers the case where there is none yet.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// The loading dialog is shown only when a network connection exists, so onPostExecute
			// checks dialog for null before dismissing it.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(FollowActivity.this)
						.showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			JSONObject req = new JSONObject();
			try {
				req.put("act", "ufollow");
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getEmail());
				// The page field is read on the background thread, so it must already be set
				// before execute is called.
				req.put("page", page);
				jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (jsonObject != null) {
					// A non-null reply must contain "page", "home_user" and "item"; a missing key
					// throws and the task returns STATE_ERROR.
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");
					JSONObject jsonhome_user = jsonObject
							.getJSONObject("home_user");
					personCenterDetalis = new PersonCenterDetails(
							jsonhome_user);
					// The list is replaced, not appended to, so after the loop it holds only this
					// page's items.
					personCenterItems = new ArrayList<PersonCenterItems>();
					JSONArray jsonitem = jsonObject.getJSONArray("item");

					try {
						for (int i = 0; i < jsonitem.length(); i++) {
							JSONObject itemJson = (JSONObject) jsonitem
									.opt(i);
							PersonCenterItems item = new PersonCenterItems(
									itemJson);
							personCenterItems.add(item);
							for (DetailsExpres e : item.getExpresList()) {
								// Each emoticon URL is downloaded once, here off the UI thread, so
								// that the ImageGetter in loadDataToLinear can read it from the
								// cache without blocking.
								if (!expresImgs.containsKey(e.getValue())) {
									expresImgs.put(e.getValue(), asyncImageLoader.loadImageFromUrl(e.getValue()));
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					return STATE_FINISH;
				}
			} catch (Exception e) {
			}

			return STATE_ERROR;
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
				case STATE_FINISH:
					// An empty page shows a notice instead of rows; the refresh view is released
					// in both cases.
					if (personCenterItems.size()!= 0) {
						loadDataToLinear();

					} else {
						Toast.makeText(FollowActivity.this, "您暂无关注的人",
								Toast.LENGTH_SHORT).show();
					}
					rv.finishRefresh();
					break;
				case STATE_FAIL:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					rv.finishRefresh();
					// Rolls back the page raised by the footer pull, so the next pull asks for the
					// same page again; for example, a failed page 3 sets page back to 2.
					if (page > 1) {
						page--;
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	class rowViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(FollowActivity.this, ShareListDetails.class);
			// The row tag set in loadDataToLinear holds the share id of the post that was tapped.
			intent.putExtra("Tag", v.getTag().toString());
			intent.putExtra("ID",0);
			intent.putExtra("sharelistitemSize", share_list);
			startActivity(intent);
		}

	}

}
