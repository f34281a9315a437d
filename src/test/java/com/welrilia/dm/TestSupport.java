package com.welrilia.dm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welrilia.dm.cache.FileCache;
import com.welrilia.stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the stub server, the saved data file, and waiting for background work. */
public final class TestSupport {

	private TestSupport() {
	}

	public static void serve() throws Exception {
		StubServer.start();
	}

	/**
	 * Saves the stub server's data.xml where Splash saves the download, for DMMainActivity to parse,
	 * and marks the banner as seen today, so that its dialog does not come in at a random time.
	 */
	public static void saveData(Context context) throws Exception {
		File dir = new FileCache(context, "Data").getDirectory();
		Files.copy(Paths.get("stubs", "www", "Data", "data.xml"), new File(dir, ".data").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		context.getSharedPreferences("Podesavnja", Context.MODE_PRIVATE).edit()
				.putLong("BannerId", Long.MAX_VALUE).putLong("BannerTime", System.currentTimeMillis()).commit();
	}

	/** Runs the main looper until the condition holds, letting background threads work; false on timeout. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}
}
