/*
 * Base64-encodes bytes with the standard java.util.Base64 basic encoder, which gives padded output
 * with no line breaks; null input throws.
 */
package com.sohu.newsclientChangshaNews.util;

/**
 * Base64编码
 */
public class Base64 {
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
