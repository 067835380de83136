/*
 * Base activity for screens sharing the five-tab bottom bar: initToolBar looks up the tab layouts,
 * resets their backgrounds and highlights the one named by tab_btn_index, and onClick handles taps
 * on them. A tab tap repaints the bar, highlights the tapped tab and opens its screen, while the
 * camera tab opens a bottom dialog instead. initToolBar has to run before any tap, since onClick
 * uses the layout fields it fills; within this class it is called only from onRestart.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.MyActivityManager;

public class TabMainBegin extends BaseActivity implements View.OnClickListener {
	private LinearLayout layout_index,layout_hotpage,layout_photos,layout_mys,layout_likes;
	private Button take_cancel,take_photos,album,publish_text;
	/**
	 * Protected so a subclass can choose which tab initToolBar highlights; the camera tab has no
	 * highlighted drawable, so setting it here highlights nothing.
	 */
	protected int tab_btn_index = R.id.layout_index;
	
	
	protected void initToolBar() // 底部标签栏的公共初始化
	{
		
		
		// 获取ID
		layout_index = (LinearLayout) findViewById(R.id.layout_index);
		layout_hotpage = (LinearLayout) findViewById(R.id.layout_hotpage);
		layout_photos = (LinearLayout) findViewById(R.id.layout_photos);
		layout_mys = (LinearLayout) findViewById(R.id.layout_mys);
		layout_likes = (LinearLayout) findViewById(R.id.layout_likes);

		// 颜色默认值
		layout_index.setBackgroundResource(R.drawable.homepageone);
		layout_hotpage.setBackgroundResource(R.drawable.hotpage);
		layout_photos.setBackgroundResource(R.drawable.camera);
		layout_mys.setBackgroundResource(R.drawable.mypageone);
		layout_likes.setBackgroundResource(R.drawable.likes);


		// 设置点击监听
		layout_index.setOnClickListener(this);
		layout_hotpage.setOnClickListener(this);
		layout_photos.setOnClickListener(this);
		layout_mys.setOnClickListener(this);
		layout_likes.setOnClickListener(this);


		// 当前标签高亮
		if (tab_btn_index == R.id.layout_index) {
			layout_index.setBackgroundResource(R.drawable.homepageoneselect);
		} else if (tab_btn_index == R.id.layout_hotpage) {
			layout_hotpage.setBackgroundResource(R.drawable.hotpageselect);
		} else if (tab_btn_index == R.id.layout_mys) {
			layout_mys.setBackgroundResource(R.drawable.mypageselect);
		} else if (tab_btn_index == R.id.layout_likes) {
			layout_likes.setBackgroundResource(R.drawable.likesselect);
		}
	}

	@Override
	public void onClick(View v) // 标签点击处理
	{
		int btn = v.getId();
		final Intent itemintent = new Intent();
		// Every tap first clears all five highlights; a branch that does not set one again, such
		// as the camera tab or My while logged out, leaves nothing highlighted until initToolBar
		// runs again.
		layout_index.setBackgroundResource(R.drawable.homepageone);
		layout_hotpage.setBackgroundResource(R.drawable.hotpage);
		layout_photos.setBackgroundResource(R.drawable.camera);
		layout_mys.setBackgroundResource(R.drawable.mypageone);
		layout_likes.setBackgroundResource(R.drawable.likes);
		
		
		if (btn == R.id.layout_index) {
			layout_index.setBackgroundResource(R.drawable.homepageoneselect);	
			
			// REORDER_TO_FRONT brings an existing ButtonOne instance forward instead of stacking a
			// new one; afterwards removeAllActivityExceptOne is called with ButtonOne, as it is
			// for the hot, My and Likes tabs.
			itemintent.setFlags(
					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			itemintent.setClass(this, ButtonOne.class);
			startActivity(itemintent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);
		
		} else if (btn == R.id.layout_hotpage) {
				layout_hotpage.setBackgroundResource(R.drawable.hotpageselect);
				  itemintent.setFlags(
			                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				itemintent.setClass(this, MainTabActivity.class);
				itemintent.putExtra("uid", raltedexApp.getUser_id());
						startActivity(itemintent);
						MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);
		} else if (btn == R.id.layout_mys) {
			// A user_id of 0 is treated as logged out: the My and Likes tabs both send the user to
			// LoginActivity instead, and only My also shows a toast.
			if (raltedexApp.getUser_id() == 0) {
				itemintent.setClass(this, LoginActivity.class);
				startActivity(itemintent);
				Toast.makeText(this, "请先登录再查看自己分享的商品", Toast.LENGTH_LONG)
						.show();
			} else {
				layout_mys.setBackgroundResource(R.drawable.mypageselect);
				  itemintent.setFlags(
			                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				itemintent.setClass(this, TabOneActivity.class);
				itemintent.putExtra("uid", raltedexApp.getUser_id());
				startActivity(itemintent);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);
			}
		} else if (btn == R.id.layout_likes) {
			if (raltedexApp.getUser_id() == 0) {
				itemintent.setFlags(
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				itemintent.setClass(this, LoginActivity.class);
				startActivity(itemintent);
			} else {
				layout_likes.setBackgroundResource(R.drawable.likesselect);
				itemintent.setFlags(
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				itemintent.setClass(this, MyLikes.class);
				startActivity(itemintent);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);
			}

		}else if(btn == R.id.layout_photos){
			// The title feature is requested before show, and the custom layout is set after show
			// so it replaces the AlertDialog's own content; the buttons are then looked up through
			// the dialog window, not the activity.
			final AlertDialog dialog = new AlertDialog.Builder(
					this).create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 除去标题
			dialog.show();
			dialog.setContentView(R.layout.dialog);// 自定义
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialog.setCanceledOnTouchOutside(true);
			take_cancel = (Button) dialogWindow.findViewById(R.id.take_cancel);
			take_cancel.setOnClickListener(new View.OnClickListener() {//取消按钮  
	
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
				
			});
			take_photos = (Button) dialogWindow.findViewById(R.id.take_photos);
			take_photos.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// All three dialog buttons reuse the captured itemintent and open TakePhotos
					// with no extra, so the same screen opens whichever is pressed.
					itemintent.setClass(TabMainBegin.this,
							TakePhotos.class);
					startActivity(itemintent);
					dialog.dismiss();
					
				}
				
			});
			album = (Button) dialogWindow.findViewById(R.id.album);
			album.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemintent.setClass(TabMainBegin.this,
							TakePhotos.class);
					startActivity(itemintent);
					dialog.dismiss();
				}
				
			});
			publish_text = (Button) dialogWindow.findViewById(R.id.publish_text);
			publish_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemintent.setClass(TabMainBegin.this,
							TakePhotos.class);
					startActivity(itemintent);
					dialog.dismiss();
				}
				
			});
			

		}
		
	

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}


	/**
	 * Rebuilding the bar on restart restores the highlight to tab_btn_index, undoing the repaint
	 * onClick did before navigating; for example, after tapping Likes from a screen whose index is
	 * layout_index, returning to it highlights the home tab again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		initToolBar();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}


	@Override
	protected void onResume() {

		super.onResume();
	}

}
