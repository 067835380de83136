/*
 * Robolectric tests for the web-page activity and the news screens. They share the application and
 * local server set up by AppTest. UrlWebView loads the "url" extra and shows a loading dialog. The
 * main looper dismisses that dialog within six seconds, and destroying the activity also closes
 * it. The Back key steps through the WebView's history. ListNewsActivity shows the application's
 * news list, and its refresh button reloads that list from the server. A toast reports success or
 * failure, and the old rows stay in place while a refresh is running or after it fails. Tapping a
 * row opens NewsShowActivity with that item's title and content.
 */
package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.AppTest;
import com.raltedex.entity.FHashMap;
import com.raltedex.share.gegevip.R;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WebAndNewsTest extends AppTest {

	/**
	 * Reads the title of the row view at a child position. getChildAt only sees rows the ListView
	 * has already laid out, so the list must have had a layout pass first.
	 */
	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.news_title)).getText().toString();
	}

	/**
	 * Opens the news list with an empty Intent, so the list is built from whatever news the
	 * application already holds.
	 */
	private ListNewsActivity news() {
		return start(ListNewsActivity.class, new Intent());
	}

	@Test
	public void urlWebViewOpensUrlWithBackAndLoadingDialog() {
		String url = server.url().replace("/api", "/page/about");
		UrlWebView page = start(UrlWebView.class, new Intent().putExtra("url", url));
		WebView web = page.findViewById(R.id.webView);
		// Robolectric's WebView shadow records the URL without fetching it. This checks that the
		// activity loads exactly the extra it was given.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Idling six seconds of main-looper time runs any delayed tasks posted in that window. The
		// dialog being gone afterwards shows its dismissal happens within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(loading.isShowing());

		// Telling the shadow there is history makes Back call goBack once instead of finishing.
		// The separate back button must then finish the activity even though history is still
		// there.
		shadowOf(web).setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.webView_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void leavingTheWebPageEarlyClosesItsDialog() {
		ActivityController<UrlWebView> page = Robolectric.buildActivity(UrlWebView.class,
				new Intent().putExtra("url", server.url().replace("/api", "/page/about"))).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Tears the activity down before the loading delay has run out. The dialog must already be
		// closed at that point.
		page.pause().stop().destroy();
		assertFalse(loading.isShowing());
		// Lets any delayed dismissal still queued run after destroy. The test only passes if that
		// late task throws nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	@Test
	public void newsListShowsWhatInitBrought() throws Exception {
		// Running InitActivity fills the application's news list from the server. waitFor polls
		// until both items have arrived, because the fetch finishes off the main thread.
		start(InitActivity.class, new Intent());
		waitFor(() -> app.getRaltedexNewsList().size() == 2);
		ListView list = news().findViewById(R.id.news_list);
		// Idling gives the ListView its layout pass; without it getChildCount would still be 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		assertEquals("夏季搭配指南", title(list, 0));
		assertEquals("街拍活动开始了", title(list, 1));
	}

	@Test
	public void refreshLoadsNewslist() throws Exception {
		ListNewsActivity news = news();
		ListView list = news.findViewById(R.id.news_list);
		// Nothing has loaded the news yet in this test, so the list starts with no rows.
		assertEquals(0, list.getAdapter().getCount());
		news.findViewById(R.id.refresh_news).performClick();
		waitFor(() -> "更新完成!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getAdapter().getCount());
		// The refresh writes into the application's own list, not just into the adapter, so both
		// hold the two fetched items.
		assertEquals(2, app.getRaltedexNewsList().size());
	}

	@Test
	public void listLaidOutDuringRefreshKeepsItsRows() throws Exception {
		FHashMap old = new FHashMap();
		old.put("title", "旧闻");
		app.getRaltedexNewsList().add(old);
		// asked opens once the server has received the refresh request. reply holds the server's
		// answer back until the test releases it, so the test can lay the list out while the
		// refresh is still running.
		CountDownLatch asked = new CountDownLatch(1), reply = new CountDownLatch(1);
		answer(x -> {
			asked.countDown();
			try {
				reply.await();
			} catch (InterruptedException e) {
			}
			reply(x, "{\"newslist\":[{\"title\":\"新闻\"}]}");
		});
		ListNewsActivity news = news();
		ListView list = news.findViewById(R.id.news_list);
		shadowOf(Looper.getMainLooper()).idle();
		news.findViewById(R.id.refresh_news).performClick();
		asked.await();
		// A layout pass during the pending request must still show the old row. This means the
		// adapter's data is left untouched until the reply arrives; a ListView throws if the
		// adapter's count changes without a notification.
		list.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, list.getChildCount());
		assertEquals("旧闻", title(list, 0));
		reply.countDown();
		waitFor(() -> "更新完成!".equals(ShadowToast.getTextOfLatestToast()));
		// After the reply the adapter holds only the one new item, so a refresh replaces the old
		// rows rather than adding to them.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void failedRefreshKeepsTheNews() throws Exception {
		FHashMap old = new FHashMap();
		old.put("title", "旧闻");
		app.getRaltedexNewsList().add(old);
		// Nothing listens on port 1 of the loopback address, so the refresh request fails and the
		// error toast appears.
		app.getConfig().setProperty("server_url", "http://127.0.0.1:1/api");
		ListNewsActivity news = news();
		news.findViewById(R.id.refresh_news).performClick();
		waitFor(() -> "更新出错!".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = news.findViewById(R.id.news_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("旧闻", title(list, 0));
	}

	@Test
	public void rowOpensNewsWithTitleAndContent() throws Exception {
		ListNewsActivity news = news();
		news.findViewById(R.id.refresh_news).performClick();
		ListView list = news.findViewById(R.id.news_list);
		// Waiting for two laid-out rows covers both the fetch and the layout pass.
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.layout).performClick();
		NewsShowActivity show = follow(news, NewsShowActivity.class);
		assertEquals("街拍活动开始了", ((TextView) show.findViewById(R.id.news_title)).getText().toString());
		WebView content = show.findViewById(R.id.news_content);
		// The content is handed to the WebView as HTML data with a base URL, not loaded from a
		// URL, so the last loaded URL stays null.
		assertNull(shadowOf(content).getLastLoadedUrl());
		assertEquals("上传你的街拍，赢取好礼。", shadowOf(content).getLastLoadDataWithBaseURL().data);
	}
}
