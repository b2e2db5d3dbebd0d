/*
 * Encodes a string's UTF-8 bytes as Base64 on a single line, with no line breaks.
 */
package com.norvevia.util;

import java.nio.charset.StandardCharsets;

import android.util.Base64;

public class Base64Coder {

	public static String encodeString(String s) {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
