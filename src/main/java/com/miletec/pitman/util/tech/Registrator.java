/*
 * Decides and stores whether the app counts as registered, keeping the result as a boolean in
 * SharedPreferences. register() checks the stored flag first and only runs the comparison when the
 * flag reads false. The comparison turns the e-mail into a short code from its MD5 hex digest and
 * the typed password into a short code by stripping dashes and keeping odd-position characters.
 * The flag is then written either way.
 */
package com.miletec.pitman.util.tech;

import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Registrator {
	/**
	 * Preference key shared by isRegistred and register; both must use the same key.
	 */
	public static String OPTION_REGISTRED = "registred";
	/**
	 * Because the default is true, a missing preference reads as registered, so register() skips
	 * the check until the flag has been stored as false.
	 */
	public static final boolean DEFAULT_REGISTRATION_STATUS = true;

	public static boolean isRegistred(SharedPreferences options) {
		return options.getBoolean(OPTION_REGISTRED, DEFAULT_REGISTRATION_STATUS);
	}

	/**
	 * return true if registration was successful
	 */
	public static boolean register(SharedPreferences options, String registerEmail, String registerPassword) {
		boolean registred = isRegistred(options);
		if (!registred) {
			String ourPassword;
			try {
				ourPassword = encrypt(registerEmail);
			} catch (NoSuchAlgorithmException e) {
				// A missing MD5 provider leaves the state as it was and writes nothing.
				return registred;
			}

			String theirPassword = shrink(registerPassword);
			if (ourPassword.equals(theirPassword)) {
				// commit() writes synchronously, so the flag is stored before the method returns.
				options.edit().putBoolean(OPTION_REGISTRED, true).commit();
				registred = true;
			} else {
				options.edit().putBoolean(OPTION_REGISTRED, false).commit();
				registred = false;
			}
		}
		return registred;
	}

	/**
	 * Example: "ab-cd-ef" loses two dashes to give "abcdef", and odd indices 1, 3 and 5 give
	 * "bdf". Any dash count other than two gives a fixed text that cannot match a hex code.
	 */
	private static String shrink(String string) {
		String result = string;
		int stripsCount = 0;
		for (;;) {
			int index = result.indexOf('-');
			if (-1 == index) {
				break;
			}
			result = result.substring(0, index) + result.substring(index + 1);
			stripsCount++;
		}
		if (2 != stripsCount) {
			result = "no way";
			return result;
		}
		final StringBuilder shrinkedResult = new StringBuilder();
		for (int subSequenceIndex = 0; subSequenceIndex < result.length(); subSequenceIndex++) {
			if (1 == subSequenceIndex % 2) {
				shrinkedResult.append(result.charAt(subSequenceIndex));
			}
		}
		result = shrinkedResult.toString();
		return result;
	}

	/**
	 * Hex-encodes the MD5 digest into 32 characters and keeps indices 0, 8, 16 and 24, giving a
	 * 4-character code; getBytes uses the platform default charset.
	 */
	private static String encrypt(String string) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(string.getBytes());
		byte[] value = messageDigest.digest();
		StringBuilder stringBuilder = new StringBuilder();
		for (byte element : value) {
			// toHexString sign-extends negative bytes, e.g. -128 gives "ffffff80", so only the
			// last two characters are kept. Single digits get a leading zero so every byte adds
			// exactly two characters.
			String sub = Integer.toHexString(element);
			if (1 == sub.length()) {
				sub = "0" + sub;
			} else if (2 < sub.length()) {
				sub = sub.substring(sub.length() - 2);
			}
			stringBuilder.append(sub);
		}
		String result = stringBuilder.toString();
		StringBuilder shrinkedData = new StringBuilder();
		for (int i = 0; i < result.length(); i++) {
			if (0 == i % 8) {
				shrinkedData.append(result.charAt(i));
			}
		}
		result = shrinkedData.toString();
		return result;
	}
}
