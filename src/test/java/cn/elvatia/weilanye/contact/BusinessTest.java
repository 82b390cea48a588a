/*
 * Tests the business login screen and the business centre. login() fills both fields, clicks the
 * login button and, if a toast text is given, waits for that toast. The login test tries an empty
 * user, an empty password and a wrong password before the right one, which must store the account
 * and open BusinessCenterActivity_. The upload test plays the gallery with a ContentProvider under
 * the media authority, so the picked content URI resolves to a temp file. That file's bytes must
 * then reach the server as the image for linkId 1.
 */
package cn.elvatia.weilanye.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import cn.elvatia.weilanye.AppTest;
import cn.elvatia.weilanye.LoginActivity_;
import cn.elvatia.weilanye.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 and 13: the business login and the business centre's picture upload. */
public class BusinessTest extends AppTest {

	void login(LoginActivity_ login, String user, String password, String toast) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// A null toast means the caller waits for something else, such as the next screen.
		if (toast != null)
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginChecksTheFieldsAndStoresTheAccount() {
		// The stored phone must be filled in as the user name when the login screen opens.
		prefs.phone().put("13800000001");
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.username)).getText().toString());
		login(login, "", "shop8888", "请输入用户名");
		login(login, "13800000001", "", "请输入密码");
		login(login, "13800000001", "shop", "用户名或密码错误");

		// A successful login shows no awaited toast; the reply arrives from the background, so the
		// test waits for the started screen instead.
		login(login, "13800000001", "shop8888", null);
		// peek leaves the intent queued, so getNextStartedActivity below can still read it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(login.isFinishing());
		assertEquals(BusinessCenterActivity_.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// These values come from the server's account for this phone number and password.
		assertEquals(1, (int) prefs.linkId().get());
		assertEquals("蓝夜茶社", prefs.name().get());
		assertEquals("13800000001", prefs.uid().get());
		assertEquals("80000000000001", prefs.voipAccount().get());
	}

	/** Plays the gallery: every picture it is asked for is the one file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; the test sets path before
		 * setupContentProvider.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri, selection, arguments and order and returns one row holding path; this
		 * works only for a one-column query, as MatrixCursor.addRow throws
		 * IllegalArgumentException when the row length differs from the column count.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * Every uri is reported as a JPEG.
		 */
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * This provider stores nothing: insert returns null, and delete and update change no rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void centreUploadsThePickedPicture() throws Exception {
		// The centre reads the name and phone from the preferences, and linkId 1 is the business
		// the upload is stored under.
		prefs.edit().name().put("蓝夜茶社").phone().put("13800000001").linkId().put(1).apply();
		BusinessCenterActivity_ centre = Robolectric.buildActivity(BusinessCenterActivity_.class).setup().get();
		assertEquals("蓝夜茶社", centre.businessName.getText().toString());
		assertEquals("服务热线：13800000001", centre.businessPhone.getText().toString());

		// Submitting before a picture is chosen must only show a toast.
		centre.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "请先选择图片".equals(ShadowToast.getTextOfLatestToast()));

		File picture = File.createTempFile("shop", ".jpg");
		// nanoTime makes the bytes unique to this run, so a picture left on the shared server by
		// an earlier test cannot match.
		byte[] bytes = ("picture " + System.nanoTime()).getBytes();
		Files.write(picture.toPath(), bytes);
		Gallery.path = picture.getPath();
		// Registers Gallery for the media authority, which the result's content URI names.
		Robolectric.setupContentProvider(Gallery.class, "media");
		centre.findViewById(R.id.btn_choose).performClick();
		Intent pick = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the pick's result as if the gallery had returned image 7; the provider answers
		// any id with the same file.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		centre.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// server.image(1) is the file part the server stored for linkId 1.
		assertArrayEquals(bytes, server.image(1));
		assertTrue(centre.isFinishing());
	}
}
