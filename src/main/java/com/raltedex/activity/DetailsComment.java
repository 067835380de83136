/*
 * Lets a logged-in user post a comment on one shared item. onCreate reads the item's share_id from
 * the intent and wires the two buttons. The send button checks login and non-empty text, stores
 * the text in comments and starts addComments, which posts the request and closes the screen on
 * success.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

/**
 * 评论界面
 */
public class DetailsComment extends BaseActivity {
	private Button comment_back; // 返回
	private Button addcomment;// 评价发表按钮
	private EditText commentsEdit;// 获取用户发表的信息
	private int share_id;
	// 存放用户获取的评论信息
	private String comments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailscomment);
		// 从上个页面获取数据
		share_id = Integer.valueOf((getIntent().getSerializableExtra("share_id"))
				.toString());
		// 初始化控件
		commentsEdit = (EditText) findViewById(R.id.commentsEdit);
		comment_back = (Button) findViewById(R.id.comment_back);
		comment_back.setOnClickListener(new comment_backOnClickListener());
		addcomment = (Button) findViewById(R.id.addcomment);
		addcomment.setOnClickListener(new addcommentOnClickListener());
	}

	class comment_backOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	/**
	 * 发表用户评价
	 */
	class addcommentOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 获取用户评价
			comments = commentsEdit.getText().toString();
			// 判断用户是否有用户ID
			if (raltedexApp.getUser_id() != 0) {
				// 判断获取用户的内容为空就是用户没有输入评论内容
				if (!"".equals(comments)) {
					// Only the exact empty string is rejected; text made only of spaces is still
					// sent.
					new addComments().execute();// 开始异步请求
				} else {
					Toast.makeText(DetailsComment.this, "请输入评论内容",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(DetailsComment.this, "请登陆后再发表评论",
						Toast.LENGTH_SHORT).show();
				final Intent intent = new Intent();
				intent.setClass(DetailsComment.this, LoginActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so the user has to open it
				// again after logging in.
				finish();
			}
		}

	}

	public class addComments extends AsyncTask<Integer, Void, Integer> {
		private static final int STATE_FINISH = 1;

		@Override
		protected Integer doInBackground(Integer... params) {
			final JSONObject req = new JSONObject();
			try {
				req.put("act", "addcomment");
				// The user is identified by password and email, alongside the item id and text
				// read from share_id and comments.
				req.put("pwd", raltedexApp.getUser_pwd());// 传用户密码
				req.put("share_id", share_id);// 传分享主题ID
				req.put("content", comments);// 传评论信息
				req.put("source", "来自android客户端");// 评论内容来源
				req.put("is_relay", 1);
				req.put("parent_id", 0);
				req.put("email", raltedexApp.getEmail());// 传用户登陆后的EMAIL
				JSONObject result = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);
				// Success needs a response whose return field is 1; optInt yields 0 when the field
				// is missing, and any exception also falls through to 0.
				if (result != null && result.optInt("return") == 1)
					return STATE_FINISH;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == STATE_FINISH) {
				Toast.makeText(DetailsComment.this, "评论发布成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// On failure the screen stays open with the typed text kept for another try.
				Toast.makeText(DetailsComment.this, "评论发布失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
