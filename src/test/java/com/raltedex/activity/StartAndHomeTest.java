/*
 * Checks startup and the home screen against the test server. It covers the splash screen that
 * leads to home, the update offer with its download, install and abort, and the retry-or-ignore
 * prompt when the server or the version check fails. It also covers advert and topic clicks by
 * type, the home header and bottom bar logged in and out, and the exit prompt. The started helper
 * waits for an activity start and consumes it, so successive calls see successive starts in order.
 * The dialog helper tells the update prompt from the failure prompt by the text of the negative
 * button. press runs the main looper after a click, so the work the click posts has taken effect
 * before the test goes on.
 */
package com.raltedex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.AppTest;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.JSONReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Start (splash → home), update, home screen, bottom bar, exit, and the server-down start. */
public class StartAndHomeTest extends AppTest {

	/** Starts the manifest's launcher activity. */
	private Activity launch() throws Exception {
		// Takes the launcher activity from the manifest through the package manager rather than
		// naming a class, so the test follows whatever the manifest declares.
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	private static Intent started(Activity a) throws Exception {
		// peek leaves the start in place and get removes it, so the next call waits for a newer
		// start.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String name(Intent in) {
		// Strips everything up to the last dot, so both ".activity.ButtonOne" and
		// "com.raltedex.activity.ButtonOne" give "ButtonOne".
		return in.getComponent().getShortClassName().replaceFirst(".*\\.", "");
	}

	private static String target(Activity a) throws Exception {
		return name(started(a));
	}

	private static AlertDialog dialog(String button) throws Exception {
		// A dialog counts only once it is an AlertDialog, is showing and has the wanted negative
		// button text. This keeps a test from acting on an earlier dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog d && d.isShowing()
				&& button.equals(d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling the main looper runs whatever the button's listener posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private ButtonOne home() throws Exception {
		ButtonOne b = start(ButtonOne.class, null);
		// Home counts as loaded once the topic list has an adapter.
		waitFor(() -> ((ListView) b.findViewById(R.id.listView)).getAdapter() != null);
		return b;
	}

	@Test
	public void startReachesHomeWithAdvertsAndTopics() throws Exception {
		Activity splash = launch();
		assertTrue(splash instanceof InitActivity);
		waitFor(splash::isFinishing);
		ButtonOne b = follow(splash, ButtonOne.class);
		// index_logo in the system config is waited for as well, so the init reply is known to be
		// stored before the config is read.
		waitFor(() -> ((ListView) b.findViewById(R.id.listView)).getAdapter() != null
				&& app.getSysCfg().getIndex_logo() != null);
		// The fixture has 4 adverts in the gallery, 4 topics in the list and 2 news items.
		assertEquals(4, ((AdapterView<?>) b.findViewById(R.id.gallery)).getAdapter().getCount());
		ListView topics = b.findViewById(R.id.listView);
		assertEquals(4, topics.getAdapter().getCount());
		assertEquals("夏日街拍/Street", ((TextView) topics.getAdapter().getView(0, null, topics).findViewById(R.id.textViewTop)).getText());
		assertEquals("stub_sina_key", app.getSysCfg().getSina_app_key());
		assertEquals(2, app.getRaltedexNewsList().size());
	}

	@Test
	public void updateConfirmedDownloadsWithProgress() throws Exception {
		// The last byte is set so that the byte-for-byte comparison at the end would catch a
		// truncated or zero-filled download, not only a wrong size.
		byte[] apk = new byte[3000];
		apk[2999] = 7;
		server.setUpdate(2, apk);
		Activity splash = start(InitActivity.class, null);
		AlertDialog ask = dialog("取消");
		assertEquals("有新版本，是否需要立即升级？", message(ask));
		press(ask, DialogInterface.BUTTON_POSITIVE);
		// Several dialogs have been shown by now, so the progress dialog is picked out by type;
		// its max equals the 3000-byte body length.
		ProgressDialog p = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals(3000, p.getMax());
		waitFor(() -> "下载成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(p.getProgress() >= 3000);
		Intent install = started(splash);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent's data path must point to a file holding exactly the bytes the server
		// sent.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void updateDeclinedOrAbortedOpensHome() throws Exception {
		server.setUpdate(2, new byte[100]);
		Activity splash = start(InitActivity.class, null);
		press(dialog("取消"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("ButtonOne", target(splash));

		// A bound socket with a backlog of 1 that never reads accepts the connection but sends no
		// reply, so the download hangs until it is aborted. try-with-resources closes the socket
		// after the test.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Activity aborted = start(InitActivity.class, null);
			AlertDialog ask = dialog("取消");
			app.setUpdateFile("http://127.0.0.1:" + silent.getLocalPort() + "/update.apk"); // a download that never ends
			press(ask, DialogInterface.BUTTON_POSITIVE);
			press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // 终止下载
			assertEquals("ButtonOne", target(aborted));
		}
	}

	@Test
	public void serverDownAsksRetryOrIgnore() throws Exception {
		// Nothing is expected to listen on loopback port 9, so the startup request fails and the
		// failure prompt appears.
		app.getConfig().setProperty("server_url", "http://127.0.0.1:9/api");
		Activity splash = start(InitActivity.class, null);
		press(dialog("忽略"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("ButtonOne", target(splash));

		Activity again = start(InitActivity.class, null);
		AlertDialog d = dialog("忽略");
		// The URL is restored before Retry is pressed, so the retried request reaches the server
		// and home opens.
		app.getConfig().setProperty("server_url", server.url());
		press(d, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals("ButtonOne", target(again));
	}

	@Test
	public void failedVersionCheckAsksOnceAndTipsOffOpensHome() throws Exception {
		// With the update tip off, the splash screen goes straight to home with no dialog.
		app.setUpdateTip(false);
		assertEquals("ButtonOne", target(start(InitActivity.class, null)));
		app.setUpdateTip(true);

		answer(JSONReader.readJSON(app, server.url(), "{\"act\":\"init\"}").toString()); // init answered, version not
		Activity splash = start(InitActivity.class, null);
		press(dialog("忽略"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("ButtonOne", target(splash));

		app.getConfig().setProperty("server_url", "http://127.0.0.1:9/api"); // init and version both fail
		ShadowToast.reset();
		start(InitActivity.class, null);
		// Once the error toast and a dialog are both present, the sleep and idle give a second
		// prompt time to appear. The count then proves only one dialog is showing.
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()) && dialogShown());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
	}

	@Test
	public void advertsAndTopicsOpenTheirTargetsByType() throws Exception {
		ButtonOne b = home();
		List<Intent> opened = new ArrayList<>();
		// Clicks every gallery item, then every list item, and records one start per click. The
		// expected order lists the four adverts, then the four topics.
		for (int id : new int[] { R.id.gallery, R.id.listView }) {
			AdapterView<?> v = b.findViewById(id);
			for (int i = 0; i < v.getAdapter().getCount(); i++) {
				v.performItemClick(v.getChildAt(i), i, i);
				opened.add(started(b));
			}
		}
		assertEquals(List.of("IndexItemsDetails", "UrlWebView", "ZhanShiList", "ShareListDetails",
				"IndexItemsDetails", "IndexItemsDetails", "MasterList", "ButtonTwo"), opened.stream().map(StartAndHomeTest::name).toList());
		// Spot checks: the first advert passes id 1, the second opens the server's about page, the
		// fourth opens share 3, and the sixth entry (the second topic) passes its name.
		assertEquals(1, opened.get(0).getIntExtra("id", 0));
		assertEquals("美味时光", opened.get(5).getStringExtra("name"));
		assertEquals(server.url().replace("/api", "/page/about"), opened.get(1).getStringExtra("url"));
		assertEquals(3, opened.get(3).getIntExtra("Tag", 0));
	}

	@Test
	public void homeLoadErrorClosesDialogAndSays() throws Exception {
		// advs is a number rather than a list, so the home load fails; the error toast shows and
		// no dialog is left open.
		answer("{\"advs\":1}");
		start(ButtonOne.class, null);
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogShown());
	}

	@Test
	public void loggedOutHomeOffersLoginAndRegisterAndBarSendsToLogin() throws Exception {
		ButtonOne b = home();
		// Logged out, the user box is hidden and the login and register buttons open their
		// screens. The my-shares tile opens login with a toast, and the likes tile opens login.
		assertEquals(View.GONE, b.findViewById(R.id.user_info).getVisibility());
		b.findViewById(R.id.login_btn).performClick();
		assertEquals("LoginActivity", target(b));
		b.findViewById(R.id.zhuCe_btn).performClick();
		assertEquals("RegistActivity", target(b));
		b.findViewById(R.id.layout_mys).performClick();
		assertEquals("LoginActivity", target(b));
		assertEquals("请先登录再查看自己分享的商品", ShadowToast.getTextOfLatestToast());
		b.findViewById(R.id.layout_likes).performClick();
		assertEquals("LoginActivity", target(b));
	}

	@Test
	public void loggedInHomeShowsUserWhoseBoxOpensMyPageOncePerTap() throws Exception {
		// The avatar URL points at the test server, and the wait ends when the image view no
		// longer shows the nopic placeholder.
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", server.url().replace("/api", "/img/ph/80x80/avatar1.png"), 1);
		ButtonOne b = home();
		assertEquals(View.GONE, b.findViewById(R.id.login_btn).getVisibility());
		assertEquals("alice", ((TextView) b.findViewById(R.id.user_name)).getText().toString());
		ImageView avatar = b.findViewById(R.id.user_avatar);
		waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.nopic);
		View box = b.findViewById(R.id.user_info);
		// A DOWN and an UP 50 ms apart form one tap, and assertNull proves that tap started only
		// one activity.
		long t = SystemClock.uptimeMillis();
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent my = started(b);
		assertEquals("TabOneActivity", name(my));
		assertEquals(1, my.getIntExtra("uid", 0));
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void bottomBarGoesWhereTabMainBeginSays() throws Exception {
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		ButtonOne b = home();
		String[] want = { "ButtonOne", "MainTabActivity", "TabOneActivity", "MyLikes" };
		int[] tiles = { R.id.layout_index, R.id.layout_hotpage, R.id.layout_mys, R.id.layout_likes };
		for (int i = 0; i < tiles.length; i++) {
			b.findViewById(tiles[i]).performClick();
			Intent in = started(b);
			assertEquals(want[i], name(in));
			// Only the hot-page and my-page tiles pass uid 1; the others pass no uid, which reads
			// as 0.
			assertEquals(i == 1 || i == 2 ? 1 : 0, in.getIntExtra("uid", 0));
		}
	}

	@Test
	public void backOnHomeAsksAndConfirmedClosesEveryActivity() throws Exception {
		ButtonOne b = home();
		// Logged out, the likes tile starts login, so a second activity is open when back is
		// pressed on home.
		b.findViewById(R.id.layout_likes).performClick();
		Activity login = follow(b, LoginActivity.class);
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = dialog("取消");
		assertEquals("确定退出吗？", message(ask));
		assertFalse(b.isFinishing());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		// Confirming the exit prompt finishes home and the login screen it opened, not only the
		// activity that asked.
		assertTrue(b.isFinishing() && login.isFinishing());
	}
}
