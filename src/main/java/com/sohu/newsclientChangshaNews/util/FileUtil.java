/*
 * Static file helpers: recursive deletion, pruning a directory against a keep list, free-space
 * queries and reading a whole stream into bytes or a string.
 */
package com.sohu.newsclientChangshaNews.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 文件操作工具
 */
public class FileUtil {

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void forceDelete(File file) throws IOException {
		// Children are deleted first because a non-empty directory cannot be removed. listFiles
		// returns null for an unreadable directory, which is skipped.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					forceDelete(child);
				}
			}
		}
		// A path that does not exist is fine. A failed delete throws, which stops deletion of any
		// remaining siblings.
		if (file.exists() && !file.delete()) {
			throw new IOException("Unable to delete " + file);
		}
	}

	/**
	 * 删除目录下不在保留列表中的子目录和文件(数据库记录已删除，本地文件仍在)
	 */
	public static void checkDirectory(File dir, ArrayList<String> keep) throws IOException {
		File[] children = dir.listFiles();
		// Nothing happens if dir is not a directory or cannot be listed.
		if (children == null) {
			return;
		}
		for (File child : children) {
			// An entry is kept if its bare name or its absolute path is in the list, e.g. keep
			// "123" spares dir/123.
			if (!keep.contains(child.getName()) && !keep.contains(child.getAbsolutePath())) {
				forceDelete(child);
			}
		}
	}

	/** 手机内存可用空间(B) */
	public static long getFreeMemory() {
		return Environment.getDataDirectory().getUsableSpace();
	}

	/** SD卡可用空间(B) */
	public static long getFreeSD() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	public static String toString(InputStream is, String encoding) throws IOException {
		// Reads all bytes first (closing the stream), then decodes them with the named charset.
		return new String(readBytes(is), encoding);
	}

	/** 读出流的全部内容并关闭流 */
	public static byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		is.close();
		return out.toByteArray();
	}
}
