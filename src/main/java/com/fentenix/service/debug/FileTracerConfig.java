package com.fentenix.service.debug;

import com.fentenix.apppaysystem.Global;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Where and how a FileTracer keeps its log: a folder named by day under the app's files folder,
 * holding block files named by their count ("1.log", "2.log"...). A block past blockSize bytes
 * starts the next one; cleanup deletes day folders older than keepPeriod and the oldest blocks past
 * blockCount.
 */
public class FileTracerConfig {
	private static final String DAY_FORMAT = "yyyy-MM-dd";

	private final String folderName;
	private final String fileExt;
	private final int blockCount;
	private final long blockSize;
	private final long keepPeriod;

	public FileTracerConfig(String folderName, String fileExt, int blockCount,
			long blockSize, long keepPeriod) {
		this.folderName = folderName;
		this.fileExt = fileExt;
		this.blockCount = blockCount;
		this.blockSize = blockSize;
		this.keepPeriod = keepPeriod;
	}

	/**
	 * @return the block number in a file name such as "3.log", or -1 when it has none
	 */
	static int getBlockCountFromFile(File f) {
		String name = f.getName();
		int dot = name.indexOf('.');
		try {
			return Integer.parseInt(dot < 0 ? name : name.substring(0, dot));
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	/**
	 * @return the day a work folder is named by, in milliseconds, or -1 when it is not a day
	 */
	static long getTimeFromFolder(File f) {
		try {
			return new SimpleDateFormat(DAY_FORMAT, Locale.US).parse(f.getName()).getTime();
		} catch (ParseException ex) {
			return -1;
		}
	}

	public String getFileExt() {
		return fileExt;
	}

	public File getRootFolder() {
		return new File(Global.getContext().getFilesDir(), folderName);
	}

	/**
	 * Deletes the day folders older than the keep period and, in the others, the oldest blocks
	 * past the block count.
	 */
	public void cleanWorkFolders() {
		File[] folders = getRootFolder().listFiles(new FolderTimeFilter());
		if (folders == null) {
			return;
		}
		long oldest = System.currentTimeMillis() - keepPeriod;
		for (File folder : folders) {
			if (FileTracerConfig.getTimeFromFolder(folder) < oldest) {
				deleteFolder(folder);
				continue;
			}
			File[] blocks = getBlocks(folder);
			for (int i = 0; i < blocks.length - blockCount; i++) {
				blocks[i].delete();
			}
		}
	}

	/**
	 * @return today's block to write to: the last one, or the next when the last is full
	 */
	public File getCurrFile() {
		File folder = new File(getRootFolder(),
				new SimpleDateFormat(DAY_FORMAT, Locale.US).format(new Date()));
		folder.mkdirs();
		File[] blocks = getBlocks(folder);
		if (blocks.length == 0) {
			return new File(folder, 1 + fileExt);
		}
		File last = blocks[blocks.length - 1];
		if (last.length() < blockSize) {
			return last;
		}
		return new File(folder, (getBlockCountFromFile(last) + 1) + fileExt);
	}

	@SuppressWarnings("unchecked")
	private File[] getBlocks(File folder) {
		File[] blocks = folder.listFiles(new LogFileFilter(this));
		if (blocks == null) {
			return new File[0];
		}
		Arrays.sort(blocks, new BlockCountComparator(this));
		return blocks;
	}

	private static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		folder.delete();
	}
}
