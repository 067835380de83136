/*
 * Tests the private-message screens: the per-user list of system messages, notices and letter
 * threads, their detail screens, the thread view, choosing a fan and sending a letter. text
 * flattens a view tree into the texts of its TextViews, each followed by "|", so a whole row can
 * be compared as one string. Failure tests first give an unreadable reply to the first load, then
 * point server_url at a closed port and pull down.
 */
package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltedex.AppTest;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.TryRefreshableView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LettersTest extends AppTest {

	private static String text(View v) {
		// Recurses depth first, and a TextView ends the recursion. A view that is neither a
		// TextView nor a group adds nothing, so a row holding a title and a time gives
		// "title|time|".
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	private static ViewGroup rows(Activity a, int id) throws Exception {
		ViewGroup rows = a.findViewById(id);
		// Waits for at least one row. After a pull-down clears the list, callers must wait on the
		// refresh state instead.
		waitFor(() -> rows.getChildCount() > 0);
		return rows;
	}

	private PrivateLetters letters(int uid, String name) {
		// Logs in with the given uid, an email built from the name and the name followed by 123 as
		// the password.
		app.setUserInfo(uid, name + "@example.com", name + "123", name, "", 1);
		return start(PrivateLetters.class, new Intent());
	}

	/** The first load's reply is unreadable: an error toast and no dialog; a pull-down with no server then ends its refresh with the same toast. */
	private void failsThenPullFails(Activity a) throws Exception {
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogShown());
		ShadowToast.reset();
		app.getConfig().setProperty("server_url", "http://127.0.0.1:1/api");
		pull(a, R.id.RefreshableRV, false);
		TryRefreshableView rv = a.findViewById(R.id.RefreshableRV);
		waitFor(() -> rv.mRefreshState == 1);
		assertEquals("处理过程发生错误!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listShowsEachUsersMessagesNoticesAndThreads() throws Exception {
		// User 1 sees 4 rows: two system messages, a notice with its time and a thread showing a
		// 2-letter count and the latest text. User 2 sees 3 rows, and the second system message is
		// missing.
		ViewGroup rows = rows(letters(1, "alice"), R.id.MessageLinearAll);
		assertEquals(4, rows.getChildCount());
		assertTrue(text(rows.getChildAt(0)).startsWith("系统消息：欢迎加入|"));
		assertTrue(text(rows.getChildAt(1)).startsWith("系统消息：你的分享上了热门|"));
		assertEquals("系统通知：系统维护通知|2012-06-01 10:00|", text(rows.getChildAt(2)));
		assertTrue(text(rows.getChildAt(3)), text(rows.getChildAt(3)).startsWith("alice对bob说:|共 2 封|好啊"));

		rows = rows(letters(2, "bob"), R.id.MessageLinearAll);
		assertEquals(3, rows.getChildCount());
		assertFalse(text(rows).contains("你的分享上了热门"));
		assertTrue(text(rows).contains("alice对bob说:"));
	}

	@Test
	public void eachRowOpensItsDetail() throws Exception {
		PrivateLetters list = letters(1, "alice");
		ViewGroup rows = rows(list, R.id.MessageLinearAll);

		// Rows 1, 2 and 3 open the message detail, the notice detail and the thread, each through
		// its own clickable child.
		rows.getChildAt(1).findViewById(R.id.sys_message).performClick();
		System_Msgs_Details msg = follow(list, System_Msgs_Details.class);
		waitFor(() -> text(msg.findViewById(R.id.webViewTopText)).equals("你的分享上了热门|"));
		assertTrue(text(msg.findViewById(R.id.webViewText)).startsWith("恭喜，你的街拍上了热门。"));

		rows.getChildAt(2).findViewById(R.id.sys_message).performClick();
		System_Notices_Details notice = follow(list, System_Notices_Details.class);
		assertEquals("系统维护通知|", text(notice.findViewById(R.id.noticesTopText)));
		assertTrue(text(notice.findViewById(R.id.noticesContent)).startsWith("本周六凌晨2点至4点系统维护。"));

		rows.getChildAt(3).findViewById(R.id.msg_list_items).performClick();
		PrivateLettersItems thread = follow(list, PrivateLettersItems.class);
		ViewGroup letters = rows(thread, R.id.LettersitemsList);
		assertEquals("与bob的私信|", text(thread.findViewById(R.id.privateLettersitems)));
		assertEquals(2, letters.getChildCount());
		assertTrue(text(letters.getChildAt(0)).startsWith("alice|"));
		assertTrue(text(letters.getChildAt(1)).contains("|你好，周末一起去逛街吗？|"));
	}

	@Test
	public void threadLoadFailuresAreToldAndEndTheRefresh() throws Exception {
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		answer("{}");
		failsThenPullFails(start(PrivateLettersItems.class, new Intent().putExtra("mlid", "1")));
	}

	@Test
	public void othersSystemMessageIsRefused() throws Exception {
		app.setUserInfo(2, "bob@example.com", "bob123", "bob", "", 1);
		// Message 2 belongs to another user, so the load fails and the title stays empty, which
		// text renders as "|".
		System_Msgs_Details msg = start(System_Msgs_Details.class, new Intent().putExtra("mid", "2"));
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("|", text(msg.findViewById(R.id.webViewTopText)));
	}

	@Test
	public void unreadableSystemMessageIsTold() throws Exception {
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		// A msg object with no fields counts as unreadable and must toast the error without a
		// dialog.
		answer("{\"msg\":{}}");
		start(System_Msgs_Details.class, new Intent().putExtra("mid", "1"));
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogShown());
	}

	@Test
	public void pullDownReloadsAndPullUpStopsOnLastPage() throws Exception {
		PrivateLetters list = letters(1, "alice");
		ViewGroup rows = rows(list, R.id.MessageLinearAll);
		TryRefreshableView rv = list.findViewById(R.id.RefreshableRV);
		pull(list, R.id.RefreshableRV, false);
		// The pull-down empties the rows at once, and the reload refills them to 4. With only one
		// page, a pull-up toasts the last page and leaves the rows unchanged.
		assertEquals(0, rows.getChildCount());
		waitFor(() -> rv.mRefreshState == 1);
		assertEquals(4, rows.getChildCount());
		pull(list, R.id.RefreshableRV, true);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertEquals(4, rows.getChildCount());
	}

	@Test
	public void listLoadFailuresAreToldAndEndTheRefresh() throws Exception {
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		answer("{}");
		failsThenPullFails(start(PrivateLetters.class, new Intent()));
	}

	@Test
	public void letterToPickedFanShowsInTheirList() throws Exception {
		PrivateLetters list = letters(1, "alice");
		list.findViewById(R.id.publishLetters).performClick();
		SendLetters send = follow(list, SendLetters.class);
		send.findViewById(R.id.selectFans).performClick();
		// Peeking keeps the pick intent so receiveResult can pass SelectFans' result back to
		// SendLetters. Tapping the first fan's image finishes the picker with that fan, and the
		// fan's name fills the recipient field.
		Intent pick = shadowOf(send).peekNextStartedActivity();
		SelectFans fans = follow(send, SelectFans.class);
		ViewGroup rows = rows(fans, R.id.fansList);
		assertEquals(2, rows.getChildCount());
		assertTrue(text(rows.getChildAt(0)).startsWith("carol|"));
		rows.getChildAt(0).findViewById(R.id.ImageBox).performClick();
		assertTrue(fans.isFinishing());
		shadowOf(send).receiveResult(pick, shadowOf(fans).getResultCode(), shadowOf(fans).getResultIntent());
		assertEquals("carol|", text(send.findViewById(R.id.fansNameText)));

		((TextView) send.findViewById(R.id.lettersContentText)).setText("周末见");
		// A successful send finishes the screen and toasts success. User 3's list then shows the
		// new thread with a count of 1 and its text.
		send.findViewById(R.id.publishLetters).performClick();
		waitFor(send::isFinishing);
		assertEquals("私信发送成功!", ShadowToast.getTextOfLatestToast());

		rows = rows(letters(3, "carol"), R.id.MessageLinearAll);
		assertTrue(text(rows), text(rows).contains("alice对carol说:|共 1 封|周末见|"));
	}

	@Test
	public void userWithoutFansIsTold() throws Exception {
		// User 4 has no fans, so the picker toasts that and stays empty.
		app.setUserInfo(4, "dave@example.com", "dave123", "dave", "", 1);
		SelectFans fans = start(SelectFans.class, new Intent());
		waitFor(() -> "暂时未有关注您的粉丝".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ViewGroup) fans.findViewById(R.id.fansList)).getChildCount());
	}

	@Test
	public void fansLoadFailuresAreToldAndEndTheRefresh() throws Exception {
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		// A page object with no fields makes the fan list's first load unreadable.
		answer("{\"page\":{}}");
		failsThenPullFails(start(SelectFans.class, new Intent()));
	}

	@Test
	public void refusedLettersStayToResend() throws Exception {
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		SendLetters send = start(SendLetters.class, new Intent());
		((TextView) send.findViewById(R.id.lettersContentText)).setText("你好");
		send.findViewById(R.id.publishLetters).performClick();
		assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());

		((TextView) send.findViewById(R.id.fansNameText)).setText("nobody");
		send.findViewById(R.id.publishLetters).performClick();
		waitFor(() -> "私信发送失败:用户不存在".equals(ShadowToast.getTextOfLatestToast()));

		app.getConfig().setProperty("server_url", "http://127.0.0.1:1/api");
		send.findViewById(R.id.publishLetters).performClick();
		waitFor(() -> "私信发送失败:网络连接失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(send.isFinishing());
	}

	@Test
	public void unreadableSendReplyIsTold() throws Exception {
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		// The unreadable reply is reported as a failed send carrying the error text, with no
		// dialog left showing.
		answer("{}");
		SendLetters send = start(SendLetters.class, new Intent());
		((TextView) send.findViewById(R.id.fansNameText)).setText("bob");
		send.findViewById(R.id.publishLetters).performClick();
		waitFor(() -> "私信发送失败:处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogShown());
		assertFalse(send.isFinishing());
	}
}
