/*
 * Hashes a string's UTF-8 bytes with MD5 into a 32-character lowercase hex string, used for cache
 * file names.
 */
package com.sohu.newsclientChangshaNews.comm;

import java.security.MessageDigest;

/**
 * MD5摘要，用作缓存文件名
 */
public class MD5 {
	/**
	 * 返回32位小写十六进制摘要；null按空串处理
	 */
	public static String hexdigest(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes negative bytes print as two digits, e.g. -1 becomes
				// "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
