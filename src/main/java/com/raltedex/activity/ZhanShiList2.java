/*
 * Shows a screen of showcase groups fetched from the server. onCreate sizes tag buttons and starts
 * loadDataTask, whose background step posts an act=sharecate JSON request and parses the returned
 * item array into zhanshilist. When the task reports success, loadDataToLinear builds one inflated
 * row per group: five image slots, whose images load asynchronously and are matched back to their
 * views by tag, and up to two rows of tag buttons. Tapping an image opens ShareListDetails with
 * that item's share id, and tapping a tag button opens TagsDetails with the tag name.
 * loadDataToLinear reads zhanshilist, so it depends on the task having set it first.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.ZhanShiXML;
import com.raltedex.entity.ZhanShiXMLItem;
import com.raltedex.entity.ZhanShiXMLtags;
import com.raltedex.network.NetworkManager;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.AsyncImageLoader.ImageCallback;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示列表2
 */
public class ZhanShiList2 extends BaseActivity {

	/**
	 * Pixel width of each tag button, chosen so that five buttons, the number placed in one tag
	 * row, span the row.
	 */
	private int buttonWidth;
	private Display display;
	private LinearLayout zhanShiLinear;
	/**
	 * Groups parsed from the server; replaced by the background task, then read on the UI thread
	 * by loadDataToLinear, which also pads each group's item list in place.
	 */
	private List<ZhanShiXML> zhanshilist;
	/**
	 * Never assigned here, so it stays null; the padding step inserts it as the empty marker that
	 * makes a slot show the placeholder.
	 */
	private ZhanShiXMLItem zhanshiitem = null;
	private ArrayList<String> share_list;
	/**
	 * One loader shared by every slot; the code treats a non-null return from loadDrawable as an
	 * image ready to show and a null return as one delivered later through the callback.
	 */
	private AsyncImageLoader asyncImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanshilist2);
		display = getWindowManager().getDefaultDisplay();
		 //每个标签按钮宽度为屏幕宽度的五分之一
		buttonWidth=display.getWidth()/5;
		zhanShiLinear = (LinearLayout) findViewById(R.id.zhanShiLinear);
		share_list= new ArrayList<String>() ;
		asyncImageLoader = new AsyncImageLoader(this);
		// The network request runs off the UI thread, and rows are built only from onPostExecute
		// once it succeeds.
		new loadDataTask().execute();	
	}
	
	
	/**
	 * Appends one row per group to zhanShiLinear without removing rows already there.
	 */
	private void loadDataToLinear() {
		// 采用从布局初始化
		LayoutInflater inflater = this.getLayoutInflater();
		for (int i = 0; i < zhanshilist.size(); i++) {
			View linearViewItem = inflater.inflate(R.layout.zhanshilistitem, null);
			// The image callbacks search only inside this row's box, so the same share id in
			// another row cannot receive this row's image.
			final LinearLayout imageViewBox = (LinearLayout) linearViewItem.findViewById(R.id.imageViewBox);
			final TextView txt_top= (TextView) linearViewItem.findViewById(R.id.txt_top);
			txt_top.setText(zhanshilist.get(i).getDesc());
			final ImageView img_1 = (ImageView) linearViewItem.findViewById(R.id.img_1);
			TextView txt_1 = (TextView) linearViewItem.findViewById(R.id.txt_1);
			final ImageView img_2 = (ImageView) linearViewItem.findViewById(R.id.img_2);
			TextView txt_2 = (TextView) linearViewItem.findViewById(R.id.txt_2);
			final ImageView img_3 = (ImageView) linearViewItem.findViewById(R.id.img_3);
			TextView txt_3 = (TextView) linearViewItem.findViewById(R.id.txt_3);
			final ImageView img_4 = (ImageView) linearViewItem.findViewById(R.id.img_4);
			TextView txt_4 = (TextView) linearViewItem.findViewById(R.id.txt_4);
			final ImageView img_5 = (ImageView) linearViewItem.findViewById(R.id.img_5);
			TextView txt_5 = (TextView) linearViewItem.findViewById(R.id.txt_5);

			if (zhanshilist.get(i).getZhanShiXMLItem().size()!= 0) {//如果晒单列表有值
				// Lists shorter than five are padded with null entries until they are six long, so
				// indices 0 to 4 below exist; for example 2 items get nulls at indices 2, 3, 4 and
				// 5. Lists of five or more are left alone, and the padding stays in the shared
				// list.
				if(zhanshilist.get(i).getZhanShiXMLItem().size()<5){//如果晒单列表中小于5个则，向list中添加
					int z = zhanshilist.get(i).getZhanShiXMLItem().size();
					while(zhanshilist.get(i).getZhanShiXMLItem().size()<6){
						zhanshilist.get(i).getZhanShiXMLItem().add(z, zhanshiitem);
						z++;
					}
				}
				// A null slot gets the nopic1 placeholder, a hidden caption and no click listener.
				if(zhanshilist.get(i).getZhanShiXMLItem().get(0)!=null){//如果晒单#1不为空
					String Img = zhanshilist.get(i).getZhanShiXMLItem().get(0).getImg();
					final String tag = String.valueOf(zhanshilist.get(i).getZhanShiXMLItem().get(0).getShare_id()); 
					// This tag is both the key the loader callback uses to find the view and the
					// share id the click listener forwards.
					img_1.setTag(tag);
					Drawable cachedImage = asyncImageLoader.loadDrawable(tag, Img, new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,	String imageWithTag) {
							// findViewWithTag returns the first match, so if two slots in one row
							// share an id, only the first of them receives the drawable.
							ImageView imageViewByTAG = (ImageView) imageViewBox.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null&& imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);}
						}
					});
					// nopic stays visible while the image is still loading; the callback replaces
					// it when the drawable arrives.
					if (cachedImage==null) {
						img_1.setImageResource(R.drawable.nopic);
					}else {
						img_1.setImageDrawable(cachedImage);
					}
					img_1.setOnClickListener(new imageOnClickListener());
					txt_1.setText(zhanshilist.get(i).getZhanShiXMLItem().get(0).getTag_name());
				}else{//如果晒单#1为空则隐藏第一个晒单
					txt_1.setVisibility(View.GONE);
					img_1.setImageResource(R.drawable.nopic1);
				}
				// Slots two to five repeat slot one's logic for indices 1 to 4.
				if(zhanshilist.get(i).getZhanShiXMLItem().get(1)!=null){//如果晒单#2不为空
					String Img2 = zhanshilist.get(i).getZhanShiXMLItem().get(1).getImg();
					final String tag2 = String.valueOf(zhanshilist.get(i).getZhanShiXMLItem().get(1).getShare_id()); 
					img_2.setTag(tag2);
					Drawable cachedImage2 = asyncImageLoader.loadDrawable(tag2, Img2, new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,	String imageWithTag) {
							ImageView imageViewByTAG = (ImageView) imageViewBox.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null&& imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);}
						}
					});
					if (cachedImage2==null) {
						img_2.setImageResource(R.drawable.nopic);
					}else {
						img_2.setImageDrawable(cachedImage2);
					}
					img_2.setOnClickListener(new imageOnClickListener());
					txt_2.setText(zhanshilist.get(i).getZhanShiXMLItem().get(1).getTag_name());
				}else{
					txt_2.setVisibility(View.GONE);
					img_2.setImageResource(R.drawable.nopic1);
				}
				if(zhanshilist.get(i).getZhanShiXMLItem().get(2)!=null){
					String Img3 = zhanshilist.get(i).getZhanShiXMLItem().get(2).getImg();
					final String tag3 = String.valueOf(zhanshilist.get(i).getZhanShiXMLItem().get(2).getShare_id()); 
					img_3.setTag(tag3);
					Drawable cachedImage3 = asyncImageLoader.loadDrawable(tag3, Img3, new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,	String imageWithTag) {
							ImageView imageViewByTAG = (ImageView) imageViewBox.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null&& imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);}
						}
					});
					if (cachedImage3==null) {
						img_3.setImageResource(R.drawable.nopic);
					}else {
						img_3.setImageDrawable(cachedImage3);
					}
					img_3.setOnClickListener(new imageOnClickListener());
					txt_3.setText(zhanshilist.get(i).getZhanShiXMLItem().get(2).getTag_name());
				}else{
					txt_3.setVisibility(View.GONE);
					img_3.setImageResource(R.drawable.nopic1);
				}
				if(zhanshilist.get(i).getZhanShiXMLItem().get(3)!=null){
				String Img4 = zhanshilist.get(i).getZhanShiXMLItem().get(3).getImg();
				final String tag4 = String.valueOf(zhanshilist.get(i).getZhanShiXMLItem().get(3).getShare_id()); 
				img_4.setTag(tag4);
				Drawable cachedImage4 = asyncImageLoader.loadDrawable(tag4, Img4, new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,	String imageWithTag) {
						ImageView imageViewByTAG = (ImageView) imageViewBox.findViewWithTag(imageWithTag);
						if (imageViewByTAG != null&& imageDrawable != null) {
							imageViewByTAG.setImageDrawable(imageDrawable);}
					}
				});
				if (cachedImage4==null) {
					img_4.setImageResource(R.drawable.nopic);
				}else {
					img_4.setImageDrawable(cachedImage4);
				}
				img_4.setOnClickListener(new imageOnClickListener());
				txt_4.setText(zhanshilist.get(i).getZhanShiXMLItem().get(3).getTag_name());
				}else{
					txt_4.setVisibility(View.GONE);
					img_4.setImageResource(R.drawable.nopic1);
				}
				if (zhanshilist.get(i).getZhanShiXMLItem().get(4)!=null) {
					String Img5 = zhanshilist.get(i).getZhanShiXMLItem().get(4).getImg();
					final String tag5 = String.valueOf(zhanshilist.get(i).getZhanShiXMLItem().get(4).getShare_id()); 
					img_5.setTag(tag5);
					Drawable cachedImage5 = asyncImageLoader.loadDrawable(tag5, Img5, new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,	String imageWithTag) {
							ImageView imageViewByTAG = (ImageView) imageViewBox.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null&& imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);}
						}
					});
					if (cachedImage5==null) {img_5.setImageResource(R.drawable.nopic);
					}else {
						img_5.setImageDrawable(cachedImage5);
					}
						img_5.setOnClickListener(new imageOnClickListener());
						txt_5.setText(zhanshilist.get(i).getZhanShiXMLItem().get(4).getTag_name());
				}else{
					txt_5.setVisibility(View.GONE);
					img_5.setImageResource(R.drawable.nopic1);
				}
			}else{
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
		     }
			final LinearLayout tagOne = (LinearLayout) linearViewItem.findViewById(R.id.tagOne);
			final LinearLayout tagTwo = (LinearLayout) linearViewItem.findViewById(R.id.tagTwo);
			// The second tag row is shown only with six or more tags, matching the split below,
			// where indices 5 and up go to tagTwo.
			if(zhanshilist.get(i).getZhanShiXMLtags().size()<6){
				tagTwo.setVisibility(View.GONE);
			}
			for (int n = 0; n < zhanshilist.get(i).getZhanShiXMLtags().size(); n++) {
				Button button = new Button(this);
				button.setTag(zhanshilist.get(i).getZhanShiXMLtags().get(n).getTag_name());
				button.setText(zhanshilist.get(i).getZhanShiXMLtags().get(n)
						.getTag_name());
				button.setBackgroundResource(R.drawable.pink_btn);
				button.setGravity(Gravity.CENTER);
				button.setTextColor(Color.GRAY);
				button.setLayoutParams(new LayoutParams(buttonWidth,	LayoutParams.FILL_PARENT));
				button.setOnClickListener(new btnOnClickListener());
				// Only indices 0 to 10 are placed: 0 to 4 in tagOne and 5 to 10 in tagTwo. With 13
				// tags, for example, the buttons for indices 11 and 12 are built but never added.
				if(n<11){
					if(n<5){
						tagOne.addView(button);
					}else{
						tagTwo.addView(button);
					}
				}
			}
			zhanShiLinear.addView(linearViewItem);
		}
	}
	
	/**
	 * Opens TagsDetails for a tag button, whose view tag holds the tag name set when the button
	 * was built.
	 */
	class btnOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ZhanShiList2.this, TagsDetails.class);
			intent.putExtra("tag", v.getTag().toString()); 
			startActivity(intent);
		}
	}
	
	/**
	 * Opens ShareListDetails for the tapped image; the view tag is the item's share id as a
	 * string, set before this listener was attached, and ID is always 0.
	 */
	class imageOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ZhanShiList2.this, ShareListDetails.class);
			intent.putExtra("Tag", v.getTag().toString());
			intent.putExtra("ID", 0);
			intent.putExtra("sharelistitemSize",share_list);
			startActivity(intent);
		}
	}
//-------加载网络数据-----------------------------------//	
	public class loadDataTask extends
	AsyncTask<String, Void, Integer> {
		/**
		 * Created only when a network connection is present; otherwise it stays null, which
		 * onPostExecute checks before dismissing.
		 */
		private Dialog dialog;
		private static final int STATE_FINISH = 1;								//成功
		private static final int STATE_ERROR = 0;								//错误
		private static final int STATE_FAIL = -1;								//失败

		@Override
		protected void onPreExecute() {
			try {
				// Asks any earlier stored task to cancel so two loads do not run together; the
				// empty catch absorbs the NullPointerException raised when currentTask is still
				// null.
				currentTask.cancel(true);									//未完成前预先取消
			} catch (Exception e) {
			}
			// Stores this task so the next task's onPreExecute can cancel it.
			currentTask = this;
			if (NetworkManager
					.isNetworkConnected(getApplicationContext())) {			//如果网络连接是可以的
				/*显示自定义的对话框*/
				dialog = new RaltedexMessage(ZhanShiList2.this).showLoading("正在加载中...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer state = STATE_ERROR;
			JSONObject q_paras = new JSONObject();
			try {
				// The request body is the JSON object with act set to sharecate, sent to the
				// configured server_url.
				q_paras.put("act", "sharecate");
				JSONObject root = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),//服务器地址
						q_paras.toString(),
						true);
				// A null response counts as an error, and zhanshilist keeps its previous value.
				if (root != null) {
					// The list is replaced before the array is read, so if getJSONArray throws
					// because item is missing, the outer catch reports STATE_ERROR but zhanshilist
					// is already an empty list.
					zhanshilist = new ArrayList<ZhanShiXML>();
					JSONArray item = root.getJSONArray("item");
					// A bad element stops parsing at its index but keeps the groups parsed before
					// it, and the state still becomes STATE_FINISH; a non-object at index 3, for
					// example, leaves groups 0 to 2.
					try {
						for (int i = 0; i < item.length(); i++) {
							JSONObject arrayele = (JSONObject) item.opt(i);
							ZhanShiXML zhanshi = new ZhanShiXML(arrayele);
							zhanshilist.add(zhanshi);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					state = STATE_FINISH;
				} else {
					state = STATE_ERROR;
				}
			} catch (Exception e) {
				state = STATE_ERROR;
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer state) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (state == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (state) {
					// STATE_FAIL shows the same message as STATE_ERROR.
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// Runs on the UI thread, where building views is allowed; an exception
						// while building rows is caught below, leaving the rows already added in
						// place.
						loadDataToLinear();
						break;
						
					case STATE_ERROR:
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
