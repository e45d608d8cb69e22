/*
 * Downloads one zip into the fixed temp file newstemp.zip under cachePath and resumes from the
 * file's current length with an HTTP Range header. download() adds the client id and IMEI to the
 * URL, routes it through the CMWAP proxy when needed and checks free space once. It then makes up
 * to eight attempts; each one waits for a network, opens a connection and copies the body into a
 * RandomAccessFile at the resume offset. The byte counts, connection and streams sit in fields
 * that every attempt reuses. On success the total size is saved through
 * PersonalPreference.setZipSize.
 */
package com.sohu.newsclientChangshaNews.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 可断点续传下载工具类
 */
public class ContinueDownload {
	private static final String TAG = "SOHU_DOWNLOAD";
	/**
	 * Largest number of bytes requested from the stream in one read.
	 */
	private static int BUFFER_SIZE = 8192;
	private File tempZipFile; // 下载过程中的临时文件
	private HttpURLConnection connection;
	private RandomAccessFile savefile;
	/**
	 * totalSize is the full file length, downsize is the Content-Length of the current response
	 * (only the remainder when resuming), and downloaded is the number of bytes already in the
	 * temp file.
	 */
	private long totalSize = 0, downsize = -1, downloaded = 0;
	private URL fileurl;
	private DataInputStream fileStream;
	private Context context;
	private String zipUrl;
	private String cachePath;
	private final int repeat = 8;
	/**
	 * 4 × 1024 × 1024 = 4,194,304 bytes; below this amount of free space, checkFree shows a
	 * warning.
	 */
	private long limit = 4 * 1024 * 1024;
	private LogManager logManager;
	/**
	 * 构造方法，
	 * @param zipUrl 下载地址
	 * @param cachePath 下载存放路径
	 */
	public ContinueDownload(String zipUrl, String cachePath, Context context) {
		this.zipUrl = zipUrl;
		this.cachePath = cachePath;
		this.context = context;
		logManager = LogManager.getInstance(context.getApplicationContext());
		
		// A failure to create the directory is only printed and does not stop construction.
		try {
			File pathFile = new File(cachePath);
			if (!pathFile.exists()) {
				pathFile.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载
	 * @return 下载成功返回true
	 * @throws Exception
	 */
	public boolean download() throws Exception {
		int index = 0;

		tempZipFile = new File(cachePath + "/" + "newstemp.zip");
		// The parameters are appended to zipUrl itself, so later requests and logs use the
		// extended URL.
		zipUrl = Utility.appendPar(zipUrl, PersonalPreference.getInstance(context).getClientID(), PersonalPreference.getInstance(context).getImei());
		fileurl = new URL(ConnectionUtil.getCmwapConnUrl(zipUrl, context));
		long more = -1;
		Log.i(TAG, "download_zipUrl =======:"+zipUrl);

		// Free space is measured once, and every attempt compares against this value.
		more = checkFree(); // 硬盘剩余空间

		//断点续传
		for(int w = 0; w < repeat; w++) {
			index++;
			try {
				// This loop runs once. When there is no network, it polls every 200 ms for up to 5
				// minutes, then goes on whether or not a network came back.
				for(int z = 0; z < 1; z++){
					if(ConnectionUtil.isConnected(context)){
						Thread.sleep(1000);
						break;
					}else{
						LogManager.getInstance(context.getApplicationContext()).writeLogInfo("error", "3", "Network is not available when downloading paper!");
						Log.i(TAG, "download ConnectionUtil is not connected!!!");
						try {
							long start = System.currentTimeMillis();
							long period = 5 * 60 * 1000;
							while(System.currentTimeMillis() < start + period){
								if (!ConnectionUtil.isConnected(context)) {
									Thread.sleep(200);
								} else {
									break;
								}
							}
						} catch (Exception e) {
							LogManager.getInstance(context.getApplicationContext()).writeLogInfo("error", "100", "Wait for next 5 minutes to retry exception:" + e.getMessage());
							e.printStackTrace();
							break;
						}
						Log.i(TAG, "download ConnectionUtil is not connected!!!");
					}
				}
				
				Log.i(TAG, "ContinueDownload download retry times:" + index);
				// From the second attempt on, an extra 10 s wait comes before reconnecting.
				if(index > 1)
					Thread.sleep(10000);
				
				// A missing temp file means a fresh download, where Content-Length is the full
				// size. An existing file resumes from its length, even when that length is 0.
				if (!tempZipFile.exists()) {
					tempZipFile.createNewFile();
					this.downloaded = 0;
					connection = (HttpURLConnection) fileurl.openConnection();
					ConnectionUtil.setCmwapRequestHost(zipUrl, connection, context);
					connection.setConnectTimeout(60 * 1000);
					connection.setReadTimeout(60 * 1000);
					connection.connect();
					totalSize = connection.getContentLength();
					this.downsize = totalSize;
					Log.i(TAG, "tempZipFile not exists()_totalSize:" + totalSize);
				} else {
					this.downloaded = tempZipFile.length();
					connection = (HttpURLConnection) fileurl.openConnection();
					ConnectionUtil.setCmwapRequestHost(zipUrl, connection, context);
					// For example, with 1,000 bytes on disk the header is "bytes=1000-", and a
					// 4,000-byte reply gives a totalSize of 5,000.
					connection.setRequestProperty("Range", "bytes="+ downloaded + "-");
	                connection.setConnectTimeout(60 * 1000);
					connection.setReadTimeout(60 * 1000);
					connection.connect();
					downsize = connection.getContentLength();
					if (this.downloaded == 0) {
						totalSize = downsize;
					} else {
						// With a Range header the content length is just the remainder.
						totalSize = this.downloaded + downsize;
					}
					Log.i(TAG, "tempZipFile exists()_totalSize:" + totalSize);
				}
				savefile = new RandomAccessFile(tempZipFile, "rw");

				try {
					if (downloaded > 0) {
						savefile.seek(downloaded);
						Log.i(TAG, "tempZipFile savefile.seek(downloaded):"
								+ downloaded);
					}

				} catch (Exception e) {
					throw e;
				}

				// At least six times the file size must be free; a 10 MB zip needs 60 MB.
				if (more < totalSize * 6) {
					throw new Exception("Not enough storage size!");
				}
				if (connection.getResponseCode() == 200
						|| connection.getResponseCode() == 206) {
					if (connection.getResponseCode() == 200 && downloaded > 0) {
						// The server ignored the Range header and sends the whole file from its start.
						savefile.setLength(0);
						downloaded = 0;
						totalSize = downsize;
					}
					fileStream = new DataInputStream(new BufferedInputStream(connection.getInputStream())); // 对文件流进行读取
				} else {
					Log.i(TAG, "http error Code : " + connection.getResponseCode());
					throw new Exception("Download exception code = "+ connection.getResponseCode());
				}
				
				int testRound = 0;
				Log.i(TAG, "url:" + zipUrl + ", size:" + downsize + ", totalSize:" + totalSize);
				while (totalSize != downloaded) {
					testRound++;
					int onecelen;
					byte[] filebyte;
 					// Reads at most 8,192 bytes at a time; with 3,000 bytes left, both the buffer
 					// and the request are 3,000 bytes.
 					if (totalSize - downloaded > BUFFER_SIZE) {
						filebyte = new byte[BUFFER_SIZE];
						onecelen = BUFFER_SIZE;
					} else {
						filebyte = new byte[(int) (totalSize - downloaded)];
						onecelen = (int) (totalSize - downloaded);
					}
					
					onecelen = fileStream.read(filebyte, 0, onecelen);
					savefile.write(filebyte, 0, onecelen);
					this.downloaded += onecelen;
				}
				
				Log.i(TAG, "tempZipFile while (totalSize != downloaded) finished. savefile.length():"+(savefile==null?0L:savefile.length()) + " downloaded:" + downloaded + " totalSize:" + totalSize);
				if (savefile != null) {
					savefile.close();
				}
				if (fileStream != null) {
					fileStream.close();
				}
				connection.disconnect();
				// A length mismatch throws nothing, so the loop simply starts the next attempt.
				if (totalSize == tempZipFile.length()) {
					Log.i(TAG,"ContinueDownload download succeed(totalSize==tempZipFile.length())");
					
					PersonalPreference.setZipSize(context, totalSize, 2);
					PersonalPreference.setZipSize(context, totalSize, 5);
					return true;
				}
			} catch (Exception e) {
				// Lack of space shows a toast on the main thread, deletes the temp file and stops
				// without retrying.
				if (more < totalSize * 6) {
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									context,
									context.getString(R.string.notEnoughSpace),
									Toast.LENGTH_LONG).show();
						}
					});
					if (tempZipFile != null) {
						tempZipFile.delete();
					}
					return false;
				}
				// With no connection, or one that failed, there is no response code: -1 then.
				int code = -1;
				try {
					code = connection.getResponseCode();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				if (code == 200
						|| code == 206) {

				} else {
					Log.i(TAG, "http error code : "+ code);
					// A 404 is thrown out of download(), which ends all remaining attempts.
					if (code == 404) {
						throw new Exception("Download exception code is 404");
					}
				}

				// On the last attempt, or on 416 (range not satisfiable), the temp file is deleted
				// so that no later call resumes from it.
				if (index >= repeat || code == 416) {
					if (tempZipFile != null) {
						tempZipFile.delete();
					}
					if (savefile != null) {
						savefile.close();
					}
					if (fileStream != null) {
						fileStream.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
				
				LogManager.getInstance(context.getApplicationContext()).writeLogInfo("error", "100", "Download zip package exception:" + e.getMessage());
				e.printStackTrace();
				Log.i(TAG, "download failed count : " + index);
				// 下载时出现NegativeArraySizeException这种情况就先删除临时文件，再重新下载
				if (e.getClass().getName().equals("java.lang.NegativeArraySizeException")) {
					if (tempZipFile != null) {
						tempZipFile.delete();
					}
				}
				try {
					// Pauses 5 s before the next attempt; after eight failed attempts download()
					// returns false.
					Thread.sleep(5000);
				} catch (Exception er) {
					er.printStackTrace();
				}
			}
		}
		return false;
	}

	public long checkFree() {
		long sd = 0;
		// A cachePath under /data is measured with internal free memory, and any other path with
		// SD card space. Below limit, a log entry and a toast are posted to the main thread, and
		// the free byte count is returned either way.
		if (cachePath.startsWith("/data")) {
			sd = FileUtil.getFreeMemory();
			if (sd < limit) {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						logManager.writeLogInfo("error", "4", "Not enough memory when download zip!");
						Toast.makeText(context, context.getString(R.string.notEnoughSpace), Toast.LENGTH_LONG).show();
					}
				});
			}
		} else {
			sd = FileUtil.getFreeSD();
			if (sd < limit) {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						logManager.writeLogInfo("error", "4", "Not enough space on sdcard when download zip!");
						Toast.makeText(context, context.getString(R.string.notEnoughSpace), Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		return sd;
	}

}
