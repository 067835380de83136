/*
 * Tests posting a comment from DetailsComment. A logged-in user's comment appears first on the
 * share once the details screen resumes. A refused or unsent post toasts failure and keeps the
 * screen open, an empty text is refused with its own toast, and a logged-out user is sent to
 * login. commentCount asks the server directly for share 1's comment_count, so a refused post can
 * be shown to have stored nothing.
 */
package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.raltedex.AppTest;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTest {

	/**
	 * Opens the comment screen for share 1, passed as a string extra, types the text and taps add.
	 * It returns without waiting, so callers wait for any toast that comes after a server reply.
	 */
	private DetailsComment post(String text) {
		DetailsComment c = start(DetailsComment.class, new Intent().putExtra("share_id", "1"));
		((EditText) c.findViewById(R.id.commentsEdit)).setText(text);
		c.findViewById(R.id.addcomment).performClick();
		return c;
	}

	private int commentCount() throws Exception {
		return JSONReader.readJSON(app, server.url(), "{\"act\":\"share\",\"share_id\":1}").getJSONObject("item").getInt("comment_count");
	}

	@Test
	public void postedCommentShowsOnceBackOnTheShare() throws Exception {
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		// The details screen opens share 1 at position 0 with an empty ID list and starts with 2
		// comments.
		ActivityController<ShareListDetails> details = Robolectric.buildActivity(ShareListDetails.class,
				new Intent().putExtra("Tag", "1").putExtra("ID", 0).putExtra("sharelistitemSize", new ArrayList<String>())).setup();
		ShareListDetails a = details.get();
		waitFor(() -> ShareDetailsTest.comments(a).size() == 2);
		a.findViewById(R.id.comments_button).performClick();
		DetailsComment c = follow(a, DetailsComment.class);
		((EditText) c.findViewById(R.id.commentsEdit)).setText("新评论");
		c.findViewById(R.id.addcomment).performClick();
		waitFor(c::isFinishing);
		assertEquals("评论发布成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming makes the details screen load again. The wait needs both the
		// updated count text and a non-empty list before it checks that the new comment is on top.
		details.pause().resume();
		waitFor(() -> "3评论".equals(((TextView) a.findViewById(R.id.commentsCount)).getText().toString()) && ShareDetailsTest.comments(a).size() > 0);
		assertEquals(3, ShareDetailsTest.comments(a).size());
		assertEquals("新评论", ShareDetailsTest.comments(a).get(0));
	}

	@Test
	public void refusedOrUnsentCommentIsNotReportedAsPosted() throws Exception {
		// A wrong stored password makes the server refuse the post, so comment_count stays at 2.
		app.setUserInfo(1, "alice@example.com", "wrong", "alice", "", 1);
		DetailsComment c = post("好看");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("评论发布失败", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		assertEquals(2, commentCount());
		// Port 1 on the local host accepts no connection, so the second send fails too. Waiting
		// for 2 toasts separates its failure toast from the first one, which has the same text.
		app.getConfig().setProperty("server_url", "http://127.0.0.1:1/api");
		c.findViewById(R.id.addcomment).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("评论发布失败", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		DetailsComment c = post("");
		// The empty-text toast is checked without waiting, and the count stays at 2.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		assertEquals(2, commentCount());
	}

	@Test
	public void loggedOutOpensLogin() {
		// No user info is set, so the post counts as logged out.
		DetailsComment c = post("好看");
		assertEquals("请登陆后再发表评论", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.isFinishing());
	}
}
