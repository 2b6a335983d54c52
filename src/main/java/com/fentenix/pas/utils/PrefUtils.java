package com.fentenix.pas.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. Values may be read as another type than they were written
 * (ISNEWUSER is saved as an int and read by getBoolean), so the getters convert instead of
 * throwing.
 */
public class PrefUtils {

	private static final String PREFS_NAME = "pas_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static Object value(Context context, String key) {
		return prefs(context).getAll().get(key);
	}

	/** Stores a String, Integer, Long or Boolean under its own type; anything else as text. */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, value == null ? null : String.valueOf(value));
		}
		editor.commit();
	}

	public static void save(Context context, String key, Object value) {
		put(context, key, value);
	}

	public static void putString(Context context, String key, String value) {
		put(context, key, value);
	}

	public static void putPref(Context context, String key, String value) {
		put(context, key, value);
	}

	public static void setPref(Context context, String key, String value) {
		put(context, key, value);
	}

	public static void putInt(Context context, String key, int value) {
		put(context, key, value);
	}

	/** The stored value as text, or null when the key is missing. */
	public static String getString(Context context, String key) {
		Object value = value(context, key);
		return value == null ? null : String.valueOf(value);
	}

	public static String get(Context context, String key) {
		return getString(context, key);
	}

	public static String getPref(Context context, String key) {
		return getString(context, key);
	}

	/** The stored value as a number: 0 when missing or not a number, 1/0 for a boolean. */
	public static long getLong(Context context, String key) {
		Object value = value(context, key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public static int getInt(Context context, String key) {
		return (int) getLong(context, key);
	}

	/** True for a stored true, a non-zero number or the text "true". */
	public static boolean getBoolean(Context context, String key) {
		Object value = value(context, key);
		if (value instanceof String && "true".equalsIgnoreCase(((String) value).trim())) {
			return true;
		}
		return getLong(context, key) != 0;
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	public static void removePref(Context context, String key) {
		remove(context, key);
	}
}
