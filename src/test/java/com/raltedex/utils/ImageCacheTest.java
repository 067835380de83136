/*
 * Checks that ImageCache.loadDrawable does not keep a failed decode for a URL. A local HTTP server
 * answers every path with whatever the body field holds at that moment. Serving bytes that are not
 * an image gives null. Serving a real PNG from the same URL afterwards gives a drawable, so the
 * second call must have downloaded again.
 */
package com.raltedex.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {
	private HttpServer server;
	private byte[] body;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which the test reads back to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.getResponseHeaders().set("Content-Type", "application/octet-stream");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void anImageThatFailedToDecodeIsDownloadedAgain() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
		// body is read on each request, so changing it between the two calls changes what the same
		// URL serves.
		body = "not an image".getBytes(StandardCharsets.UTF_8);
		assertNull(ImageCache.loadDrawable(a, url));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x3 image, all black, written as PNG by ImageIO, is enough for a decode to succeed.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		body = png.toByteArray();
		assertNotNull(ImageCache.loadDrawable(a, url));
	}
}
