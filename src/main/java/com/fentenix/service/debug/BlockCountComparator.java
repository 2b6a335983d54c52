/*
 * Orders log files by the block count FileTracerConfig reads from each file, so sorting a list
 * puts smaller counts first.
 */
package com.fentenix.service.debug;

import java.io.File;
import java.util.Comparator;

final class BlockCountComparator implements Comparator {
	final FileTracerConfig config;

	BlockCountComparator(FileTracerConfig config) {
		this.config = config;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		File f1 = (File) o1;
		File f2 = (File) o2;
		int num1 = FileTracerConfig.getBlockCountFromFile(f1);
		int num2 = FileTracerConfig.getBlockCountFromFile(f2);
		return num1 - num2;
	}
}
