package com.raltedex.activity;

import static com.raltedex.activity.LoginTest.click;
import static com.raltedex.activity.LoginTest.toast;
import static com.raltedex.activity.LoginTest.type;
import static com.raltedex.activity.LoginTest.waitToast;
import static com.raltedex.activity.SharesTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.raltedex.AppTest;
import com.raltedex.share.gegevip.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The account page (MoreActivity) and what it opens: password, avatar, log out. */
public class AccountTest extends AppTest {

	@Before
	public void loginBob() {
		app.setUserInfo(2, "bob@example.com", "bob123", "bob", server.url().replace("/api", "/img/ph/80x80/avatar2.png"), 1);
	}

	private MoreActivity more() throws Exception {
		MoreActivity more = start(MoreActivity.class, null);
		waitFor(() -> "9".equals(text(more, R.id.photos_count_more)));
		return more;
	}

	@Test
	public void accountPageShowsNameCountsAndOpensEachScreen() throws Exception {
		MoreActivity more = more();
		assertEquals("bob", text(more, R.id.user_name));
		assertEquals("2", text(more, R.id.fans_count_more));
		assertEquals("5", text(more, R.id.goods_count_more));
		assertEquals("1", text(more, R.id.guanzhu_count_more));
		int[] ids = { R.id.fans_count_more, R.id.fans_btn_more, R.id.guanzhu_btn_more, R.id.goods_btn_more, R.id.photos_btn_more,
				R.id.comments, R.id.mys, R.id.sms, R.id.modifyPhoto, R.id.modifyPassword };
		Class<?>[] screens = { FansList.class, FansList.class, FollowActivity.class, MyPhotos.class, MyPhotos.class,
				CommentMys.class, FansList.class, PrivateLetters.class, ModifyAvatar.class, ModifyPassword.class };
		for (int i = 0; i < ids.length; i++) {
			click(more, ids[i]);
			Intent started = shadowOf(more).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (ids[i] == R.id.goods_btn_more) {
				MyPhotos goods = start(MyPhotos.class, started);
				waitFor(() -> ((ViewGroup) goods.findViewById(R.id.thumbs_list)).getChildCount() > 0);
				assertEquals(5, ids(goods).size()); // bob's five shares with a price, of his nine
			}
		}
	}

	@Test
	public void changedPasswordIsUsedByLaterRequests() throws Exception {
		ModifyPassword mp = start(ModifyPassword.class, null);
		assertEquals("bob", text(mp, R.id.user_name));
		type(mp, R.id.old_password, "bob123");
		type(mp, R.id.new_password, "bob456");
		type(mp, R.id.re_password, "bob456");
		click(mp, R.id.submit);
		waitFor(mp::isFinishing);
		assertEquals("密码修改成功!", toast());
		assertEquals("bob456", app.getUser_pwd());
		more();
	}

	@Test
	public void passwordRefusals() throws Exception {
		ModifyPassword mp = start(ModifyPassword.class, null);
		type(mp, R.id.old_password, "nope");
		type(mp, R.id.new_password, "a1");
		type(mp, R.id.re_password, "a2");
		click(mp, R.id.submit);
		assertEquals("两次输入的新密码不同", toast());
		type(mp, R.id.re_password, "a1");
		click(mp, R.id.submit);
		waitToast("密码修改失败:原密码错误");
		assertFalse(mp.isFinishing());
		assertEquals("bob123", app.getUser_pwd());
	}

	@Test
	public void avatarFromGalleryIsUploadedAndShownOnHome() throws Exception {
		File picked = File.createTempFile("pick", ".png");
		picked.deleteOnExit();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
		ModifyAvatar avatar = start(ModifyAvatar.class, null);
		click(avatar, R.id.photos);
		Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		click(avatar, R.id.upload);
		waitFor(avatar::isFinishing);
		assertEquals("头像上传成功", toast());
		String url = app.getUser_avatar();
		assertTrue(url, url.endsWith("/img/up/1.jpg"));
		BufferedImage up = ImageIO.read(new ByteArrayInputStream(new URL(url).openStream().readAllBytes()));
		assertEquals(40, up.getWidth());
		assertEquals(url, start(ButtonOne.class, null).findViewById(R.id.user_avatar).getTag());
	}

	@Test
	public void failedAvatarUploadClosesDialogAndSays() throws Exception {
		answer("{}");
		ModifyAvatar avatar = start(ModifyAvatar.class, null);
		click(avatar, R.id.upload);
		waitToast("处理过程发生错误!");
		assertFalse(dialogShown());
		assertFalse(avatar.isFinishing());
	}

	@Test
	public void logoutForgetsUserAndHomeShowsLoginButtons() throws Exception {
		ActivityController<ButtonOne> home = Robolectric.buildActivity(ButtonOne.class).setup();
		assertEquals(View.GONE, home.get().findViewById(R.id.login_btn).getVisibility());
		MoreActivity more = more();
		click(more, R.id.exit);
		assertEquals("退出成功", toast());
		assertTrue(more.isFinishing());
		assertEquals(0, app.getUser_id());
		home.pause().resume();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.login_btn).getVisibility());
		assertEquals(View.GONE, home.get().findViewById(R.id.user_info).getVisibility());
	}
}
