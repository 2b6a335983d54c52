package com.fentenix.service.logs;

import com.fentenix.service.debug.FileTracerConfig;

/**
 * The log configurations of the pay SDK's tracers.
 */
public interface TraceLevel {
	/**
	 * The statistics log: folder "paysdk_statistics", ".log" blocks of up to 1 MB, 10 blocks a day,
	 * kept 7 days.
	 */
	FileTracerConfig SERVICE_CONFIG = new FileTracerConfig("paysdk_statistics", ".log", 10,
			1024 * 1024, 7 * 24 * 60 * 60 * 1000l);
}
