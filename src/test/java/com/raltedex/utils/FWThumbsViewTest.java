/*
 * Tests FWThumbsView, a scrolling view that keeps thumbnail tiles in a child AbsoluteLayout only
 * for items near the visible area. setUp feeds it 60 items, each 200 high, and sizes the tile
 * layout from setOrigin. It then lays the view out 480x800 and places the first tiles. The tests
 * check that scrolling adds the tiles coming into view, and that requeuing after a scroll does not
 * add a tile twice.
 */
package com.raltedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.raltedex.entity.PictureShareItem;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FWThumbsViewTest {
	private FWThumbsView view;
	private AbsoluteLayout tiles;

	@Before
	public void setUp() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		view = new FWThumbsView(a);
		tiles = new AbsoluteLayout(a);
		view.addView(tiles);
		view.setThumbs_list(tiles);
		view.setActivity(a);
		ArrayList<PictureShareItem> items = new ArrayList<PictureShareItem>();
		for (int i = 0; i < 60; i++) items.add(new PictureShareItem(new JSONObject().put("share_id", i).put("img", "").put("height", 200)));
		view.setShare_list(items);
		// setOrigin's return value is used as the tile layout's minimum height, so there is room
		// to scroll down to later items.
		tiles.setMinimumHeight(view.setOrigin());
		layout(800);
		view.layoutSubviews();
	}

	/** Gives the view the height it would get from its window, e.g. a smaller one when the keyboard shows. */
	private void layout(int h) {
		// The width stays 480 in every call; only the height changes.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, h);
	}

	@Test
	public void scrollingLaysOutTheThumbsThatComeIntoView() {
		// At 400 high the view covers less space, and item 30 lies far below it, so its tile must
		// not exist yet.
		layout(400);
		assertNull(tiles.findViewWithTag("thumbs_30"));
		// Scrolling 2000 down brings item 30 near the visible area, so its tile must have been
		// added by now.
		view.scrollTo(0, 2000);
		assertNotNull(tiles.findViewWithTag("thumbs_30"));
	}

	@Test
	public void reloadingWhileScrolledDownAddsEachThumbOnce() {
		// Tile count before scrolling, used to check that requeuing after a scroll leaves the same
		// number of children.
		int shown = tiles.getChildCount();
		view.scrollTo(0, 2000);
		view.queueReusableThumbViews();
		assertEquals(shown, tiles.getChildCount());
	}
}
