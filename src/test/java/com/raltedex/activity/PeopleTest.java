/*
 * Checks the screens built around people: a user's page, the followed feed, the experts list, the
 * fans list and the follow buttons in their rows. Static helpers register extra users on the test
 * server, read who follows whom from the server, consume started intents and page lists to their
 * second page; MyListsTest reuses some of them. Failure tests switch server_url through
 * answer(...) and restore it with the server's own url. They check that every failed load shows
 * the error toast, ends the refresh, closes the dialog and skips no page. Follow buttons flip
 * their label at once and must flip back when the request fails.
 */
package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedex.AppTest;
import com.raltedex.server.StubServer;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

public class PeopleTest extends AppTest {

	/** Registers users u0..u(n-1) (uids 5..); each follows uid unless it is 0. */
	static void register(StubServer s, int n, int uid) throws Exception {
		for (int i = 0; i < n; i++) {
			act(s, "x", "act", "register", "email", "u" + i + "@example.com", "password", "u" + i + "123", "user_name", "u" + i);
			if (uid > 0) act(s, "u" + i, "act", "followuser", "uid", uid);
		}
	}

	/** Loads the list's second page with the footer and waits for its rows. */
	static void nextPage(Activity a, LinearLayout list, int rows) throws Exception {
		// Precondition: exactly one full first page of 10 rows, so rows is the total after the
		// second page.
		assertEquals(10, list.getChildCount());
		pull(a, R.id.RefreshableRV, true);
		waitFor(() -> list.getChildCount() == rows);
	}

	/** The uids that follow uid, as the server holds them. */
	List<Integer> fansOf(int uid) throws Exception {
		List<Integer> r = new ArrayList<>();
		// optJSONArray gives null when the reply has no item array, and the loop guard then
		// returns an empty list.
		JSONArray a = act(server, "alice", "act", "fanslist", "uid", uid).optJSONArray("item");
		for (int i = 0; a != null && i < a.length(); i++) r.add(a.getJSONObject(i).getInt("uid"));
		return r;
	}

	static Intent started(Activity a, Class<?> cls) {
		// Consumes the next started intent, fails if it targets another class, and returns it so
		// its extras can be checked.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Checks a user's page (PersonCenter or MasterDetail) of dave, who has 11 shares: header, two pages, taps. */
	static void davesPage(Activity p) throws Exception {
		LinearLayout list = p.findViewById(R.id.LinearAdd);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals("dave", text(p, R.id.user_name));
		// One fan, alice from daveHasTwoPages; 11 shares, being 4 earlier ones plus 7 added.
		assertEquals("1", text(p, R.id.fans_count));
		assertEquals("11", text(p, R.id.photos_count));
		assertEquals("1", text(p, R.id.liked_count));
		// The newest share, d6, leads the list; after the second page the oldest share, id 4, sits
		// in row 10.
		assertTrue(text(list.getChildAt(0), R.id.list_content).startsWith("d6 "));
		nextPage(p, list, 11);
		assertEquals("好吃的早午餐", text(list.getChildAt(10), R.id.list_content));
		list.getChildAt(10).performClick();
		assertEquals("4", started(p, ShareListDetails.class).getExtras().get("Tag").toString());
		p.findViewById(R.id.fans).performClick();
		assertEquals("4", started(p, FansList.class).getExtras().get("uid").toString());
		p.findViewById(R.id.goods_count).performClick();
		Intent goods = started(p, MyPhotos.class);
		assertEquals("4", goods.getExtras().get("uid").toString());
		// goods_count and photos both open MyPhotos for uid 4; only goods_count adds the goods
		// extra set to 1.
		assertEquals(1, goods.getIntExtra("goods", 0));
		p.findViewById(R.id.photos).performClick();
		assertEquals("4", started(p, MyPhotos.class).getExtras().get("uid").toString());
	}

	/** dave (4 seed shares) gets 7 more and alice as a fan. */
	void daveHasTwoPages() throws Exception {
		// With 11 shares, dave's list needs exactly one row from a second page.
		for (int i = 0; i < 7; i++) act(server, "dave", "act", "addshare", "content", "d" + i + " [smile]");
		act(server, "alice", "act", "followuser", "uid", 4);
	}

	@Test
	public void authorsPageShowsTheUserAndTheirSharesPageByPage() throws Exception {
		daveHasTwoPages();
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		ShareListDetails d = start(ShareListDetails.class, new Intent().putExtra("Tag", "4").putExtra("ID", 0)
				.putExtra("sharelistitemSize", new ArrayList<>(List.of("4"))));
		// The author image gets its tag "4", dave's uid, only after the share has loaded, so
		// clicking it earlier would open no page.
		waitFor(() -> "4".equals(d.findViewById(R.id.ShareUserImage).getTag()));
		d.findViewById(R.id.ShareUserImage).performClick();
		davesPage(follow(d, PersonCenter.class));
	}

	@Test
	public void myPageHasTheFollowedFeedAndMyProfile() throws Exception {
		// dave follows uid 1, so his feed holds 10 rows first and 18 after the second page, with
		// that user's share last.
		act(server, "dave", "act", "followuser", "uid", 1);
		app.setUserInfo(4, "dave@example.com", "dave123", "dave", "", 1);
		TabOneActivity t = start(TabOneActivity.class, new Intent().putExtra("uid", 4));
		ShadowTabHost tabs = shadowOf(t.getTabHost());
		assertEquals("1_TAB", t.getTabHost().getCurrentTabTag());
		t.findViewById(R.id.radio_button2).performClick();
		assertEquals("2_TAB", t.getTabHost().getCurrentTabTag());

		// Each tab's screen is started here from its tab spec's intent and checked separately.
		FollowActivity f = start(FollowActivity.class, shadowOf(tabs.getSpecByTag("1_TAB")).getContentAsIntent());
		LinearLayout list = f.findViewById(R.id.followlist);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals("bob", text(list.getChildAt(0), R.id.user_name));
		nextPage(f, list, 18);
		assertEquals("alice", text(list.getChildAt(17), R.id.user_name));
		assertTrue(text(list.getChildAt(17), R.id.list_content).startsWith("周末的街拍"));
		list.getChildAt(17).performClick();
		// The feed passes the share id to the detail screen as a String extra.
		assertEquals("1", started(f, ShareListDetails.class).getStringExtra("Tag"));

		PersonCenter p = start(PersonCenter.class, shadowOf(tabs.getSpecByTag("2_TAB")).getContentAsIntent());
		waitFor(() -> text(p, R.id.user_name).equals("dave"));

		t.findViewById(R.id.more).performClick();
		started(t, MoreActivity.class);
		// The more button both starts MoreActivity and finishes the tab screen.
		assertTrue(t.isFinishing());
	}

	/** The first load and a pull-down get a reply without its fields; with the server back, a failed next page is tried again. */
	private void failThenRetry(Activity a, int listId, int rows, String url) throws Exception {
		TryRefreshableView rv = a.findViewById(R.id.RefreshableRV);
		// The first load gets a reply without fields; the toast record is then reset so the next
		// wait cannot pass on this same toast.
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogShown());
		ShadowToast.reset();
		pull(a, R.id.RefreshableRV, false);
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
		// The refresh started by the pull must end, at header state 1, even though the reply
		// failed.
		assertEquals(1, rv.mRefreshState);
		// With the server back, a pull loads page one; after one failing footer load, a second
		// footer pull must bring the list to rows.
		app.getConfig().setProperty("server_url", url);
		pull(a, R.id.RefreshableRV, false);
		failNextPage(a, listId);
		pull(a, R.id.RefreshableRV, true);
		LinearLayout list = a.findViewById(listId);
		waitFor(() -> list.getChildCount() == rows);
	}

	@Test
	public void failedLoadsShowTheErrorEndTheRefreshAndSkipNoPage() throws Exception {
		daveHasTwoPages();
		act(server, "dave", "act", "followuser", "uid", 1);
		app.setUserInfo(4, "dave@example.com", "dave123", "dave", "", 1);
		// Saved before answer changes server_url, and the failing address is saved after it, so
		// each screen can start failing and then be restored.
		String url = server.url();
		answer("{}");
		String bad = app.getConfig().getProperty("server_url");
		failThenRetry(start(FollowActivity.class, new Intent()), R.id.followlist, 18, url);
		app.getConfig().setProperty("server_url", bad);
		failThenRetry(start(PersonCenter.class, new Intent().putExtra("user_id", "4")), R.id.LinearAdd, 11, url);
		app.getConfig().setProperty("server_url", bad);
		failThenRetry(start(MasterDetail.class, new Intent().putExtra("uid", "4").putExtra("Uname", "dave")), R.id.LinearAdd, 11, url);
	}

	@Test
	public void expertsListPagesAndOpensAnExpertsPage() throws Exception {
		// Eight more users next to the four earlier ones give the 12 experts asserted below, u7
		// last and dave in row 2.
		register(server, 8, 0);
		daveHasTwoPages();
		app.setUserInfo(3, "carol@example.com", "carol123", "carol", "", 1);
		MasterList m = start(MasterList.class, new Intent());
		LinearLayout list = m.findViewById(R.id.masterList);
		waitFor(() -> list.getChildCount() > 0);
		nextPage(m, list, 12);
		assertEquals("u7", text(list.getChildAt(11), R.id.fans_name));
		assertEquals("dave", text(list.getChildAt(2), R.id.fans_name));
		list.getChildAt(2).performClick();
		MasterDetail d = follow(m, MasterDetail.class);
		assertEquals("dave", text(d, R.id.masterTopText));
		davesPage(d);
	}

	@Test
	public void expertFollowButtonFollowsAndUnfollows() throws Exception {
		app.setUserInfo(3, "carol@example.com", "carol123", "carol", "", 1);
		MasterList m = start(MasterList.class, new Intent());
		LinearLayout list = m.findViewById(R.id.masterList);
		waitFor(() -> list.getChildCount() > 0);
		// Rows whose user is already followed show the unfollow label from the start.
		assertEquals("取消关注", text(list.getChildAt(0), R.id.fans_follow)); // carol follows alice in the seed
		TextView button = list.getChildAt(1).findViewById(R.id.fans_follow);
		button.performClick();
		// The label flips as soon as it is tapped, before the server answers; the fans list of uid
		// 2 then confirms the change.
		assertEquals("取消关注", button.getText().toString());
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fansOf(2).contains(3));
		ShadowToast.reset();
		button.performClick();
		assertEquals("加关注", button.getText().toString());
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fansOf(2).contains(3));
	}

	@Test
	public void expertsListReportsFailuresAndUndoesAFailedFollow() throws Exception {
		register(server, 8, 0);
		app.setUserInfo(3, "carol@example.com", "carol123", "carol", "", 1);
		MasterList m = start(MasterList.class, new Intent());
		LinearLayout list = m.findViewById(R.id.masterList);
		waitFor(() -> list.getChildCount() == 10);
		assertEquals("carol", text(list.getChildAt(2), R.id.fans_name));
		TextView own = list.getChildAt(2).findViewById(R.id.fans_follow);
		own.performClick(); // the server refuses a follow of oneself
		waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		// The refused follow must flip the label back.
		assertEquals("加关注", own.getText().toString());
		failsAndLoadsAgain(m, R.id.masterList, list.getChildAt(1).findViewById(R.id.fans_follow), 12);
	}

	/**
	 * With every reply unreadable, a follow tap and a next-page pull each show an error and leave no dialog; with
	 * the server back, a next page that failed is loaded by the next pull, bringing the list to rows.
	 */
	private void failsAndLoadsAgain(Activity a, int listId, TextView follow, int rows) throws Exception {
		// {} answers every request, so both the follow tap and the footer pull fail.
		answer("{}");
		failFollow(follow);
		pull(a, R.id.RefreshableRV, true);
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogShown());
		// Restoring the server before failNextPage gives one failed footer load and then a real
		// one, which must add the second page.
		app.getConfig().setProperty("server_url", server.url());
		failNextPage(a, listId);
		LinearLayout list = a.findViewById(listId);
		pull(a, R.id.RefreshableRV, true);
		waitFor(() -> list.getChildCount() == rows);
	}

	/** Taps a follow button whose request fails: an error toast, and the button shows its former state again. */
	private static void failFollow(TextView button) throws Exception {
		// The label is read before tapping, because the tap flips it immediately and only a
		// failure flips it back.
		String before = button.getText().toString();
		button.performClick();
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, button.getText().toString());
		ShadowToast.reset();
	}

	/** Registers 11 fans of dave (uid 4) and opens his fans list as alice, waiting for its first page of 10. */
	private FansList openDavesFansAsAlice() throws Exception {
		// Fans u0..u10 get uids 5..15; the newest fan, u10, is listed first and u0 arrives on the
		// second page.
		register(server, 11, 4);
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		FansList f = start(FansList.class, new Intent().putExtra("uid", "4"));
		LinearLayout list = f.findViewById(R.id.fansList);
		waitFor(() -> list.getChildCount() == 10);
		return f;
	}

	@Test
	public void fansListPagesAndEachRowFollowsThatFan() throws Exception {
		FansList f = openDavesFansAsAlice();
		LinearLayout list = f.findViewById(R.id.fansList);
		assertEquals("u10", text(list.getChildAt(0), R.id.fans_name));
		nextPage(f, list, 11);
		assertEquals("u0", text(list.getChildAt(10), R.id.fans_name));
		TextView button = list.getChildAt(10).findViewById(R.id.fans_follow);
		button.performClick();
		assertEquals("取消关注", button.getText().toString());
		// Row 10 is u0, uid 5, so following it must make alice (uid 1) a fan of uid 5.
		waitFor(() -> fansOf(5).contains(1));
		button.performClick();
		assertEquals("加关注", button.getText().toString());
		waitFor(() -> !fansOf(5).contains(1));
	}

	@Test
	public void fansListReportsFailuresAndUndoesAFailedFollow() throws Exception {
		FansList f = openDavesFansAsAlice();
		LinearLayout list = f.findViewById(R.id.fansList);
		failsAndLoadsAgain(f, R.id.fansList, list.getChildAt(0).findViewById(R.id.fans_follow), 11);
	}

	@Test
	public void followAfterASecondPageActsOnTheTappedRowsUser() throws Exception {
		FansList f = openDavesFansAsAlice();
		LinearLayout fans = f.findViewById(R.id.fansList);
		nextPage(f, fans, 11);
		// Row 1 is u9, uid 14, and row 10 is u0, uid 5; both follows must reach their own row's
		// user after the second page was added.
		fans.getChildAt(1).findViewById(R.id.fans_follow).performClick();
		TextView last = fans.getChildAt(10).findViewById(R.id.fans_follow);
		last.performClick();
		assertEquals("取消关注", last.getText().toString());
		waitFor(() -> fansOf(14).contains(1) && fansOf(5).contains(1));

		app.setUserInfo(3, "carol@example.com", "carol123", "carol", "", 1);
		MasterList m = start(MasterList.class, new Intent());
		LinearLayout experts = m.findViewById(R.id.masterList);
		waitFor(() -> experts.getChildCount() > 0);
		// 4 earlier users plus 11 registered give 15 experts; rows 3 and 14 must act on uids 5 and
		// 15.
		nextPage(m, experts, 15);
		experts.getChildAt(3).findViewById(R.id.fans_follow).performClick();
		last = experts.getChildAt(14).findViewById(R.id.fans_follow);
		last.performClick();
		assertEquals("取消关注", last.getText().toString());
		waitFor(() -> fansOf(5).contains(3) && fansOf(15).contains(3));
	}

	@Test
	public void loggedOutUsersAreAskedToLogInBeforeFollowing() throws Exception {
		// No user is set, so a follow tap asks for a log-in and starts LoginActivity instead.
		MasterList m = start(MasterList.class, new Intent());
		LinearLayout list = m.findViewById(R.id.masterList);
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(1).findViewById(R.id.fans_follow).performClick();
		assertEquals("请先登录再添加关注", ShadowToast.getTextOfLatestToast());
		started(m, LoginActivity.class);

		FansList f = start(FansList.class, new Intent().putExtra("uid", "1"));
		LinearLayout fans = f.findViewById(R.id.fansList);
		waitFor(() -> fans.getChildCount() > 0);
		// On the fans list of uid 1 with no one logged in, the first row's button gets no click
		// listener at all.
		assertFalse(fans.getChildAt(0).findViewById(R.id.fans_follow).hasOnClickListeners());
	}

	@Test
	public void aFailedNextPageAddsNoRows() throws Exception {
		register(server, 8, 0);
		daveHasTwoPages();
		act(server, "dave", "act", "followuser", "uid", 1);
		app.setUserInfo(4, "dave@example.com", "dave123", "dave", "", 1);
		// Each screen gets one failing footer load; failNextPage checks that it adds no rows.
		failNextPage(start(MasterList.class, new Intent()), R.id.masterList);
		failNextPage(start(PersonCenter.class, new Intent().putExtra("user_id", "4")), R.id.LinearAdd);
		failNextPage(start(MasterDetail.class, new Intent().putExtra("uid", "4").putExtra("Uname", "dave")), R.id.LinearAdd);
		failNextPage(start(FollowActivity.class, new Intent()), R.id.followlist);
	}

	/** A pull-down on a screen whose list is empty: the refresh ends once the (empty) answer is in. */
	private static void pullOnEmpty(Activity a) throws Exception {
		TryRefreshableView rv = a.findViewById(R.id.RefreshableRV);
		// The first toast is the empty-list message from the initial load.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		pull(a, R.id.RefreshableRV, false);
		// State 4 is set at once by the pull; only after the empty answer's toast does it return
		// to 1.
		assertEquals(4, rv.mRefreshState);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(1, rv.mRefreshState);
		ShadowToast.reset();
	}

	@Test
	public void aPullOnAnEmptyListEndsTheRefresh() throws Exception {
		register(server, 1, 0);
		pullOnEmpty(start(PersonCenter.class, new Intent().putExtra("user_id", "5")));
		pullOnEmpty(start(MasterDetail.class, new Intent().putExtra("uid", "5").putExtra("Uname", "u0")));
		// uid 5 has no shares and uid 3 has no fans, so each of these screens opens empty.
		pullOnEmpty(start(FansList.class, new Intent().putExtra("uid", "3")));
	}
}
