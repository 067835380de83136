/*
 * Checks that the user stored on the application survives a restart, and that clearing it survives
 * one too. A restart is a new RaltedexApplication built on the running app's base context, whose
 * onCreate reads back what setUserInfo saved.
 */
package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class RaltedexApplicationTest {

	private RaltedexApplication restart() {
		// attachBaseContext is protected, so it is called by reflection; without a base context,
		// onCreate could not read saved state.
		RaltedexApplication app = new RaltedexApplication();
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		app.onCreate();
		return app;
	}

	@Test
	public void userIsKeptAcrossRestartAndForgottenOnLogout() {
		RaltedexApplication app = (RaltedexApplication) RuntimeEnvironment.getApplication();
		// The config is loaded before any user is set.
		assertEquals("1", app.getConfig().getProperty("system_version"));
		app.setUserInfo(7, "a@b.c", "secret", "Amy", "http://127.0.0.1/a.png", 1);

		RaltedexApplication again = restart();
		assertEquals(7, again.getUser_id());
		assertEquals("a@b.c", again.getEmail());
		assertEquals("secret", again.getUser_pwd());
		assertEquals("Amy", again.getUser_name());

		// Logging out is saved as well: after the next restart the id is 0 and the e-mail is null.
		again.setUserInfo(0, null, null, null, null, 0);
		RaltedexApplication third = restart();
		assertEquals(0, third.getUser_id());
		assertNull(third.getEmail());
	}
}
