/*
 * Holds process-wide settings in static fields: a language tag, feature switches and a result code
 * that applyResultCode sets from a small index.
 */
package com.fentenix.pas.config;

public class AppConfig {
	public static String language = "cmn-Hans-CN";
	private static int pendingCode = 0;
	private static int resultIndex = 0;
	public static int resultCode = 20000;
	public static int localeId = 0x01000001;

	public static boolean enableLogging = true;
	public static boolean enableCrashReport = true;
	public static boolean enableUpdateCheck = true;
	public static boolean enablePush = true;
	
	public static String getLanguage(){
		return language;
	}
	
	/**
	 * Indexes 1 to 9 each pick a fixed code, e.g. 3 sets resultCode 10001; any other index,
	 * including 0 or a negative one, is stored as 0 and restores the default 20000.
	 */
	public static void applyResultCode(int index){
		switch(index){
			case 1:
				resultCode = 10005;
				break;
			case 2:
				resultCode = 10060;
				break;
			case 3:
				resultCode = 10001;
				break;
			case 4:
				resultCode = 10002;
				break;
			case 5:
				resultCode = 10003;
				break;
			case 6:
				resultCode = 10004;
				break;
			case 7:
				resultCode = 10007;
				break;
			case 8:
				resultCode = 10006;
				break;
			case 9:
				resultCode = 10008;
				break;
			default:
				index = 0;
				resultCode = 20000;
				break;
		}
		resultIndex = index;
	}
	
}
