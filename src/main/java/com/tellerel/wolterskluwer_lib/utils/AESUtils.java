/*
 * Static helpers that turn a password into Base64 text with AES in CBC mode with PKCS5 padding,
 * and back again. The key is the UTF-8 bytes of a fixed string. Both public methods return their
 * input unchanged when the cipher step throws.
 */
package com.tellerel.wolterskluwer_lib.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * This class responsible about encrypting and decrypting of the string password using AES algorithm
 */
public class AESUtils {

	/**
	 * Its UTF-8 bytes form the key, so their length must be 16, 24 or 32 for AES.
	 */
	private static final String passKey = "YOUR_AES_KEY_16B";

	public static String encryptString(String encrypt) {
		try {
			encrypt = doCipher(encrypt, Cipher.ENCRYPT_MODE);
		} catch (Exception e) {
			e.getMessage();
		}
		return encrypt;
	}

	public static String decryptString(String decrypt) {
		try {
			decrypt = doCipher(decrypt, Cipher.DECRYPT_MODE);
		} catch (Exception e) {
			e.getMessage();
		}
		return decrypt;
	}

	/**
	 * Encrypts plain text to Base64 or decrypts Base64 text back to plain text
	 */
	private static String doCipher(String text, int mode) throws Exception {
		byte[] keyBytes = passKey.getBytes("UTF-8");
		// Decryption expects Base64 text, while encryption takes the raw UTF-8 bytes.
		byte[] input = mode == Cipher.DECRYPT_MODE
				? Base64.decodeBase64(text.getBytes("UTF-8"))
				: text.getBytes("UTF-8");

		SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Both directions use this same IV, so text encrypted here decrypts here.
		byte[] iv = new byte[16];
		cipher.init(mode, skeySpec, new IvParameterSpec(iv));

		byte[] encyrpted = cipher.doFinal(input);
		if (mode == Cipher.DECRYPT_MODE) {
			return new String(encyrpted, "UTF-8");
		}
		// The result is Base64 so it can be stored as a preference string.
		return new String(Base64.encodeBase64(encyrpted));
	}
}
