/*
 * Accepts only directories for which FileTracerConfig.getTimeFromFolder returns a positive value.
 */
package com.fentenix.service.debug;

import java.io.File;
import java.io.FileFilter;

final class FolderTimeFilter implements FileFilter {
	@Override
	public final boolean accept(File f) {
		return f.isDirectory() && (FileTracerConfig.getTimeFromFolder(f) > 0);
	}
}
