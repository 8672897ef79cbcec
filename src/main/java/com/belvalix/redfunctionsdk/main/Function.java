/*
 * Tracks whether the app has left the screen, using static state shared by all callers. init
 * stores the activity, and setBackgroundListener must run before onStop. onStop asks the
 * ActivityManager whether this package's process is still foreground; if it is not, it sets
 * mIsBackground and calls enterBackground. onResume calls enterForeground only after such a
 * transition.
 */
package com.belvalix.redfunctionsdk.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class Function {

	public static Activity mActivity = null;
	public static boolean mIsBackground = false;
	public static BackgroundListener mBackgroundListener = null;

	public static void init(Activity activity) {
		mActivity = activity;
	}

	public static void onStop() {
		mIsBackground = !isAppOnForeground(); // 跳转到其他的app
		if (mIsBackground) {
			mBackgroundListener.enterBackground();
		}
	}

	public static void onResume() {
		// The flag keeps a resume after switching between the app's own activities from firing
		// enterForeground.
		if (mIsBackground) {
			mIsBackground = false;
			mBackgroundListener.enterForeground();
		}
	}

	public static void setBackgroundListener(BackgroundListener listener) {
		Function.mBackgroundListener = listener;
	}

	public static boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) mActivity
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		String packageName = mActivity.getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		// Only a process named exactly like the package and ranked IMPORTANCE_FOREGROUND counts.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
