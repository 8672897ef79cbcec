/*
 * Keeps per-install bookkeeping in Tool's SharedPreferences: named sets of package names, such as
 * the waiting and finished apps, and per-package reward count, reward text and timestamps. Per-app
 * keys are a prefix plus the package name, for example "awardNum_com.example.one". Every write
 * commits at once, and every access goes through Tool.getPreferences, so Tool.activity must be set
 * before any call.
 */
package com.belvalix.other;

import java.util.HashSet;
import java.util.Set;

/**
 * Stored sets of apps and per-app rewards, in Tool's SharedPreferences.
 */
public class NativeData {

	public static final String key_waitAppSet = "waitAppSet";
	public static final String key_finishAppSet = "finishAppSet";

	public static Set<String> getAppSet(String key) {
		// Returns a copy because SharedPreferences does not allow changes to the set it returns;
		// callers may change the copy and write it back.
		return new HashSet<String>(Tool.getPreferences().getStringSet(key, new HashSet<String>()));
	}

	public static void addPackNameForAppSet(String key, String packName) {
		Set<String> set = getAppSet(key);
		// Adding a package already in the set leaves it unchanged, but the set is still written
		// again.
		set.add(packName);
		Tool.getPreferences().edit().putStringSet(key, set).commit();
	}

	public static void removePackNameForAppSet(String key, String packName) {
		Set<String> set = getAppSet(key);
		set.remove(packName);
		Tool.getPreferences().edit().putStringSet(key, set).commit();
	}

	public static boolean isPackNameForAppSet(String key, String packName) {
		return getAppSet(key).contains(packName);
	}

	public static void putTimeForApp(String packName) {
		putTimeForString("time_" + packName);
	}

	public static void putAwardNumForApp(String packName, int num) {
		Tool.putIntForKey("awardNum_" + packName, num);
	}

	public static int getAwardNumForApp(String packName) {
		return Tool.getIntForKey("awardNum_" + packName);
	}

	public static void putAwardDescribeForApp(String packName, String describe) {
		Tool.getPreferences().edit().putString("awardDescribe_" + packName, describe).commit();
	}

	public static String getAwardDescribeForApp(String packName) {
		return Tool.getPreferences().getString("awardDescribe_" + packName, "");
	}

	public static void putTimeForString(String key) {
		Tool.getPreferences().edit().putLong(key, System.currentTimeMillis()).commit();
	}

	public static boolean isOverdueForString(String key, int seconds) {
		// True when the key was never written or the stored time is more than seconds old; for
		// example, with seconds 10 and a write 4 s ago it gives false. The 1000L keeps the product
		// a long.
		return !Tool.getPreferences().contains(key)
				|| System.currentTimeMillis() - Tool.getPreferences().getLong(key, 0) > seconds * 1000L;
	}
}
