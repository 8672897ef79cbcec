/*
 * Runs Popularize end to end under Robolectric against a local HTTP promotion server that is
 * started once per run with a three-app catalog. setUp points Constant.url_server at that server,
 * clears its request log, resets Popularize's static state by reflection and records listener
 * calls. Each logged request is its id followed by the values of its data. The helpers sort the
 * log and wait until no more requests arrive. await idles the main looper between 100 ms sleeps
 * because Popularize posts results there from its own threads.
 */
package com.belvalix.redpopularizesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import com.belvalix.other.Constant;
import com.belvalix.other.NativeData;
import com.belvalix.other.Tool;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PopularizeTest {

	private static final String ONE = "com.example.one";
	private static final String TWO = "com.example.two";
	private static final String THREE = "com.example.three";
	/**
	 * Static, so one server and its port serve every test; setUp creates it on first use.
	 */
	private static PromoServer server;

	/**
	 * A host activity that shows a promo from its onCreate.
	 */
	public static class ShowingHost extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Popularize.init(this);
			Popularize.show();
		}
	}

	private final StringBuffer calls = new StringBuffer();
	private Activity host;
	private String hostPackage;

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			File catalog = File.createTempFile("apps", ".txt");
			Files.writeString(catalog.toPath(),
					ONE + "\t5\tGet 5 coins\n" + TWO + "\t6\tGet 6 coins\n" + THREE + "\t7\tGet 7 gems\n");
			server = new PromoServer(0, catalog.toPath());
		}
		// Port 0 let the system choose a free port, so the URL is rebuilt from getPort.
		Constant.url_server = "http://localhost:" + server.getPort() + "/";
		server.requests.clear();
		// Popularize keeps its list and pending show for the whole run: each test starts without them.
		for (String name : new String[] { "mAppData", "mAppDataList", "isShow" }) {
			// isShow is a boolean and is reset to false; the other two fields take null.
			field(name).set(null, name.equals("isShow") ? false : null);
		}
		Popularize.setListener(new PopularizeListener() {
			public void requestFail() {
				calls.append("requestFail;");
			}

			public void downloadFinished(int awardNum) {
				calls.append("downloadFinished " + awardNum + ";");
			}
		});
		host = Robolectric.buildActivity(Activity.class).setup().get();
		hostPackage = host.getPackageName();
	}

	@Test
	public void initModesSetCloseButtonAndLoggingAndCountLaunches() {
		Popularize.initTestMode(host);
		assertEquals(255, Constant.viewCloseButton);
		assertTrue(Constant.isLog);
		// Each init adds one launch: 1 after test mode, then 2 and 3 after the loop's calls.
		assertEquals(1, Tool.getIntForKey("recommendNum"));
		for (int launch = 2; launch <= Constant.targetLaunchNum_recommend; launch++) {
			Popularize.init(host);
			assertEquals(launch, Tool.getIntForKey("recommendNum"));
		}
		// A plain init sets the close button back to 0 and turns logging off, undoing test mode.
		assertEquals(0, Constant.viewCloseButton);
		assertFalse(Constant.isLog);
	}

	@Test
	public void showSkipsFinishedAndInstalledAppsReportsAndFetchesTheNextAhead() throws Exception {
		Popularize.init(host);
		// ONE is finished and TWO is installed, so THREE is the only catalog app left to show.
		NativeData.addPackNameForAppSet(NativeData.key_finishAppSet, ONE);
		install(TWO);
		Intent page = show(host);
		assertEquals(GifWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("shu", page.getStringExtra("direction"));
		// lan=0 because the default locale is English; the portrait test screen gives direction
		// shu.
		assertEquals(Constant.url_server + "page?frompackname=" + hostPackage + "&topackname=" + THREE
				+ "&lan=0&direction=shu", page.getStringExtra("urlHtml"));
		// Sorted by id: 100 fetches the list and 101 reports that THREE was shown.
		List<String> fetchAndShow = Arrays.asList("100 " + hostPackage + " 0", "101 " + hostPackage + " " + THREE);
		assertEquals(fetchAndShow, requests(2));

		Robolectric.buildActivity(GifWebActivity.class, page).setup().destroy();
		((Thread) field("thread_listRequest").get(null)).join();
		Popularize.show();
		assertNotNull(shadowOf(host).getNextStartedActivity());
		assertEquals(Arrays.asList(fetchAndShow.get(0), fetchAndShow.get(1), fetchAndShow.get(1)), requests(3));
	}

	@Test
	@Config(qualifiers = "zh-land")
	public void testModeAsksForItsOwnPackageInChineseAndShowsLandscape() throws Exception {
		Popularize.initTestMode(host);
		assertEquals("heng", show(host).getStringExtra("direction"));
		// With a Chinese locale lan is 1, and test mode sends a fixed package name instead of the
		// host's.
		assertEquals("100 com.reliefwakespread.pronounce 1", requests(2).get(0));
	}

	@Test
	public void showFromOnCreateWaitsTenSecondsAfterThePageWasClosedWithBack() throws Exception {
		Activity first = Robolectric.buildActivity(ShowingHost.class).setup().get();
		// ShowingHost calls show from onCreate, so its page intent arrives without a separate show
		// call.
		Intent page = awaitStarted(first, 100);
		Robolectric.buildActivity(GifWebActivity.class, page).setup().get().onBackPressed();
		Activity second = Robolectric.buildActivity(ShowingHost.class).setup().get();
		// Back wrote onCreateShow less than 10 s ago, so the second host starts no page within 10
		// tries and sends no further requests.
		assertNull(awaitStarted(second, 10));
		assertEquals(2, requests(2).size());
	}

	@Test
	public void showWithNoUsableAppCallsRequestFailAndStartsNoPage() throws Exception {
		Popularize.init(host);
		NativeData.addPackNameForAppSet(NativeData.key_finishAppSet, ONE);
		install(TWO);
		install(THREE);
		Popularize.show();
		// Waits for any listener call, then checks that requestFail was the only one.
		assertTrue(await(() -> calls.length() > 0, 100));
		assertEquals("requestFail;", calls.toString());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void firstTouchReportsTheClickAndSavesTheRewardAndEveryTouchOpensTheStore() throws Exception {
		GifWebView view = openPage();
		touch(view);
		touch(view);
		// Two touches but one 102: only the first touch reports the click and stores ONE with
		// reward 5 and its text.
		assertEquals(Arrays.asList("100 " + hostPackage + " 0", "101 " + hostPackage + " " + ONE, "102 " + hostPackage + " " + ONE),
				requests(3));
		assertEquals(Collections.singleton(ONE), NativeData.getAppSet(NativeData.key_waitAppSet));
		assertEquals(5, NativeData.getAwardNumForApp(ONE));
		assertEquals("Get 5 coins", NativeData.getAwardDescribeForApp(ONE));
		// Each touch started one store intent, so two are queued.
		for (int i = 0; i < 2; i++) {
			assertEquals("market://details?id=" + ONE, shadowOf(host).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void pollerRewardsAWaitingAppOnceItIsInstalled() throws Exception {
		touch(openPage());
		install(ONE);
		// With openPage's init these are four inits, yet the count ends at
		// targetLaunchNum_recommend, so counting stops there.
		for (int launch = 0; launch < Constant.targetLaunchNum_recommend; launch++) {
			Popularize.init(host);
		}
		assertEquals(Constant.targetLaunchNum_recommend, Tool.getIntForKey("recommendNum"));
		// Waits up to 200 tries, about 20 s, for the reward dialog.
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 200));
		assertEquals("downloadFinished 5;", calls.toString());
		assertFalse(NativeData.isPackNameForAppSet(NativeData.key_waitAppSet, ONE));
		assertTrue(NativeData.isPackNameForAppSet(NativeData.key_finishAppSet, ONE));
		// The 103 request reports the install; it sorts after 100, 101 and 102.
		assertEquals("103 " + hostPackage + " " + ONE, requests(4).get(3));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Congratulations!", shadowOf(dialog).getTitle());
		assertEquals("Get 5 coins", shadowOf(dialog).getMessage());
	}

	private GifWebView openPage() throws Exception {
		Popularize.init(host);
		return GifWebActivityTest.pageView(Robolectric.buildActivity(GifWebActivity.class, show(host)).setup().get());
	}

	private static void touch(GifWebView view) {
		// A single down event at (200, 300); no up event is sent.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
	}

	private void install(String packName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packName;
		// Makes Tool.checkAPP find the package through the shadow PackageManager.
		shadowOf(host.getPackageManager()).installPackage(info);
	}

	private Intent show(Activity from) throws InterruptedException {
		Popularize.show();
		return awaitStarted(from, 100);
	}

	private static Intent awaitStarted(Activity from, int tries) throws InterruptedException {
		Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent it found; getNextStartedActivity takes it off
		// the queue, so it can be read only once.
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, tries);
		return started[0];
	}

	/**
	 * What the stand-in received once it has at least count requests and no more are on the way, by id.
	 */
	private static List<String> requests(int count) throws InterruptedException {
		await(() -> server.requests.size() >= count, 100);
		// The 300 ms pause lets late requests arrive, so an exact list comparison also catches
		// extra ones.
		Thread.sleep(300);
		List<String> requests = new ArrayList<String>(server.requests);
		// Requests from different threads may arrive in any order; sorting the text puts them in
		// id order.
		Collections.sort(requests);
		return requests;
	}

	/**
	 * Idles the main looper, to which Popularize posts from its threads, until the condition holds.
	 */
	private static boolean await(BooleanSupplier condition, int tries) throws InterruptedException {
		// Gives false after tries rounds of about 100 ms without failing; callers assert on the
		// result or on later state.
		for (int i = 0; i < tries; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	private static Field field(String name) throws NoSuchFieldException {
		// getDeclaredField finds Popularize's own private fields; setAccessible lifts the access
		// check for get and set.
		Field field = Popularize.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
