/*
 * Activity that fetches a list of showcase categories from the server and shows each one as a row
 * with up to five images and a set of tag buttons. onCreate sets up the layout and back button,
 * then starts loadDataTask. That task sends {"act":"sharecate"} to the configured server_url,
 * fills zhanshilist on the background thread, and on success calls loadDataToLinear from
 * onPostExecute. loadDataToLinear inflates one row per category. Tapping an image opens
 * ShareListDetails with that image's share id; tapping a tag opens TagsDetails with the tag name.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.ZhanShiXML;
import com.raltedex.entity.ZhanShiXMLItem;
import com.raltedex.network.NetworkManager;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示列表
 */
public class ZhanShiList extends BaseActivity {
	
	private LinearLayout zhanShiLinear;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Sent as the "sharelistitemSize" extra on every image click; this class never adds to it, so
	 * it travels as an empty list.
	 */
	private ArrayList<String> share_list;
	/**
	 * Stays null until doInBackground gets a non-null response; loadDataToLinear reads it only
	 * after that, through onPostExecute.
	 */
	private List<ZhanShiXML> zhanshilist;
	private Display display;
	/**
	 * A fifth of the screen width, so five tag buttons fill one row; on a 1080px-wide screen each
	 * button is 216px.
	 */
	private int buttonWidth;
	/**
	 * Never assigned in this class, so it is null; padding a category's item list with it creates
	 * the null slots that the image branches below turn into placeholders.
	 */
	private ZhanShiXMLItem zhanshiitem;
	private Button zhanShi_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanshilist);
		display = getWindowManager().getDefaultDisplay();
		buttonWidth = display.getWidth() / 5; // 按钮的宽度
		zhanShiLinear = (LinearLayout) findViewById(R.id.zhanShiLinear);
		share_list = new ArrayList<String>();
		asyncImageLoader = new AsyncImageLoader(this);
		zhanShi_back = (Button) findViewById(R.id.zhanShi_back);
		zhanShi_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Started last, after zhanShiLinear and the back button are bound, because the task's
		// onPostExecute adds rows to zhanShiLinear.
		new loadDataTask().execute();// 加载数据
	}

	private void loadDataToLinear(){
		LayoutInflater inflater = this.getLayoutInflater();
		// Builds one inflated row per category and appends it to zhanShiLinear in list order.
		for (int i=0; i<zhanshilist.size(); i++){
			View zhanshilist_item = inflater.inflate(R.layout.zhanshilistitem, null);
			// Final so the image callbacks can search this row's box for the ImageView whose tag
			// matches the loaded share id.
			final LinearLayout imageViewBox  =  (LinearLayout)zhanshilist_item.findViewById(R.id.imageViewBox);//获取item
			TextView txt_top = (TextView)zhanshilist_item.findViewById(R.id.txt_top);
			txt_top.setText(zhanshilist.get(i).getDesc());// 设置标题
			ImageView img_1 = (ImageView)zhanshilist_item.findViewById(R.id.img_1);
			TextView txt_1 = (TextView)zhanshilist_item.findViewById(R.id.txt_1);
			ImageView img_2 = (ImageView)zhanshilist_item.findViewById(R.id.img_2);
			TextView txt_2 = (TextView)zhanshilist_item.findViewById(R.id.txt_2);
			ImageView img_3 = (ImageView)zhanshilist_item.findViewById(R.id.img_3);
			TextView txt_3 = (TextView)zhanshilist_item.findViewById(R.id.txt_3);
			ImageView img_4 = (ImageView)zhanshilist_item.findViewById(R.id.img_4);
			TextView txt_4 = (TextView)zhanshilist_item.findViewById(R.id.txt_4);
			ImageView img_5 = (ImageView)zhanshilist_item.findViewById(R.id.img_5);
			TextView txt_5 = (TextView)zhanshilist_item.findViewById(R.id.txt_5);
			
			// A category with no items gets the nopic1 placeholder in all five slots and no
			// labels; no click listeners are set, so taps do nothing.
			if(zhanshilist.get(i).getZhanShiXMLItem().size() == 0){
				img_1.setImageResource(R.drawable.nopic1);
				txt_1.setVisibility(View.GONE);
				img_2.setImageResource(R.drawable.nopic1);
				txt_2.setVisibility(View.GONE);
				img_3.setImageResource(R.drawable.nopic1);
				txt_3.setVisibility(View.GONE);
				img_4.setImageResource(R.drawable.nopic1);
				txt_4.setVisibility(View.GONE);
				img_5.setImageResource(R.drawable.nopic1);
				txt_5.setVisibility(View.GONE);
			}else{
				
				// Pads short lists with null entries until the size reaches 6, so get(0) to get(4)
				// can always be called. Example: 3 items become 6, with nulls at positions 3, 4
				// and 5, so slots four and five show placeholders. A list of 5 or more is left
				// alone, and only its first five items are shown.
				if(zhanshilist.get(i).getZhanShiXMLItem().size() < 5){
					int z = zhanshilist.get(i).getZhanShiXMLItem().size();
					while(zhanshilist.get(i).getZhanShiXMLItem().size() < 6){
						zhanshilist.get(i).getZhanShiXMLItem().add(z, zhanshiitem);
						z++;
					}
				}
				// 第一张图
				if(zhanshilist.get(i).getZhanShiXMLItem().get(0) != null){
					String Img_1 = zhanshilist.get(i).getZhanShiXMLItem().get(0).getImg();
					String share_id = String.valueOf(zhanshilist.get(i).getZhanShiXMLItem().get(0).getShare_id());
					// The share id set as this tag is used twice: the async callback finds this
					// ImageView by it, and imageOnClickListener passes it on as the "Tag" extra.
					img_1.setTag(share_id);
					// A non-null return is a drawable that is already available and is shown at
					// once. On null, the nopic placeholder stays until the callback below sets the
					// downloaded drawable.
					Drawable cachedImage_1 = asyncImageLoader.loadDrawable(share_id,  Img_1, new AsyncImageLoader.ImageCallback(){
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String share_id) {
							// The lookup is by tag within this row only. If two slots in the row
							// share an id, findViewWithTag returns the first match, and that view
							// receives the drawable.
							ImageView imageViewByTAG = (ImageView)imageViewBox.findViewWithTag(share_id);
							if(imageViewByTAG != null && imageDrawable != null){
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}							
					});
					if(cachedImage_1 == null){
						img_1.setImageResource(R.drawable.nopic);
					}else{
						img_1.setImageDrawable(cachedImage_1);
					}
					img_1.setOnClickListener(new imageOnClickListener());
					txt_1.setText(zhanshilist.get(i).getZhanShiXMLItem().get(0).getTag_name());
				}else {
					// A padded null slot hides its label and shows nopic1; no click listener is
					// set, so tapping it does nothing.
					txt_1.setVisibility(View.GONE);
					img_1.setImageResource(R.drawable.nopic1);
				}
				
				// 第二张图
				if(zhanshilist.get(i).getZhanShiXMLItem().get(1) != null){
					// Slots two to five repeat the first slot's steps, using item indices 1 to 4.
					String Img_2 = zhanshilist.get(i).getZhanShiXMLItem().get(1).getImg();
					String share_id = String.valueOf(zhanshilist.get(i).getZhanShiXMLItem().get(1).getShare_id());
					img_2.setTag(share_id);
					Drawable cachedImage_2 = asyncImageLoader.loadDrawable(share_id,  Img_2, new AsyncImageLoader.ImageCallback(){
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String share_id) {
							ImageView imageViewByTAG = (ImageView)imageViewBox.findViewWithTag(share_id);
							if(imageViewByTAG != null && imageDrawable != null){
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}							
					});
					if(cachedImage_2 == null){
						img_2.setImageResource(R.drawable.nopic);
					}else{
						img_2.setImageDrawable(cachedImage_2);
					}
					img_2.setOnClickListener(new imageOnClickListener());
					txt_2.setText(zhanshilist.get(i).getZhanShiXMLItem().get(1).getTag_name());
				}else {
					txt_2.setVisibility(View.GONE);
					img_2.setImageResource(R.drawable.nopic1);
				}
				
				
				// 第三张图
				if(zhanshilist.get(i).getZhanShiXMLItem().get(2) != null){
					String Img_3 = zhanshilist.get(i).getZhanShiXMLItem().get(2).getImg();
					String share_id = String.valueOf(zhanshilist.get(i).getZhanShiXMLItem().get(2).getShare_id());
					img_3.setTag(share_id);
					Drawable cachedImage_3 = asyncImageLoader.loadDrawable(share_id,  Img_3, new AsyncImageLoader.ImageCallback(){
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String share_id) {
							ImageView imageViewByTAG = (ImageView)imageViewBox.findViewWithTag(share_id);
							if(imageViewByTAG != null && imageDrawable != null){
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}							
					});
					if(cachedImage_3 == null){
						img_3.setImageResource(R.drawable.nopic);
					}else{
						img_3.setImageDrawable(cachedImage_3);
					}
					img_3.setOnClickListener(new imageOnClickListener());
					txt_3.setText(zhanshilist.get(i).getZhanShiXMLItem().get(2).getTag_name());
				}else {
					txt_3.setVisibility(View.GONE);
					img_3.setImageResource(R.drawable.nopic1);
				}
				
				// 第四张图
				if(zhanshilist.get(i).getZhanShiXMLItem().get(3) != null){
					String Img_4 = zhanshilist.get(i).getZhanShiXMLItem().get(3).getImg();
					String share_id = String.valueOf(zhanshilist.get(i).getZhanShiXMLItem().get(3).getShare_id());
					img_4.setTag(share_id);
					Drawable cachedImage_4 = asyncImageLoader.loadDrawable(share_id,  Img_4, new AsyncImageLoader.ImageCallback(){
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String share_id) {
							ImageView imageViewByTAG = (ImageView)imageViewBox.findViewWithTag(share_id);
							if(imageViewByTAG != null && imageDrawable != null){
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}							
					});
					if(cachedImage_4 == null){
						img_4.setImageResource(R.drawable.nopic);
					}else{
						img_4.setImageDrawable(cachedImage_4);
					}
					img_4.setOnClickListener(new imageOnClickListener());
					txt_4.setText(zhanshilist.get(i).getZhanShiXMLItem().get(3).getTag_name());
				}else {
					txt_4.setVisibility(View.GONE);
					img_4.setImageResource(R.drawable.nopic1);
				}
				
				// 第五张图
				if(zhanshilist.get(i).getZhanShiXMLItem().get(4) != null){
					String Img_5 = zhanshilist.get(i).getZhanShiXMLItem().get(4).getImg();
					String share_id = String.valueOf(zhanshilist.get(i).getZhanShiXMLItem().get(4).getShare_id());
					img_5.setTag(share_id);
					Drawable cachedImage_5 = asyncImageLoader.loadDrawable(share_id,  Img_5, new AsyncImageLoader.ImageCallback(){
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String share_id) {
							ImageView imageViewByTAG = (ImageView)imageViewBox.findViewWithTag(share_id);
							if(imageViewByTAG != null && imageDrawable != null){
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}							
					});
					if(cachedImage_5 == null){
						img_5.setImageResource(R.drawable.nopic);
					}else{
						img_5.setImageDrawable(cachedImage_5);
					}
					img_5.setOnClickListener(new imageOnClickListener());
					txt_5.setText(zhanshilist.get(i).getZhanShiXMLItem().get(4).getTag_name());
				}else {
					txt_5.setVisibility(View.GONE);
					img_5.setImageResource(R.drawable.nopic1);
				}
				
			}
			// 加载标签
			LinearLayout tagOne = (LinearLayout) zhanshilist_item.findViewById(R.id.tagOne);
			LinearLayout tagTwo = (LinearLayout) zhanshilist_item.findViewById(R.id.tagTwo);
			// 如果标签数不足6 ，则第二排的LinearLayout不显示
			if (zhanshilist.get(i).getZhanShiXMLtags().size() < 6) {
				tagTwo.setVisibility(View.GONE);
			}
			// Tags 0 to 4 go into the first row and tags 5 to 10 into the second. Buttons for
			// index 11 and above are created but never added. Example: 8 tags put 5 buttons in row
			// one and 3 in row two; 13 tags drop the last two.
			for(int n=0; n<zhanshilist.get(i).getZhanShiXMLtags().size(); n++){
				Button button = new Button(this);
				// The tag name is stored as the view tag because btnOnClickListener reads it back
				// from the clicked view.
				button.setTag(zhanshilist.get(i).getZhanShiXMLtags().get(n).getTag_name());
				button.setText(zhanshilist.get(i).getZhanShiXMLtags().get(n).getTag_name());// 设置标签
				button.setBackgroundResource(R.drawable.pink_btn);// 设置按钮背景
				button.setGravity(Gravity.CENTER);// 设置按钮文本居中
				button.setTextColor(Color.GRAY);// 设置按钮文本颜色
				button.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth,LinearLayout.LayoutParams.FILL_PARENT));// 设置按钮大小
				button.setOnClickListener(new btnOnClickListener());
				if(n < 11){
					if(n < 5){
						tagOne.addView(button);
					}else{
						tagTwo.addView(button);
					}
				}
			}
			zhanShiLinear.addView(zhanshilist_item);
		}
	}
	
	
	/**
	 * 标签按钮的点击事件
	 */
	class btnOnClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ZhanShiList.this, TagsDetails.class);
			// The "tag" extra is the tag name set on the button in loadDataToLinear.
			intent.putExtra("tag", v.getTag().toString());
			startActivity(intent);
		}	
	}
	
	/**
	 * 图片的点击事件
	 */
	class imageOnClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ZhanShiList.this, ShareListDetails.class);
			// "Tag" carries the tapped image's share id. "ID" is always 0 here, and the share list
			// goes along as a Serializable ArrayList.
			intent.putExtra("Tag", v.getTag().toString());
			intent.putExtra("ID", 0);
			intent.putExtra("sharelistitemSize", share_list);
			startActivity(intent);
		}	
	}

	
	//异步更新界面
		public class loadDataTask extends AsyncTask<String, Void, Integer> {
			
			/**
			 * Result codes of doInBackground that onPostExecute switches on. Only STATE_ERROR and
			 * STATE_FINISH are returned here.
			 */
			private static final int STATE_ERROR = 0;
			private static final int STATE_FINISH = 1;
			private static final int STATE_FAIL = -1;

			private Dialog dialog;

			@Override
			protected void onPreExecute() {
				try {
					// Cancels the activity's previous task so only one load runs at a time. If
					// currentTask is null, the NullPointerException is caught and ignored.
					currentTask.cancel(true);
				} catch (Exception ex) {

				}
				currentTask = this;
				// The loading dialog appears only when a network connection is present. Otherwise
				// dialog stays null, and onPostExecute skips the dismiss but still reports the
				// result.
				if (NetworkManager.isNetworkConnected(getApplicationContext())) {
					dialog = new RaltedexMessage(ZhanShiList.this).showLoading("正在加载中...");
				}
			}

			@Override
			protected Integer doInBackground(String... params) {

				// Starts as an error. Only a non-null response moves it to STATE_FINISH, so a null
				// reply from readJSON ends in the error toast.
				Integer state = STATE_ERROR;
				try {
					JSONObject req = new JSONObject();
					req.put("act", "sharecate");
					JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(),
							raltedexApp.getConfig().getProperty("server_url"),
							req.toString(), true);
					if (jsonObject != null) {
						// A new list replaces any earlier result, so rows are built only from this
						// response.
						zhanshilist = new ArrayList<ZhanShiXML>();
						JSONArray zhanshiArray = jsonObject.getJSONArray("item");
						// A bad element ends the loop early, but categories already parsed are
						// kept and the state still becomes STATE_FINISH. Example: if element 3
						// fails, three categories are shown.
						try {
							for(int i=0; i<zhanshiArray.length(); i++){
								JSONObject itemJson = (JSONObject)zhanshiArray.opt(i);
								ZhanShiXML items = new ZhanShiXML(itemJson);
								zhanshilist.add(items);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						state = STATE_FINISH;
					}
				} catch (Exception e) {
					// Any failure, including a missing "item" array, leaves STATE_ERROR, so
					// onPostExecute dismisses the dialog and shows the error toast.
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
						Toast.makeText(getApplicationContext(), R.string.net_error,
								Toast.LENGTH_LONG).show();
					} else {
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
							// Views are built here because onPostExecute runs on the UI thread,
							// after doInBackground has finished writing zhanshilist.
							loadDataToLinear();
							break;
						}
					}

				} catch (Exception e) {				
					// An exception while building views is printed, not rethrown, so rows added
					// before the failure stay on screen.
					e.printStackTrace();
				}

			}

		}
	
}
