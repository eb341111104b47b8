/*
 * Produces a request signature from three strings. Sorting them first means the argument order
 * does not affect the result. Both checked exceptions become IllegalStateException, since SHA-1
 * and UTF-8 must exist on every Java platform.
 */
package com.talmeren.study.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * 请求签名：token、timestamp、nonce 三个字符串按字典序排序后拼接，取 SHA-1 的十六进制小写串
 */
public class AppSignature {

	public static String Signature(String token, String timestamp, String nonce) {
		// A null argument makes Arrays.sort throw NullPointerException.
		String[] arr = new String[] { token, timestamp, nonce };
		Arrays.sort(arr);
		StringBuilder content = new StringBuilder();
		for (String str : arr) {
			content.append(str);
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(content.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns negative bytes into 0 to 255, and %02x pads to two digits. The
				// 20-byte digest therefore becomes 40 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
