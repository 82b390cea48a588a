/*
 * Drives the splash screen on the main looper's clock: no screen may start by 1.9 s, and by 2.1 s
 * the main screen has started and the splash is finishing. The test then opens the main screen
 * from that same intent and checks that it has four tabs. Finally it draws the window into a PNG
 * under target for inspection.
 */
package cn.elvatia.weilanye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1, and the README's start: the launcher's splash, then the main screen. */
public class LaunchTest extends AppTest {

	@Test
	public void splashOpensMainScreenAfterTwoSeconds() throws Exception {
		StartActivity_ start = Robolectric.buildActivity(StartActivity_.class).setup().get();
		System.out.println("showing: " + start.getClass().getSimpleName());
		// idleFor moves the looper's clock forward and runs whatever falls due, so 1900 ms and
		// then 200 more bracket the two-second delay without depending on wall time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(start).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
		waitFor(() -> true);
		assertEquals(4, ((TabWidget) main.findViewById(android.R.id.tabs)).getTabCount());
		System.out.println("showing: " + main.getClass().getSimpleName() + ", tab " + main.tabHost.getCurrentTabTag());

		View decor = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws
		// IllegalArgumentException if the width or height is 0.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The relative path needs a target folder under the working directory; FileOutputStream
		// throws if that folder is missing.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/main-screen.png");
	}
}
