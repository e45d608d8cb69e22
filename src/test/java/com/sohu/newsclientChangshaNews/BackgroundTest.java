/*
 * Robolectric tests of background work: NewsService receiving a new paper, notifying, and having
 * that paper opened offline; ContinueDownload with a partial file and with a server that comes
 * back; the settings and network states that block reception; the active counter alarm on channel
 * 5; the quiet update download and its install prompt; and the usage log. receive counts a round
 * as done only once the service has stopped itself, so every check after it sees the round's full
 * result.
 */
package com.sohu.newsclientChangshaNews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.sohu.newsclientChangshaNews.comm.Constants2_1;
import com.sohu.newsclientChangshaNews.comm.NewsApp;
import com.sohu.newsclientChangshaNews.nui.HomeActivity2;
import com.sohu.newsclientChangshaNews.util.ContinueDownload;
import com.sohu.newsclientChangshaNews.util.FileUtil;
import com.sohu.newsclientChangshaNews.util.LogManager;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;
import com.sohu.newsclientChangshaNews.util.UpdateManager;
import com.sohu.newsclientChangshaNews.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class BackgroundTest extends AppTestBase {

	private NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Starts the service as the home screen does and waits until it has stopped itself. */
	private void receive() throws Exception {
		receive(new Intent().putExtra("type", "startup"));
	}

	private void receive(Intent intent) throws Exception {
		ServiceController<NewsService> service = Robolectric.buildService(NewsService.class, intent)
				.create().startCommand(0, 1);
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void receivesANewPaperNotifiesAndOpensItOffline() throws Exception {
		HomeActivity2 home = startHome();
		// peek leaves the intent queued, so getNextStartedService below still returns the startup
		// intent.
		waitUntil(() -> shadowOf(home).peekNextStartedService() != null);
		Intent startup = shadowOf(home).getNextStartedService();
		assertEquals("startup", startup.getStringExtra("type"));
		receive(startup);
		// The paper file, its article 1001_2001.xml and the picture pics/photo_3001_1.png all sit
		// in one directory.
		String local = new NewsDbAdapter(context).getLocalNews("1001");
		assertTrue(new File(local).exists());
		assertTrue(new File(new File(local).getParent(), "1001_2001.xml").exists());
		assertTrue(new File(new File(local).getParent(), "pics/photo_3001_1.png").exists());
		// One new paper gives one notification, and the home list's first row then shows one
		// unread item.
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
		waitUntil(() -> homeList(home).get(0).getUnreadNum() == 1);

		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		// The notification opens NewsActivity with type "noti" and with lpath pointing at the
		// stored paper file.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("noti", open.getStringExtra("type"));
		assertEquals(local, open.getStringExtra("lpath"));
		setOnline(false);
		ActivityController<NewsActivity> opened = Robolectric.buildActivity(NewsActivity.class, open).setup();
		NewsActivity paper = opened.get();
		assertEquals("file://" + local, shadowOf((WebView) paper.findViewById(R.id.myWebView1)).getLastLoadedUrl());
		// Opening the paper clears the unread count of subscription 101 and removes the
		// notification.
		assertEquals(0, new NewsDbAdapter(context).getUnreadCount("101"));
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
		// the app lets the screen go once it is closed
		opened.pause().stop().destroy();
		assertFalse(((List<?>) ReflectionHelpers.getField(NewsApp.getInstance(), "activityList")).contains(paper));

		// the same paper is not received twice
		setOnline(true);
		receive();
		// A second round with the same paper neither notifies nor adds history, so the count stays
		// at 1.
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
		assertEquals(1, new NewsDbAdapter(context).getPaperHistory("101").size());
	}

	@Test
	public void aBrokenDownloadIsFetchedWhole() throws Exception {
		String picture = stubs.NewsServer.BASE + "/img/photo_3001_1.png";
		byte[] png = FileUtil.readBytes(new URL(picture).openStream());
		File dir = new File(context.getFilesDir(), "download");
		// ContinueDownload saves into newstemp.zip inside the given directory, whatever file the
		// address names.
		File temp = new File(dir, "newstemp.zip");
		// an earlier download broke off after 100 bytes; the server sends the whole file, not the rest
		dir.mkdirs();
		FileOutputStream part = new FileOutputStream(temp);
		part.write(png, 0, 100);
		part.close();
		assertTrue(new ContinueDownload(picture, dir.getPath(), context).download());
		// The result equals the whole file, not 100 bytes plus the whole file, so the partial
		// content was replaced.
		assertArrayEquals(png, Files.readAllBytes(temp.toPath()));

		// the server is down at the first try and back for the next
		temp.delete();
		server.stop();
		// The server comes back after 2 s on another thread while download() blocks, so it
		// succeeds only if it keeps retrying that long. The new server is stored in the field so
		// that stopServer shuts it down.
		Thread restart = new Thread(() -> {
			try {
				Thread.sleep(2000);
				server = new stubs.NewsServer().start();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		restart.start();
		boolean done = new ContinueDownload(picture, dir.getPath(), context).download();
		// The join comes before the asserts so that the restart thread has finished.
		restart.join();
		assertTrue(done);
		assertArrayEquals(png, Files.readAllBytes(temp.toPath()));
	}

	@Test
	public void receivesNothingOfflineOrAgainstTheSettings() throws Exception {
		startHome();
		setOnline(false);
		receive();
		setOnline(true);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A 1-day pause starting now is not over, because by the rule in Utility.resetPauseRec it
		// ends only at start + 86400000 ms. This round therefore receives nothing, and the later
		// "0" lifts the pause.
		sp.edit().putString(context.getString(R.string.keyStopRecv), "1")
				.putLong(Utility.KEY_STOP_RECV_TIME, System.currentTimeMillis()).commit();
		receive();
		sp.edit().putString(context.getString(R.string.keyStopRecv), "0").commit();

		// Receive mode "2" alone yields no paper. Mode "1" with the active network set to mobile
		// yields none either; the mode then goes back to "0".
		sp.edit().putString(context.getString(R.string.keyRecvModle), "2").commit();
		receive();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		sp.edit().putString(context.getString(R.string.keyRecvModle), "1").commit();
		receive();
		sp.edit().putString(context.getString(R.string.keyRecvModle), "0").commit();

		new NewsDbAdapter(context).updateIsPush("101");// push off for the only paper with push
		receive();
		// An empty history after all five rounds shows that each of them received nothing.
		assertTrue(new NewsDbAdapter(context).getPaperHistory("101").isEmpty());
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

		// Calling updateIsPush again turns push back on, and the next round receives the paper.
		new NewsDbAdapter(context).updateIsPush("101");
		receive();
		assertEquals(1, new NewsDbAdapter(context).getPaperHistory("101").size());
	}

	@Test
	public void theActiveCounterCountsOnChannelFive() throws Exception {
		setChannel("5");
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		startHome();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The alarm repeats every 15 minutes, which is 900000 ms.
		assertEquals(15 * 60 * 1000L, alarm.interval);
		// Firing the alarm once and running the main looper leaves timeCounter at 900000.
		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(15 * 60 * 1000L, context.getSharedPreferences("CountManager", Context.MODE_PRIVATE)
				.getLong("timeCounter", 0));
	}

	@Test
	public void theUpdateIsDownloadedQuietlyAndOfferedForInstall() throws Exception {
		// The stub server announces 2.2, so checkVersion turns true once the home screen has read
		// it.
		server.setVersion("2.2");
		ActivityController<HomeActivity2> controller = Robolectric.buildActivity(HomeActivity2.class).setup();
		HomeActivity2 home = controller.get();
		waitUntil(() -> Utility.checkVersion(context));
		controller.pause().resume();// the next resume finds the newer version
		SharedPreferences update = context.getSharedPreferences(UpdateManager.PREF_NAME, Context.MODE_PRIVATE);
		// Both the stored apk path and a positive size must be set before the file is opened.
		waitUntil(() -> update.getString(UpdateManager.KEY_APK_PATH, null) != null
				&& PersonalPreference.getInstance(context).getApkSize() > 0);
		File apk = new File(update.getString(UpdateManager.KEY_APK_PATH, null));
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk);
		// The downloaded file is the stub's package, a zip whose version.txt holds "2.2".
		assertEquals("2.2", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), "UTF-8"));
		zip.close();

		home.findViewById(R.id.menu_checkUpdate).performClick();
		// With the package already on disk, the update menu offers installation at once.
		assertEquals(context.getString(R.string.installingNow), dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent install = shadowOf(home).getNextStartedActivity();
		// Other activities may have started first, so the loop skips ahead to the ACTION_VIEW
		// intent carrying the apk type and path.
		while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
			install = shadowOf(home).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		// a lost download is fetched again when asked
		apk.delete();
		// With the file gone, the same menu offers a download, which ends in the installApp dialog
		// once the file exists again.
		home.findViewById(R.id.menu_checkUpdate).performClick();
		assertEquals(context.getString(R.string.downloadingNow), dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> apk.exists() && ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& context.getString(R.string.installApp).equals(dialogMessage()));
	}

	@Test
	public void noNewVersionIsSaid() throws Exception {
		HomeActivity2 home = startHome();
		home.findViewById(R.id.menu_checkUpdate).performClick();
		// Without setVersion the server's version is not newer than the app's, so the menu says
		// noNewVersion.
		assertEquals(context.getString(R.string.noNewVersion), dialogMessage());
	}

	@Test
	public void theUsageLogIsWrittenToItsFile() throws Exception {
		ActivityController<NewsActivity> paper = Robolectric.buildActivity(NewsActivity.class,
				new Intent().putExtra("rurl", stubs.NewsServer.BASE + "/api/paper/term.go?termId=1001&subId=101")).setup();
		// Pausing the paper writes its log, which is read right after.
		paper.pause();
		File log = LogManager.getInstance(context).getLogFile();
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// Entries are fields separated by "|". The test checks for an options entry and a clicks
		// entry for page 1001_0.html.
		assertTrue(text.contains("|options|10|"));
		assertTrue(text.contains("|clicks|1001_0.html|2"));
		assertEquals(Constants2_1.LOG_FILE_NAME, log.getName());
	}
}
