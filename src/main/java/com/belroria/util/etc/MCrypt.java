/*
 * Encrypts and decrypts strings with AES in CBC mode under a fixed key and IV, and converts
 * between bytes and hex. encrypt pads the UTF-8 text with spaces itself because the cipher runs
 * without padding. Callers turn its bytes into hex with bytesToHex, and decrypt takes such hex
 * back.
 */
package com.belroria.util.etc;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's encoding of the values sent encrypted (imei, groupid, push texts): AES/CBC with
 * the text padded with spaces to 16 bytes, carried as hex. The server uses the same key and iv.
 */
public class MCrypt {
	private static final String KEY = "kinoTossMCryptK1";
	private static final String IV = "kinoTossMCryptIV";

	private final IvParameterSpec ivspec = new IvParameterSpec(IV.getBytes());
	private final SecretKeySpec keyspec = new SecretKeySpec(KEY.getBytes(), "AES");

	public byte[] encrypt(String text) throws Exception {
		// Null and empty input throw instead of producing a block of spaces.
		if (text == null || text.length() == 0)
			throw new Exception("Empty string");
		// NoPadding needs a length that is a multiple of 16, which padBytes guarantees.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(padBytes(text.getBytes("UTF-8")));
	}

	public byte[] decrypt(String code) throws Exception {
		if (code == null || code.length() == 0)
			throw new Exception("Empty string");
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
		// The plaintext comes back still ending in its pad spaces.
		return cipher.doFinal(hexToBytes(code));
	}

	public static String bytesToHex(byte[] data) {
		if (data == null)
			return null;
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(Character.forDigit((b & 0xf0) >> 4, 16)).append(Character.forDigit(b & 0x0f, 16));
		return sb.toString();
	}

	public static byte[] hexToBytes(String str) {
		// A string shorter than two characters gives null; an odd final character is ignored,
		// since length / 2 rounds down.
		if (str == null || str.length() < 2)
			return null;
		byte[] buffer = new byte[str.length() / 2];
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		return buffer;
	}

	/** The text whose bytes the hex names. */
	public static String hexToString(String hex) {
		byte[] bytes = hexToBytes(hex);
		try {
			// Null bytes, from a null or too-short hex string, become the empty string.
			return bytes == null ? "" : new String(bytes, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	private static byte[] padBytes(byte[] source) {
		// Rounds up to a whole block: 5 bytes give 16, 16 stay 16, and 17 give 32.
		byte[] padded = new byte[(source.length + 15) / 16 * 16];
		java.util.Arrays.fill(padded, (byte) ' ');
		System.arraycopy(source, 0, padded, 0, source.length);
		return padded;
	}
}
