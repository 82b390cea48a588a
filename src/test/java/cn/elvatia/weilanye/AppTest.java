/*
 * Base class for the app's Robolectric tests. Once per JVM, it starts a local BackendServer, sends
 * the app's HTTP and HTTPS traffic to it through proxy system properties, and makes TLS trust that
 * server's certificate. Before each test it waits for the app's background start-up and clears the
 * VoIP singletons, so each test builds its own. Subclasses then use openTab, tab, waitFor and
 * quiet to drive screens and wait for asynchronous results.
 */
package cn.elvatia.weilanye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import backend.BackendServer;
import cn.elvatia.weilanye.base.MyApplication;
import cn.elvatia.weilanye.base.MyApplication_;
import cn.elvatia.weilanye.base.MyPrefs_;
import cn.elvatia.weilanye.voip.VoIPHelper;
import cn.elvatia.weilanye.voip.VoIPHelper_;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the app with its own Application and manifest against the server replacement in stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static, so one server and its request log serve every test class in the JVM; startServer
	 * builds it only while this is null.
	 */
	protected static BackendServer server;
	protected MyApplication app;
	protected MyPrefs_ prefs;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			// The backend.data system property selects the data file; the default path is relative
			// to the working directory.
			server = BackendServer.start(new File(System.getProperty("backend.data", "stubs/backend/data.json")));
			// points the app's host names at the replacement; no address in the app changes
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			System.setProperty("https.proxyHost", "127.0.0.1");
			// HTTPS goes to the tunnel port, not port(): the client sends CONNECT there and then
			// speaks TLS to the API host.
			System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
			// the app's TLS connections trust the replacement's certificate for this run
			HttpsURLConnection.setDefaultSSLSocketFactory(server.trust().getSocketFactory());
		}
	}

	@Before
	public void startApp() throws Exception {
		app = MyApplication_.getInstance();
		// The preferences are read through the running app's instance, so tests see the values
		// start-up stored.
		prefs = new MyPrefs_(app);
		// the app's start-up runs in the background: its clients, then the first sign-in, which stores the name
		waitFor(() -> app.api != null && app.version != null && !prefs.name().get().isEmpty());
		// the VoIP helper and its device are process-wide: each test's app gets its own
		reset(VoIPHelper_.class, "instance_");
		// Clearing both static fields keeps one test's VoIP state out of the next; openTab then
		// waits for a device to appear again.
		reset(VoIPHelper.class, "device");
	}

	/**
	 * Sets a static field to null, even if it is private; if the class has no such field,
	 * getDeclaredField throws NoSuchFieldException and the test set-up fails.
	 */
	private static void reset(Class<?> c, String field) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The main screen with tab i selected, once its pages and the VoIP device are up. */
	protected MainActivity_ openTab(int i) {
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.tabHost.getTabWidget().getChildTabViewAt(i).performClick();
		waitFor(() -> tab(main, i) != null && VoIPHelper.getDevice() != null);
		return main;
	}

	/**
	 * Finds a page by its fragment tag, the string of the title resource titles[i]; this gives
	 * null until that fragment has been added.
	 */
	protected static Fragment tab(MainActivity main, int i) {
		return main.getFragmentManager().findFragmentByTag(main.getString(main.titles[i]));
	}

	/** Runs the main looper until the condition holds (background work and server replies land there). */
	public static void waitFor(BooleanSupplier done) {
		// The deadline is ten seconds; each round idles the main looper and then sleeps 20 ms so
		// background threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// Past the deadline the assert fails with "timed out", so a condition that never holds
			// fails the test instead of hanging it.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle runs anything queued in the round that made the condition true, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits also until the app's background work and what it posts to the main looper are done. */
	public static void quiet(BooleanSupplier done) {
		// The cast assumes that AndroidAnnotations' default executor is a ThreadPoolExecutor; if
		// it is not, a ClassCastException is thrown.
		ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
		// All of these must hold at the same moment: no background task running or queued and
		// nothing due on the main looper, so no late reply can land after the caller's assertions.
		waitFor(() -> done.getAsBoolean() && background.getActiveCount() == 0 && background.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}
}
