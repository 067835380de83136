/*
 * Shows one user's profile header and a paged list of their shares, with pull-down to reload and
 * pull-up for the next page. onCreate reads uid and Uname from the intent, wires the buttons and
 * the TryRefreshableView, then starts loadDataTask. The task posts a JSON request for the current
 * page and parses page_total, the header into personCenterDetalis and the rows into
 * personCenterItems. It also fetches emoticon drawables into expresImgs on the background thread.
 * onPostExecute then fills the header with loadSetData and appends rows with
 * loadpersonCenterListLinear. The shared page counter is advanced by the refresh listener and
 * rolled back by the task on error.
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
import android.view.ViewGroup;
import android.widget.Button;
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

public class MasterDetail extends TabMainBegin{
	private String uid;
	private String Uname;
	private ImageView user_avatar, empty_image;
	private TextView user_name, masterTopText;
	private Button fans_count, fans, goods_count, goods, photos_count, photos, liked_count;
	private PersonCenterDetails personCenterDetalis;
	private Button masterdetail_back;
	private LinearLayout LinearAdd, user_box;
	/**
	 * Holds only the rows of the page loaded last, because doInBackground replaces it with a new
	 * list on every load; earlier pages stay on screen only as views already added to LinearAdd.
	 */
	private List<PersonCenterItems> personCenterItems = new ArrayList<PersonCenterItems>();
	// 异步加载图片
	private AsyncImageLoader asyncImageLoader;
	private ScrollView sv;
	private TryRefreshableView rv;
	// 表情解析
	private Spanned text;
	private Spanned textS;
	/**
	 * Maps emoticon image source to drawable; it is filled in doInBackground and only read by the
	 * Html.ImageGetter instances when rows are built.
	 */
	private Map<String, Drawable> expresImgs = new HashMap<String, Drawable>();
	private int page = 1;// 分页索引
	/**
	 * Set from the server response; it is 0 until the first load succeeds, so a pull-up before
	 * then takes the last-page branch.
	 */
	private int page_total;
	private ArrayList<String> share_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.masterdetails);
		tab_btn_index = R.id.layout_index;
		super.initToolBar();

		Intent intent = this.getIntent();
		// Both extras must be present, since calling toString on a missing extra throws a
		// NullPointerException and onCreate fails.
		uid = intent.getSerializableExtra("uid").toString();
		Uname = intent.getSerializableExtra("Uname").toString();
		share_list = new ArrayList<String>();

		masterdetail_back = (Button) this.findViewById(R.id.masterdetail_back);
		masterdetail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MasterDetail.this.finish();
			}
		});
		masterTopText = (TextView) this.findViewById(R.id.masterTopText);
		masterTopText.setText(Uname);

		LinearAdd = (LinearLayout) this.findViewById(R.id.LinearAdd);
		empty_image = (ImageView) this.findViewById(R.id.empty_image);

		user_avatar = (ImageView) this.findViewById(R.id.user_avatar);
		user_box = (LinearLayout) this.findViewById(R.id.user_box);
		user_name = (TextView) this.findViewById(R.id.user_name);
		fans_count = (Button) this.findViewById(R.id.fans_count);
		fans = (Button) this.findViewById(R.id.fans);
		fans.setOnClickListener(new fans_countOnClickLinstener());
		fans_count.setOnClickListener(new fans_countOnClickLinstener());
		goods_count = (Button) this.findViewById(R.id.goods_count);
		goods = (Button) this.findViewById(R.id.goods);
		goods_count.setOnClickListener(new goods_countOnClickListener());
		goods.setOnClickListener(new goods_countOnClickListener());
		photos = (Button) this.findViewById(R.id.photos);
		photos_count = (Button) this.findViewById(R.id.photos_count);
		photos_count.setOnClickListener(new photos_countOnClickLintener());
		photos.setOnClickListener(new photos_countOnClickLintener());
		// 赞
		liked_count = (Button) this.findViewById(R.id.liked_count);

		// 异步加载图片
		asyncImageLoader = new AsyncImageLoader(this);
		sv = (ScrollView) this.findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) this.findViewById(R.id.RefreshableRV);
		// The footer view and its text are handed to the refreshable view so it can show pull-up
		// state below the ScrollView it tracks.
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = this.findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) this.findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// 状态 4：松开刷新
				if (rv.mRefreshState == 4) {
					// A pull-down restarts from page 1 and removes every row view, because
					// loadpersonCenterListLinear only appends and would otherwise duplicate rows.
					page = 1;
					personCenterItems.clear();
					LinearAdd.removeAllViews();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					// Example: with page_total 3, successive pull-ups load pages 2 and 3, and the
					// next one shows the last-page toast. In that case finishRefresh must be
					// called here because no task runs to reset the footer.
					if (page < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(MasterDetail.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}
				}
			}
		});
		// The initial load uses page 1 without clearing anything, since nothing has been added
		// yet.
		new loadDataTask().execute();
	}

	private void loadSetData() {
		String Img = personCenterDetalis.getUser_avatar();// 获取图片地址
		// The uid string is the view tag, so the callback can find the header avatar inside
		// user_box when the image arrives later.
		String imageWithTag = String.valueOf(personCenterDetalis.getUid());
		user_avatar.setTag(imageWithTag);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag, Img, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
				ImageView imageViewByTAG = (ImageView) user_box.findViewWithTag(imageWithTag);
				if (imageViewByTAG != null && imageDrawable != null) {
					imageViewByTAG.setImageDrawable(imageDrawable);
				}
			}
		});
		// A null return means the image is not cached yet, so a placeholder is shown until the
		// callback swaps in the loaded drawable.
		if (cachedImage == null) {
			user_avatar.setImageResource(R.drawable.nopic);
		} else {
			user_avatar.setImageDrawable(cachedImage);
		}
		user_name.setText(personCenterDetalis.getUser_name());
		fans_count.setText(String.valueOf(personCenterDetalis.getFans()));
		goods_count.setText(String.valueOf(personCenterDetalis.getGoods()));
		photos_count.setText(String.valueOf(personCenterDetalis.getPhotos()));
		liked_count.setText(String.valueOf(personCenterDetalis.getCollects()));

	}

	// 为List的LinearLayout添加组件
	private void loadpersonCenterListLinear() {
		LayoutInflater inflater = getLayoutInflater();
		// Builds one inflated row per item of the latest page and appends it below any existing
		// rows.
		for (int i = 0; i < personCenterItems.size(); i++) {
			View listView = inflater.inflate(R.layout.personcenterlist, null);
			// 图片跳转部分
			if (personCenterItems.get(i).getParent_id() == 0) {
				listView.setTag(personCenterItems.get(i).getShare_id());
			} else {
				listView.setTag(personCenterItems.get(i).getParent_id());
			}
			listView.setOnClickListener(new rowViewOnClickListener());

			LinearLayout Linearimagebox = (LinearLayout) listView.findViewById(R.id.Linearimagebox);
			// 用户头像
			ImageView user_avatar = (ImageView) listView.findViewById(R.id.user_avatar);
			// Each row reuses the header user's avatar, since every item on this screen belongs to
			// that user.
			String Img = personCenterDetalis.getUser_avatar();// 获取图片地址
			String imageWithTag = String.valueOf(personCenterDetalis.getUid());
			user_avatar.setTag(imageWithTag);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag, Img, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
					ImageView imageViewByTAG = (ImageView) user_box.findViewWithTag(imageWithTag);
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

			// 用户名

			TextView user_name = (TextView) listView.findViewById(R.id.user_name);
			user_name.setText(personCenterItems.get(i).getUser_name());

			// 时间
			TextView list_time = (TextView) listView.findViewById(R.id.list_time);
			list_time.setText(personCenterItems.get(i).getTime());
			// 分享主表
			try {
				String regex, replacement;
				// Without emoticons the raw content is shown as plain text; with them the content
				// is turned into HTML so Html.fromHtml can embed images.
				if (personCenterItems.get(i).getExpresList().size() != 0) {
					String content = personCenterItems.get(i).getContent();
					for (int j = 0; j < personCenterItems.get(i).getExpresList().size(); j++) {
						// The pattern matches a bracketed tag ending in the key, with any word
						// characters before it. For example, key smile and value s.gif turn
						// "hi[smile]" into "hi<img src='s.gif'/>". Each pass rewrites content
						// further, so the TextView set on the last pass shows every substitution.
						regex = "\\[\\w*" + personCenterItems.get(i).getExpresList().get(j).getKey() + "\\]";
						replacement = "<img src='" + personCenterItems.get(i).getExpresList().get(j).getValue() + "'/>";
						content = content.replaceAll(regex, replacement);
						Html.ImageGetter imgGetter = new Html.ImageGetter() {
							public Drawable getDrawable(String source) {
								Drawable drawable = expresImgs.get(source);
								if (drawable != null) {
									// Drawables come only from expresImgs and are never fetched
									// here, because this runs on the UI thread. Bounds grow each
									// side by 15 pixels, so a 24x24 image is drawn at 39x39.
									drawable.setBounds(0, 0, drawable.getIntrinsicWidth() + 15, drawable.getIntrinsicHeight() + 15);
								}
								return drawable;
							}
						};
						text = Html.fromHtml(content, imgGetter, null);
						TextView list_content = (TextView) listView.findViewById(R.id.list_content);
						list_content.setText(text);
					}
				} else {
					TextView list_content = (TextView) listView.findViewById(R.id.list_content);
					String text = personCenterItems.get(i).getContent();
					list_content.setText(text);
				}
			} catch (Exception e) {
			}

			// 图片集合部分
			LinearLayout fenxiang_Linear = (LinearLayout) listView.findViewById(R.id.fenxiang_Linear);
			LinearLayout user_photosAll = (LinearLayout) listView.findViewById(R.id.user_photosAll);
			// 如果是分享则显示如下
			String is_relay = personCenterItems.get(i).getIs_relay();
			// Any value other than "false" or "0", including null, counts as a relayed share. Such
			// a row shows the relay box instead of the user's own photo strip.
			if (!"false".equals(is_relay) && !"0".equals(is_relay)) {
				fenxiang_Linear.setVisibility(View.VISIBLE);
				user_photosAll.setVisibility(View.GONE);
					// 分享用户名
					boolean is_has_user = true, is_has_expresList = true, is_has_photo = true;
					TextView fenxiang_name = (TextView) listView.findViewById(R.id.fenxiang_name);
					if (personCenterItems.get(i).getRelay_share_user_name() != null && !personCenterItems.get(i).getRelay_share_user_name().equals("")) {
						fenxiang_name.setText(personCenterItems.get(i).getRelay_share_user_name() + " :");
					} else {
						fenxiang_name.setVisibility(View.GONE);
						is_has_user = false;
					}
					try {
						// 分享内容
						String regex, replacement;
						if (personCenterItems.get(i).getRelay_share_expresList().size() != 0) {
							String content = personCenterItems.get(i).getRelay_share_content();
							for (int j = 0; j < personCenterItems.get(i).getRelay_share_expresList().size(); j++) {
								regex = "\\[\\w*" + personCenterItems.get(i).getRelay_share_expresList().get(j).getKey() + "\\]";
								replacement = "<img src='" + personCenterItems.get(i).getRelay_share_expresList().get(j).getValue() + "'/>";
								content = content.replaceAll(regex, replacement);
								Html.ImageGetter imgGetter = new Html.ImageGetter() {
									public Drawable getDrawable(String source) {
										Drawable drawable = expresImgs.get(source);
										if (drawable != null) {
											drawable.setBounds(0, 0, drawable.getIntrinsicWidth() + 15, drawable.getIntrinsicHeight() + 15);
										}
										return drawable;
									}
								};
								textS = Html.fromHtml(content, imgGetter, null);
								TextView fenxiang_content = (TextView) listView.findViewById(R.id.fenxiang_content);
								fenxiang_content.setText(textS);
							}
						} else {
							TextView fenxiang_content = (TextView) listView.findViewById(R.id.fenxiang_content);
							String text = personCenterItems.get(i).getRelay_share_content();
							fenxiang_content.setText(text);
						}
					} catch (Exception e) {
						is_has_expresList = false;
					}
					LinearLayout fenxiang_photosAll = (LinearLayout) listView.findViewById(R.id.fenxiang_photosAll);
					try {
						for (int j = 0; j < personCenterItems.get(i).getRelay_share_imgsList().size(); j++) {
							ImageView ImageContent = new ImageView(this);
							// Raw LayoutParams values are pixels, so each thumbnail is 100 by 140
							// pixels regardless of screen density.
							ViewGroup.LayoutParams ly = new ViewGroup.LayoutParams(100, 140);
							ImageContent.setLayoutParams(ly);
							ImageContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
							ImageContent.setPadding(10, 10, 0, 0);
							// 异步加载图片开始------------
							String imgUrl = personCenterItems.get(i).getRelay_share_imgsList().get(j).getSmall_img();// 获取图片地址
							// The image URL doubles as the tag so the callback can locate this
							// ImageView inside fenxiang_photosAll; two identical URLs in one
							// container would resolve to the first view.
							String imgTag = imgUrl;
							ImageContent.setTag(imgTag);

							Drawable cachedImg = asyncImageLoader.loadDrawable(imgTag, imgUrl, new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
									ImageView imageViewByTAG = (ImageView) fenxiang_photosAll.findViewWithTag(imageWithTag);
									if (imageViewByTAG != null && imageDrawable != null) {
										imageViewByTAG.setImageDrawable(imageDrawable);
									}
								}
							});
							if (cachedImg == null) {
								ImageContent.setImageResource(R.drawable.nopic);
							} else {
								ImageContent.setImageDrawable(cachedImg);
							}

							// 异步加载图片结束---------------
							fenxiang_photosAll.addView(ImageContent);
						}

					} catch (Exception e) {
						is_has_photo = false;
					}
					// The relay box is hidden only when all three parts failed; one surviving part
					// keeps it visible.
					if (!is_has_user && !is_has_expresList && !is_has_photo)
						fenxiang_Linear.setVisibility(View.GONE);

			} else {// 不是分享则显示如下
				fenxiang_Linear.setVisibility(View.GONE);
				user_photosAll.setVisibility(View.VISIBLE);
				try {
					// 异步加载数据部分系统
					for (int j = 0; j < personCenterItems.get(i).getImgsList().size(); j++) {
						ImageView ImageContent = new ImageView(this);
						ViewGroup.LayoutParams ly = new ViewGroup.LayoutParams(100, 140);
						ImageContent.setLayoutParams(ly);
						// Own photos are stretched to fill the 100x140 box with FIT_XY, unlike
						// relayed ones, which keep their aspect ratio with FIT_CENTER.
						ImageContent.setScaleType(ImageView.ScaleType.FIT_XY);
						ImageContent.setPadding(10, 10, 0, 0);
						// 异步加载图片开始------------
						String imgUrl = personCenterItems.get(i).getImgsList().get(j).getSmall_img();// 获取图片地址
						String imgTag = imgUrl;
						ImageContent.setTag(imgTag);

						Drawable cachedImg = asyncImageLoader.loadDrawable(imgTag, imgUrl, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
								ImageView imageViewByTAG = (ImageView) user_photosAll.findViewWithTag(imageWithTag);
								if (imageViewByTAG != null && imageDrawable != null) {
									imageViewByTAG.setImageDrawable(imageDrawable);
								}
							}
						});
						if (cachedImg == null) {
							ImageContent.setImageResource(R.drawable.nopic);
						} else {
							ImageContent.setImageDrawable(cachedImg);
						}

						// 异步加载图片结束---------------
						user_photosAll.addView(ImageContent);
					}
				} catch (Exception e) {
				}

			}

			// 喜欢
			TextView list_likeCount = (TextView) listView.findViewById(R.id.list_likeCount);
			list_likeCount.setText("喜欢：" + personCenterItems.get(i).getCollect_count());
			// 评论
			TextView list_commentsCount = (TextView) listView.findViewById(R.id.list_commentsCount);
			list_commentsCount.setText("评论：" + personCenterItems.get(i).getComment_count());
			// 转发
			TextView list_relayCount = (TextView) listView.findViewById(R.id.list_relayCount);
			list_relayCount.setText("转发：" + personCenterItems.get(i).getRelay_count());
			// The row is added only after all of its content is set, so a failure in one section
			// still leaves the row with whatever rendered.
			LinearAdd.addView(listView);
		}
	}

	// 在后台线程加载表情图片，列表中的 ImageGetter 只从 expresImgs 取图
	private void loadExpresImgs(List<DetailsExpres> expresList) {
		// A null list skips the loop through the condition. An existing key is never fetched
		// again, even when its stored drawable is null.
		for (int j = 0; expresList != null && j < expresList.size(); j++) {
			String src = expresList.get(j).getValue();
			if (!expresImgs.containsKey(src)) {
				expresImgs.put(src, asyncImageLoader.loadImageFromUrl(src));
			}
		}
	}

	/************************************** 与后台交互部分 *********************************************************/
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private final static int STATE_ERROR = 0;
		private final static int STATE_FINISH = 1;
		private final static int STATE_FAIL = -1;

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// Cancels any task still running so an older response cannot overwrite this one;
				// the exception is swallowed when there is no previous task.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// The loading dialog appears only when a network is connected. Otherwise dialog stays
			// null, and onPostExecute checks for that before dismissing.
			boolean isNetConnected = NetworkManager.isNetworkConnected(getApplicationContext());
			if (isNetConnected) {
				RaltedexMessage raltedexMessage = new RaltedexMessage(MasterDetail.this);
				dialog = raltedexMessage.showLoading("正在加载中...");
			}
		}

		/**
		 * 异步获取信息
		 */
		@Override
		protected Integer doInBackground(String... params) {
			Integer result = STATE_ERROR;
			try {

				// The request carries the action "u", the profile's uid, the logged-in user's
				// password and email, and the page index read at the time the task runs.
				JSONObject req = new JSONObject();
				req.put("act", "u");
				req.put("uid", uid);
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getEmail());
				req.put("page", page);
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);

				if (jsonObject != null) {
					// page_total and personCenterDetalis are written here on the background thread
					// and read by the UI thread only after onPostExecute starts.
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					page_total = jsonpage.getInt("page_total");
					// 好友头部信息
					JSONObject jsonhome_user = jsonObject.getJSONObject("home_user");
					personCenterDetalis = new PersonCenterDetails(jsonhome_user);

					// 初始化
					personCenterItems = new ArrayList<PersonCenterItems>();
					JSONArray jsonitem = jsonObject.getJSONArray("item");
					// A failing item stops the loop, but the items parsed before it are kept and
					// the load still counts as finished.
					try {
						for(int i=0;i<jsonitem.length();i++){
							JSONObject itemJson = (JSONObject) jsonitem.opt(i);
							PersonCenterItems item = new PersonCenterItems(itemJson);
							personCenterItems.add(item);
							loadExpresImgs(item.getExpresList());
							loadExpresImgs(item.getRelay_share_expresList());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached only when the response was non-null and its page, home_user and item
					// fields parsed; any earlier exception leaves STATE_ERROR.
					result = STATE_FINISH;
				}
			} catch (Exception e) {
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
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_FAIL:
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						rv.finishRefresh();
						// Rolls back the increment from a pull-up so the next pull-up retries the
						// same page; on page 1 nothing changes.
						if (page > 1) {
							page--;
						}
						break;
					case STATE_FINISH:
						// The header is filled in both branches, so a user with no shares still
						// shows name and counts. The empty image and toast replace the list only
						// when the loaded page has no items.
						if(personCenterItems.size() != 0){
							empty_image.setVisibility(View.GONE);
							loadSetData();
							loadpersonCenterListLinear();
							rv.finishRefresh();
						}else{
							empty_image.setVisibility(View.VISIBLE);
							loadSetData();
							Toast.makeText(MasterDetail.this, "您暂未分享任何商品", Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/*************************************** 满足条件转页 **********************************************************/
	// 好友
	class fans_countOnClickLinstener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("uid", uid);
			intent.setClass(MasterDetail.this, FansList.class);
			MasterDetail.this.startActivity(intent);
		}
	}

	// 商品
	class goods_countOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("uid", uid);
			// The goods extra is what distinguishes this launch of MyPhotos from the one started
			// by photos_countOnClickLintener, which passes only uid.
			intent.putExtra("goods", 1);
			intent.setClass(MasterDetail.this, MyPhotos.class);
			MasterDetail.this.startActivity(intent);
		}

	}

	// 照片
	class photos_countOnClickLintener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("uid", uid);
			intent.setClass(MasterDetail.this, MyPhotos.class);
			MasterDetail.this.startActivity(intent);
		}
	}

	// 图片跳转
	class rowViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MasterDetail.this, ShareListDetails.class);
			// The tag is the share_id or parent_id set when the row was built, passed on as a
			// string.
			intent.putExtra("Tag", v.getTag().toString());
			intent.putExtra("ID", 0);
			intent.putExtra("sharelistitemSize", share_list);
			MasterDetail.this.startActivity(intent);
		}
	}

}
