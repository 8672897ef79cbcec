/*
 * WebView that loads a promotion page with JavaScript on and lays a close button over it. The
 * button is sized and placed against a 480x800 design canvas, swapped to 800x480 in landscape. A
 * touch that reaches the page is reported to Popularize as a click, and only the first one is
 * flagged as first. onStartAnim slides the view in from the right edge after a delay. onEndAnim
 * slides it out with overshoot and then detaches it from its parent.
 */
package com.belvalix.redpopularizesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.belvalix.other.Constant;
import com.belvalix.other.Tool;

public class GifWebView extends WebView {

	/**
	 * Self reference, used inside the anonymous listeners.
	 */
	public GifWebView webView = null;
	/**
	 * True until the first touch; Popularize records the click and the pending award only on that
	 * touch.
	 */
	public boolean isFirst = true;
	private Activity mActivity = null;
	private TranslateAnimation mAnimation = null;
	private boolean isAnim = false;

	@SuppressLint("SetJavaScriptEnabled")
	public GifWebView(Activity activity, String path, String direction) {
		super(activity);
		this.webView = this;
		isFirst = true;
		mActivity = activity;
		getSettings().setJavaScriptEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		setBackgroundColor(Color.BLACK);
		loadUrl(path);

		Button backButton = new Button(activity);
		// Constant.viewCloseButton is set by Popularize.setTestMode: 0 hides the background in
		// normal mode, 255 shows it in test mode.
		backButton.getBackground().setAlpha(Constant.viewCloseButton);// 设置按钮背景透明

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Goes through the activity's back handling so the close time is stored.
				mActivity.onBackPressed();
			}
		});

		Display disp = mActivity.getWindowManager().getDefaultDisplay();
		float newW = disp.getWidth();// 屏幕宽度
		float newH = disp.getHeight();// 屏幕高度

		// 设计尺寸，横屏时宽高互换
		float originalW = 480.0f;
		float originalH = 800.0f;

		if (direction.equals("heng")) {
			originalW = 800.0f;
			originalH = 480.0f;
		}

		// The smaller ratio keeps the whole canvas on screen. Example: a 720x1280 portrait screen
		// gives n1=1.5 and n2=1.6, so scale=1.5.
		float n1 = newW / originalW;
		float n2 = newH / originalH;

		float scale;
		if (n1 < n2) {
			scale = n1;
		} else {
			scale = n2;
		}

		Tool.log_v("tao", "originalW:" + originalW + "originalH:" + originalH
				+ "newW:" + newW + "newH" + newH);
		// Puts the button at the top-left corner of the centred, letterboxed canvas. Continuing
		// the example: x=0, y=(1280-1200)/2=40, and the button is 120x120.
		int x = (int) ((newW - originalW * scale) * 0.5);
		int y = (int) ((newH - originalH * scale) * 0.5);
		int w = (int) (80 * scale);
		int h = (int) (80 * scale);
		Tool.log_v("tao", "scale:" + scale + "x:" + x + "y:" + y);

		// WebView extends AbsoluteLayout, so it takes absolute child positions.
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(w, h, x, y);

		webView.addView(backButton, layoutParams);
	}

	public GifWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Tool.log_v("tao", "touch");
		Popularize.clickPopularize(isFirst);
		isFirst = false;
		return false;
	}

	public void onStartAnim() {
		// Stays hidden until the delayed slide actually starts; otherwise it would sit in place
		// during the 1000 ms offset.
		webView.setVisibility(View.INVISIBLE);
		WindowManager wm = mActivity.getWindowManager();
		Display disp = wm.getDefaultDisplay();// 获取默认显示器，就是手机屏幕了
		mAnimation = new TranslateAnimation(disp.getWidth(), 0, 0, 0);
		mAnimation.setDuration(600);
		mAnimation.setStartOffset(1000);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		webView.startAnimation(mAnimation);
	}

	public void onEndAnim() {
		WindowManager wm = mActivity.getWindowManager();
		Display disp = wm.getDefaultDisplay();// 获取默认显示器，就是手机屏幕了
		// Slides from its current place to one screen width to the right.
		mAnimation = new TranslateAnimation(0, disp.getWidth(), 0, 0);
		mAnimation.setInterpolator(new OvershootInterpolator());
		mAnimation.setDuration(1000);
		mAnimation.setStartOffset(0);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// Removal waits for the end of the animation so the slide-out is visible.
			@Override
			public void onAnimationEnd(Animation animation) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
		});
		webView.startAnimation(mAnimation);
	}
}
