package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;

import com.raltedex.AppTest;
import com.raltedex.entity.PictureShareItem;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.FWThumbsView;
import com.raltedex.water.FlowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;


/** Helpers of the share-browsing tests. */
public abstract class SharesTest extends AppTest {

	/** The tiles placed in a waterfall (ShareList, ShareListNew, ShareList2), by flow id. */
	static Map<Integer, FlowView> tiles(Activity a) {
		// The container holds one column per child and each column holds FlowViews; the TreeMap
		// orders them by flow id, and a repeated id would keep only the last view.
		ViewGroup c = a.findViewById(R.id.waterfall_container);
		Map<Integer, FlowView> m = new TreeMap<>();
		for (int i = 0; i < c.getChildCount(); i++)
			for (int k = 0; k < ((ViewGroup) c.getChildAt(i)).getChildCount(); k++) {
				FlowView v = (FlowView) ((ViewGroup) c.getChildAt(i)).getChildAt(k);
				m.put(v.getFlowTag().getFlowId(), v);
			}
		return m;
	}

	/** Lets posted (delayed) work and layout run. */
	static void settle() {
		// Advances the main looper's clock by one second, so postDelayed work due within that time
		// runs too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Scrolls a waterfall to its end and lifts the finger. */
	static void scrollToBottom(Activity a) {
		settle();
		ScrollView sv = a.findViewById(R.id.waterfall_scroll);
		// ScrollView clamps scrollTo to its content, so scrolling by the child's height lands at
		// the bottom.
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		// A lifted finger follows the scroll, as it would after a real drag.
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		settle();
	}

	/** The share ids a grid (FWThumbsView) holds, read again while a load task is still adding to it. */
	static List<Integer> ids(Activity a) {
		// The load task adds to the list on another thread, so a copy interrupted by a
		// ConcurrentModificationException is simply taken again until one completes.
		while (true) {
			try {
				List<Integer> l = new ArrayList<>();
				for (PictureShareItem s : ((FWThumbsView) a.findViewById(R.id.trymySv)).getShare_list()) l.add(s.getShare_id());
				return l;
			} catch (ConcurrentModificationException e) {
			}
		}
	}

	/** Waits for a grid to hold n shares and show its first tiles. */
	static void waitGrid(Activity a, int n) throws Exception {
		ViewGroup tiles = a.findViewById(R.id.thumbs_list);
		waitFor(() -> ids(a).size() == n && tiles.getChildCount() > 0 && tiles.findViewWithTag("thumbs_0") != null);
	}

	/** Whether the grid shows the tile for index i where its share now lies. */
	static boolean tileFits(Activity a, int i) {
		View tile = ((View) a.findViewById(R.id.thumbs_list)).findViewWithTag("thumbs_" + i);
		PictureShareItem s = ((FWThumbsView) a.findViewById(R.id.trymySv)).getShare_list().get(i);
		AbsoluteLayout.LayoutParams lp = tile == null ? null : (AbsoluteLayout.LayoutParams) tile.getLayoutParams();
		// A tile not laid out yet, or not a child at all, counts as not fitting.
		return lp != null && lp.y == s.getLayout_y() && lp.height == s.getLayout_h();
	}

	/** Taps a tile the grid shows and checks that it opens that share with the grid's ids. */
	static void tapTile(Activity a) {
		View tile = ((ViewGroup) a.findViewById(R.id.thumbs_list)).getChildAt(0);
		// Tile tags have the form "thumbs_N", where N is the index into the grid's share list.
		int index = Integer.parseInt(tile.getTag().toString().replace("thumbs_", ""));
		tile.performClick();
		Intent i = details(a);
		List<String> ids = new ArrayList<>();
		for (int id : ids(a)) ids.add(String.valueOf(id));
		assertEquals(ids, i.getStringArrayListExtra("sharelistitemSize"));
		assertEquals(index, i.getIntExtra("ID", -1));
		assertEquals(ids.get(index), String.valueOf(i.getIntExtra("Tag", 0)));
	}

	/** Adds n shares of alice's with this content (the server tags them from it). */
	void post(int n, String content) throws Exception {
		for (int i = 0; i < n; i++) act(server, "alice", "act", "addshare", "content", content);
	}

	/** The extras a tile tap sends to ShareListDetails. */
	static Intent details(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareListDetails.class.getName(), i.getComponent().getClassName());
		return i;
	}
}
