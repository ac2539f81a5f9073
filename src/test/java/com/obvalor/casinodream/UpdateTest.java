/*
 * Runs a local HTTP server that records each requested path and answers every request with 5000
 * zero bytes. VersionCheck is called with 1 and then 2, and must send Unity EqualsVersion then
 * CheckDown, the only messages after those from the start. VersionUpdate then downloads from that
 * server, and the file must reach SetDown(100), be deleted, and start no install activity.
 */
package com.obvalor.casinodream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.start.StartApp;

/** Version check; an update that is not this app's signed APK is downloaded, then deleted, not installed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private HttpServer server;

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void versionCheckAndForeignUpdateDeleted() throws Exception {
		final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port, which is read back later through getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				paths.add(ex.getRequestURI().getPath());
				// A body of zeros, so not a signed APK of this app.
				byte[] body = new byte[5000];
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		MainActivity a = StartApp.start();
		int n = StartApp.unityMessages().size();
		a.VersionCheck("1");
		a.VersionCheck("2");
		List<String> m = StartApp.unityMessages();
		assertEquals(Arrays.asList("LoginScene.EqualsVersion()", "LoginScene.CheckDown()"), m.subList(n, m.size()));

		a.VersionUpdate("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/casino");
		File apk = new File("/mnt/sdcard/Fulpot/tmp/Update.apk");
		// Waits up to 200 rounds of 50 ms while the file still exists or SetDown(100) has not
		// arrived, idling the main looper each round.
		for (int i = 0; i < 200 && (apk.exists() || !StartApp.unityMessages().contains("LoginScene.SetDown(100)")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The download asks for the given base with 2.apk appended.
		assertTrue(paths.contains("/casino2.apk"));
		assertTrue(StartApp.unityMessages().contains("LoginScene.SetDown(100)"));
		assertFalse(apk.exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
