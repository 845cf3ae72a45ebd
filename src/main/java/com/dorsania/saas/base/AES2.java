/*
 * Encrypts text for upload with AES in ECB mode with PKCS5 padding under a fixed key, then
 * Base64-encodes the ciphertext on one line; any failure, including a key of unusable length, is
 * printed and yields null.
 */
package com.dorsania.saas.base;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description 上传数据加密：AES后Base64编码
 * 
 * 
 */
public class AES2 {

	private static final String KEY = "dorsania-jhevent";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
