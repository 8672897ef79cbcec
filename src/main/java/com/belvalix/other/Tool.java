/*
 * Wraps the static activity for logging, orientation, installed-package checks, the SDK's private
 * SharedPreferences file and opening a Play Store page; the activity must be assigned before any
 * of these runs.
 */
package com.belvalix.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

/**
 * Helpers on the activity that Popularize.initData sets.
 */
public class Tool {

	/**
	 * Null until assigned; every method here except log_v dereferences it.
	 */
	public static Activity activity = null;

	public static void log_v(String tag, String msg) {
		if (Constant.isLog) {
			Log.v(tag, msg);
		}
	}

	public static boolean isLandscape() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * True when the package manager knows the package; NameNotFoundException means it is not
	 * installed.
	 */
	public static boolean checkAPP(String packName) {
		try {
			activity.getPackageManager().getPackageInfo(packName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static SharedPreferences getPreferences() {
		return activity.getSharedPreferences("redpopularizesdk", Context.MODE_PRIVATE);
	}

	public static int getIntForKey(String key) {
		return getPreferences().getInt(key, 0);
	}

	public static void putIntForKey(String key, int value) {
		// commit writes synchronously, so the value is stored when this returns.
		getPreferences().edit().putInt(key, value).commit();
	}

	public static void openGooglePlayForPackName(String packName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packName)));
	}
}
