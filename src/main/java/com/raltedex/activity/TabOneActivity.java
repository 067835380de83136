/*
 * Shows a tabbed screen that hosts a follow list and a personal centre inside one TabActivity,
 * with a five-item bottom bar that routes to the app's other screens. onCreate reads the "uid"
 * extra, builds both tab intents and hands them to setupIntent, so the intents must exist before
 * the tabs are added. The two radio buttons switch tabs by the tags that setupIntent registers and
 * swap their own backgrounds to show which is selected. onClick first clears every bottom-bar
 * highlight and then highlights or navigates for the tapped item. A uid of 0 sends the "my" and
 * "likes" items to LoginActivity, and the camera item opens a bottom dialog.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.MyActivityManager;

/**
 * 
 * 我们的tab页面
 */

public class TabOneActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{

	/**
	 * The camera dialog's buttons (take_photos, publish_text, take_cancel, album) are looked up
	 * again each time the dialog opens, so these fields hold the latest dialog's buttons.
	 */
	private Button album,more;
	private Button take_photos,publish_text,take_cancel;
	private TabHost mTabHost;
	private Intent mFollowIntent,mPersonCenterIntent;
	private RadioButton radio_button1,radio_button2;
	/**
	 * String form of the "uid" extra: passed to PersonCenter as "user_id" and to MainTabActivity
	 * as "uid", and parsed as an integer where 0 means no logged-in user.
	 */
	private String uid;
	private LinearLayout layout_index,layout_hotpage,layout_photos,layout_mys,layout_likes;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.tabone);
		// Because toString is used, any Serializable works here, for example an Integer 0 becomes
		// "0", which the later Integer.valueOf checks can parse.
		uid=getIntent().getSerializableExtra("uid").toString();
		layout_index=(LinearLayout)findViewById(R.id.layout_index);//首页覆盖
		layout_hotpage=(LinearLayout)findViewById(R.id.layout_hotpage);//热门覆盖
		layout_photos=(LinearLayout)findViewById(R.id.layout_photos);//相机覆盖
		layout_mys=(LinearLayout)findViewById(R.id.layout_mys);//我的覆盖
		layout_likes=(LinearLayout)findViewById(R.id.layout_likes);//喜欢覆盖
		
		layout_index.setBackgroundResource(R.drawable.homepageone);
		layout_hotpage.setBackgroundResource(R.drawable.hotpage);
		layout_photos.setBackgroundResource(R.drawable.camera);
		// Only the "my" item starts out with its selected drawable.
		layout_mys.setBackgroundResource(R.drawable.mypageselect);
		layout_likes.setBackgroundResource(R.drawable.likes);
		layout_index.setOnClickListener(this);
		layout_hotpage.setOnClickListener(this);
		layout_photos.setOnClickListener(this);
		layout_mys.setOnClickListener(this);
		layout_likes.setOnClickListener(this);
		// Both tab intents are created here because setupIntent reads them as tab content.
		mFollowIntent = new Intent(this,FollowActivity.class);
		mPersonCenterIntent = new Intent(this,PersonCenter.class);
		mPersonCenterIntent.putExtra("user_id", uid);
		radio_button1 = (RadioButton)findViewById(R.id.radio_button1);
		radio_button1.setOnCheckedChangeListener(this);
		radio_button2 = (RadioButton)findViewById(R.id.radio_button2);
		radio_button2.setOnCheckedChangeListener(this);
		setupIntent();
		
		more=(Button)findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TabOneActivity.this, MoreActivity.class);
				startActivity(intent);
				// Finishing means Back from MoreActivity does not return to this screen.
				finish();
			}
		});
		
	}	
	
	/**
	 * The tags "1_TAB" and "2_TAB" must match the ones onCheckedChanged passes to
	 * setCurrentTabByTag, and the first tab added becomes the current one.
	 */
	private void setupIntent() {
		mTabHost = this.getTabHost();
		mTabHost.addTab(buildTabSpec("1_TAB", R.string.zuire,R.drawable.ico_btn_left_select, mFollowIntent));
		mTabHost.addTab(buildTabSpec("2_TAB", R.string.zuixin,R.drawable.ico_btn_right_top, mPersonCenterIntent));
	}

	/**
	 * Label text and icon come from resource ids, and the tab's content is the activity that the
	 * given intent launches.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),
			 getResources().getDrawable(resIcon)).setContent(content);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The guard makes uncheck events do nothing, so only the newly checked button switches tab
		// and repaints both buttons.
		if (isChecked) {
			
			switch (buttonView.getId()) {
				case R.id.radio_button1:
					radio_button1.setBackgroundResource(R.drawable.ico_btn_left_select);
					radio_button2.setBackgroundResource(R.drawable.ico_btn_right_top);
					mTabHost.setCurrentTabByTag("1_TAB");
					break;
				case R.id.radio_button2:
					radio_button1.setBackgroundResource(R.drawable.ico_btn_left);
					radio_button2.setBackgroundResource(R.drawable.ico_btn_right_top_select);
					mTabHost.setCurrentTabByTag("2_TAB");
					break;

				default:
					break;
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		 int btn= v.getId();
		// Every item is first reset to its unselected drawable so that only one item appears
		// highlighted after the branches below; "my" resets to mypageone here, unlike the
		// mypageselect set in onCreate.
		layout_index.setBackgroundResource(R.drawable.homepageone);
		
		layout_hotpage.setBackgroundResource(R.drawable.hotpage);
		layout_photos.setBackgroundResource(R.drawable.camera);
		layout_mys.setBackgroundResource(R.drawable.mypageone);
		layout_likes.setBackgroundResource(R.drawable.likes);
		// Declared final so the camera dialog's listeners can reuse this same intent after onClick
		// returns.
		final Intent itemintent=new Intent();

         if(btn==R.id.layout_index){
        	 layout_index.setBackgroundResource(R.drawable.homepageoneselect);
           // REORDER_TO_FRONT brings an already running ButtonOne to the top of the task instead
           // of starting a second copy.
           itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
           itemintent.setClass(TabOneActivity.this,ButtonOne.class);
           startActivity(itemintent);	
           MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);
         }else if(btn==R.id.layout_hotpage){
           layout_hotpage.setBackgroundResource(R.drawable.hotpageselect);
           itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
           itemintent.setClass(TabOneActivity.this,MainTabActivity.class);
           itemintent.putExtra("uid", uid);
           startActivity(itemintent);
           MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);
         }else if(btn==R.id.layout_mys){
        	// uid must parse as an integer here; "0" routes to login instead of the personal page.
        	if(Integer.valueOf(uid)==0){
        		itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
        		itemintent.setClass(TabOneActivity.this,LoginActivity.class);
				startActivity(itemintent);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);
			}else{
				// With a logged-in user, the "my" item starts nothing and only restores its
				// highlight.
				layout_mys.setBackgroundResource(R.drawable.mypageselect);
        	}
         }else if(btn==R.id.layout_likes){
        	 if(Integer.valueOf(uid)==0){
        		 itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
        		 itemintent.setClass(TabOneActivity.this,LoginActivity.class);
        		 startActivity(itemintent);
        		 MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);
     		}else{
     			// A logged-in user gets the likes highlight and is sent to MyLikes.
     			layout_likes.setBackgroundResource(R.drawable.likesselect);
     	          itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
     	          itemintent.setClass(TabOneActivity.this,MyLikes.class);
     	          startActivity(itemintent);
     	         MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);
         	}
           
         }else if(btn==R.id.layout_photos){
             final AlertDialog dialog = new AlertDialog.Builder(this).create();  
             dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        	 // show comes before setContentView because AlertDialog installs its own layout when
        	 // first shown, which would replace a layout set earlier.
        	 dialog.show();
        	 
        	 dialog.setContentView(R.layout.dialog);
             Window dialogWindow = dialog.getWindow();
             // Bottom gravity anchors the dialog to the bottom of the screen like an action sheet.
             dialogWindow.setGravity(Gravity.BOTTOM);
             dialog.setCanceledOnTouchOutside(true);
             // The buttons live in the dialog's layout, so they are looked up through the dialog
             // window, not the activity.
             take_cancel=(Button)dialogWindow.findViewById(R.id.take_cancel);
             take_cancel.setOnClickListener(new View.OnClickListener(){

    			public void onClick(View v) {
    				dialog.dismiss();
    			}
    			
    		});
        	 take_photos=(Button)dialogWindow.findViewById(R.id.take_photos);
             take_photos.setOnClickListener(new View.OnClickListener(){

     			public void onClick(View v) {
     				// The photo, album and text buttons all start TakePhotos with the same intent
     				// and no extra to tell them apart.
     				itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
     	     		itemintent.setClass(TabOneActivity.this, TakePhotos.class);
     	     		startActivity(itemintent);
     				dialog.dismiss();
     			}
     			
     		});
             album=(Button)dialogWindow.findViewById(R.id.album);
             album.setOnClickListener(new View.OnClickListener(){

     			public void onClick(View v) {
     				itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
     	     		itemintent.setClass(TabOneActivity.this, TakePhotos.class);
     	     		startActivity(itemintent);
     				dialog.dismiss();
     			}
     			
     		});
             publish_text=(Button)dialogWindow.findViewById(R.id.publish_text);
             publish_text.setOnClickListener(new View.OnClickListener(){

            	 public void onClick(View v) {
            		 itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
     	     		itemintent.setClass(TabOneActivity.this, TakePhotos.class);
     	     		startActivity(itemintent);
     				dialog.dismiss();
     			}
     			
     		});
         }
          
	}
	
}
