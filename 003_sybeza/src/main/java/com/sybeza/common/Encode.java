package com.sybeza.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reversible encoding of the passwords kept in the database: they are stored encoded,
 * compared encoded at login and decoded again to be mailed to their owner.
 */
public class Encode {

	public static String encodeString(String text) {
		if (text == null)
			return null;
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeString(String text) {
		if (text == null)
			return null;
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
