/*
 * Gives every test one shared server replacement, started on first use on the port taken from the
 * app's api_url resource, so requests reach it through the app's normal address.
 */
package com.soldebex.phoneclient.api;

import java.io.IOException;
import java.net.BindException;

import org.robolectric.RuntimeEnvironment;

import android.net.Uri;

import com.soldebex.phoneclient.R;

import server.Server;

/** Starts the server replacement once per JVM on the port of R.string.api_url (waits up to 60 s for a busy port). */
public class TestServer {
	private static Server server;

	public static synchronized Server start() throws IOException, InterruptedException {
		// The system property is visible to the whole JVM, so once any copy of this class has
		// started the server, later calls do not try to bind the port again.
		if (server == null && System.getProperty("test.server.started") == null) {
			int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
			// Retries every 500 ms while the port is taken and rethrows the BindException once the
			// deadline passes.
			for (long end = System.currentTimeMillis() + 60000; server == null; Thread.sleep(500)) {
				try {
					server = new Server(port, "stubs/server/seed.json");
				} catch (BindException e) {
					if (System.currentTimeMillis() > end) {
						throw e;
					}
				}
			}
			System.setProperty("test.server.started", "true");
		}
		return server;
	}
}
