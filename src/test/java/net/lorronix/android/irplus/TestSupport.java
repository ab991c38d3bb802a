package net.lorronix.android.irplus;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import net.lorronix.android.irplus.reflect.FieldLookup;
import net.lorronix.android.irplus.settings.SettingsManager;
import net.lorronix.android.irplus.userinterface.DeviceList;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: fresh singletons, the stub server, and waiting on background work. */
public class TestSupport {

	public static void resetSingletons() throws Exception {
		FieldLookup.findField(SettingsManager.class, "instance").set(null, null);
		DeviceList.instance = null;
	}

	private static final PrintStream CONSOLE = System.out;

	/** The stub server on a free port, serving stubs/www; its requests are printed into log. */
	public static HttpServer startStub(ByteArrayOutputStream log) throws Exception {
		System.setOut(new PrintStream(log, true));
		return StubServer.start(0, Paths.get("stubs/www"));
	}

	public static void stopStub(HttpServer server) {
		server.stop(0);
		System.setOut(CONSOLE);
	}

	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
