/*
 * Downloads the upgrade APK from the address in a string resource into the APK cache directory,
 * records its path under "apkPath" in the "updateManager" preferences and its size in
 * PersonalPreference, and reports progress and the result through dialogs posted to the main
 * thread. startDownload runs the download on the calling thread, so it belongs on a background
 * thread, since Android rejects network calls on the main thread. A static flag lets only one
 * download run at a time across every instance. Each dialog an instance shows first dismisses the
 * one it showed before.
 */
package com.sohu.newsclientChangshaNews.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.CacheManager;
import com.sohu.newsclientChangshaNews.comm.ExpressLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 软件升级：从服务器下载新版本APK，路径记在"updateManager"的"apkPath"中，大小记在个人设置中
 */
public class UpdateManager {
	static final String TAG = "UpdateManager";
	public static final String PREF_NAME = "updateManager";
	public static final String KEY_APK_PATH = "apkPath";
	/**
	 * Static, so a download started through any instance blocks the others.
	 */
	private static final AtomicBoolean downloading = new AtomicBoolean(false);

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Dialog dialog = null;

	private UpdateManager(Context context) {
		this.context = context;
	}

	public static UpdateManager getInstance(Context context) {
		return new UpdateManager(context);
	}

	/**
	 * 下载新版本，可在后台线程调用
	 * @param quiet true时不做任何提示
	 * @param showProgress 下载时是否显示进度框
	 */
	public void startDownload(final boolean quiet, boolean showProgress) {
		// A second caller that finds the flag already true returns at once and shows nothing.
		if (!downloading.compareAndSet(false, true)) {
			return;
		}
		try {
			if (showProgress) {
				showDialog(true, null);
			}
			final String path = download();
			if (!quiet) {
				// A null path shows the network-not-available dialog, and a path shows the install
				// prompt.
				showDialog(false, path);
			}
		} finally {
			// Reset in finally so a failed download does not block later attempts.
			downloading.set(false);
		}
	}

	private String download() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(context.getString(R.string.upgrade)).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// A non-200 response returns null before any file or preference is touched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// Uses the fixed name "<package>.apk", so each download overwrites the previous file.
			File file = new File(CacheManager.getFileDir(context, context.getString(R.string.CachePathApk)),
					context.getPackageName() + ".apk");
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.close();
			is.close();
			// Size and path are recorded only after the whole body has been copied.
			PersonalPreference.getInstance(context).setApkSize(file.length());
			context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
					.putString(KEY_APK_PATH, file.getPath()).commit();
			return file.getPath();
		} catch (Exception e) {
			ExpressLog.error(TAG, "download apk failed:" + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 在主线程显示对话框：下载中的进度框，下载完成后提示安装，失败(path为null)时提示网络不可用
	 */
	private void showDialog(final boolean progress, final String path) {
		handler.post(new Runnable() {
			public void run() {
				// Posts run in order on the main thread, so the progress dialog appears first and
				// the result dialog dismisses it.
				dismissDlg();
				try {
					if (progress) {
						dialog = ProgressDialog.show(context, context.getString(R.string.appUpdate),
								context.getString(R.string.downloadingNow));
					} else if (path == null) {
						dialog = new AlertDialog.Builder(context).setTitle(R.string.appUpdate)
								.setMessage(R.string.networkNotAvailable)
								.setPositiveButton(R.string.confirm, null).show();
					} else {
						dialog = new AlertDialog.Builder(context).setTitle(R.string.appUpdate)
								.setMessage(R.string.installApp)
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d, int which) {
										// Hands the downloaded file's path to Utility.installApk
										// when the user confirms.
										Utility.installApk(context, path);
									}
								}).setNegativeButton(R.string.cancel, null).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void dismissDlg() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
