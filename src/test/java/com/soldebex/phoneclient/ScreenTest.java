/*
 * Base class whose @After hook polls through Screens.await until no thread of a nested APIManager
 * class is alive, then runs the main looper once more.
 */
package com.soldebex.phoneclient;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;

import android.os.Looper;

import com.soldebex.phoneclient.api.APIManager;

/** Base of the tests that run the app's screens: after each test it waits until no request of the app is on its way, so that no late answer reaches the next test's screens. */
public abstract class ScreenTest {
	@After
	public void awaitRequests() throws Exception {
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					// Nested and anonymous classes carry a dollar sign in their names, so threads
					// such as APIManager$1 match here.
					if (thread.getClass().getName().startsWith(APIManager.class.getName() + "$")) {
						return false;
					}
				}
				return true;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}
}
