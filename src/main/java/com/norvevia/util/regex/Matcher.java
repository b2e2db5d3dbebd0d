/*
 * Accepts 11 digits starting with 1 whose second digit is 3 to 9; null gives false.
 */
package com.norvevia.util.regex;

public class Matcher {

	public static boolean verifyPhoneNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}
}
