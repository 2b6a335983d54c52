package com.fentenix.pas.utils;

import java.util.regex.Pattern;

/** Phone number checks. */
public class PhoneUtil {

	/** Mainland mobile numbers: 11 digits, a leading 1 and a second digit from 3 to 9. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isPhoneNumber(String number) {
		return number != null && MOBILE.matcher(number).matches();
	}
}
