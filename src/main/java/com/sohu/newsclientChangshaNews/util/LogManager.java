/*
 * Buffers operation records in a process-wide in-memory list and appends them to a log file in the
 * app's private files directory when flushCacheLog runs. Each getInstance call builds a new
 * object, but every instance shares the static list, so a flush from any instance writes records
 * added through all of them; adding and flushing both lock that list.
 */
package com.sohu.newsclientChangshaNews.util;

import android.content.Context;

import com.sohu.newsclientChangshaNews.comm.Constants2_1;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 使用与错误日志：记录先缓存，flushCacheLog时追加到日志文件
 */
public class LogManager {
	/**
	 * Shared by all instances; each entry is one "millis|type|code|msg" line.
	 */
	private static final ArrayList<String> cacheLog = new ArrayList<String>();
	private Context context;

	private LogManager(Context context) {
		this.context = context;
	}

	public static LogManager getInstance(Context context) {
		return new LogManager(context);
	}

	/** 记录一次操作，type如"options"、"clicks"，code为操作编号 */
	public void writeLogInfo(String type, String code) {
		writeLogInfo(type, code, "");
	}

	public void writeLogInfo(String type, String code, String msg) {
		synchronized (cacheLog) {
			cacheLog.add(System.currentTimeMillis() + "|" + type + "|" + code + "|" + msg);
		}
	}

	public File getLogFile() {
		return new File(context.getFilesDir(), Constants2_1.LOG_FILE_NAME);
	}

	/** 把缓存的日志写入日志文件 */
	public void flushCacheLog() {
		synchronized (cacheLog) {
			try {
				FileWriter writer = new FileWriter(getLogFile(), true);
				for (String line : cacheLog) {
					writer.write(line + "\n");
				}
				writer.close();
				// Cleared only after the writer closes without error, so a failed write keeps the
				// entries for the next flush.
				cacheLog.clear();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
