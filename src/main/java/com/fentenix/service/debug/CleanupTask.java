/*
 * Runnable that, when run, has the given tracer's config clean its work folders.
 */
package com.fentenix.service.debug;

final class CleanupTask implements Runnable {
	final FileTracer fileTracer;

	CleanupTask(FileTracer tracer) {
		fileTracer = tracer;
	}

	@Override
	public final void run() {
		fileTracer.getConfig().cleanWorkFolders();
	}
}
