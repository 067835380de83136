/*
 * Binds a list of news maps to rows that show each title, and opens the detail screen with that
 * item's title and content when a row is tapped. getView stores each row's news map as the tag of
 * the row's layout. The single click listener reads the map back from the clicked view's tag to
 * fill the intent extras, so no position has to be tracked.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.activity.BaseActivity;
import com.raltedex.activity.NewsShowActivity;
import com.raltedex.entity.FHashMap;
import com.raltedex.share.gegevip.R;

import java.util.List;

/**
 * 用于显示新闻列表
 *
 */
public class BindNewsListAdapter extends ArrayAdapter<FHashMap>{
	private BaseActivity activity;
	
	public BindNewsListAdapter(Activity activity,List<FHashMap> newsList, ListView list) {
		super(activity, 0, newsList);
		// The cast means the caller must pass a BaseActivity; any other Activity throws
		// ClassCastException here.
		this.activity = (BaseActivity)activity;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		if (rowView == null) 
		{
			// Inflates only when the list has no recycled row to hand back; a reused row gets its
			// title and tag rebound below, so no old item carries over.
			rowView = activity.getLayoutInflater().inflate(R.layout.listnews_item, null);
		}
		
		final FHashMap news = this.getItem(position);
		
		TextView news_title = (TextView)rowView.findViewById(R.id.news_title);
		news_title.setText(news.get("title").toString());
		news_title.setTag(news);
		
		LinearLayout layout = (LinearLayout)rowView.findViewById(R.id.layout);
		// The tag is how the shared listener learns which item was tapped, since onClick receives
		// only the view.
		layout.setTag(news);
		layout.setOnClickListener(listener);

		return rowView;
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			FHashMap news = (FHashMap)v.getTag();
			Intent intent = new Intent();
			intent.putExtra("title", news.get("title").toString());
			intent.putExtra("content", news.get("content").toString());
            intent.setClass(activity, NewsShowActivity.class);
   			// REORDER_TO_FRONT brings a NewsShowActivity already in the task to the front instead
   			// of stacking a second copy.
   			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
		}
		
	};
}
