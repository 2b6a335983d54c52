/*
 * Holds a width and a height as plain public ints.
 */
package com.fentenix.pas.file;

public class ImageSize {
	public int width;
	public int height;
}
