/*
 * Holds one string key with its string value as public fields.
 */
package com.fentenix.pas.file;

public class KeyValue {
	public KeyValue() {
	}
	public String key;
	public String value;
}
