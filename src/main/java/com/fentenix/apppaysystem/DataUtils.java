package com.fentenix.apppaysystem;

import java.io.Closeable;

public final class DataUtils {
	/**
	 * Closes a stream, reader or other closeable quietly; null is allowed.
	 */
	public static void closeDataObject(Closeable object) {
		if (object == null) {
			return;
		}
		try {
			object.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
