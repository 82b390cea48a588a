/*
 * Checks the server for a newer version code and, if there is one, asks the user before
 * downloading the APK to external storage, with progress shown in a notification. The check runs
 * on a background thread, the dialog on the UI thread, and the download callbacks update one
 * notification under notifyId. A finished or already present file goes to the package installer
 * only if its package name and signing certificates equal the installed app's.
 */
package cn.elvatia.weilanye.base;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import cn.elvatia.weilanye.R;

import com.github.fly2013.common.LogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EBean
public class UpdateManager {

	@RootContext
	Context context;

	@StringRes
	String appName;

	@App
	MyApplication app;

	@SystemService
	NotificationManager manager;

	@Background
	public void start(boolean toast) {
		try {
			if (app.isAvailable()) {
				int curCode = app.curVersion();
				JSONObject json = app.version.checkUpdate();
				// A missing ver reads as 1, so any installed version code of 1 or more counts as
				// current: curCode 5 with newCode 1 shows no dialog.
				int newCode = json.optInt("ver", 1);
				if (curCode >= newCode) {
					if (toast) {
						app.show(R.string.app_latest);
					}
				} else {
					// Only a strictly larger server code reaches here, for example curCode 5 and
					// newCode 6.
					showDialog(json.optString("url"));
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
			if (toast) {
				app.show("检查更新失败");
			}
		}

	}

	@UiThread
	void showDialog(final String url) {
		// The dialog is built on the root context, so this bean needs an Activity as its context,
		// as MainActivity provides.
		new AlertDialog.Builder(context)
				.setTitle("应用升级")
				.setMessage("发现新版本，要立即更新吗?")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						update(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/**
	 * Set by update and read again in onFailure to find the downloaded file.
	 */
	private String target;
	/**
	 * Every notify and cancel uses this id, so each progress update replaces the same
	 * notification.
	 */
	private static final int notifyId = 111;

	private void update(String url) {
		// The file name is everything from the url's last slash on, slash included: a url ending
		// in /client.apk gives the storage path plus /client.apk.
		target = Environment.getExternalStorageDirectory().getPath()
				+ url.substring(url.lastIndexOf("/"));
		LogUtils.d("target=" + target);
		new HttpUtils().download(url, target, true, true,
				new RequestCallBack<File>() {

					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context);

					@Override
					public void onStart() {
						builder.setSmallIcon(R.drawable.ic_launcher)
								.setContentTitle(appName)
								.setContentText("应用下载中...")
								.setContentInfo("0%")
								.setProgress(100, 0, false).setOngoing(true)
								.setAutoCancel(true);
						// Posts an ongoing notification at 0 of 100.
						manager.notify(notifyId, builder.build());
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Multiplying before dividing keeps integer precision: current 512 of
						// total 2048 gives 51200 / 2048 = 25, shown as 25%.
						int progress = (int) (current * 100 / total);
						LogUtils.d("progress=" + progress);
						builder.setContentInfo(progress + "%").setProgress(100,
								progress, false);
						manager.notify(notifyId, builder.build());
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// A file whose signature does not match is deleted and its notification
						// removed, so the installer never sees it.
						if (!matchesAppSignature(responseInfo.result)) {
							LogUtils.e("apk signature mismatch: " + responseInfo.result);
							responseInfo.result.delete();
							manager.cancel(notifyId);
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(
								Uri.fromFile(responseInfo.result),
								"application/vnd.android.package-archive");
						// The installer opens right away, and the updated notification carries the
						// same intent so tapping it reopens the installer later.
						context.startActivity(intent);
						builder.setContentIntent(
								PendingIntent.getActivity(context, 0, intent,
										0)).setContentText("下载完成，点击安装")
								.setContentInfo(null)
								.setProgress(0, 0, false).setDefaults(Notification.DEFAULT_SOUND)
								.setTicker(appName + "下载完成，点击安装!");
						manager.notify(notifyId, builder.build());
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						LogUtils.e(e.getExceptionCode() + "-" + msg);
						// The progress notification is removed on every failure, before the 416
						// case is checked.
						manager.cancel(notifyId);
						// 416: the file is already fully downloaded, install the existing one
						if (e.getExceptionCode() == 416) {
							File apkFile = new File(target);
							// The file must both exist and match the signature; otherwise the
							// failure ends with no install and no message.
							if (apkFile.exists() && matchesAppSignature(apkFile)) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(Uri.fromFile(apkFile),
										"application/vnd.android.package-archive");
								context.startActivity(intent);
							}
						}
					}
				});
	}

	private boolean matchesAppSignature(File apk) {
		// null means there is no file to check and counts as a mismatch.
		if (apk == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		// A file that cannot be parsed, has no signatures or belongs to another package is
		// rejected before the installed app is looked up.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element, so count and order
			// must match too.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be found, the result is a mismatch.
			return false;
		}
	}

}
