package com.zalnomex.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * OHC 서버로 보내는 값을 AES로 암호화하는 클래스
 */
public class OhAes {

	private static final byte[] KEY = "ohc.zalnomex.key".getBytes();

	/**
	 * 문자열을 AES(128bit)로 암호화하여 URL에 그대로 붙일 수 있는 16진수 문자열로 리턴
	 * @param plain
	 * @return String
	 */
	public static String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		byte[] enc = cipher.doFinal(plain.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : enc) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
