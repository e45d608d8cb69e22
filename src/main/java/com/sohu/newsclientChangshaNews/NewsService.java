/*
 * Fetches new papers in the background for the user's subscriptions that have push turned on. Each
 * start spawns a worker thread that checks the receive settings and the network, then asks the
 * server for the latest terms of those subscriptions. For each term not yet stored, it downloads
 * the zip package, unpacks it into the cache location, saves a history record, posts a
 * notification and broadcasts that a new paper arrived. Any exception ends the run for all
 * remaining terms and is written to the log. The service then stops itself for that start request.
 */
package com.sohu.newsclientChangshaNews;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.sohu.newsclientChangshaNews.bean.NewsMessage;
import com.sohu.newsclientChangshaNews.comm.Constants2_1;
import com.sohu.newsclientChangshaNews.comm.ExpressLog;
import com.sohu.newsclientChangshaNews.inter.ExtensionDataParse;
import com.sohu.newsclientChangshaNews.net.XmlTags;
import com.sohu.newsclientChangshaNews.nui.MySubscribe;
import com.sohu.newsclientChangshaNews.nui.PaperHistory;
import com.sohu.newsclientChangshaNews.nui.Subscribe;
import com.sohu.newsclientChangshaNews.util.ConnectionUtil;
import com.sohu.newsclientChangshaNews.util.Constants;
import com.sohu.newsclientChangshaNews.util.ContinueDownload;
import com.sohu.newsclientChangshaNews.util.CountManager;
import com.sohu.newsclientChangshaNews.util.LogManager;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;
import com.sohu.newsclientChangshaNews.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 后台接收刊报：按接收设置，为开启推送的我的订阅向服务器查询最新报纸，下载未收过的报纸包并解压，
 * 记入历史期刊，发出通知和收到新报纸的广播，然后停止
 */
public class NewsService extends Service {
	private static final String TAG = "NewsService";
	private static final String CHANNEL_ID = "paper";
	/** 报纸包中的首页文件 */
	private static final String PAPER_INDEX = "index.html";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Network and file work runs on a separate thread because onStartCommand is called on the
		// main thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					receivePapers();
				} catch (Exception e) {
					LogManager.getInstance(NewsService.this).writeLogInfo("error", "100",
							"Receive paper exception:" + e.getMessage());
				}
				// stopSelf with this startId stops the service only if no later start request has
				// arrived, so an overlapping run is not cut short.
				stopSelf(startId);
			}
		}).start();
		// If the process is killed, the system does not restart the service for this request.
		return START_NOT_STICKY;
	}

	/** 按接收模式(0 自动，1 仅Wi-Fi，2 手动)与暂停接收设置判断现在能否接收 */
	private boolean canReceive() {
		Utility.resetPauseRec(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The stop-receiving preference must be "0" (its default); any other value blocks
		// receiving.
		if (!"0".equals(sp.getString(getString(R.string.keyStopRecv), "0"))) {
			return false;
		}
		String mode = sp.getString(getString(R.string.keyRecvModle), getString(R.string.defaultRecvValue));
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean wifi = info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
		// Mode "2" never receives, mode "1" needs an active Wi-Fi network, and other modes accept
		// any network; a connection and enabled push are needed in every case. Example: mode "1"
		// on mobile data gives wifi false, so the result is false.
		return !"2".equals(mode) && (wifi || !"1".equals(mode)) && ConnectionUtil.isConnected(this)
				&& CountManager.getInstance(getApplicationContext()).isPushOpened();
	}

	void receivePapers() throws Exception {
		if (!canReceive()) {
			return;
		}
		NewsDbAdapter db = new NewsDbAdapter(this);
		StringBuilder subIds = new StringBuilder();
		// Each entry is cast to Subscribe, and only subscriptions with isPush 1 are joined into a
		// comma-separated list, e.g. ids 12 and 30 give "12,30".
		for (MySubscribe sub : db.getMySubscribe()) {
			if (((Subscribe) sub).getIsPush() == 1) {
				subIds.append(subIds.length() == 0 ? "" : ",").append(sub.getSubId());
			}
		}
		// With no push subscription, no request is sent.
		if (subIds.length() == 0) {
			return;
		}
		PersonalPreference pref = PersonalPreference.getInstance(this);
		String xml = ConnectionUtil.getMethod(getString(R.string.checkPaper) + "subIds=" + subIds,
				pref.getSCookieVal(), this);
		// A response that cannot be parsed gives an empty list, so nothing is received.
		for (NewsMessage msg : new PaperParse(xml).getPapers()) {
			// A term already stored locally is skipped, so repeated runs do not download or notify
			// twice.
			if (db.getLocalNews(msg.getTermId()) != null) {
				continue;// 已经收到过
			}
			String dir = pref.getCacheLocation() + File.separator + msg.getTermId();
			// A failed download skips only this term; the next term is still tried.
			if (!new ContinueDownload(msg.getZipUrl(), dir, this).download()) {
				continue;
			}
			// The downloaded package is expected as newstemp.zip inside the term's directory; it
			// is removed after unpacking so only the paper files remain.
			File zip = new File(dir, "newstemp.zip");
			unzip(zip, new File(dir));
			zip.delete();
			// The notification and the history record both point at the unpacked index.html.
			msg.setLocalHtmlPath(dir + File.separator + PAPER_INDEX);

			PaperHistory paper = new PaperHistory();
			paper.setSubId(msg.getSubId());
			paper.setTermId(msg.getTermId());
			paper.setTermName(msg.getHeader());
			paper.setLocalPath(msg.getLocalHtmlPath());
			paper.setRemoteUrl(msg.getRurl());
			paper.setTime(msg.getDate().getTime());
			// The termId hash serves as the history key, the notification id and the PendingIntent
			// request code, so one term always maps to one notification and one pending intent.
			int notifyId = msg.getTermId().hashCode();
			db.savePaperHistory(paper, notifyId);
			notifyPaper(msg, notifyId);
			// Broadcast after the record is saved, so receivers reading the history see the new
			// paper.
			sendBroadcast(new Intent(Constants2_1.ACTION_REC_NEW_PAPER));
			ExpressLog.out(TAG, "received paper:" + msg.getTermId());
		}
	}

	/** 最新报纸：每个paper含subId、termId、termName、termLink、termZip、termTime(毫秒) */
	private static class PaperParse extends ExtensionDataParse {
		PaperParse(Object obj) {
			super(obj);
		}

		ArrayList<NewsMessage> getPapers() {
			ArrayList<NewsMessage> list = new ArrayList<NewsMessage>();
			// A document that failed to parse yields an empty list instead of an exception.
			NodeList papers = document == null ? null : document.getElementsByTagName(XmlTags.TAG_PAPER);
			for (int i = 0; papers != null && i < papers.getLength(); i++) {
				Element e = (Element) papers.item(i);
				String time = getElementValue(e, XmlTags.TAG_TERMTIME);
				NewsMessage msg = new NewsMessage(getElementValue(e, XmlTags.TAG_TERMNAME),
						getElementValue(e, XmlTags.TAG_TERMLINK),
						"".equals(time) ? new Date() : new Date(Long.parseLong(time)));
				msg.setType(NewsMessage.SUBMSG);
				msg.setSubId(getElementValue(e, XmlTags.TAG_SUB_ID));
				msg.setTermId(getElementValue(e, XmlTags.TAG_TERMID));
				msg.setZipUrl(getElementValue(e, XmlTags.TAG_TERMZIP));
				list.add(msg);
			}
			return list;
		}
	}

	/**
	 * Extracts each entry of zip into dir, recreating directories, overwriting existing files and
	 * reusing one 8 KB buffer.
	 */
	private static void unzip(File zip, File dir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			byte[] buf = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				// Entry names containing ".." are skipped and never written.
				if (entry.getName().contains("..")) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created first because a file entry may come before its
				// directory entry, or without one.
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				int len;
				// read returns -1 at the end of the current entry, not of the whole archive, so
				// each file gets only its own bytes.
				while ((len = zis.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.close();
			}
		} finally {
			// The archive stream is closed even when an entry fails.
			zis.close();
		}
	}

	/** 新报纸通知，点击后打开本地报纸 */
	private void notifyPaper(NewsMessage msg, int notifyId) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists with the same values does nothing, so calling
		// this for every paper is harmless.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));
		Intent intent = new Intent(this, NewsActivity.class);
		intent.putExtra(Constants.KEY_NOTIFY_TYPE, "noti");
		intent.putExtra(Constants2_1.KEY_LPATH, msg.getLocalHtmlPath());
		intent.putExtra(Constants2_1.KEY_RPATH, msg.getRurl());
		intent.putExtra(Constants2_1.KEY_SUB_ID, msg.getSubId());
		// NEW_TASK is needed to start an activity from a non-activity context; SINGLE_TOP reuses
		// NewsActivity if it is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// UPDATE_CURRENT replaces the extras of an existing pending intent with the same request
		// code, so the tap opens this paper's paths.
		PendingIntent pi = PendingIntent.getActivity(this, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(getString(R.string.hasNewPaper))
				.setContentText(msg.getHeader())
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		nm.notify(notifyId, notification);
	}
}
