package com.belvalix.other;

/**
 * Settings shared by the SDK's classes.
 */
public class Constant {

	/**
	 * The promotion server's address.
	 */
	public static String url_server = "http://localhost:8080/";
	/**
	 * Alpha of the promo page's close button, set by Popularize.
	 */
	public static int viewCloseButton = 0;
	/**
	 * Makes Tool.log_v write to Logcat; initTestMode turns it on and init turns it off again.
	 */
	public static boolean isLog = false;
	/**
	 * SharedPreferences key under which init counts launches.
	 */
	public static String key_launchNum = "recommendNum";
	/**
	 * Launches counted before the install poller starts.
	 */
	public static int targetLaunchNum_recommend = 3;
}
