/*
 * Runs a cross-promotion flow through static state. init does setup and, once the launch counter
 * reaches its target, starts a ten-second poll for promoted apps that are now installed. show
 * either fetches the candidate list (action 100) on a background thread, or opens GifWebActivity
 * for the cached app and reports a show (101). A first touch reports a click (102) and stores the
 * app in the wait set with its award. The poll moves installed apps to the finish set, pays
 * through the listener, reports 103 and shows a dialog.
 */
package com.belvalix.redpopularizesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.belvalix.other.Constant;
import com.belvalix.other.HttpRequest;
import com.belvalix.other.Language;
import com.belvalix.other.NativeData;
import com.belvalix.other.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Popularize {

	static Activity mActivity = null;

	private static PopularizeListener mPopularizeListener = null;
	private static String mShowPackName = "";
	private static int mShowAwardNum = 0;
	private static String mShowAwardDescribe = "";
	/**
	 * The source package sent to the server; setTestMode replaces it.
	 */
	private static String mCurPackName = "wulinmengzhu.com.red";

	/**
	 * The next app to show; each show consumes it by setting it to null.
	 */
	private static JSONObject mAppData = null;
	/**
	 * The server's candidate list; it is cleared once no entry is usable, so the next request
	 * fetches it again.
	 */
	private static JSONArray mAppDataList = null;

	private static GifWebView gifWebView = null;
	/**
	 * Set when show has to wait for a request, so the request thread calls show itself on success.
	 */
	private static boolean isShow = false;

	public static void initTestMode(Activity activity) {
		initData(activity);
		setTestMode(true);
		init();
	}
	
	public static void init(Activity activity) {
		initData(activity);
		setTestMode(false);
		init();
	}
	
	private static void init(){
		// isLaunch also increments the stored counter, so each init advances it once.
		if (isLaunch()) {
			checkUserTask();
		}
	}

	public static synchronized void show() {
		try {
			Throwable ex = new Throwable();
			// The stack trace is searched for "onCreate" to tell whether show was reached while an
			// activity was being created.
			String stackStr = Log.getStackTraceString(ex);
			// 从onCreate调用时，距上次关闭不足间隔则不展示
			if (stackStr.indexOf("onCreate") != -1
					&& !NativeData.isOverdueForString(
							"onCreateShow", 10)) {
				return;
			}

			// With nothing cached, show starts a request and relies on isShow for the call back.
			// That call comes from the request thread while it holds the class lock, which Java
			// lets it re-enter.
			if (mAppData == null) {
				isShow = true;
				sendRequest();
			} else {
				String direction = "shu";
				if (Tool.isLandscape()) {
					direction = "heng";
				}
				final String tempDirection = direction;
				
				mShowPackName = mAppData.getString("packname");
				mShowAwardNum = mAppData.getInt("giftcount");
				mShowAwardDescribe = mAppData.getString("giftdes");

				// Cleared so each cached app is shown once; the next one needs another request.
				mAppData = null;

				HttpRequest.setUrlHtml(mCurPackName, mShowPackName,
						Language.getLanguageId(), direction);

				// The activity is started on the UI thread because show may be running on the
				// request thread.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.v("tao", "gifWebActivity");
						Intent i = new Intent(mActivity, GifWebActivity.class);
						i.putExtra("direction", tempDirection);
						i.putExtra("urlHtml", HttpRequest.getUrlHtml());
						mActivity.startActivity(i);
					}
				});
				// The show is reported as soon as the activity is launched, not when the page
				// loads.
				request_show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mPopularizeListener != null) {
				mPopularizeListener.requestFail();
			}
		}
	}

	private static void setTestMode(boolean isTest) {
		if (!isTest) {
			mCurPackName = mActivity.getPackageName();
			// Normal mode hides the close button and turns off logging.
			Constant.viewCloseButton = 0;
		}else{
			mCurPackName = "com.reliefwakespread.pronounce";
			Constant.viewCloseButton = 255;
		}
		Constant.isLog = isTest;
	}

	public static void setListener(PopularizeListener listener) {
		mPopularizeListener = listener;
	}

	private static Thread thread_listRequest = null;

	protected static void sendRequest() {
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				try{
					// Tries the cached list first and fetches only when no usable entry remains.
					JSONObject curData = getValidAppData();
					if (curData == null) {
						request_appDataList();
						curData = getValidAppData();
						if (curData == null) {
							Tool.log_v("tao", "没有可用的推广app");
							mPopularizeListener.requestFail();
							return;
						}
					}
					// Uses the same class monitor as show and getValidAppData, so mAppData and
					// isShow change together with show.
					synchronized (Popularize.class) {
						mAppData = curData;
						Tool.log_v("tao", "请求成功");
						if (isShow) {
							isShow = false;
							show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mPopularizeListener != null) {
						mPopularizeListener.requestFail();
					}
				}
			}
		};
		// The earlier request thread is neither joined nor stopped; only the reference is
		// replaced.
		if (thread_listRequest != null) {
			thread_listRequest = null;
		}
		thread_listRequest = new Thread(run);
		thread_listRequest.start();
	}

	private static void request_appDataList() throws Exception {
		JSONObject data = new JSONObject();
		data.put("packname", mCurPackName);
		data.put("lan", "" + Language.getLanguageId());
		// Action 100, with the source package and the language id as a string.
		String url = HttpRequest.getUrlFromParameter(100, data);
		Tool.log_v("tao", "推送列表请求（100）：" + url);
		InputStream in = HttpRequest.getInputStreamFromUrl(url);
		JSONObject listObject;
		try {
			listObject = HttpRequest.getJSONObjectForInputStream(in);
			Tool.log_v("tao", "推送列表请求数据（100）：" + listObject.toString());
		} finally {
			// Closes the stream even when parsing throws.
			in.close();
		}
		Tool.log_v("tao", "0");
		mAppDataList = listObject.getJSONArray("data");
	}

	/**
	 * Reports in the background without waiting; the response body is never read and failures are
	 * only printed.
	 */
	private static void request_show() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				InputStream in = null;
				try {
					JSONObject data = new JSONObject();
					data.put("frompackname", mCurPackName);
					data.put("topackname", mShowPackName);
					String url_show = HttpRequest.getUrlFromParameter(101, data);
					Tool.log_v("tao", "展示请求地址(101)：:" + url_show);
					in = HttpRequest.getInputStreamFromUrl(url_show);
					in.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	private static void request_click() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream in = null;
				try {
					JSONObject data = new JSONObject();
					data.put("frompackname", mCurPackName);
					data.put("topackname", mShowPackName);
					String url_click = HttpRequest.getUrlFromParameter(102,
							data);
					Tool.log_v("tao", "点击请求地址(102):" + url_click);
					in = HttpRequest.getInputStreamFromUrl(url_click);

					in.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the caller's thread, unlike the show and click reports; awardCallBack reaches it
	 * from the poll thread.
	 */
	private static void request_finished(String packName) {
		InputStream in = null;
		JSONObject data = new JSONObject();
		try {
			data.put("frompackname", mCurPackName);
			data.put("topackname", packName);
			String url_finished = HttpRequest.getUrlFromParameter(103, data);
			Tool.log_v("tao", "下载完成请求地址(103):" + url_finished);
			in = HttpRequest.getInputStreamFromUrl(url_finished);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first entry, in server order, whose package is neither finished nor installed.
	 * Example: for [A finished, B installed, C] it returns C. If every entry is skipped, the list
	 * is nulled and null is returned.
	 */
	private static synchronized JSONObject getValidAppData() throws Exception {
		if (mAppDataList == null) {
			return null;
		}

		Tool.log_v("tao", "3:" + mAppDataList.length());
		JSONObject showApp = null;
		for (int j = 0; j < mAppDataList.length(); j++) {
			JSONObject app = mAppDataList.getJSONObject(j);
			String packname = app.getString("packname");
			// 跳过已完成或已安装的app
			if (NativeData.isPackNameForAppSet(NativeData.key_finishAppSet, packname)
					|| Tool.checkAPP(packname)) {
				continue;
			} else {
				showApp = app;
				break;
			}
		}

		if (showApp == null) {
			mAppDataList = null;
		}
		return showApp;
	}

	private static void initData(Activity activity) {
		mActivity = activity;
		Tool.activity = mActivity;
		Language.init(activity);
	}

	private static boolean isLaunch() {
		boolean isLaunch = false;
		// Example: if the stored count starts at 0 and the target is 3, the first three calls
		// store 1, 2 and 3 and return false. The fourth call returns true and writes nothing.
		int num = Tool.getIntForKey(Constant.key_launchNum);
		if (num < Constant.targetLaunchNum_recommend) {
			num++;
			Tool.putIntForKey(Constant.key_launchNum, num);
		} else {
			isLaunch = true;
		}
		return isLaunch;
	}

	private static void showWebView(JSONObject appInfo) throws JSONException,
			IOException {

	}

	protected static void clickPopularize(boolean isfirst) {
		// Only the first touch records the click; every touch opens the store page.
		if (isfirst) {
			request_click();
			Tool.log_v("tao", "保存等待列表");
			NativeData.addPackNameForAppSet(NativeData.key_waitAppSet, mShowPackName);
			Set<String> set = NativeData.getAppSet(NativeData.key_waitAppSet);
			for (String app : set) {
				Tool.log_v("tao", "app:" + app);
			}

			// Time, award count and description are keyed by package, for the later award.
			NativeData.putTimeForApp(mShowPackName);
			NativeData.putAwardNumForApp(mShowPackName, mShowAwardNum);
			NativeData.putAwardDescribeForApp(mShowPackName,
					mShowAwardDescribe);
		}

		Tool.openGooglePlayForPackName(mShowPackName);
	}

	private static void awardCallBack(String packName) {
		int num = NativeData.getAwardNumForApp(packName);
		if (mPopularizeListener != null) {
			Tool.log_v("tao", "奖励数:" + num);
			mPopularizeListener.downloadFinished(num);
		}
		// The award is zeroed and the app moved from the wait set to the finish set, so it pays
		// once and getValidAppData skips it afterwards.
		NativeData.putAwardNumForApp(packName, 0);
		NativeData.removePackNameForAppSet(NativeData.key_waitAppSet, packName);
		NativeData.addPackNameForAppSet(NativeData.key_finishAppSet, packName);
		request_finished(packName);
	}
	
	public static void awardDialog(String packName) {
		final String describe = NativeData.getAwardDescribeForApp(packName);
		// The award work runs on the caller's thread (the poll thread); only the dialog goes to
		// the UI thread.
		awardCallBack(packName);
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity)
				.setTitle("Congratulations!")
				.setMessage(describe)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
			}
		});
	}

	private static Thread thread_checkUserTask = null;

	private static void checkUserTask() {
		Tool.log_v("tao", "checkUserTask");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Loops forever, every 10 s. The break stops after the first award, so any other
				// installed apps wait for later passes.
				while (true) {
					Tool.log_v("tao", "检查是否有下载完成的app(十秒钟一次)");
					try {
						Thread.sleep(10000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Set<String> waitAppSet = NativeData
							.getAppSet(NativeData.key_waitAppSet);
					for (String waitApp : waitAppSet) {
						if (Tool.checkAPP(waitApp)) {
							awardDialog(waitApp);
							break;
						}
					}
				}
			}
		};
		// The null check keeps repeated init from starting more than one poller per process.
		if (thread_checkUserTask == null) {
			thread_checkUserTask = new Thread(runnable);
			thread_checkUserTask.start();
		}
	}
}
