package com.belvalix.redpopularizesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvalix.other.Constant;
import com.belvalix.other.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopularizeTest {

	@Test
	public void initModesSetCloseButtonAndLoggingAndCountLaunches() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Popularize.initTestMode(host);
		assertEquals(255, Constant.viewCloseButton);
		assertTrue(Constant.isLog);
		assertEquals(1, Tool.getIntForKey("recommendNum"));
		for (int launch = 2; launch <= Constant.targetLaunchNum_recommend; launch++) {
			Popularize.init(host);
			assertEquals(launch, Tool.getIntForKey("recommendNum"));
		}
		assertEquals(0, Constant.viewCloseButton);
		assertFalse(Constant.isLog);
	}
}
