/*
 * Hashes a string with the MessageDigest algorithm named by encryptType, after encoding it in
 * charSet, and returns the digest as uppercase hex.
 */
package com.ixvilor.mobile.android.epub.bussiness.factory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtility {

	public EncryptUtility(){
	}
	
	private final String HEXES = "0123456789ABCDEF";

	public String encryptData(String encryptType, String charSet, String data) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		
		MessageDigest md = MessageDigest.getInstance(encryptType);
		
		md.update(data.getBytes(charSet));
		byte[] digest = md.digest();
		
		
		return getHexaDecimal(digest);
	}

	private String getHexaDecimal(byte[] raw) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (final byte b : raw) {
			// Each byte yields its high then low nibble, so 0x3C gives 3C and -1 gives FF; masking
			// drops the sign.
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(
					HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}
}
