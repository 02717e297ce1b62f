package com.talletia.rbt.fusion;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Keeps the stored preference values unreadable at a glance: each UTF-8 byte is XORed with a
 * fixed key and the result Base64-encoded. The same input always gives the same output, and ""
 * stays "".
 */
public final class Encrypt {
	private static final byte[] KEY = { 0x52, 0x42, 0x54, 0x2d, 0x73, 0x63, 0x65, 0x6e, 0x65 };

	public static String encrypt(String text) {
		try {
			return Base64.encodeToString(xor(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String decrypt(String text) {
		try {
			return new String(xor(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static byte[] xor(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			data[i] ^= KEY[i % KEY.length];
		}
		return data;
	}
}
