package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedex.activity.RaltedexApplication;
import com.raltedex.server.StubServer;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.TryRefreshableView;
import com.raltedex.utils.JSONReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app against a fresh server stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;
	protected RaltedexApplication app;
	private HttpServer other;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		app = (RaltedexApplication) RuntimeEnvironment.getApplication();
		app.getConfig().setProperty("server_url", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		if (other != null) other.stop(0);
	}

	/** From now on every request gets this reply: "{}" lacks each field a screen reads, "" is no JSON (a null reply). */
	protected void answer(String reply) throws Exception {
		answer(x -> reply(x, reply));
	}

	/** From now on every request goes to this handler instead of the server stand-in. */
	protected void answer(HttpHandler handler) throws Exception {
		if (other != null) other.stop(0);
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", handler);
		other.start();
		app.getConfig().setProperty("server_url", "http://127.0.0.1:" + other.getAddress().getPort() + "/api");
	}

	public static void reply(HttpExchange x, String reply) throws IOException {
		byte[] b = reply.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	/** Loads the next page while the server can't be reached: an error toast and no rows added. */
	protected void failNextPage(Activity a, int listId) throws Exception {
		LinearLayout list = a.findViewById(listId);
		waitFor(() -> list.getChildCount() == 10);
		ShadowToast.reset();
		String url = server.url();
		app.getConfig().setProperty("server_url", "http://127.0.0.1:1/api");
		pull(a, R.id.RefreshableRV, true);
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, list.getChildCount());
		app.getConfig().setProperty("server_url", url);
		ShadowToast.reset();
	}

	/** Whether the screen still shows a dialog, such as its loading dialog. */
	public static boolean dialogShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	/** Runs the main looper (and so the results of background tasks) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(expected.getName()));
		return start(expected, intent);
	}

	/** Sends an act to the server as a seed user (e.g. "alice", password "alice123"): key, value, key, value... */
	public static JSONObject act(StubServer s, String who, Object... kv) throws Exception {
		JSONObject q = new JSONObject().put("email", who + "@example.com").put("pwd", who + "123");
		for (int i = 0; i < kv.length; i += 2) q.put((String) kv[i], kv[i + 1]);
		return JSONReader.readJSON(RuntimeEnvironment.getApplication(), s.url(), q.toString());
	}

	/** Drags a screen's refresh view with a finger: down at the top (refresh) or up at the bottom (next page). */
	public static void pull(Activity a, int rvId, boolean up) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TryRefreshableView rv = a.findViewById(rvId);
		rv.sv.scrollTo(0, up ? rv.sv.getChildAt(0).getHeight() : 0);
		float from = up ? 600 : 100, to = up ? 100 : 600;
		long t = SystemClock.uptimeMillis();
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, to, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}
}
