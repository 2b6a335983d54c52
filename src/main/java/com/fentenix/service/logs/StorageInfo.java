/*
 * Snapshot of a path's total and available space in bytes, computed from StatFs block counts times
 * the block size. The path is recorded even when the query fails.
 */
package com.fentenix.service.logs;

import android.os.StatFs;

import java.io.File;

public class StorageInfo {

	public static StorageInfo fromFile(File f) {
		StorageInfo info = new StorageInfo();
		info.setRootPath(f);
		try {
			final StatFs stat = new StatFs(f.getAbsolutePath());
			// Block values are held as long before multiplying, so large volumes do not overflow
			// int. For example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000.
			final long blockSize = stat.getBlockSize();
			final long blockCount = stat.getBlockCount();
			final long availableBlocks = stat.getAvailableBlocks();
			info.setTotalSize(blockCount * blockSize);
			info.setAvailableSize(availableBlocks * blockSize);
		} catch (Exception ex) {
			// Any failure, including a null file reaching getAbsolutePath, reports both sizes as 0
			// instead of throwing.
			info.setAvailableSize(0);
			info.setTotalSize(0);
		}
		return info;
	}

	private long availableSize;

	private File rootPath;

	private long totalSize;

	public long getAvailableSize() {
		return availableSize;
	}

	/**
	 * @return the rootPath
	 */
	public File getRootPath() {
		return this.rootPath;
	}

	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * @param availableSize
	 *            the availableSize to set
	 */
	public void setAvailableSize(long availableSize) {
		this.availableSize = availableSize;
	}

	/**
	 * @param rootPath
	 *            the rootPath to set
	 */
	public void setRootPath(File rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * @param totalSize
	 *            the totalSize to set
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	@Override
	public String toString() {
		// Produces text such as "[/data : 1024 / 4096]", available before total, with NULL when no
		// root path is set.
		return String
			.format("[%s : %d / %d]", this.rootPath == null ? "NULL"
				: this.rootPath.getAbsolutePath(), this.getAvailableSize(),
				this.getTotalSize());
	}
}
