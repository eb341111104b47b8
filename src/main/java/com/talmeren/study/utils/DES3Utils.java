/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode with PKCS5 padding, under one
 * fixed 24-byte key held in this class. Both directions go through doFinal, which builds a fresh
 * Cipher on every call and reports any failure as null.
 */
package com.talmeren.study.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）加解密，密钥为本类中的 24 字节
 */
public class DES3Utils {

	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
	private static final byte[] KEY_BYTES = "talmeren.study.des3.key!".getBytes();

	/**
	 * 加密，出错返回 null
	 */
	public static byte[] encryptMode(byte[] src) {
		return doFinal(Cipher.ENCRYPT_MODE, src);
	}

	/**
	 * 解密，出错返回 null
	 */
	public static byte[] decryptMode(byte[] src) {
		return doFinal(Cipher.DECRYPT_MODE, src);
	}

	private static byte[] doFinal(int mode, byte[] src) {
		try {
			SecretKey key = new SecretKeySpec(KEY_BYTES, ALGORITHM);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key);
			// For encryption, padding rounds the length up to the next multiple of 8, adding a
			// whole block when the length is already aligned: 16 bytes in gives 24 out.
			return cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
