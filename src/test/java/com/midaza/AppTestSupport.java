package com.midaza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.midaza.data.net.LoadManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Starts the stub server and lets the paused main looper run until a condition holds. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Points the app at the stub server and drops the LoadManager kept from an earlier test. */
	public static void setUpApp() throws Exception {
		StubServer.start();
		Field instance = LoadManager.class.getDeclaredField("mLoadManager");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper, its clock moving on with the real one, until the condition holds (ten seconds at most). */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
