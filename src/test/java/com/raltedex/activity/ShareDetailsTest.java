/*
 * Checks the share detail screen against the test server: stepping through the list it was opened
 * with, liking, following, comments paged in at the footer, the share chooser, the buy link, and
 * how failed loads and actions are reported. Each test starts the screen through open, which sends
 * the same extras a share list sends and waits until the share is bound. The checks then read the
 * views, the toasts and the activities it starts. The item helper asks the server for the share
 * directly, so a click's effect is checked on the server and not only in the view.
 */
package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltedex.AppTest;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareDetailsTest extends AppTest {

	/** Opens ShareListDetails as the lists do and waits until the share is shown. */
	private ShareListDetails open(int pos, String... ids) throws Exception {
		// Tag is the share id at pos, ID is pos and sharelistitemSize is the whole id list, so pos
		// must index ids. With no ids, Tag falls back to "4" and the list is empty, which is the
		// single-share case.
		ShareListDetails a = start(ShareListDetails.class, new Intent().putExtra("Tag", ids.length == 0 ? "4" : ids[pos])
				.putExtra("ID", pos).putExtra("sharelistitemSize", new ArrayList<>(Arrays.asList(ids))));
		// A non-empty like count is taken as the sign that the share's data has been bound to the
		// views.
		waitFor(() -> text(a, R.id.likes_count).length() > 0);
		return a;
	}

	private void login() {
		// Logs in as user 1; ownShareIsNotLiked opens share 1 as this user and expects the
		// own-share toast.
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
	}

	private static int icon(ShareListDetails a, int id) {
		// Gives the drawable resource the background was created from, so an icon can be compared
		// with an R.drawable constant.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The item of act share as alice sees it now. */
	private JSONObject item(int shareId) throws Exception {
		// Reads the share's state as the logged-in fixture user sees it on the server, independent
		// of what the screen shows.
		return act(server, "alice", "act", "share", "share_id", shareId).getJSONObject("item");
	}

	/**
	 * Depth-first walk that includes v itself; with View.NO_ID it collects every view that has no
	 * id.
	 */
	private static void views(View v, int id, List<View> out) {
		if (v.getId() == id) out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, out);
	}

	static List<String> comments(ShareListDetails a) {
		List<View> l = new ArrayList<>();
		// The texts come back in layout order and duplicates are kept, so a test can compare the
		// list size with the size of a HashSet built from it.
		views(a.findViewById(R.id.LinearAll), R.id.user_content, l);
		List<String> r = new ArrayList<>();
		for (View v : l) r.add(((TextView) v).getText().toString());
		return r;
	}

	/** The buy button of the share's goods image (its tag is the goods_url). */
	private static View buyButton(ShareListDetails a) {
		List<View> l = new ArrayList<>();
		views(a.findViewById(R.id.LinearAll), View.NO_ID, l);
		// Keeps only views whose tag is a String containing "/page/goods"; get(0) throws if no
		// such view exists.
		l.removeIf(v -> !(v.getTag() instanceof String && v.getTag().toString().contains("/page/goods")));
		return l.get(0);
	}

	/** Drags the footer up, as a user does at the bottom of the page, and waits for the load to end. */
	private static void pullFooter(ShareListDetails a) throws Exception {
		pull(a, R.id.RefreshableRV, true);
		// A footer state of 1 is taken to mean the load has finished and the footer is idle again.
		waitFor(() -> ((TryRefreshableView) a.findViewById(R.id.RefreshableRV)).mfooterRefreshState == 1);
	}

	@Test
	public void showsShareAndStepsThroughList() throws Exception {
		ShareListDetails a = open(0, "4", "3", "2");
		assertEquals("dave", text(a, R.id.userName));
		// The position text is pos + 1 and the list size, so the first of three ids reads "1  of
		// 3".
		assertEquals("1  of  3", text(a, R.id.dangQianID));
		a.findViewById(R.id.details_back).performClick();
		// Going back from the first share shows a toast and does not move.
		assertEquals("已经到最前一页", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.details_next).performClick();
		waitFor(() -> text(a, R.id.userName).equals("carol"));
		assertEquals("2  of  3", text(a, R.id.dangQianID));
		assertEquals("1喜欢", text(a, R.id.likes_count));
		a.findViewById(R.id.ShareUserImage).performClick();
		// The poster's avatar opens the user page with the poster's id, here 3 for the second
		// share.
		assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("user_id"));
		// Share images are tagged "imgsView:" plus the share id, so this taps the image of share
		// 3.
		a.findViewById(R.id.LinearAll).findViewWithTag("imgsView:3").performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("img").endsWith("/share3.png"));
	}

	@Test
	public void singleShareHidesStepping() throws Exception {
		ShareListDetails a = open(0);
		// With an empty id list the stepping bar is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.linear_vis).getVisibility());
		a.findViewById(R.id.backDetails).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void likeAddsAndRemoves() throws Exception {
		login();
		ShareListDetails a = open(0);
		// Share 4 starts with no likes, so one click gives 1 and a second click gives 0; the icon
		// and the server's is_collect_share follow each step.
		assertEquals("0喜欢", text(a, R.id.likes_count));
		a.findViewById(R.id.likes_button).performClick();
		waitFor(() -> text(a, R.id.likes_count).equals("1喜欢"));
		assertEquals(R.drawable.ico_collect, icon(a, R.id.likes_button));
		assertEquals(1, item(4).getInt("is_collect_share"));
		a.findViewById(R.id.likes_button).performClick();
		waitFor(() -> text(a, R.id.likes_count).equals("0喜欢"));
		assertEquals(R.drawable.ico_collect0, icon(a, R.id.likes_button));
		assertEquals(0, item(4).getInt("is_collect_share"));
	}

	@Test
	public void ownShareIsNotLiked() throws Exception {
		login();
		ShareListDetails a = open(0, "1");
		a.findViewById(R.id.likes_button).performClick();
		assertEquals("这是您分享的物品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followSaysTheNewState() throws Exception {
		login();
		ShareListDetails a = open(0);
		// The follow icon and the toast both report the state reached after the click: added on
		// the first click, removed on the second.
		assertEquals(R.drawable.guanzhu_uncollect, icon(a, R.id.buttonGuanZhu));
		a.findViewById(R.id.buttonGuanZhu).performClick();
		waitFor(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.guanzhu_collect, icon(a, R.id.buttonGuanZhu));
		assertEquals(1, item(4).getInt("is_follow_user"));
		a.findViewById(R.id.buttonGuanZhu).performClick();
		waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.guanzhu_uncollect, icon(a, R.id.buttonGuanZhu));
	}

	@Test
	public void likeAndFollowActOnTheShareShown() throws Exception {
		login();
		// After stepping to share 3, which already has one like, the like and follow must land on
		// share 3 (2 likes, followed) and leave share 4 at 0.
		ShareListDetails a = open(0, "4", "3");
		a.findViewById(R.id.details_next).performClick();
		waitFor(() -> text(a, R.id.userName).equals("carol"));
		a.findViewById(R.id.likes_button).performClick();
		waitFor(() -> text(a, R.id.likes_count).equals("2喜欢"));
		a.findViewById(R.id.buttonGuanZhu).performClick();
		// The follow click only shows a toast, so any toast marks the end of that request.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(2, item(3).getInt("collect_count"));
		assertEquals(1, item(3).getInt("is_follow_user"));
		assertEquals(0, item(4).getInt("collect_count"));
		assertEquals(0, item(4).getInt("is_follow_user"));
	}

	@Test
	public void loggedOutOpensLogin() throws Exception {
		ShareListDetails a = open(0, "2");
		// getNextStartedActivity consumes the start, so each loop turn checks the start caused by
		// its own click.
		for (int id : new int[] { R.id.likes_button, R.id.buttonGuanZhu, R.id.comments_button }) {
			a.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		buyButton(a).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commentsPageToTheLastWithoutRepeats() throws Exception {
		// 25 distinct comments are seeded. The first load shows 10 and each footer pull adds a
		// page: 20, then 25, then nothing but the no-more toast. 25 distinct texts and 25 views
		// prove no page came twice.
		for (int i = 1; i <= 25; i++)
			act(server, "bob", "act", "addcomment", "share_id", 4, "content", "c" + i);
		ShareListDetails a = open(0);
		assertEquals(10, comments(a).size());
		pullFooter(a);
		assertEquals(20, comments(a).size());
		assertEquals("25评论", text(a, R.id.commentsCount));
		pullFooter(a);
		pullFooter(a);
		assertEquals("没有更多评论", ShadowToast.getTextOfLatestToast());
		assertEquals(25, new HashSet<>(comments(a)).size());
		assertEquals(25, comments(a).size());
	}

	@Test
	public void failedLoadsAndActsSaySo() throws Exception {
		for (int i = 1; i <= 11; i++)
			act(server, "bob", "act", "addcomment", "share_id", 4, "content", "c" + i);
		login();
		ShareListDetails a = open(0, "4", "3");
		// The reply has neither the share item nor the comment list. Resetting the toasts makes
		// the next assertion see only the toast from this pull.
		answer("{\"share_comments\":{}}"); // no share item, no comment list
		ShadowToast.reset();
		pullFooter(a);
		assertEquals("处理过程发生错误!", ShadowToast.getTextOfLatestToast());
		app.getConfig().setProperty("server_url", server.url());
		// 11 comments were seeded, so more than 10 shown means the page that failed was loaded on
		// this pull.
		pullFooter(a); // the failed comment page is asked for again
		assertTrue(comments(a).size() > 10);
		answer("{\"share_comments\":{}}");
		ShadowToast.reset();
		a.findViewById(R.id.likes_button).performClick();
		// shownToastCount counts from the reset, so each wait pins exactly one new toast. A failed
		// like has its own text, while a failed follow and a failed step to the next share both
		// show the generic error.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.buttonGuanZhu).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("处理过程发生错误!", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.details_next).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("处理过程发生错误!", ShadowToast.getTextOfLatestToast());
		// None of the failures leaves a dialog open.
		assertFalse(dialogShown());
	}

	@Test
	public void shareButtonOpensTheShareChooser() throws Exception {
		ShareListDetails a = open(0);
		a.findViewById(R.id.fenxiang_button).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the text intent; its EXTRA_TEXT begins with the poster's name and the
		// share's content.
		String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("dave的分享：好吃的早午餐"));
	}

	@Test
	public void buyOpensTheGoodsPage() throws Exception {
		login();
		ShareListDetails a = open(0, "2");
		buyButton(a).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(UrlWebView.class.getName(), web.getComponent().getClassName());
		// Once logged in, the buy button opens the web view on the server's goods page for share
		// 2. Its URL is derived by replacing "/api" with "/page/goods2" in the server URL.
		assertEquals(server.url().replace("/api", "/page/goods2"), web.getStringExtra("url"));
	}
}
