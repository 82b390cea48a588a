/*
 * Tests the update check on the me tab. versionRequests counts version.json requests in the
 * server's log, so a test can wait for a check to happen. With the installed versionCode at 2,
 * opening the tab shows no dialog or toast; only a check asked for from the list toasts that the
 * app is up to date. update() accepts the update dialog and waits for a LogUtils message. It
 * expects no notification left behind and no install started.
 */
package cn.elvatia.weilanye.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.widget.ListView;

import cn.elvatia.weilanye.AppTest;
import cn.elvatia.weilanye.MainActivity_;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the update check, the download and what is installed. */
public class UpdateTest extends AppTest {

	int versionRequests() {
		return (int) server.requests().stream().filter(r -> r.endsWith("/version.json")).count();
	}

	@Test
	public void sameVersionSaysLatestOnlyWhenAsked() {
		// Changes the installed package's versionCode in Robolectric's package manager before the
		// main screen checks for updates.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		int before = versionRequests();
		MainActivity_ main = openTab(3);
		// Waits for a version.json request made after this point and for all work to settle, so
		// the missing dialog is not checked too early.
		quiet(() -> versionRequests() > before);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());

		((ListView) tab(main, 3).getView().findViewById(android.R.id.list)).performItemClick(null, 3, 3);
		// Tapping item 3 of the me list asks for the check by hand; only this asked check may
		// toast.
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	void update(String logged) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Forgetting the shown dialog makes the next update() wait for a new dialog instead of
		// finding this one.
		ShadowAlertDialog.reset();
		// The download reports its progress under the LogUtils tag; the message prefix tells which
		// path it took.
		waitFor(() -> ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(l -> l.msg.startsWith(logged)));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		// Robolectric reads no signature from an APK, so none matches the app's and nothing is installed
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void newerVersionDownloadsAndKeepsNoApkOfAnotherSignature() throws Exception {
		File apk = new File(Environment.getExternalStorageDirectory(), "weilanye.ap_");
		// Deleting the file first leaves the first download nothing to resume.
		apk.delete();
		MainActivity_ main = openTab(3);
		update("apk signature mismatch");
		assertFalse(apk.exists());

		// the whole file is already there: the server answers the resumed download with 416
		Files.copy(new File("target/weilanye.ap_").toPath(), apk.toPath());
		((ListView) tab(main, 3).getView().findViewById(android.R.id.list)).performItemClick(null, 3, 3);
		// target/weilanye.ap_ must exist before the run; Files.copy would throw if apk existed,
		// which the assertFalse above rules out.
		update("416-");
		// After a 416 reply the file already on disk is kept, unlike the mismatched download in
		// the first part.
		assertTrue(apk.exists());
	}
}
