/*
 * File cache helpers that build paths under a root chosen from external or internal storage plus
 * the CachePath string, read files back as streams or byte arrays, and write byte arrays to disk.
 * The ...ToCache save methods write the file first and, only on success, add a CacheEntity row
 * through NewsDbAdapter. That row holds the full path, source url, current time, related id and
 * cache type. The class also sums the cache folder size and saves bitmaps to the public pictures
 * folder for the gallery.
 */
package com.sohu.newsclientChangshaNews.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.util.FileUtil;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件缓存：缓存根目录为 根路径/CachePath，子目录由CachePathXml等字符串给出；
 * 按绝对路径保存的文件同时在数据库中记一条CacheEntity
 */
public class CacheManager {
	static final String TAG = "CacheManager";

	/**
	 * 缓存所在的根路径：SD卡可用时为SD卡，否则(或isInternal为true)为手机内存
	 */
	public static String getRootPath(Context context, boolean isInternal) {
		// External storage is used only when the caller does not ask for internal and the card is
		// mounted; otherwise the app's private files directory is used.
		if (!isInternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return context.getFilesDir().getPath();
	}

	private static String getDir(Context context, String subPath, boolean isInternal) {
		// subPath is appended directly after CachePath with no separator added, so the separator
		// must come from one of those strings.
		File dir = new File(getRootPath(context, isInternal) + File.separator
				+ context.getString(R.string.CachePath) + subPath);
		// Runs on every call; mkdirs simply returns false when the directory already exists.
		dir.mkdirs();
		return dir.getPath();
	}

	/** 缓存子目录的绝对路径，不存在时创建 */
	public static String getFileDir(Context context, String subPath) {
		return getDir(context, subPath, false);
	}

	/** 文件存在时返回其绝对路径，否则返回null */
	public static String isAbsFileExist(Context context, String dir, String fileName) {
		// context is not used; the path is dir joined with fileName.
		File file = new File(dir, fileName);
		return file.exists() ? file.getPath() : null;
	}

	public static InputStream getInputStreamByAbsPath(String path) {
		try {
			return new FileInputStream(path);
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] getByAbsolutePath(Context context, String fileName, String dir) {
		InputStream is = getInputStreamByAbsPath(dir + File.separator + fileName);
		if (is == null) {
			return null;
		}
		try {
			// Reads the whole file into memory; a read error gives null, the same as a missing
			// file.
			return FileUtil.readBytes(is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 缓存子目录中的文件内容，没有时返回null */
	public static byte[] getCacheFile(Context context, String fileName, String subPath) {
		// getFileDir also creates the subdirectory if it is missing.
		return getByAbsolutePath(context, fileName, getFileDir(context, subPath));
	}

	public static InputStream getXmlFromFile(Context context, String subPath, String fileName) {
		return getInputStreamByAbsPath(getFileDir(context, subPath) + File.separator + fileName);
	}

	public static boolean saveByAbsolutePath(Context context, String dir, String fileName, byte[] data) {
		if (data == null) {
			return false;
		}
		try {
			// The target directory is created first; an existing file of the same name is
			// overwritten.
			new File(dir).mkdirs();
			FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
			fos.write(data);
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 保存文件并记录缓存：url为来源，relatedId为相关ID，cacheType为缓存类型
	 */
	public static boolean saveByAbsPathToCache(Context context, String url, String dir,
			String fileName, byte[] data, String relatedId, int cacheType) {
		if (!saveByAbsolutePath(context, dir, fileName, data)) {
			return false;
		}
		// The database row is written only after the file write succeeded, storing the full path
		// and cacheType as a string.
		CacheEntity entity = new CacheEntity(url, dir + File.separator + fileName,
				System.currentTimeMillis(), relatedId, String.valueOf(cacheType));
		new NewsDbAdapter(context).saveCache(entity);
		return true;
	}

	public static boolean saveStreamByAbsPathToCache(Context context, String url, String dir,
			String fileName, InputStream is, String relatedId, int cacheType) throws IOException {
		return saveByAbsPathToCache(context, url, dir, fileName, FileUtil.readBytes(is), relatedId, cacheType);
	}

	public static boolean saveBytesToCache(Context context, String url, String subPath,
			String fileName, byte[] data, int cacheType, boolean isInternal) {
		// Saves with no related id.
		return saveByAbsPathToCache(context, url, getDir(context, subPath, isInternal), fileName,
				data, null, cacheType);
	}

	/** 缓存目录的总大小(B) */
	public static long getTotalCacheSize(Context context) {
		// Only the external root (or its internal fallback) is measured, so caches saved with
		// isInternal true are not counted while an SD card is mounted.
		return sizeOf(new File(getRootPath(context, false) + File.separator
				+ context.getString(R.string.CachePath)));
	}

	private static long sizeOf(File file) {
		// listFiles returns null for a plain file or a missing path, which then counts its length
		// (0 when missing). Directories add up their children, e.g. files of 100 and 200 bytes
		// plus a subfolder holding 50 give 350.
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	/**
	 * 把图片存入系统图片目录；已存过的直接返回原路径
	 * @return {提示信息, 保存路径}，失败返回null
	 */
	public static String[] saveImagetoMediaStore(Context context, String localPath,
			String fileName, Bitmap bitmap) {
		// An existing localPath returns early with the "already exists" message, and the bitmap is
		// not written again.
		if (localPath != null && new File(localPath).exists()) {
			return new String[] { context.getString(R.string.downloadImgExist), localPath };
		}
		if (bitmap == null || fileName == null || "".equals(fileName)) {
			return null;
		}
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			File file = new File(dir, fileName);
			FileOutputStream fos = new FileOutputStream(file);
			// Saved as JPEG at quality 100; a file with the same name is overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			// Scanning registers the new file so it appears in the gallery.
			MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, null);
			return new String[] { context.getString(R.string.picview_download_path, file.getPath()),
					file.getPath() };
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
