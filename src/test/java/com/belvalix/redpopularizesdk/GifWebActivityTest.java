/*
 * Drives GifWebActivity under Robolectric on a 720x1280 portrait mdpi screen. startPage launches
 * the page with the direction and urlHtml extras, and pageView takes the GifWebView that is the
 * first child of the content view. The tests cover the loaded URL, the orientation requested for
 * "shu" and "heng", the close button scaled from the 480x800 design, the onCreateShow time written
 * on Back, and the slide animations run on the main looper.
 */
package com.belvalix.redpopularizesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.belvalix.other.NativeData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class GifWebActivityTest {

	static GifWebActivity startPage(String direction, String urlHtml) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifWebActivity.class)
				.putExtra("direction", direction).putExtra("urlHtml", urlHtml);
		return Robolectric.buildActivity(GifWebActivity.class, intent).setup().get();
	}

	static GifWebView pageView(Activity page) {
		return (GifWebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void portraitPageLoadsUrlPlacesCloseButtonAndRecordsBack() {
		// Popularize is initialised first because NativeData reaches its preferences through the
		// activity set there.
		Popularize.init(Robolectric.buildActivity(Activity.class).setup().get());
		GifWebActivity page = startPage("shu", "http://localhost/page");
		GifWebView view = pageView(page);
		assertEquals("http://localhost/page", shadowOf(view).getLastLoadedUrl());
		// A portrait page on a portrait screen requests no orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, page.getRequestedOrientation());

		// 720x1280 against the 480x800 design: scale 1.5, the area starts 40 px down.
		AbsoluteLayout.LayoutParams button = (AbsoluteLayout.LayoutParams) view.getChildAt(0).getLayoutParams();
		assertEquals("0,40,120,120", button.x + "," + button.y + "," + button.width + "," + button.height);

		// Overdue here means the key was never written; after Back it has just been written, so 10
		// s have not passed.
		assertTrue(NativeData.isOverdueForString("onCreateShow", 10));
		page.onBackPressed();
		assertFalse(NativeData.isOverdueForString("onCreateShow", 10));
	}

	@Test
	public void landscapePageOnPortraitScreenRequestsLandscape() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				startPage("heng", "http://localhost/page").getRequestedOrientation());
	}

	@Test
	public void viewSlidesInThenSlidesOutAndLeavesItsParent() {
		GifWebView view = pageView(startPage("shu", "http://localhost/page"));
		view.onStartAnim();
		assertEquals(View.INVISIBLE, view.getVisibility());
		// Advancing the looper clock 2 s lets the slide-in finish, so the view is visible and has
		// no animation left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(View.VISIBLE, view.getVisibility());
		assertNull(view.getAnimation());

		view.onEndAnim();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// After the slide-out the view has removed itself from its parent.
		assertNull(view.getParent());
	}
}
