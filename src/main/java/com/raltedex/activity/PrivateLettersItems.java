/*
 * Shows one private-letter conversation as a scrolling list of message rows, fetched page by page
 * from the server for the thread id passed in the intent. onCreate wires the pull-to-refresh view:
 * a header pull reloads from page 1, and a footer pull fetches the next page. Both run
 * loadDataTask. The task fetches one page in the background, replaces msgList with that page and
 * caches expression images in expresImgs. On success, loaddatatoLinear appends one inflated row
 * per message to LettersitemsList. Starting a new task cancels the one stored as currentTask.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.DetailsExpres;
import com.raltedex.entity.Msg_List;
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

public class PrivateLettersItems extends BaseActivity {

	private Button privateLettersitems_back;
	private TextView privateLettersitems;
	private LinearLayout LettersitemsList;
	private AsyncImageLoader asyncImageLoader;
	
	/**
	 * Holds only the most recently fetched page, since each successful load assigns a new list;
	 * rows from earlier pages stay on screen as views.
	 */
	private List<Msg_List> msgList = new ArrayList<Msg_List>();
	/**
	 * Maps each expression image URL to its downloaded drawable. It is kept for the activity's
	 * lifetime and shared by all pages, so a URL already present is not fetched again.
	 */
	private Map<String, Drawable> expresImgs = new HashMap<String, Drawable>();
	/**
	 * presentPage and page_total come from the server's page object; page is the page number sent
	 * in the next request.
	 */
	private int presentPage;
	private int page_total;
	private int page = 1;
	private int lid;
	private String title;
	
	private ScrollView sv;	
	private TryRefreshableView rv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatelettersitems);
		// The thread id arrives as a serializable extra and is parsed through toString, so a
		// missing or non-numeric extra throws here.
		lid = Integer.valueOf(getIntent().getSerializableExtra("mlid").toString());
		privateLettersitems_back = (Button)findViewById(R.id.privateLettersitems_back);
		privateLettersitems_back.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						finish();
					}
			
				});
		privateLettersitems = (TextView)findViewById(R.id.privateLettersitems);
		LettersitemsList = (LinearLayout)findViewById(R.id.LettersitemsList);
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			
			@Override
			public void onRefresh() {
				// Header refresh resets to page 1 and clears both the list and the shown rows
				// before reloading, otherwise old rows would remain above the new ones.
				if (rv.mRefreshState == 4) {
					page = 1;
					msgList.clear();
					LettersitemsList.removeAllViews();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					if (presentPage < page_total) {
						page++;
						new loadDataTask().execute();
					} else {
						Toast.makeText(PrivateLettersItems.this, "已经是最后一页了",
								Toast.LENGTH_LONG).show();
						rv.finishRefresh();
					}
				}
			}
		});
		asyncImageLoader = new AsyncImageLoader(this);
		new loadDataTask().execute();
	}
	
	/**
	 * Appends rows for msgList below the existing rows rather than replacing them, so a footer
	 * load adds only the new page's messages.
	 */
	private void loaddatatoLinear()
	{	
		privateLettersitems.setText(title);
		LayoutInflater inflater = getLayoutInflater();
		for(int i=0;i<msgList.size();i++)
		{
		    View rowView = inflater.inflate(R.layout.systemsmessageitems_msglist, null);
		    final LinearLayout msg_list_items = (LinearLayout)rowView.findViewById(R.id.msg_list_items);
		    
		    ImageView useravatar = (ImageView)rowView.findViewById(R.id.useravatar);
		    String avatar = msgList.get(i).getUser_avatar();
			
			// The avatar URL serves as both cache key and view tag, letting the async callback
			// find the right ImageView after the row is built.
			String imageWithTag = avatar;
			useravatar.setTag(imageWithTag);
			

			Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag, avatar, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
					// The callback may run later, so it looks the view up by tag inside this row
					// and skips the update if the view is not found or the drawable is null.
					ImageView imageViewByTAG = (ImageView) msg_list_items.findViewWithTag(imageWithTag);	
					if (imageViewByTAG != null && imageDrawable!=null) {
						imageViewByTAG.setImageDrawable(imageDrawable);
					}
				}
				
			});
			
			
			// A cached drawable is shown at once; otherwise a placeholder stays until the callback
			// fires.
			if (cachedImage == null) {
				useravatar.setImageResource(R.drawable.nopic);
			} else {
				useravatar.setImageDrawable(cachedImage);
			}
			
		    TextView msg_titles = (TextView)rowView.findViewById(R.id.msg_titles);
		    msg_titles.setText(msgList.get(i).getUser_name().toString());
		    
		    TextView msg_time = (TextView)rowView.findViewById(R.id.msg_counts);
		    msg_time.setText(msgList.get(i).getTime());
		    
		    TextView msg_content = (TextView)rowView.findViewById(R.id.msg_content);
		    String content = msgList.get(i).getContent();
		    // Messages without expressions are shown as plain text. With expressions, the text is
		    // HTML-escaped first so only the inserted img tags are treated as markup.
		    if (msgList.get(i).getExpres().size() != 0) {
			    content = TextUtils.htmlEncode(content);
			    for (int ii = 0; ii < msgList.get(i).getExpres().size(); ii++) {
			    	// replace each expression tag with an inline image
			    	String reContent = "\\[\\w*"+msgList.get(i).getExpres().get(ii).getKey()+"\\]";
			    	// The pattern matches a bracketed token ending in the key, e.g. key smile
			    	// matches both [smile] and [xsmile], and each match becomes an img tag with
			    	// the expression's URL.
			    	String reImg = "<img src='"+msgList.get(i).getExpres().get(ii).getValue()+"'/>";
			    	content = content.replaceAll(reContent, reImg);
			    	// getDrawable reads only expresImgs, which the background task filled before
			    	// this runs; an uncached source returns null and fromHtml shows no image for
			    	// it.
			    	Html.ImageGetter imgGetter = new Html.ImageGetter() {  
			            @Override  
			            public Drawable getDrawable(String source) {  
			                Drawable d = expresImgs.get(source);
			                if (d != null) {
			                	d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());  
			                }
			                return d;  
			            }  
			        };  
			        // The text is re-parsed after every replacement, so the view ends up showing
			        // the result after the last key.
			        Spanned spanned = Html.fromHtml(content, imgGetter, null);  
			        msg_content.setText(spanned);  
			    }
		    }else{
		    	msg_content.setText(content);
		    }
		    LinearLayout msg_time_box = (LinearLayout)rowView.findViewById(R.id.msg_time_box);
		    // The time box in the shared row layout is hidden on this screen.
		    msg_time_box.setVisibility(View.GONE);
		    LettersitemsList.addView(rowView);
		}
	}
	
	/**
	 * Fetches one page of the conversation; the returned state selects what onPostExecute does on
	 * the UI thread.
	 */
	class loadDataTask extends AsyncTask<String, Integer, Integer> {

		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			// Cancels the previous current task, ignoring any exception such as when none has been
			// set, so an earlier load is abandoned when a new one starts.
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
				
			}

			currentTask = this;
			dialog = new RaltedexMessage(PrivateLettersItems.this).showLoading("正在加载中.....");	

		}

		@Override
		protected Integer doInBackground(String... params) {

			int state = STATE_ERROR;
			JSONObject req = new JSONObject();

			try {
				req.put("act", "msgview");
				req.put("email", raltedexApp.getEmail());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("page", page);
				req.put("lid", lid);

				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);

				// A null reply leaves state at STATE_ERROR, which is shown as an error toast.
				if (jsonObject != null) {

					JSONObject jsonpage = jsonObject.getJSONObject("page");
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");

					JSONArray jsonmsg_list = jsonObject.getJSONArray("msg_list");
					title = jsonObject.getString("title");
					msgList = new ArrayList<Msg_List>();

					for (int i = 0; i < jsonmsg_list.length(); i++) {

						JSONObject jsonMsg = (JSONObject) jsonmsg_list.opt(i);
						Msg_List item = new Msg_List(jsonMsg);
						msgList.add(item);
					}
					// Expression images are downloaded here on the worker thread so the
					// synchronous ImageGetter can later read them from expresImgs; URLs already in
					// the map are skipped, including those from earlier pages.
					for (Msg_List msg : msgList) {
						for (DetailsExpres e : msg.getExpres()) {
							if (!expresImgs.containsKey(e.getValue())) {
								expresImgs.put(e.getValue(), asyncImageLoader.loadImageFromUrl(e.getValue()));
							}
						}
					}

					state = STATE_FINISH;
				}

			} catch (Exception e) {
				// Any parse or network exception also becomes STATE_ERROR.
				state = STATE_ERROR;
			}

			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}

				if (result == null) {
					Toast.makeText(PrivateLettersItems.this.getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					// everything is ok
					case STATE_FINISH:
						// Success appends the new rows and ends whichever header or footer refresh
						// is active.
						loaddatatoLinear();
						rv.finishRefresh();
						break;
					case STATE_ERROR:

						Toast.makeText(PrivateLettersItems.this.getApplicationContext(),
								"处理过程发生错误!", Toast.LENGTH_LONG).show();
						// The error path also ends the refresh so the pull indicator does not stay
						// active.
						rv.finishRefresh();
						break;
					case STATE_FAIL:

						Toast.makeText(PrivateLettersItems.this.getApplicationContext(),
								"处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
