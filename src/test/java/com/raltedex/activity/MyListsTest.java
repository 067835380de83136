/*
 * Checks the screens that list the current user's likes, their photos and the comments on their
 * shares, paging through them and refreshing them. Server-side counts come from the test server's
 * own lists, built with act before the screen opens. Shared helpers load the first and second
 * pages, pull down to refresh, and switch the server address through answer(...) to make replies
 * fail. Failure tests check that each failed load shows a toast, ends the running refresh and
 * leaves the list or page in place. A final test confirms that each empty list shows its own
 * message.
 */
package com.raltedex.activity;

import static com.raltedex.activity.PeopleTest.register;
import static com.raltedex.activity.PeopleTest.started;
import static com.raltedex.activity.SharesTest.ids;
import static com.raltedex.activity.SharesTest.tileFits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raltedex.AppTest;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyListsTest extends AppTest {

	/** The share ids of both pages of a thumbs act, as the server holds them. */
	private List<Integer> serverIds(String who, String act, int uid) throws Exception {
		List<Integer> r = new ArrayList<>();
		// Reads pages 1 and 2 as the user who, appending each item's share_id in the server's
		// order so the result can be compared tile for tile with the screen.
		for (int page = 1; page <= 2; page++) {
			JSONArray a = act(server, who, "act", act, "uid", uid, "page", page).getJSONArray("item");
			for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i).getInt("share_id"));
		}
		return r;
	}

	/** Waits for a thumbs screen's first page, taps its first tile, loads the second page with the footer. */
	private static List<Integer> twoPages(Activity a, int firstId) throws Exception {
		TryRefreshableView rv = a.findViewById(R.id.trymyRV);
		ViewGroup tiles = a.findViewById(R.id.thumbs_list);
		// The first page loads asynchronously, so no tile exists until it has been drawn.
		waitFor(() -> tiles.getChildCount() > 0);
		tiles.findViewWithTag("thumbs_0").performClick();
		// Tapping the first tile must open the detail screen with that share's id as the int extra
		// "Tag".
		assertEquals(firstId, started(a, ShareListDetails.class).getIntExtra("Tag", 0));
		// true pulls the footer, asking for the next page; a footer state back at 1 marks the load
		// as ended.
		pull(a, R.id.trymyRV, true);
		waitFor(() -> rv.mfooterRefreshState == 1);
		return ids(a);
	}

	/** Pulls a thumbs screen down: its first page again, with a new first tile drawn for the new first share. */
	private static void refreshed(Activity a, int firstId) throws Exception {
		ViewGroup tiles = a.findViewById(R.id.thumbs_list);
		// The pull only starts the reload, so the tile captured next is still the old one.
		pull(a, R.id.trymyRV, false);
		View before = tiles.findViewWithTag("thumbs_0");
		// 20 ids means the refresh replaced both pages with a single first page; a different view
		// object at tag thumbs_0 proves that the tile was redrawn rather than left over.
		waitFor(() -> ids(a).size() == 20 && ids(a).get(0) == firstId && tileFits(a, 0) && tiles.findViewWithTag("thumbs_0") != before);
	}

	@Test
	public void myLikesListTheServersLikesPageByPage() throws Exception {
		// These loops make 21 collect actions, skipping id 3 and every id with remainder 4 mod 6;
		// the likes list then holds 22 entries.
		for (int id = 1; id <= 26; id++) if (id % 6 != 4 && id != 3) act(server, "dave", "act", "share", "share_id", id, "act_2", "collect");
		app.setUserInfo(4, "dave@example.com", "dave123", "dave", "", 1);
		TabOneActivity home = start(TabOneActivity.class, new Intent().putExtra("uid", 4));
		home.findViewById(R.id.layout_likes).performClick();
		List<Integer> ids = serverIds("dave", "favlist", 0);
		// 22 entries fill two pages: 20 on the first and 2 on the second.
		assertEquals(22, ids.size());
		MyLikes likes = follow(home, MyLikes.class);
		assertEquals(ids, twoPages(likes, 26));
		// Collecting share 26 a second time takes it off the list, so the refreshed first page
		// must start at 25.
		act(server, "dave", "act", "share", "share_id", 26, "act_2", "collect");
		refreshed(likes, 25);
	}

	@Test
	public void myLikesErrorsFinishTheRefreshAndKeepThePage() throws Exception {
		for (int id = 1; id <= 26; id++) if (id % 6 != 4 && id != 3) act(server, "dave", "act", "share", "share_id", id, "act_2", "collect");
		app.setUserInfo(4, "dave@example.com", "dave123", "dave", "", 1);
		MyLikes likes = start(MyLikes.class, new Intent());
		TryRefreshableView rv = likes.findViewById(R.id.trymyRV);
		ViewGroup tiles = likes.findViewById(R.id.thumbs_list);
		waitFor(() -> tiles.getChildCount() > 0);
		// No reply arrives for the next footer load; exactly one toast is expected, and the footer
		// must still return to state 1.
		answer("");
		pull(likes, R.id.trymyRV, true);
		waitFor(() -> ShadowToast.shownToastCount() == 1 && rv.mfooterRefreshState == 1);
		// Restoring server_url undoes answer, so the same second page can be asked for again.
		app.getConfig().setProperty("server_url", server.url());
		pull(likes, R.id.trymyRV, true);
		// 22 ids after the retry show that the failed load did not skip the second page.
		waitFor(() -> rv.mfooterRefreshState == 1 && ids(likes).size() == 22);
		assertEquals(serverIds("dave", "favlist", 0), ids(likes));
		// A reply of {} lacks the list, so the pull-down shows the generic error and the header
		// state returns to 1.
		answer("{}");
		pull(likes, R.id.trymyRV, false);
		waitFor(() -> ShadowToast.shownToastCount() == 2 && rv.mRefreshState == 1);
		assertEquals("处理过程发生错误!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myPhotosListTheUsersSharesPageByPage() throws Exception {
		// dave's 4 earlier shares plus these 17 give the 21 ids asserted below, 43 being the
		// newest of them.
		for (int i = 0; i < 17; i++) act(server, "dave", "act", "addshare", "content", "d" + i);
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		List<Integer> ids = serverIds("alice", "photolist", 4);
		assertEquals(21, ids.size());
		MyPhotos photos = start(MyPhotos.class, new Intent().putExtra("uid", 4));
		assertEquals(ids, twoPages(photos, 43));
		// The new share becomes id 44 and must lead the refreshed first page.
		act(server, "dave", "act", "addshare", "content", "new");
		refreshed(photos, 44);
	}

	@Test
	public void myPhotosErrorsCloseTheDialogAndFinishTheRefresh() throws Exception {
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		// The first load gets a reply without fields; the error toast must appear and the progress
		// dialog must be gone.
		answer("{}");
		MyPhotos photos = start(MyPhotos.class, new Intent().putExtra("uid", 4));
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("处理过程发生错误!", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShown());
		TryRefreshableView rv = photos.findViewById(R.id.trymyRV);
		answer("");
		pull(photos, R.id.trymyRV, false);
		waitFor(() -> ShadowToast.shownToastCount() == 2 && rv.mRefreshState == 1);
	}

	@Test
	public void commentsOnMySharesListPageByPage() throws Exception {
		// Each [heart] tag is drawn as an image span, so the row's text holds U+FFFC in its place;
		// the newest comment, c10, comes first.
		for (int i = 0; i < 11; i++) act(server, "alice", "act", "addcomment", "share_id", 4, "content", "@dave: c" + i + " [heart]");
		app.setUserInfo(4, "dave@example.com", "dave123", "dave", "", 1);
		CommentMys c = start(CommentMys.class, new Intent());
		LinearLayout list = c.findViewById(R.id.LinearAdd);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals("alice", text(list.getChildAt(0), R.id.user_name));
		assertEquals("@dave: c10 \uFFFC", text(list.getChildAt(0), R.id.content));
		// scontent shows the text of the commented share, here share 4.
		assertEquals("好吃的早午餐", text(list.getChildAt(0), R.id.scontent));
		// One failing footer load comes before the real one, so nextPage also proves that the
		// failure skipped no rows.
		failNextPage(c, R.id.LinearAdd);
		PeopleTest.nextPage(c, list, 11);
		assertEquals("@dave: c0 \uFFFC", text(list.getChildAt(10), R.id.content));
	}

	@Test
	public void commentsOnMySharesEndEachFailedLoad() throws Exception {
		// The stored password is wrong, so the restored server answers without the list.
		app.setUserInfo(4, "dave@example.com", "old", "dave", "", 1);
		answer(""); // no reply
		CommentMys c = start(CommentMys.class, new Intent());
		TryRefreshableView rv = c.findViewById(R.id.RefreshableRV);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		pull(c, R.id.RefreshableRV, false);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		// A failure on a pull-down must still return the header state to 1.
		assertEquals(1, rv.mRefreshState);
		app.getConfig().setProperty("server_url", server.url()); // refuses the old password: a reply without the list
		pull(c, R.id.RefreshableRV, false);
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("处理过程发生错误!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rv.mRefreshState);
		assertFalse(dialogShown());
	}

	private static String toastOf(Class<? extends Activity> cls, Intent intent) throws Exception {
		// Waits for the first toast and then resets the record, so each call sees only the toast
		// of its own screen.
		start(cls, intent);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}

	@Test
	public void emptyListsSaySo() throws Exception {
		// Registers one user, u0, who gets uid 5 and follows no one, so each of that user's lists
		// is empty.
		register(server, 1, 0);
		app.setUserInfo(5, "u0@example.com", "u0123", "u0", "", 1);
		assertEquals("您暂时还未收藏任何商品", toastOf(MyLikes.class, new Intent()));
		assertEquals("您还未添加任何照片", toastOf(MyPhotos.class, new Intent().putExtra("uid", 5)));
		assertEquals("暂时还未有人评论您的分享", toastOf(CommentMys.class, new Intent()));
		assertEquals("您暂无关注的人", toastOf(FollowActivity.class, new Intent()));
	}
}
