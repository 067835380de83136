/*
 * Talks to the local server through JSONReader. readJSON posts a request JSON to the URL and
 * returns the parsed reply. sendFile sends the same request along with files, each given as a map
 * with "key" and "file" entries. The tests cover registering then logging in, refusing a wrong
 * password, uploading an avatar whose returned URL serves the uploaded bytes, and getting null
 * when the server is down.
 */
package com.raltedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.raltedex.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONReaderTest extends AppTest {

	private JSONObject send(String json) throws Exception {
		return JSONReader.readJSON(app, server.url(), json, true);
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordIsRefused() throws Exception {
		JSONObject reg = send("{act:'register',email:'new@x.org',password:'pw1',user_name:'newbie',type:'android'}");
		assertEquals(1, reg.getInt("return"));

		// Logs in with the three-argument form; the uid must match the one the registration
		// returned.
		JSONObject login = JSONReader.readJSON(app, server.url(), "{act:'login',email:'new@x.org',pwd:'pw1'}");
		assertEquals(1, login.getInt("return"));
		assertEquals(reg.getInt("uid"), login.getInt("uid"));
		assertEquals("newbie", login.getString("user_name"));

		JSONObject refused = send("{act:'login',email:'new@x.org',pwd:'wrong'}");
		assertEquals(0, refused.getInt("return"));
		// A refused login must come with a non-empty explanation in info.
		assertNotEquals("", refused.getString("info"));
	}

	@Test
	public void sendFileUploadsTheFile() throws Exception {
		File file = new File(app.getCacheDir(), "up.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write("picture-bytes".getBytes());
		out.close();
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		Map<String, String> image = new HashMap<String, String>();
		// "image_1" is the part name under which the server takes the uploaded file.
		image.put("key", "image_1");
		image.put("file", file.getPath());
		files.add(image);

		JSONObject reply = JSONReader.sendFile(app, server.url(),
				"{act:'avatar',email:'alice@example.com',pwd:'alice123'}", files);
		assertEquals(1, reply.getInt("return"));
		// 64 bytes is enough for the 13-byte upload; the check expects a single read to return all
		// of it.
		byte[] served = new byte[64];
		int n = new URL(reply.getString("user_avatar")).openStream().read(served);
		assertEquals("picture-bytes", new String(served, 0, n));
	}

	@Test
	public void unreachableServerGivesNull() throws Exception {
		// Once the server is stopped, readJSON must return null instead of throwing.
		server.stop();
		assertNull(send("{act:'init'}"));
	}
}
