/*
 * Accepts files whose name ends with the config's extension and whose block count FileTracerConfig
 * can read, meaning the count is not -1.
 */
package com.fentenix.service.debug;

import java.io.File;
import java.io.FileFilter;

final class LogFileFilter implements FileFilter {
	final FileTracerConfig config;

	LogFileFilter(FileTracerConfig config) {
		this.config = config;
	}

	@Override
	public final boolean accept(File f) {
		return f.getName().endsWith(config.getFileExt())
				&& (FileTracerConfig.getBlockCountFromFile(f) != -1);
	}
}
