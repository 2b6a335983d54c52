package com.fentenix.pas.utils;

/**
 * Plate prefixes: the 31 region abbreviations and, for each, the letters that follow it (A to Z
 * without I and O, as many as the region uses). The screens start at region 25 (粤) letter 1 (B).
 */
public class CarRegionData {

	public static final String[] regionNames = { "京", "津", "沪", "渝", "冀", "豫", "云", "辽",
			"黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽",
			"贵", "粤", "青", "藏", "川", "宁", "琼" };

	/** How many letters each region of regionNames uses. */
	private static final int[] letterCounts = { 16, 16, 16, 16, 11, 17, 16, 14, 13, 14, 16,
			17, 14, 13, 11, 11, 17, 14, 14, 11, 12, 10, 9, 9, 9, 24, 8, 7, 21, 5, 4 };

	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";

	public static final String[][] charNames = new String[regionNames.length][];

	static {
		for (int i = 0; i < regionNames.length; i++) {
			charNames[i] = new String[letterCounts[i]];
			for (int j = 0; j < letterCounts[i]; j++) {
				charNames[i][j] = String.valueOf(LETTERS.charAt(j));
			}
		}
	}

	public static final String[] provinces = regionNames;

	public static final String[][] cityCodes = charNames;
}
