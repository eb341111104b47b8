/*
 * Reads two device facts: the first non-loopback IPv4 address across the network interfaces, and
 * the SHA1 fingerprint of the app's signing certificate. Both methods return an empty string
 * instead of throwing.
 */
package com.talmeren.study.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;

/**
 * 手机相关信息
 */
public class MoblieUtils {

	/**
	 * 本机的 IPv4 地址（第一个非回环地址），没有时返回 ""
	 */
	public static String getLocalIpv4Address() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null when there are no interfaces; the first
			// qualifying address in enumeration order wins, and IPv6 addresses are skipped.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 本应用签名证书的 SHA1 指纹，形如 "AB:CD:..."；取不到签名时返回 ""
	 */
	@SuppressWarnings("deprecation")
	public static String getCertificateSHA1Fingerprint(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// Only the first signature is hashed.
			byte[] digest = md.digest(signatures[0].toByteArray());
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				if (i > 0) {
					hex.append(':');
				}
				// & 0xff turns a signed byte such as -1 into 255, printed as FF; the 20 SHA1 bytes
				// give 20 hex pairs joined by 19 colons.
				hex.append(String.format("%02X", digest[i] & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
