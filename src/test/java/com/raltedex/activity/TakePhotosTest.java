/*
 * Checks the photo sharing screen: it is reached from the bottom bar's camera item and one of the
 * dialog's choices. Camera and album picks are answered with generated bitmaps. The tests cover
 * rotating, choosing a category, publishing with either dialog button, text-only shares, a failed
 * publish, and the login and empty-text checks. The publish helper types text, taps a publish
 * button, answers the dialog that follows, then waits for the screen to finish and shows the
 * success toast. posted reads the newest share back from the server and checks it also heads the
 * newest-first feed. The image is then fetched from the URL the server gives for it.
 */
package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.raltedex.AppTest;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.JSONReader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TakePhotosTest extends AppTest {

	/** Taps the bottom bar's camera item and the given dialog choice, and opens the TakePhotos it starts. */
	private TakePhotos open(Activity from, int choice) {
		from.findViewById(R.id.layout_photos).performClick();
		// The camera item opens a dialog whose views (album, take_photos, publish_text) each start
		// TakePhotos in a different mode.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		return follow(from, TakePhotos.class);
	}

	/** Answers the picker TakePhotos started last; a camera answer is written to the file it asked for. */
	private void answer(TakePhotos t, int w, int h) throws Exception {
		Intent asked = shadowOf(t).getNextStartedActivityForResult().intent;
		Uri camera = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A camera request names its output file in EXTRA_OUTPUT. The picture is written there and
		// the result carries no intent. An album pick instead returns the URI of a file in the
		// cache directory.
		File f = camera != null ? new File(camera.getPath()) : new File(t.getCacheDir(), "pick.png");
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		// The camera file is written as JPEG and the album file as PNG, both at quality 100.
		b.compress(camera != null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(t).receiveResult(asked, Activity.RESULT_OK, camera != null ? null : new Intent().setData(Uri.fromFile(f)));
	}

	private void publish(TakePhotos t, int button, String text, int sync) throws Exception {
		((EditText) t.findViewById(R.id.content_editText)).append(text);
		t.findViewById(button).performClick();
		// sync chooses which button of the dialog after the publish tap is pressed; the tests use
		// the negative button for a plain share and the positive one for the share synced to
		// Weibo.
		ShadowAlertDialog.getLatestAlertDialog().getButton(sync).performClick();
		waitFor(t::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** The poster's newest share, after checking it also heads the newest-first feed. */
	private JSONObject posted(int uid) throws Exception {
		// The user's list and the feed with is_hot 0 must both start with the same share_id, so
		// the new share is the newest in both.
		JSONObject mine = JSONReader.readJSON(app, server.url(), "{\"act\":\"u\",\"uid\":" + uid + "}").getJSONArray("item").getJSONObject(0);
		JSONObject feed = JSONReader.readJSON(app, server.url(), "{\"act\":\"sharelist\",\"is_hot\":0}");
		assertEquals(mine.getInt("share_id"), feed.getJSONArray("item").getJSONObject(0).getInt("share_id"));
		return mine;
	}

	private static Bitmap served(JSONObject share) throws Exception {
		// Downloads the share's first image from the URL the server returned and decodes it, so
		// its real size can be checked.
		return BitmapFactory.decodeStream(new URL(share.getJSONArray("imgs").getJSONObject(0).getString("img")).openStream());
	}

	@Test
	public void albumPhotoIsRotatedAndPublished() throws Exception {
		app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
		TakePhotos t = open(start(ButtonOne.class, new Intent()), R.id.album);
		t.findViewById(R.id.album_imagebutton).performClick();
		answer(t, 40, 20);
		t.findViewById(R.id.leftRotate).performClick();
		// Chooses the category the share is filed under; the second entry of the category list,
		// dapei, must then list the new share first.
		t.findViewById(R.id.my_collocation).performClick();
		publish(t, R.id.publish_button, "新的搭配", DialogInterface.BUTTON_NEGATIVE);
		JSONObject share = posted(1);
		assertEquals("新的搭配", share.getString("content"));
		Bitmap img = served(share);
		// A 40x20 pick turned left is served as 4x8. The turn swaps width and height to 20x40, and
		// each side comes out one fifth as long.
		assertEquals(4, img.getWidth());
		assertEquals(8, img.getHeight());
		JSONObject dapei = JSONReader.readJSON(app, server.url(), "{\"act\":\"sharecate\"}").getJSONArray("item").getJSONObject(1);
		assertEquals("dapei", dapei.getString("cate_code"));
		assertEquals(share.getInt("share_id"), dapei.getJSONArray("img_tags").getJSONObject(0).getInt("share_id"));
	}

	@Test
	public void cameraPhotoIsPublishedWithWeiboSync() throws Exception {
		app.setUserInfo(2, "bob@example.com", "bob123", "bob", "", 1);
		TakePhotos t = open(start(TabOneActivity.class, new Intent().putExtra("uid", 2)), R.id.take_photos);
		t.findViewById(R.id.take_photos_imagebutton).performClick();
		answer(t, 50, 25);
		t.findViewById(R.id.rightRotate).performClick();
		publish(t, R.id.tongbu_do, "街拍", DialogInterface.BUTTON_POSITIVE);
		JSONObject share = posted(2);
		assertEquals("街拍", share.getString("content"));
		// A 50x25 camera photo turned right is served 5 wide by the same swap and reduction.
		assertEquals(5, served(share).getWidth());
	}

	@Test
	public void textOnlyShareAfterCancelledPick() throws Exception {
		app.setUserInfo(4, "dave@example.com", "dave123", "dave", "", 1);
		TakePhotos t = open(start(MainTabActivity.class, new Intent().putExtra("uid", 4)), R.id.publish_text);
		t.findViewById(R.id.album_imagebutton).performClick();
		// A cancelled pick returns RESULT_CANCELED with no data, leaving the share without a
		// picture.
		shadowOf(t).receiveResult(shadowOf(t).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		((EditText) t.findViewById(R.id.content_editText)).append("早午餐");
		t.findViewById(R.id.doubleJing).performClick();
		// The counter reads 135 once the button has put "##" after the three typed characters. The
		// published content "早午餐##美食" shows that insertion.
		assertEquals("135", ((TextView) t.findViewById(R.id.textcounts)).getText().toString());
		publish(t, R.id.publish_button, "美食", DialogInterface.BUTTON_NEGATIVE);
		JSONObject share = posted(4);
		assertEquals("早午餐##美食", share.getString("content"));
		// A share published without a picture still gets an image URL, and its path contains
		// "/img/ph/".
		assertTrue(share.getJSONArray("imgs").getJSONObject(0).getString("img").contains("/img/ph/"));
	}

	@Test
	public void removedPictureIsNotUploadedEvenAfterACancelledPick() throws Exception {
		app.setUserInfo(4, "dave@example.com", "dave123", "dave", "", 1);
		List<String> types = new ArrayList<>();
		// Every publish request is answered with success, and its Content-Type is recorded so the
		// test can see whether any upload was multipart.
		answer(x -> {
			types.add(x.getRequestHeaders().getFirst("Content-Type"));
			reply(x, "{\"return\":1,\"info\":\"分享成功\"}");
		});
		for (boolean pickAgain : new boolean[] { false, true }) {
			TakePhotos t = start(TakePhotos.class, new Intent());
			t.findViewById(R.id.album_imagebutton).performClick();
			answer(t, 40, 20);
			// The picked picture is removed before publishing. In the second round an album pick
			// is then started and cancelled, and a picture must still not be sent.
			t.findViewById(R.id.take_close).performClick();
			if (pickAgain) {
				t.findViewById(R.id.album_imagebutton).performClick();
				shadowOf(t).receiveResult(shadowOf(t).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
			}
			publish(t, R.id.publish_button, "只有文字", DialogInterface.BUTTON_NEGATIVE);
		}
		assertEquals(2, types.size());
		assertFalse(types.toString(), types.stream().anyMatch(type -> type.startsWith("multipart/")));
	}

	@Test
	public void failedShareSaysSoAndStays() throws Exception {
		app.setUserInfo(4, "dave@example.com", "dave123", "dave", "", 1);
		// An empty object has no return field, so the publish counts as failed. The generic error
		// toast shows and the screen stays open.
		answer("{}");
		TakePhotos t = start(TakePhotos.class, new Intent());
		((EditText) t.findViewById(R.id.content_editText)).append("早午餐");
		t.findViewById(R.id.publish_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "处理过程发生错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(t.isFinishing());
	}

	@Test
	public void bothButtonsCheckLoginAndText() throws Exception {
		for (int button : new int[] { R.id.publish_button, R.id.tongbu_do }) {
			// An all-empty user with id 0 counts as logged out. Each button must show the login
			// toast and open LoginActivity. After login, empty text gives the prompt toast without
			// the publish dialog and without closing the screen.
			app.setUserInfo(0, "", "", "", "", 0);
			TakePhotos t = start(TakePhotos.class, new Intent());
			((EditText) t.findViewById(R.id.content_editText)).setText("你好");
			t.findViewById(button).performClick();
			assertEquals("请先登录再发表分享", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
			app.setUserInfo(1, "alice@example.com", "alice123", "alice", "", 1);
			((EditText) t.findViewById(R.id.content_editText)).setText("");
			t.findViewById(button).performClick();
			assertEquals("请输入分享信息", ShadowToast.getTextOfLatestToast());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(t.isFinishing());
		}
	}
}
