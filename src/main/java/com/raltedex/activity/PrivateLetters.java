/*
 * Shows a paged list of system messages, system notices and private letter threads, loaded from
 * the server as JSON and built as inflated rows in one vertical layout. onCreate wires the buttons
 * and the pull-to-refresh view, then starts a loadDataTask. Each task posts the current page
 * number, parses the reply into MsgsItemsList and prefetches emoticon images into expresImgs off
 * the UI thread. When a task finishes, loaddatatoLinear appends rows for that page. A header
 * refresh clears the layout and restarts at page 1, while a footer refresh appends the next page.
 * Tapping a row opens a detail activity, passing the row's id or content as an extra.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.DetailsExpres;
import com.raltedex.entity.Msg_List;
import com.raltedex.entity.MySysMsgsItems;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivateLetters extends BaseActivity {

	/**
	 * Holds only the most recently loaded page. Each task replaces it, so the render methods
	 * append only that page's rows.
	 */
	private MySysMsgsItems MsgsItemsList;
	private LinearLayout MessageLinearAll;
	private LayoutInflater inflater;

	private Button privateletters_back; // 返回

	private ImageButton publishLetters; // 发布私信

	private TryRefreshableView rv;// 刷新控件
	private ScrollView sv;// 滚动视图

	private AsyncImageLoader asyncImageLoader;
	/**
	 * Emoticon drawables keyed by image URL. doInBackground fills it and the Html.ImageGetter in
	 * loadMsg reads it. Entries are kept across refreshes, so each URL is downloaded once.
	 */
	private Map<String, Drawable> expresImgs = new HashMap<String, Drawable>();
	/**
	 * Page to request next. presentPage and page_total come from the server's page object and
	 * decide whether a footer refresh may load more.
	 */
	private int page = 1;
	private int presentPage;
	private int page_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privateletters);

		MessageLinearAll = (LinearLayout) findViewById(R.id.MessageLinearAll);

		publishLetters = (ImageButton) findViewById(R.id.publishLetters);
		publishLetters.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击发布私信
				Intent intent = new Intent();
				intent.setClass(PrivateLetters.this, SendLetters.class);
				startActivity(intent);

			}
		});

		privateletters_back = (Button) findViewById(R.id.privateletters_back);
		privateletters_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PrivateLetters.this.finish();

			}
		});
		inflater = getLayoutInflater();

		// 刷新
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {

			@Override
			public void onRefresh() {
				// When the header state is 4, reset to page 1, empty the old lists and rows, and
				// reload from scratch.
				if (rv.mRefreshState == 4) {
					page = 1;
					if (MsgsItemsList != null) {
						MsgsItemsList.getMsg_List().clear();
						MsgsItemsList.getSys_MsgsList().clear();
						MsgsItemsList.getSys_NoticesList().clear();
					}
					MessageLinearAll.removeAllViews();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					// Otherwise, when the footer state is 4, load the next page only if the server
					// reported more. For example, presentPage 2 of page_total 3 sets page to 3,
					// while 3 of 3 shows the last-page toast and ends the refresh without a
					// request.
					if (presentPage < page_total) {
						page = page + 1;
						new loadDataTask().execute();
					} else {
						Toast.makeText(
								PrivateLetters.this,
								"已经是最后一页了", Toast.LENGTH_LONG)
								.show();
						rv.finishRefresh();
					}
				}
			}
		});

		asyncImageLoader = new AsyncImageLoader(PrivateLetters.this);
		// Initial load of page 1.
		new loadDataTask().execute();

	}

	/**
	 * Appends rows in a fixed order for each page: system messages, then notices, then private
	 * letters. MsgsItemsList must already be set.
	 */
	private void loaddatatoLinear() {
		// 加载三个类型的消息
		loadSys_Msgs();
		loadSys_Notice();
		loadMsg();
	}

	private void loadMsg() {
		View view;
		if (MsgsItemsList.getMsg_List().size() != 0) {
			for (int j = 0; j < MsgsItemsList.getMsg_List().size(); j++) {
				view = inflater.inflate(R.layout.systemsmessageitems_msglist,
						null);
				final LinearLayout msg_list_items = (LinearLayout) view
						.findViewById(R.id.msg_list_items);
				// The thread id is stored as the row's tag and read back by the click listener
				// below.
				msg_list_items.setTag(MsgsItemsList.getMsg_List().get(j)
						.getMlid());

				final ImageView useravatar = (ImageView) view
						.findViewById(R.id.useravatar);// 头像
				String imageUrl = MsgsItemsList.getMsg_List().get(j)
						.getUser_avatar();
				// The avatar is tagged with its URL so the callback can find it with
				// findViewWithTag inside this row. If the drawable is null or the view is not
				// found, the placeholder stays.
				useravatar.setTag(imageUrl);
				Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
						imageUrl, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) msg_list_items
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null
										&& imageDrawable != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								}
							}
						});
				// loadDrawable returns a drawable at once only when it is already cached.
				// Otherwise nopic is shown until the callback sets the image.
				if (cachedImage == null) {
					useravatar.setImageResource(R.drawable.nopic);
				} else {
					useravatar.setImageDrawable(cachedImage);
				}

				// msg_titles

				TextView msg_titles = (TextView) view
						.findViewById(R.id.msg_titles);
				String msg_title = MsgsItemsList.getMsg_List().get(j)
						.getTuser_name();
				// Both names are HTML-escaped before being wrapped in markup, so a name containing
				// < or & is shown literally instead of being parsed by Html.fromHtml. The replace
				// call below turns the whole title into this markup.
				String htmlmsg_tilte = TextUtils.htmlEncode(String
						.valueOf(MsgsItemsList.getMsg_List().get(j)
								.getUser_name()))
						+ "对<font color=red>" + TextUtils.htmlEncode(msg_title)
						+ "</font>说:";
				String myhtmlTitle = msg_title.replace(msg_title,
						htmlmsg_tilte);
				Spanned spanned = Html.fromHtml(myhtmlTitle);
				msg_titles.setTextColor(Color.BLACK);
				msg_titles.setText(spanned);

				// msg_counts

				TextView msg_counts = (TextView) view
						.findViewById(R.id.msg_counts);
				msg_counts.setText("共 "
						+ MsgsItemsList.getMsg_List().get(j).getMsg_count()
						+ " 封");

				// msg_content 内容
				TextView msg_content = (TextView) view
						.findViewById(R.id.msg_content);
				String str = MsgsItemsList.getMsg_List().get(j).getContent();
				// With emoticons, the content is escaped first and each bracketed key token
				// becomes an img tag whose src is the image URL. The pattern allows word
				// characters before the key, so key smile replaces both [smile] and [bigsmile].
				// The text is re-rendered on every pass, and str keeps the earlier replacements,
				// so the last pass shows them all.
				if (MsgsItemsList.getMsg_List().get(j).getExpres().size() != 0) {
					str = TextUtils.htmlEncode(str);

					for (int a = 0; a < MsgsItemsList.getMsg_List().get(j)
							.getExpres().size(); a++) {
						String reg = "\\[\\w*"
								+ MsgsItemsList.getMsg_List().get(j)
										.getExpres().get(a).getKey() + "\\]";
						String reImg = "<img src='"
								+ MsgsItemsList.getMsg_List().get(j)
										.getExpres().get(a).getValue() + "'/>";
						str = str.replaceAll(reg, reImg);
						Html.ImageGetter imgGetter = new Html.ImageGetter() {
							@Override
							public Drawable getDrawable(String source) {
								// Looks up the prefetched drawable by URL. It is sized to its
								// intrinsic bounds, and a URL that was not cached returns null.
								Drawable drawable = expresImgs.get(source);
								if (drawable != null) {
									drawable.setBounds(0, 0,
											drawable.getIntrinsicWidth(),
											drawable.getIntrinsicHeight());
								}
								return drawable;
							}
						};
						Spanned content = Html.fromHtml(str, imgGetter, null);
						msg_content.setText(content);
					}
				} else {
					// Without emoticons, the content is set as plain text, not parsed as HTML.
					msg_content.setText(str);
				}
				// 时间
				TextView msg_time = (TextView) view.findViewById(R.id.msg_time);
				msg_time.setText(MsgsItemsList.getMsg_List().get(j).getTime());

				// 点击条目的话跳转到Activity
				msg_list_items.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PrivateLetters.this,
								PrivateLettersItems.class);
						intent.putExtra("mlid", v.getTag().toString());
						startActivity(intent);
					}
				});

				MessageLinearAll.addView(view);
			}
		}

	}

	/**
	 * 加载系统通知
	 */
	private void loadSys_Notice() {
		if (MsgsItemsList.getSys_NoticesList().size() != 0) {
			for (int u = 0; u < MsgsItemsList.getSys_NoticesList().size(); u++) {
				View view = inflater.inflate(R.layout.systemsmessageitems, null);
				TextView sys_message = (TextView) view
						.findViewById(R.id.sys_message);

				final String titles = MsgsItemsList.getSys_NoticesList().get(u)
						.getTitle();

				// The notice's full content is carried on the tag and sent to the details screen
				// as the content extra, together with the captured title.
				sys_message
						.setTag(MsgsItemsList.getSys_NoticesList().get(u)
								.getContent());

				String msg_title = MsgsItemsList.getSys_NoticesList().get(u)
						.getTitle();
				String html = "系统通知：<font color=blue>" + msg_title + "</font>";
				String myhtmlTitle = msg_title.replace(msg_title, html);
				Spanned spanned = Html.fromHtml(myhtmlTitle);
				sys_message.setText(spanned);
				sys_message.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PrivateLetters.this,
								System_Notices_Details.class);
						intent.putExtra("content", v.getTag().toString());
						intent.putExtra("title", titles);
						startActivity(intent);
					}
				});
				TextView time = (TextView) view.findViewById(R.id.time);
				time.setText(MsgsItemsList.getSys_NoticesList().get(u)
						.getTime());

				MessageLinearAll.addView(view);
			}
		}

	}

	/**
	 * 加载系统消息
	 */

	private void loadSys_Msgs() {
		if (MsgsItemsList.getSys_MsgsList().size() != 0) {
			for (int s = 0; s < MsgsItemsList.getSys_MsgsList().size(); s++) {
				View view = inflater.inflate(R.layout.systemsmessageitems, null);
				TextView sys_message = (TextView) view
						.findViewById(R.id.sys_message);

				// The message id is kept on the tag and passed to the details screen as the mid
				// extra.
				sys_message.setTag(MsgsItemsList.getSys_MsgsList().get(s)
						.getMid());

				String msg_title = MsgsItemsList.getSys_MsgsList().get(s)
						.getTitle();
				String html = "系统消息：<font color=blue>" + msg_title + "</font>";
				String myhtmlTitle = msg_title.replace(msg_title, html);
				Spanned spanned = Html.fromHtml(myhtmlTitle);
				sys_message.setText(spanned);
				sys_message.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PrivateLetters.this,
								System_Msgs_Details.class);
						intent.putExtra("mid", v.getTag().toString());
						startActivity(intent);
					}
				});
				TextView time = (TextView) view.findViewById(R.id.time);
				time.setText(MsgsItemsList.getSys_MsgsList().get(s).getTime());

				MessageLinearAll.addView(view);
			}
		}

	}

	// 默认异步处理数据
	class loadDataTask extends AsyncTask<String, Integer, Integer> {

		private final static int STATE_ERROR = 0;
		private final static int STATE_FINISH = 1;
		private final static int STATE_FAIL = -1;
		private JSONObject jsonObject;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			// 取消之前的操作
			try {
				// Cancels the previously started load so that only the newest request renders. Any
				// exception, such as when no earlier task is stored, is ignored before this task
				// takes its place.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;

			dialog = new RaltedexMessage(PrivateLetters.this)
					.showLoading("正在加载中.....");
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Starts as STATE_ERROR and becomes STATE_FINISH only when a reply arrives and parses.
			// Any exception during the request or parsing leaves it as STATE_ERROR.
			Integer state = STATE_ERROR;
			JSONObject jsonData = new JSONObject();

			try {
				// Request body: the action, the logged-in user's email and password, and the page
				// number.
				jsonData.put("act", "message");
				jsonData.put("email", raltedexApp.getEmail());
				jsonData.put("pwd", raltedexApp.getUser_pwd());

				jsonData.put("page", page);

				jsonObject = JSONReader
						.readJSON(
								PrivateLetters.this.getApplicationContext(),
								raltedexApp.getConfig().getProperty("server_url"),
								jsonData.toString(), true);

				if (jsonObject != null) {
					// The reply's page object supplies presentPage and page_total for the footer
					// check in onCreate.
					JSONObject jsonpage=jsonObject.getJSONObject("page");
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");
					MsgsItemsList = new MySysMsgsItems(jsonObject);
					// Emoticon images are downloaded here on the background thread, skipping URLs
					// already cached. This lets the ImageGetter in loadMsg return them
					// synchronously on the UI thread.
					for (Msg_List msg : MsgsItemsList.getMsg_List()) {
						for (DetailsExpres e : msg.getExpres()) {
							if (!expresImgs.containsKey(e.getValue())) {
								expresImgs.put(e.getValue(), asyncImageLoader.loadImageFromUrl(e.getValue()));
							}
						}
					}
					state = STATE_FINISH;
				}
			} catch (Exception e) {
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Runs on the UI thread. The loading dialog is closed before any result is handled.
			try {
				if (dialog != null) {
					this.dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(PrivateLetters.this.getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(PrivateLetters.this.getApplicationContext(), "处理过程发生错误!",Toast.LENGTH_LONG).show();
						rv.finishRefresh();
						break;

					case STATE_FINISH:
						
						// Rows are appended only when the reply holds at least one of the three
						// lists. Otherwise the user is told that no letters arrived. Either way
						// the refresh indicator is finished.
						if (jsonObject.has("sys_msgs")||
								jsonObject.has("sys_notices")||jsonObject.has("msg_list"))
						{
							loaddatatoLinear();
						}else{
							Toast.makeText(PrivateLetters.this, "未收到任何私信", Toast.LENGTH_SHORT).show();
						}
						rv.finishRefresh();
						break;

					case STATE_FAIL:
						Toast.makeText(PrivateLetters.this.getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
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
