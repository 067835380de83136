/*
 * Shows a screen of categories fetched from the server, each drawn as an image, a title and rows
 * of tag buttons, plus a search box. onCreate wires the back button and the two-state search box,
 * then starts loadDataTask. The task posts a "searchcate" request off the UI thread, parses the
 * "item" array into listItems and, on success, calls datatoLinearLayout to inflate one row per
 * category. Both a tapped tag button and a submitted search open TagsDetails with the chosen text
 * as the "keywords" extra.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.GoodsItem;
import com.raltedex.network.NetworkManager;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonTwo extends TabMainBegin {
	private Button buttontwo_back;  
    private LinearLayout LinearDataAdd;
    private List<GoodsItem> listItems;  
    private AsyncImageLoader asyncImageLoader;
    private Display display;
    /**
     * A quarter of the screen width, so each tag row holds four buttons; a 1080-pixel-wide display
     * gives 270.
     */
    private int buttonWidth;
    private EditText search_editText,search_content;
    private Button search_do;
    private String content;
    private LinearLayout search_boxGone,search_boxVis;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buttontwo);
		tab_btn_index = R.id.layout_hotpage; //底部热榜
		super.initToolBar();	
		LinearDataAdd = (LinearLayout) findViewById(R.id.LinearDataAdd);
		asyncImageLoader = new AsyncImageLoader(this);
		display = getWindowManager().getDefaultDisplay();
		buttonWidth = display.getWidth()/4;  
		buttontwo_back = (Button) findViewById(R.id.buttontwo_back);
		buttontwo_back.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the collapsed field swaps the boxes: search_boxVis hides, search_boxGone shows,
		// and focus moves to search_content. The listener reads search_boxVis and search_boxGone
		// only when clicked, after they are assigned below.
		search_editText = (EditText) findViewById(R.id.search_editText);
		search_editText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				search_boxVis.setVisibility(View.GONE);
				search_boxGone.setVisibility(View.VISIBLE);
				search_content.requestFocus();
			}});
		search_content = (EditText) findViewById(R.id.search_content);
		search_do = (Button) findViewById(R.id.search_do);
		search_do.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Hides the keyboard first, then sends the typed text, which may be empty, as
				// "keywords", and clears the field for the next search.
				InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
				imm.hideSoftInputFromWindow(search_content.getWindowToken(), 0);
				content = search_content.getText().toString();
				Intent intent = new Intent();
				intent.setClass(ButtonTwo.this, TagsDetails.class);
				intent.putExtra("keywords",content);
				startActivity(intent);
				search_content.setText("");
			}});
		search_boxGone = (LinearLayout) findViewById(R.id.search_boxGone);
		search_boxVis = (LinearLayout) findViewById(R.id.search_boxVis);
		new loadDataTask().execute();
	}
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
    	private Dialog dialog;
		private static final int STATE_FAIL = -1;
    	private static final int STATE_FINISH = 1;
    	private static final int STATE_ERROR = 0;
		@Override
    	protected void onPreExecute() {
			// Cancels the task recorded in currentTask; any exception, including the
			// NullPointerException when none is set, is swallowed. This task then becomes
			// currentTask.
			try
			{
				currentTask.cancel(true);
			}
			catch(Exception e)
			{}
    		currentTask=this;
        	// The loading dialog is only created with a network connection, so onPostExecute must
        	// null-check it.
        	if (NetworkManager.isNetworkConnected(getApplicationContext())) {
        		dialog = new RaltedexMessage(ButtonTwo.this).showLoading("正在加载中...");
        	}
    	}
		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			try {
				req.put("act", "searchcate");
				String responseResult;
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				// A null response returns STATE_ERROR. A missing "item" array throws to the outer
				// catch, which also returns STATE_ERROR.
				if (jsonObject != null) {
					listItems = new ArrayList<GoodsItem>();
					JSONArray jsonArray;
					jsonArray = jsonObject.getJSONArray("item");
					JSONObject itemJson;
					// A bad entry stops parsing but keeps the items already added, and the result
					// is still STATE_FINISH.
					try {
						for (int j = 0; j < jsonArray.length(); j++) {
							itemJson = (JSONObject) jsonArray
									.opt(j);
							GoodsItem items = new GoodsItem(
									itemJson);
							listItems.add(items);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					responseResult = "ok";
				} else
					responseResult = "";

				if (!responseResult.equals("")) {

					return STATE_FINISH;
				} else {
					return STATE_ERROR;
				}
			} catch (Exception e) {
				return STATE_ERROR;
			}
		}
		@SuppressWarnings("deprecation")
		@Override
   	 	protected void onPostExecute(Integer result) {
			try
			{
				if (dialog != null) {
					dialog.dismiss();
				}
				
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
					return;
				}
				// Only STATE_FINISH builds views; the other two states only show an error toast.
				switch (result) {
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				case STATE_FAIL:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					break;
				case STATE_FINISH:
					datatoLinearLayout();
					break;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
    	}
	}
	class buttonOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ButtonTwo.this, TagsDetails.class);
			// The tag holds the tag name set in datatoLinearLayout, so the button's label is
			// passed on as the search keyword.
			intent.putExtra("keywords",v.getTag().toString());
			startActivity(intent);
		}		
	}
	private void datatoLinearLayout(){
		View view;
		LayoutInflater inflater = getLayoutInflater();	
		// Views are appended to LinearDataAdd and never removed, so each successful load adds a
		// full set of rows.
		for (int j = 0; j < listItems.size(); j++) {
			view = inflater.inflate(R.layout.buttontwolist, null);
			LinearDataAdd.addView(view);
			//图片部分
			final FrameLayout ImageViewBox = (FrameLayout) view
					.findViewById(R.id.ImageViewBox);
			ImageView listTopImage = (ImageView) view
					.findViewById(R.id.BTImageView);
			String Img = listItems.get(j).getBg();
			String imageWithTag = Img;
			listTopImage.setTag(imageWithTag);		
			// The image URL is both the tag and the source. The callback finds the ImageView by
			// that tag inside this row's ImageViewBox, so it only sets the image while the view
			// still carries that URL and is found.
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					imageWithTag, Img,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageWithTag) {

							ImageView imageViewByTAG = (ImageView) ImageViewBox.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null && imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}

					});
			// A null return shows the nopic placeholder until the callback supplies the drawable.
			if (cachedImage == null) {
				listTopImage.setImageResource(R.drawable.nopic);
			} else {
				listTopImage.setImageDrawable(cachedImage);
			}
			//标题名称
			TextView textViewTop = (TextView) view.findViewById(R.id.textViewTop);
			textViewTop.setText(listItems.get(j).getName());
			// 装标签
			LinearLayout LinearLayout_Two = (LinearLayout) view
					.findViewById(R.id.LinearLayout_Two);
			LinearLayout linearLayout = null;
			
			for (int i = 0; i < listItems.get(j).getListItemTags().size(); i++) {
				
				// Every fourth tag starts a new horizontal row. Indices 0 to 3 go in the first row
				// and 4 to 7 in the second, so linearLayout is always set before the first
				// addView.
				if (i % 4 == 0) {
					linearLayout = new LinearLayout(ButtonTwo.this);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					LinearLayout_Two.addView(linearLayout);
				}
				Button buttonTwo = new Button(ButtonTwo.this);
				buttonTwo.setText(listItems.get(j).getListItemTags().get(i)
						.getTag_name());
				buttonTwo.setTextColor(getResources().getColor(R.color.white));
				buttonTwo.setTextSize(17);
				buttonTwo.setPadding(5, 10, 5, 10);
				buttonTwo.setTag(listItems.get(j).getListItemTags().get(i).getTag_name());
				buttonTwo.setOnClickListener(new buttonOnClickListener());
				buttonTwo.setLayoutParams(new LinearLayout.LayoutParams(
						buttonWidth, 60));
				// Backgrounds alternate by row: indices 0–3 and 8–11 use pink_btn, while 4–7 and
				// 12–15 use line_btn. Index 16 and later keep the default button background.
				if (i < 4 && i >= 0) {
					buttonTwo.setBackgroundResource(R.drawable.pink_btn);
				}
				if (i >= 4 && i < 8) {
					buttonTwo.setBackgroundResource(R.drawable.line_btn);
				}
				if (i >= 8 && i < 12) {
					buttonTwo.setBackgroundResource(R.drawable.pink_btn);
				}
				if (i >= 12 && i < 16) {
					buttonTwo.setBackgroundResource(R.drawable.line_btn);
				}
				linearLayout.addView(buttonTwo);
			}
		}
	}
}
