/*
 * Covers the category screens, the search screen, the tag results screen and the topic screen.
 * Each lists shares in a grid inside a TryRefreshableView that is pulled up for the next page and
 * down to reload, and its hotOrnew button switches the sort. Tests check the order of share IDs
 * and paging through to the last-page toast. They also check that every load, whether failed or
 * cancelled, ends its refresh and leaves no dialog showing. Failures come from answer("{}");
 * restoring server_url to the test server afterwards lets the same page load.
 */
package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.TryRefreshableView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CategoriesAndSearchTest extends SharesTest {

	/** The button showing this text under v. */
	private static View button(View v, String label) {
		// Searches depth first and returns the first Button in child order whose text matches, or
		// null. Callers click the result directly, so a missing label fails with a
		// NullPointerException.
		if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = button(((ViewGroup) v).getChildAt(i), label);
			if (b != null) return b;
		}
		return null;
	}

	/** Whether any dialog the screen showed, not only the latest, still shows. */
	private static boolean anyDialogShown() {
		// ShadowDialog keeps every dialog shown so far, so checking each one also catches a
		// progress dialog left open behind a later one.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
		return false;
	}

	/** Waits for the error toast of a failed load, then for the refresh view to be ready again. */
	private static void failed(Activity a) throws Exception {
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
		// A header state of 1 is the value the tests wait for once a refresh has ended.
		assertEquals(1, ((TryRefreshableView) a.findViewById(R.id.trymyRV)).mRefreshState);
		assertFalse(anyDialogShown());
	}

	/** A failed second page is asked for again by the next pull. */
	private void failNextPageThenLoadIt(Activity a) throws Exception {
		// The unreadable reply makes the pull-up fail. Restoring server_url makes the next pull-up
		// request the same page again. The wait needs both more than 20 IDs and an ended footer
		// refresh.
		answer("{}");
		ShadowToast.reset();
		pull(a, R.id.trymyRV, true);
		failed(a);
		app.getConfig().setProperty("server_url", server.url());
		pull(a, R.id.trymyRV, true);
		TryRefreshableView rv = a.findViewById(R.id.trymyRV);
		waitFor(() -> ids(a).size() > 20 && rv.mfooterRefreshState == 1);
		ShadowToast.reset();
	}

	@Test
	public void categoriesShowAndATagOpensOnlyItsShares() throws Exception {
		// Both category classes show 3 rows. Row 1's first image opens details with Tag as the
		// string "26" and ID 0. Its tag button opens the tag results, which must list exactly 4
		// shares.
		for (Class<? extends Activity> c : Arrays.<Class<? extends Activity>>asList(ZhanShiList2.class, ZhanShiList.class)) {
			Activity cats = start(c, new Intent());
			ViewGroup rows = cats.findViewById(R.id.zhanShiLinear);
			waitFor(() -> rows.getChildCount() == 3);
			View dapei = rows.getChildAt(1);
			assertEquals("每日搭配", text(dapei, R.id.txt_top));
			ImageView img = dapei.findViewById(R.id.img_1);
			waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
			img.performClick();
			Intent share = details(cats);
			assertEquals("26", share.getStringExtra("Tag")); // the newest 搭配 share
			assertEquals(0, share.getIntExtra("ID", -1));
			button(dapei, "牛仔").performClick();
			TagsDetails tags = follow(cats, TagsDetails.class);
			waitGrid(tags, 4);
			assertEquals(Arrays.asList(23, 17, 11, 5), ids(tags));
			assertEquals("牛仔", text(tags.getWindow().getDecorView(), R.id.tagsText));
		}
	}

	@Test
	public void searchByTagOrTypedWord() throws Exception {
		ButtonTwo search = start(ButtonTwo.class, new Intent());
		ViewGroup groups = search.findViewById(R.id.LinearDataAdd);
		// The search screen shows three tag groups before a tag button is tapped.
		waitFor(() -> groups.getChildCount() == 3);
		assertEquals("Look", text(groups.getChildAt(2), R.id.textViewTop));
		button(groups, "复古").performClick();
		TagsDetails tags = follow(search, TagsDetails.class);
		waitGrid(tags, 4);
		assertEquals(Arrays.asList(9, 3, 21, 15), ids(tags)); // 9 and 3 are liked
		// Tapping the search field reveals the search_content box. Typing a word there and tapping
		// search_do opens the tag results with the 9 matching shares.
		search.findViewById(R.id.search_editText).performClick();
		assertTrue(search.findViewById(R.id.search_content).isShown());
		((TextView) search.findViewById(R.id.search_content)).setText("bob");
		search.findViewById(R.id.search_do).performClick();
		TagsDetails found = follow(search, TagsDetails.class);
		waitGrid(found, 9);
		assertEquals(Arrays.asList(2, 26, 24, 20, 18, 14, 12, 8, 6), ids(found));
		tapTile(found);
	}

	@Test
	public void searchAndCategoriesSayWhenTheyCannotLoad() throws Exception {
		answer("{}");
		// Each screen's first load gets the unreadable reply. It must raise the error toast and
		// leave no dialog showing.
		for (Class<? extends Activity> c : Arrays.<Class<? extends Activity>>asList(ButtonTwo.class, ZhanShiList2.class, ZhanShiList.class)) {
			ShadowToast.reset();
			start(c, new Intent());
			waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(dialogShown());
		}
	}

	@Test
	public void tagsDetailsPagesRefreshesAndSwitchesHotNew() throws Exception {
		// With one extra matching share posted, hot order puts the liked share 2 first. Paging up
		// reaches 26 and then the last-page toast. Collecting share 26 moves it to the front on a
		// reload, and switching to new order puts share 47 first.
		post(21, "新连衣裙");
		TagsDetails tags = start(TagsDetails.class, new Intent().putExtra("keywords", "连衣裙"));
		waitGrid(tags, 20);
		assertEquals(Arrays.asList(2, 47, 46), ids(tags).subList(0, 3)); // hot: share 2 is liked
		pull(tags, R.id.trymyRV, true);
		waitFor(() -> ids(tags).size() == 26);
		ShadowToast.reset();
		pull(tags, R.id.trymyRV, true);
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		act(server, "alice", "act", "share", "act_2", "collect", "share_id", 26);
		pull(tags, R.id.trymyRV, false);
		waitFor(() -> ids(tags).size() == 20 && ids(tags).get(0) == 26 && tileFits(tags, 0));
		tags.findViewById(R.id.hotOrnew).performClick();
		waitFor(() -> ids(tags).size() == 20 && ids(tags).get(0) == 47 && tileFits(tags, 0));
	}

	@Test
	public void tagsDetailsEndsEachLoad() throws Exception {
		post(21, "新连衣裙");
		TagsDetails tags = start(TagsDetails.class, new Intent().putExtra("keywords", "连衣裙"));
		waitGrid(tags, 20);
		failNextPageThenLoadIt(tags);
		tags.findViewById(R.id.hotOrnew).performClick();
		// The two quick toggles cancel the first load. The test then checks that the cancelled
		// load left no dialog open and that a failed pull-down still ends its refresh.
		tags.findViewById(R.id.hotOrnew).performClick(); // the second load cancels the first
		waitFor(() -> !dialogShown());
		assertFalse(anyDialogShown());
		answer("{}");
		pull(tags, R.id.trymyRV, false);
		failed(tags);
	}

	@Test
	public void topicListsItsSharesAndATagSwitchesToThatTag() throws Exception {
		post(21, "街拍 too");
		// Hot order for topic 1 starts 1, 9, 3, 47. Collecting share 25 moves it to position 1
		// after a reload. New order starts at 47 and pages up to 30 before the last-page toast.
		IndexItemsDetails topic = start(IndexItemsDetails.class, new Intent().putExtra("id", 1).putExtra("name", "夏日街拍"));
		waitGrid(topic, 20);
		assertEquals(Arrays.asList(1, 9, 3, 47), ids(topic).subList(0, 4)); // hot: the most liked first
		assertEquals("夏日街拍", text(topic.getWindow().getDecorView(), R.id.IndexText));
		act(server, "bob", "act", "share", "act_2", "collect", "share_id", 25);
		pull(topic, R.id.trymyRV, false);
		waitFor(() -> ids(topic).size() == 20 && ids(topic).get(1) == 25 && tileFits(topic, 1));
		topic.findViewById(R.id.hotOrnew).performClick();
		waitFor(() -> ids(topic).size() == 20 && ids(topic).get(0) == 47);
		pull(topic, R.id.trymyRV, true);
		waitFor(() -> ids(topic).size() == 30);
		ShadowToast.reset();
		pull(topic, R.id.trymyRV, true);
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		// Tapping the title opens the tag list with its 2 tags. Choosing one switches the screen
		// to that tag: it loads the tag's shares led by 47, shows the tag as the title and hides
		// the list.
		topic.findViewById(R.id.IndexText).performClick();
		ViewGroup tagList = topic.findViewById(R.id.listItems);
		assertTrue(tagList.isShown());
		assertEquals(2, tagList.getChildCount());
		button(tagList, "街拍").performClick();
		waitFor(() -> ids(topic).size() == 20 && ids(topic).get(0) == 47);
		assertEquals("街拍", text(topic.getWindow().getDecorView(), R.id.IndexText));
		assertFalse(tagList.isShown());
		topic.findViewById(R.id.IndexText).performClick();
		assertTrue(tagList.isShown()); // one tap reopens the chooser
		// This second tap closes the list again before paging in tag mode reaches 26 shares.
		topic.findViewById(R.id.IndexText).performClick();
		pull(topic, R.id.trymyRV, true);
		waitFor(() -> ids(topic).size() == 26);
		// In tag mode, hotOrnew switches to hot order led by share 1. Collecting share 19 puts it
		// at position 2 after a reload.
		topic.findViewById(R.id.hotOrnew).performClick();
		waitFor(() -> ids(topic).size() == 20 && ids(topic).get(0) == 1);
		act(server, "bob", "act", "share", "act_2", "collect", "share_id", 19);
		pull(topic, R.id.trymyRV, false);
		waitFor(() -> ids(topic).size() == 20 && ids(topic).get(2) == 19 && tileFits(topic, 2));
		assertEquals(2, tagList.getChildCount()); // the tag chooser survives paging in tag mode
		tapTile(topic);
	}

	@Test
	public void topicEndsEachLoad() throws Exception {
		post(21, "街拍 too");
		IndexItemsDetails topic = start(IndexItemsDetails.class, new Intent().putExtra("id", 1).putExtra("name", "夏日街拍"));
		waitGrid(topic, 20);
		failNextPageThenLoadIt(topic);
		ViewGroup tagList = topic.findViewById(R.id.listItems);
		// The tag list exists only after the first load, which failNextPageThenLoadIt has waited
		// for. After the topic's load cancels the tag's, the list must still hold 2 tags and no
		// dialog may remain.
		button(tagList, "街拍").performClick();
		topic.findViewById(R.id.hotOrnew).performClick(); // the topic's load cancels the tag's
		waitFor(() -> tagList.getChildCount() == 2);
		assertFalse(anyDialogShown());
		// With the unreadable reply in place, both a tag choice and a pull-down must fail and
		// still end the refresh.
		answer("{}");
		button(tagList, "街拍").performClick();
		failed(topic);
		ShadowToast.reset();
		pull(topic, R.id.trymyRV, false);
		failed(topic);
	}
}
