/*
 * Drives the three waterfall share feeds, a grid variant, the hot tab host and the full-image
 * viewer through Robolectric against the test server. Most tests wait for a first page of 20
 * tiles, scroll or pull to a second page that brings the total to 26, then check for the last-page
 * toast and the extras sent to the share details screen. After answer, the configured server_url
 * serves the given unreadable body. Failure tests therefore switch server_url between that value
 * and server.url() so that a single page fails and is then fetched again.
 */
package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.TryRefreshableView;
import com.raltedex.water.LazyScrollView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BrowseSharesTest extends SharesTest {

	/** Scrolls a waterfall to page 2 and once more: all 26 shares show, then the last-page toast. */
	private void pageToTheEnd(Activity list, int first) throws Exception {
		// The first share ID tells the order apart: hot feeds start at share 1 and the new feed
		// starts at share 26.
		waitFor(() -> tiles(list).size() == 20);
		assertEquals(first, tiles(list).get(0).getFlowTag().getShareID());
		scrollToBottom(list);
		waitFor(() -> tiles(list).size() == 26);
		// The reset makes the assertion read only the toast from the third scroll, which finds no
		// further page.
		ShadowToast.reset();
		scrollToBottom(list);
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotFeedPagesToTheLastPageAndATileOpensTheShare() throws Exception {
		ShareList list = start(ShareList.class, new Intent());
		pageToTheEnd(list, 1); // share 1 has the most likes
		// Tile 21 is on page 2. The details intent carries its position as ID and every loaded
		// share ID, as strings, in sharelistitemSize, and its Tag equals the ID stored at that
		// position.
		tiles(list).get(21).performClick();
		Intent i = details(list);
		assertEquals(21, i.getIntExtra("ID", -1));
		ArrayList<String> ids = i.getStringArrayListExtra("sharelistitemSize");
		assertEquals(26, ids.size());
		assertEquals(ids.get(21), String.valueOf(i.getIntExtra("Tag", 0)));
		assertEquals(Arrays.asList("1", "9", "3", "2", "26"), ids.subList(0, 5));
	}

	@Test
	public void newFeedPagesToTheLastPage() throws Exception {
		pageToTheEnd(start(ShareListNew.class, new Intent()), 26);
	}

	@Test
	public void newFeedReloadsItsTopTilesWhenScrolledBack() throws Exception {
		// One extra posted share lets the new feed fill three pages of 20.
		post(34, "新衣服");
		ShareListNew list = start(ShareListNew.class, new Intent());
		// Each scroll waits for the previous page to load first, so pages 2 and 3 are requested
		// one at a time.
		for (int n : new int[] { 20, 40 }) {
			waitFor(() -> tiles(list).size() == n);
			scrollToBottom(list);
		}
		waitFor(() -> tiles(list).size() == 60);
		// Settling before measuring gives the scroll child its height with all 60 tiles laid out.
		settle();
		ScrollView sv = list.findViewById(R.id.waterfall_scroll);
		int end = sv.getChildAt(0).getHeight();
		// The view scrolls down to the end and back to the top in 50-pixel steps. The wait passes
		// only when every tile whose top lies inside the visible height has a bitmap again.
		for (int t = 0; t <= end; t += 50) sv.scrollTo(0, t);
		for (int t = end; t >= 0; t -= 50) sv.scrollTo(0, t);
		waitFor(() -> tiles(list).values().stream()
				.noneMatch(v -> v.getTop() < sv.getHeight() && ((BitmapDrawable) v.getDrawable()).getBitmap() == null));
	}

	@Test
	public void shareList2PagesAndGoesBack() throws Exception {
		ShareList2 list = start(ShareList2.class, new Intent());
		pageToTheEnd(list, 1);
		// The back button must finish the list screen.
		list.findViewById(R.id.shareList_back).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void aPageThatFailsOrIsAskedForTwiceStillLoads() throws Exception {
		answer("{}");
		// After answer, server_url points at the unreadable reply, so saving it as down lets each
		// loop pass fail exactly one page.
		String down = app.getConfig().getProperty("server_url");
		for (Class<? extends Activity> c : Arrays.asList(ShareList.class, ShareListNew.class, ShareList2.class)) {
			app.getConfig().setProperty("server_url", server.url());
			Activity list = start(c, new Intent());
			// The first page comes from the real server. The next page is sent to the unreadable
			// reply and must raise the error toast.
			waitFor(() -> tiles(list).size() == 20);
			app.getConfig().setProperty("server_url", down);
			ShadowToast.reset();
			scrollToBottom(list);
			waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
			app.getConfig().setProperty("server_url", server.url());
			// onBottom is called directly on the scroll view's listener, twice in a row. The wait
			// expects exactly 26 tiles, so the failed page must be fetched again and the repeated
			// call must leave one page loaded.
			LazyScrollView.OnScrollListener bottom = ReflectionHelpers.getField(list.findViewById(R.id.waterfall_scroll), "onScrollListener");
			bottom.onBottom();
			bottom.onBottom(); // reached again while that page still loads
			waitFor(() -> tiles(list).size() == 26);
		}
	}

	@Test
	public void bannerAdvertsOpenTheirTargets() throws Exception {
		// Banner positions 0 to 3 open, in order: the topic screen with id 1 and its name, a web
		// page at the server's /page/about, the category list and share details with Tag 3.
		for (Class<? extends Activity> c : Arrays.asList(ShareList.class, ShareListNew.class, ShareList2.class)) {
			Activity list = start(c, new Intent());
			AdapterView<?> banner = list.findViewById(R.id.gallery_share);
			waitFor(() -> banner.getAdapter() != null);
			banner.performItemClick(null, 0, 0);
			Intent topic = follow(list, IndexItemsDetails.class).getIntent();
			assertEquals(1, topic.getIntExtra("id", 0));
			assertEquals("夏日街拍", topic.getStringExtra("name"));
			banner.performItemClick(null, 1, 1);
			assertEquals(server.url().replace("/api", "/page/about"), shadowOf(list).getNextStartedActivity().getStringExtra("url"));
			banner.performItemClick(null, 2, 2);
			follow(list, ZhanShiList.class);
			banner.performItemClick(null, 3, 3);
			assertEquals(3, details(list).getIntExtra("Tag", 0));
			dotFollowsTheBanner(list);
		}
	}

	/** Swipes the banner to advert 3 and back to 1: the page dot follows. */
	private static void dotFollowsTheBanner(Activity list) throws Exception {
		AdapterView<?> banner = list.findViewById(R.id.gallery_share);
		View dot = list.findViewById(R.id.page_share);
		// Selecting positions 2 and then 0 must move the indicator's currentPage field, read by
		// reflection, to the same index.
		for (int page : new int[] { 2, 0 }) {
			banner.setSelection(page);
			waitFor(() -> ReflectionHelpers.<Integer>getField(dot, "currentPage") == page);
		}
	}

	@Test
	public void aBannerLeftBeforeItsDotMovesStaysQuiet() throws Exception {
		for (Class<? extends Activity> c : Arrays.asList(ShareList.class, ShareListNew.class, ShareList2.class, CopyOfShareList.class)) {
			// Each class, CopyOfShareList included, records the selected banner index in
			// toShowIndex. Nothing is asserted after destroy: the test passes as long as the
			// delayed dot update, run by settle after the 600 ms sleep, throws nothing.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, new Intent()).setup();
			AdapterView<?> banner = screen.get().findViewById(R.id.gallery_share);
			waitFor(() -> banner.getAdapter() != null);
			banner.setSelection(2);
			waitFor(() -> ReflectionHelpers.<Integer>getField(screen.get(), "toShowIndex") == 2);
			screen.destroy();
			Thread.sleep(600);
			settle(); // the dot's delayed update arrives after the screen is gone
		}
	}

	@Test
	public void copyOfShareListFillsItsGridAndPages() throws Exception {
		// This screen uses a grid inside a TryRefreshableView. pull with true pulls up for the
		// next page and pull with false pulls down to reload.
		CopyOfShareList list = start(CopyOfShareList.class, new Intent());
		waitGrid(list, 20);
		dotFollowsTheBanner(list); // once the page has set the banner's adverts
		assertTrue(list.findViewById(R.id.trymyRV).isShown());
		pull(list, R.id.trymyRV, true);
		// A footer refresh state of 1 shows that the pull-up has ended. The grid must reach 26
		// shares and the footer must be done.
		waitFor(() -> ids(list).size() == 26 && ((TryRefreshableView) list.findViewById(R.id.trymyRV)).mfooterRefreshState == 1);
		assertEquals(4, ((AdapterView<?>) list.findViewById(R.id.gallery_share)).getCount()); // adverts not repeated
		ShadowToast.reset();
		pull(list, R.id.trymyRV, true);
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		// Collecting share 26 raises it to position 1 in hot order once the pull-down reloads the
		// first 20.
		act(server, "alice", "act", "share", "act_2", "collect", "share_id", 26);
		pull(list, R.id.trymyRV, false);
		waitFor(() -> ids(list).size() == 20 && ids(list).get(1) == 26 && tileFits(list, 1));
		tapTile(list);
	}

	@Test
	public void copyOfShareListShowsAFailedPageAndLoadsItAgain() throws Exception {
		CopyOfShareList list = start(CopyOfShareList.class, new Intent());
		waitGrid(list, 20);
		TryRefreshableView rv = list.findViewById(R.id.trymyRV);
		// The unreadable reply makes the pull-up fail with the error toast and still end the
		// footer refresh. Restoring server_url then lets the same page load.
		answer("{}");
		pull(list, R.id.trymyRV, true);
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()) && rv.mfooterRefreshState == 1);
		app.getConfig().setProperty("server_url", server.url());
		pull(list, R.id.trymyRV, true);
		waitFor(() -> ids(list).size() == 26);
	}

	@Test
	public void hotTabsSwitchAndSearchOpensButtonTwo() throws Exception {
		// Radio buttons 1 to 3 select the tabs tagged 1_TAB to 3_TAB, and the search button opens
		// ButtonTwo.
		MainTabActivity main = start(MainTabActivity.class, new Intent().putExtra("uid", 0));
		main.findViewById(R.id.radio_button2).performClick();
		assertEquals("2_TAB", main.getTabHost().getCurrentTabTag());
		main.findViewById(R.id.radio_button3).performClick();
		assertEquals("3_TAB", main.getTabHost().getCurrentTabTag());
		main.findViewById(R.id.radio_button1).performClick();
		assertEquals("1_TAB", main.getTabHost().getCurrentTabTag());
		main.findViewById(R.id.search).performClick();
		follow(main, ButtonTwo.class);
	}

	@Test
	public void detailsZSShowsTheFullImageAndATapCloses() throws Exception {
		// The image URL replaces /api in the server URL with an image path. The viewer must show
		// it as a bitmap 212 pixels high, the height given in that path.
		String img = server.url().replace("/api", "/img/ph/200x212/share26.png");
		DetailsZS zs = start(DetailsZS.class, new Intent().putExtra("img", img));
		ImageView v = zs.findViewById(R.id.detailsImage);
		assertTrue(v.getDrawable() instanceof BitmapDrawable);
		assertEquals(212, ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight());
		v.performClick();
		assertTrue(zs.isFinishing());
	}

	@Test
	public void aFeedShowsTheErrorWhenTheServerIsDown() throws Exception {
		// With the server stopped, the very first load must toast the error.
		server.stop();
		start(ShareList.class, new Intent());
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
