/*
 * Full-screen activity that hosts a GifWebView for the page in the urlHtml extra. The direction
 * extra picks the orientation: "heng" means landscape and anything else means portrait. Pressing
 * back stores the close time under onCreateShow, which Popularize.show checks so the page is not
 * shown again too soon. Destroying the activity starts a new request for candidate apps.
 */
package com.belvalix.redpopularizesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.belvalix.other.HttpRequest;
import com.belvalix.other.NativeData;
import com.belvalix.other.Tool;

public class GifWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		String direction = i.getStringExtra("direction");

		if (direction.equals("heng")) {
			Log.v("tao", "isLandscape");
			// An orientation is requested only when the current one is the opposite.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				Log.v("tao", "SCREEN_ORIENTATION_LANDSCAPE");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			Log.v("tao", "isPORTRAIT");
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Log.v("tao", "SCREEN_ORIENTATION_PORTRAIT");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		String urlHtml = i.getStringExtra("urlHtml");

		Tool.log_v("tao", "网页请求地址：:" + HttpRequest.getUrlHtml());

		GifWebView gifView = new GifWebView(this, urlHtml, direction);

		setContentView(gifView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		NativeData.putTimeForString("onCreateShow");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("tao", "destroy");
		// Prefetches the next app so the next show() finds mAppData ready and opens it at once.
		Popularize.sendRequest();
	}
}
