/*
 * Fills each coupon-comment row with the coupon title, the comment text, a member-name label and
 * the formatted time, reusing recycled rows. The title line collapses when there is no coupon
 * title.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raltedex.entity.YouhuiComment;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.PullToRefreshListView;

import java.util.List;

/**
 * 用于显示优惠券点评
 *
 */
public class BindYouhuiCommentListAdapter extends ArrayAdapter<YouhuiComment>{
	private Activity activity;
	
	public BindYouhuiCommentListAdapter(Activity activity,List<YouhuiComment> youhuiCommentList, PullToRefreshListView youhuiCommentListView) {
		super(activity, 0, youhuiCommentList);
		this.activity = activity;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		if (rowView == null) 
		{
			// A new row is inflated only when none is recycled; every view below is reset on each
			// call, so reused rows show no stale data.
			rowView = activity.getLayoutInflater().inflate(R.layout.youhui_comment_item, null);
		}
		
		YouhuiComment youhuiComment = this.getItem(position);
		
		TextView youhuiTitle = (TextView)rowView.findViewById(R.id.youhui_title);
		youhuiTitle.setText(youhuiComment.getYouhui_title());
		// Both branches set visibility explicitly, because a recycled row may have been hidden or
		// shown for an earlier comment; null and empty titles both collapse the line with GONE.
		if(youhuiComment.getYouhui_title()!=null && !"".equals(youhuiComment.getYouhui_title())){
			youhuiTitle.setVisibility(View.VISIBLE);
		}else{
			youhuiTitle.setVisibility(View.GONE);
		}
		
		TextView dp_content = (TextView)rowView.findViewById(R.id.dp_content);
		dp_content.setText(youhuiComment.getContent());
		
		TextView dp_user_name = (TextView)rowView.findViewById(R.id.dp_user_name);
		// String concatenation turns a null user name into the text "null" after the label, rather
		// than throwing.
		dp_user_name.setText("会员:" + youhuiComment.getUser_name());
		
		TextView dp_time = (TextView)rowView.findViewById(R.id.dp_time);
		dp_time.setText(youhuiComment.getCreate_time_format());
		
		return rowView;
	}
	
}
