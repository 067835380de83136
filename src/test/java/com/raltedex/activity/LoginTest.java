/*
 * Drives the register, log-in and Sina Weibo log-in screens under Robolectric against the test
 * server that AppTest provides. Each test clicks through the real activities and checks the toast,
 * the next started activity and the user that the application stores. Steps that wait on a server
 * reply poll with waitFor, because the reply arrives asynchronously. Form checks that need no
 * server are asserted straight after the click.
 */
package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.raltedex.AppTest;
import com.raltedex.share.gegevip.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Register, log in and Sina Weibo login, against the server stand-in. */
public class LoginTest extends AppTest {

	/**
	 * Replaces the whole text of the EditText with that id, so repeated calls never append to
	 * earlier input.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Returns the text of the most recent toast, or null if none has been shown since the last
	 * reset.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(String text) throws Exception {
		// Polls until the latest toast has exactly this text; calling equals on text keeps a null
		// toast from throwing.
		waitFor(() -> text.equals(toast()));
	}

	/** Fills and submits the register form. */
	static void register(Activity reg, String email, String pwd, String rePwd, String name) {
		type(reg, R.id.email, email);
		type(reg, R.id.password, pwd);
		type(reg, R.id.re_password, rePwd);
		type(reg, R.id.name, name);
		// All four fields are written before the submit click, so each call fully replaces the
		// previous attempt's input.
		click(reg, R.id.submit);
	}

	@Test
	public void registerLogsInAndHomeShowsUser() throws Exception {
		ButtonOne home = start(ButtonOne.class, null);
		click(home, R.id.zhuCe_btn);
		// Picks up the RegistActivity that the register button on the home screen launched.
		RegistActivity reg = follow(home, RegistActivity.class);
		register(reg, "erin@example.com", "erin123", "erin123", "erin");
		// Waits because the success toast appears only once the server's reply to the submit has
		// been handled.
		waitToast("注册成功");
		assertTrue(reg.isFinishing());
		assertEquals("erin", app.getUser_name());
		assertEquals("erin@example.com", app.getEmail());
		// A successful registration starts the home screen again; that new ButtonOne must show the
		// user as logged in and hide the log-in button.
		ButtonOne again = follow(reg, ButtonOne.class);
		assertEquals("erin", text(again, R.id.user_name));
		assertEquals(View.GONE, again.findViewById(R.id.login_btn).getVisibility());
	}

	@Test
	public void refusedRegistrationStaysOnFormWithServerMessage() throws Exception {
		RegistActivity reg = start(RegistActivity.class, null);
		register(reg, "alice@example.com", "x1", "x1", "newname");
		waitToast("该邮箱已被注册");
		assertFalse(reg.isFinishing());
		// The form must not finish or start anything, it keeps what was typed, and user id 0 shows
		// that no one was logged in.
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertEquals("alice@example.com", text(reg, R.id.email));
		assertEquals(0, app.getUser_id());
	}

	@Test
	public void registerFormChecks() {
		RegistActivity reg = start(RegistActivity.class, null);
		// Each call changes one field from a valid form, so the toast names exactly the check that
		// rejected it: format, then empty e-mail, empty password and a mismatched confirmation.
		register(reg, "bad@mail", "a", "a", "n");
		assertEquals("无效的邮箱格式:bad@mail", toast());
		register(reg, "", "a", "a", "n");
		assertEquals("邮箱地址不能为空", toast());
		register(reg, "n@example.com", "", "", "n");
		assertEquals("密码不能为空", toast());
		register(reg, "n@example.com", "a", "b", "n");
		assertEquals("确认密码失败", toast());
	}

	@Test
	public void loginStoresUserAndHomeShowsThem() throws Exception {
		// A controller is built rather than a plain activity so that the home screen can be paused
		// and resumed later.
		ActivityController<ButtonOne> home = Robolectric.buildActivity(ButtonOne.class).setup();
		click(home.get(), R.id.login_btn);
		LoginActivity login = follow(home.get(), LoginActivity.class);
		type(login, R.id.email, "alice@example.com");
		type(login, R.id.password, "alice123");
		click(login, R.id.login_in);
		waitFor(login::isFinishing);
		// The server gives this account uid 1, and the password is kept as typed.
		assertEquals(1, app.getUser_id());
		assertEquals("alice123", app.getUser_pwd());
		// Cycling pause and resume makes the home screen redraw with the user stored while
		// LoginActivity was open.
		home.pause().resume();
		assertEquals("alice", text(home.get(), R.id.user_name));
	}

	@Test
	public void loginChecksRefusalAndLinks() throws Exception {
		// Empty fields are rejected locally; only the wrong password reaches the server, which is
		// why that step alone waits.
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.login_in);
		assertEquals("邮箱地址不能为空", toast());
		type(login, R.id.email, "alice@example.com");
		click(login, R.id.login_in);
		assertEquals("密码不能为空", toast());
		type(login, R.id.password, "wrong");
		click(login, R.id.login_in);
		waitToast("邮箱或密码错误");
		assertFalse(login.isFinishing());
		assertEquals(0, app.getUser_id());
		click(login, R.id.zhuce);
		// getNextStartedActivity removes the intent it returns, so the check after the Weibo click
		// sees only that newer launch.
		assertEquals(RegistActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		click(login, R.id.sina_login);
		assertEquals(SinaWeiboLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sinaLoginUnknownBindsThenKnownLogsIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.sina_login);
		SinaWeiboLoginActivity sina = follow(login, SinaWeiboLoginActivity.class);
		waitFor(sina::isFinishing);
		assertEquals("请填写一些绑定信息", toast());
		RegistActivity reg = follow(sina, RegistActivity.class);
		String weiboName = text(reg, R.id.name);
		assertTrue(weiboName, weiboName.startsWith("微博用户"));
		assertTrue(((RadioButton) reg.findViewById(R.id.sex_man)).isChecked());
		register(reg, "wb@example.com", "wb123", "wb123", weiboName);
		waitToast("注册成功");
		// Clearing the user with zeros and nulls logs out, so the second Weibo pass must find the
		// bound account itself.
		app.setUserInfo(0, null, null, null, null, 0);

		sina = start(SinaWeiboLoginActivity.class, new Intent());
		waitFor(sina::isFinishing);
		// The now-bound account logs in, and the application takes the e-mail, password and name
		// registered above.
		assertEquals("用户登陆成功!", toast());
		assertEquals("wb@example.com", app.getEmail());
		assertEquals("wb123", app.getUser_pwd());
		assertEquals(weiboName, app.getUser_name());
	}
}
