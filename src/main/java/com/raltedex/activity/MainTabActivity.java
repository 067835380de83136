/*
 * Hosts three list screens (ShareList, ShareListNew, ZhanShiList2) as tabs in a TabHost. Three
 * radio buttons switch between the tabs and swap their own backgrounds to mark the selected one.
 * Five LinearLayouts form a bottom bar. A click on one resets all five backgrounds, highlights the
 * chosen one and usually starts another activity, then calls MyActivityManager's
 * removeAllActivityExceptOne with ButtonOne.class. The uid from the launching intent decides
 * whether the "mys" and "likes" entries open LoginActivity (uid 0) or their own screens, and the
 * photos entry opens a bottom dialog.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.MyActivityManager;

public class MainTabActivity  extends TabActivity implements OnCheckedChangeListener , OnClickListener{
	private LinearLayout layout_index;
	private LinearLayout layout_hotpage;
	private LinearLayout layout_photos;
	private LinearLayout layout_mys;
	private LinearLayout layout_likes;
	
	private TabHost mTabHost;
	private RadioButton radio_button1,radio_button2,radio_button3;
	private Intent mHotIntent;
	private Intent mNewIntent;
	private Intent mCategoryIntent;
	private ImageButton search;
	private Button take_cancel, take_photos, album, publish_text;
	/**
	 * Read once in onCreate from the "uid" extra; onClick treats 0 as the logged-out case.
	 */
	private int uid;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.maintabs);   
        mHotIntent = new Intent(this, ShareList.class);  
        mNewIntent = new Intent(this, ShareListNew.class);  
        mCategoryIntent = new Intent(this, ZhanShiList2.class);  
        // The extra goes through toString and then Integer.valueOf, so it must be present and
        // numeric; either an Integer or a numeric String works.
        uid=Integer.valueOf(getIntent().getSerializableExtra("uid").toString());
       
        search = (ImageButton)findViewById(R.id.search);
        
    	search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainTabActivity.this, ButtonTwo.class);
				MainTabActivity.this.startActivity(intent);
			}
		});
    	
    	layout_index = (LinearLayout)findViewById(R.id.layout_index);
    	layout_hotpage = (LinearLayout)findViewById(R.id.layout_hotpage);
    	layout_photos = (LinearLayout)findViewById(R.id.layout_photos);
    	layout_mys = (LinearLayout)findViewById(R.id.layout_mys);
    	layout_likes = (LinearLayout)findViewById(R.id.layout_likes);
    	// Initial bar state with hotpageselect on the hot-page entry; onClick later uses plain
    	// hotpage when it resets all five.
    	layout_index.setBackgroundResource(R.drawable.homepageone);
    	layout_hotpage.setBackgroundResource(R.drawable.hotpageselect);
    	layout_photos.setBackgroundResource(R.drawable.camera);
    	layout_mys.setBackgroundResource(R.drawable.mypageone);
    	layout_likes.setBackgroundResource(R.drawable.likes);
    	
    	layout_index.setOnClickListener(this);
    	layout_hotpage.setOnClickListener(this);
    	layout_photos.setOnClickListener(this);
    	layout_mys.setOnClickListener(this);
    	layout_likes.setOnClickListener(this);
    	
    	radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
    	radio_button1.setOnCheckedChangeListener(this);
    	
    	radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
    	radio_button2.setOnCheckedChangeListener(this);
    	
    	radio_button3 = (RadioButton) findViewById(R.id.radio_button3);
    	radio_button3.setOnCheckedChangeListener(this);
    	
    	// Must run after the three intents above are built, because each tab spec takes one of
    	// them as its content.
    	setupIntent();
    }
    
    private void setupIntent() {
    	this.mTabHost = getTabHost();
    	
    	// The tags "1_TAB" to "3_TAB" must match the strings passed to setCurrentTabByTag in
    	// onCheckedChanged, or the switch finds no tab.
    	mTabHost.addTab(buildTabSpec("1_TAB", R.string.zuire, R.drawable.ico_btn_left, mHotIntent));
    	mTabHost.addTab(buildTabSpec("2_TAB", R.string.zuixin, R.drawable.ico_btn_center, mNewIntent));
    	mTabHost.addTab(buildTabSpec("3_TAB", R.string.fenlei, R.drawable.ico_btn_right, mCategoryIntent));
	}
    
    /**
     * Chains newTabSpec, a label and icon from resource ids, and an Intent that the tab launches
     * as its content activity.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
    	return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), 
    			getResources().getDrawable(resIcon)).setContent(content);
	}
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also fires this callback, so returning here keeps the work to the button that
		// became checked.
		if(!isChecked){
			return;
		}
		// Each case gives its own button the _select drawable and the other two their plain one,
		// then shows the tab with the matching tag; for example, radio_button2 shows "2_TAB".
		switch(buttonView.getId()){
		case R.id.radio_button1:
			radio_button1.setBackgroundResource(R.drawable.ico_btn_left_select);
			radio_button2.setBackgroundResource(R.drawable.ico_btn_center);
			radio_button3.setBackgroundResource(R.drawable.ico_btn_right);
			mTabHost.setCurrentTabByTag("1_TAB");
			break;
		case R.id.radio_button2:
			radio_button1.setBackgroundResource(R.drawable.ico_btn_left);
			radio_button2.setBackgroundResource(R.drawable.ico_btn_center_select);
			radio_button3.setBackgroundResource(R.drawable.ico_btn_right);
			mTabHost.setCurrentTabByTag("2_TAB");
			break;
		case R.id.radio_button3:
			radio_button1.setBackgroundResource(R.drawable.ico_btn_left);
			radio_button2.setBackgroundResource(R.drawable.ico_btn_center);
			radio_button3.setBackgroundResource(R.drawable.ico_btn_right_select);
			mTabHost.setCurrentTabByTag("3_TAB");
			break;
		}
	}
    

	@Override
	public void onClick(View v) {
		int btn;
		btn = v.getId();
		
		// Final because the dialog button listeners below reuse this same intent after onClick
		// returns.
		final Intent itemintent = new Intent();
		// Clears every highlight first, so each case only needs to set the one it selects.
		layout_index.setBackgroundResource(R.drawable.homepageone);
    	layout_hotpage.setBackgroundResource(R.drawable.hotpage);
    	layout_photos.setBackgroundResource(R.drawable.camera);
    	layout_mys.setBackgroundResource(R.drawable.mypageone);
    	layout_likes.setBackgroundResource(R.drawable.likes);
    	
		switch (btn) {
		case R.id.layout_index:
			layout_index.setBackgroundResource(R.drawable.homepageoneselect);
			itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			itemintent.setClass(MainTabActivity.this, ButtonOne.class);
			startActivity(itemintent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);
			break;
		case R.id.layout_hotpage:
			// Only re-highlights this entry and starts no activity.
			layout_hotpage.setBackgroundResource(R.drawable.hotpageselect);
			break;
		case R.id.layout_mys:
			
			// A uid of 0 sends the user to LoginActivity without highlighting the entry.
			if(uid==0){
				itemintent.setClass(MainTabActivity.this, LoginActivity.class);
				startActivity(itemintent);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);

			}else{
				layout_mys.setBackgroundResource(R.drawable.mypageselect);
				
				itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				itemintent.setClass(MainTabActivity.this, TabOneActivity.class);
				// Passes the uid on so TabOneActivity gets the same value this activity received.
				itemintent.putExtra("uid", uid);
				startActivity(itemintent);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);

			}
			
			
	    	
			break;
		case R.id.layout_likes:
			if(uid==0){
				// This login path also sets FLAG_ACTIVITY_REORDER_TO_FRONT, unlike the one in the
				// mys case.
				itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				itemintent.setClass(MainTabActivity.this, LoginActivity.class);
				startActivity(itemintent);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);

			}else{
				layout_likes.setBackgroundResource(R.drawable.likesselect);
				itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				itemintent.setClass(MainTabActivity.this, MyLikes.class);
				startActivity(itemintent);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne(ButtonOne.class);

			}
			
			break;
		case R.id.layout_photos:
			// The dialog is built without builder content so that a custom layout can fill it.
			final AlertDialog dialog = new AlertDialog.Builder(MainTabActivity.this).create();
			// requestWindowFeature has to be called before show, because window features are fixed
			// once the window is shown.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// setContentView follows show because showing creates the AlertDialog's own layout,
			// which would otherwise replace the custom one; the findViewById calls below depend on
			// this layout.
			dialog.show();
			dialog.setContentView(R.layout.dialog);
			final Window dialogWindow = dialog.getWindow();

			// Places the dialog at the bottom of the screen, above the navigation bar.
			dialogWindow.setGravity(Gravity.BOTTOM);

			dialog.setCanceledOnTouchOutside(true);
			
			take_cancel = (Button)dialogWindow.findViewById(R.id.take_cancel);

			take_cancel.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			take_photos = (Button)dialogWindow.findViewById(R.id.take_photos);

			take_photos.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each of the three dialog buttons sets TakePhotos on the shared itemintent,
					// starts it and dismisses the dialog; no extra tells them apart.
					itemintent.setClass(
							MainTabActivity.this,
							TakePhotos.class);
					startActivity(itemintent);
					dialog.dismiss();
				}
			});
			
			album = (Button)dialogWindow.findViewById(R.id.album);

			album.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemintent.setClass(
							MainTabActivity.this,
							TakePhotos.class);
					startActivity(itemintent);
					dialog.dismiss();
				}
			});

			publish_text= (Button)dialogWindow.findViewById(R.id.publish_text);

			publish_text.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemintent.setClass(
							MainTabActivity.this,
							TakePhotos.class);
					startActivity(itemintent);
					dialog.dismiss();
				}
			});
			break;
		}
	}
}
