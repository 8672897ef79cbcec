/*
 * Checks with Robolectric that Function reports background and foreground changes from the host's
 * onStop and onResume. Before each stop the test sets the process importance that the shadow
 * ActivityManager reports. While the process is marked foreground, a full stop and restart reports
 * nothing. While it is marked cached, a stop reports background, and the next resume reports
 * foreground once, even though a further pause and resume follow.
 */
package com.belvalix.redfunctionsdk.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FunctionTest {

	/**
	 * A host activity that forwards its lifecycle as the README shows.
	 */
	public static class HostActivity extends Activity {
		@Override
		protected void onStop() {
			super.onStop();
			Function.onStop();
		}

		@Override
		protected void onResume() {
			super.onResume();
			Function.onResume();
		}
	}

	/**
	 * Records listener calls in order, so one string comparison checks both their count and their
	 * order.
	 */
	private final StringBuilder calls = new StringBuilder();

	@Test
	public void stopOutsideForegroundCallsEnterBackgroundThenEnterForegroundOnce() {
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create();
		Function.init(controller.get());
		Function.setBackgroundListener(new BackgroundListener() {
			public void enterBackground() {
				calls.append("background;");
			}

			public void enterForeground() {
				calls.append("foreground;");
			}
		});
		controller.start().resume();

		setImportance(controller.get(), RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		controller.pause().stop().restart().start().resume();
		assertEquals("", calls.toString());

		setImportance(controller.get(), RunningAppProcessInfo.IMPORTANCE_CACHED);
		controller.pause().stop();
		assertEquals("background;", calls.toString());
		// The second resume adds nothing: foreground is reported once per background.
		controller.restart().start().resume().pause().resume();
		assertEquals("background;foreground;", calls.toString());
	}

	private static void setImportance(Activity activity, int importance) {
		RunningAppProcessInfo process = new RunningAppProcessInfo();
		process.processName = activity.getPackageName();
		process.importance = importance;
		// Replaces the shadow's process list with a single entry for this app's package.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}
}
