/*
 * Checks the ad plug-in against the stub SDK under Robolectric. Gdt.sdkStarted is static, so setUp
 * clears it before each test. Each call posts its SDK callbacks on the paused main looper, and the
 * tests advance the looper with idle or idleFor before reading results. The plug-in reports SDK
 * callbacks as JSON events in the Android log under one tag per ad type, and actions and message
 * read them back. JS answers land in answers by code.
 */
package com.lt.plugin.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import base.BaseActivity;
import base.JsCallback;

@RunWith(RobolectricTestRunner.class)
public class GdtTest {
	private final Gdt gdt = new Gdt();
	private final List<Integer> answers = new ArrayList<>();
	private final JsCallback callback = (code, message) -> answers.add(code);
	private BaseActivity activity;

	@Before
	public void setUp() {
		Gdt.sdkStarted = false;
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The events under tag so far, each as "codeId:action". */
	private static String actions(String tag) throws JSONException {
		// Runs posted callbacks first, so every event so far is logged.
		idle();
		StringBuilder actions = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			JSONObject event = new JSONObject(item.msg);
			// codeId is empty for an ad requested without one, giving entries such as ":onNoAD".
			actions.append(' ').append(event.getString("codeId")).append(':').append(event.getString("action"));
		}
		return actions.toString().trim();
	}

	private static String message(String tag, int index) throws JSONException {
		// index counts log entries under the tag from zero, across every call in the test so far.
		return new JSONObject(ShadowLog.getLogsForTag(tag).get(index).msg).getString("message");
	}

	@Test
	public void initSdkStartsTheSdk() {
		gdt.initSdk(RuntimeEnvironment.getApplication());
		idle();
		assertTrue(Gdt.sdkStarted);
	}

	private SplashActivity startSplash() {
		assertTrue(gdt.showSplash(activity));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		// The splash id the plug-in passes to the splash activity.
		assertEquals("7000000001", intent.getStringExtra("id"));
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	private static int adViews(SplashActivity splash) {
		// Children of the FrameLayout that the splash base class sets as content, that is, the ad
		// views the stub added.
		return ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildCount();
	}

	@Test
	public void splashShowsTheAdUntilItIsDismissed() {
		// Before initSdk the splash is refused.
		assertFalse(gdt.showSplash(activity));
		gdt.initSdk(RuntimeEnvironment.getApplication());
		idle();
		SplashActivity splash = startSplash();
		idle();
		assertEquals(1, adViews(splash));
		// The stub's ad ticks for 3000 ms from when it appears. The splash is still open at 2900
		// ms, and the dismissal at 3000 ms finishes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());

		// No ad: its error code and message are logged, and the splash ends.
		splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("id", "")).setup().get();
		idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("YM_GDT_Splash");
		// The last entry under the splash tag has the form "onNoAD code: message".
		assertEquals("onNoAD 4001: no splash id", logs.get(logs.size() - 1).msg);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWaitsBeforeFetchingWhileTheSdkHasNotStarted() {
		gdt.initSdk(RuntimeEnvironment.getApplication());
		idle();
		// Marks the SDK as not started after all, so the splash has to wait before fetching.
		Gdt.sdkStarted = false;
		SplashActivity splash = startSplash();
		// The wait plus the stub's fetchDelay ends after 1400 ms and by 1500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertEquals(0, adViews(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, adViews(splash));
	}

	@Test
	public void interactionShowsTheAdAndANewCallClosesIt() throws Exception {
		gdt.interaction(new JSONObject("{\"codeId\":\"1001\"}"), activity, callback);
		assertEquals(List.of(0), answers);
		assertEquals("1001:onADReceive 1001:onADOpened 1001:onADExposure", actions("Interaction"));
		// The first logged event carries the ad's isValid() as its message.
		assertEquals("isValid: true", message("Interaction", 0));

		// A new call closes the previous ad first, so 1001:onADClosed comes before the new call's
		// onNoAD.
		gdt.interaction(new JSONObject("{\"codeId\":\"\"}"), activity, callback);
		assertEquals("1001:onADReceive 1001:onADOpened 1001:onADExposure 1001:onADClosed :onNoAD", actions("Interaction"));
		// Entry 4 is onNoAD, and its message is itself JSON holding the SDK error code.
		assertEquals(4001, new JSONObject(message("Interaction", 4)).getInt("errorCode"));
	}

	@Test
	public void interactionFullScreenShowsTheAd() throws Exception {
		gdt.interactionFullScreen(new JSONObject("{\"codeId\":\"2001\"}"), activity, callback);
		assertEquals(List.of(0), answers);
		assertEquals("2001:onADReceive 2001:onADOpened 2001:onADExposure", actions("InteractionFullScreen"));
	}

	@Test
	public void rewardVideoShowsOnceAndReportsTheReward() throws Exception {
		gdt.rewardVideo(new JSONObject("{\"codeId\":\"3001\",\"volumeOn\":true,\"userId\":\"u1\",\"extraInfo\":\"e1\"}"), activity, callback);
		assertEquals(List.of(0), answers);
		// The stub fires load and cache, then the whole show sequence in order, so entry 4 is
		// onReward.
		assertEquals("3001:onADLoad 3001:onVideoCached 3001:onADShow 3001:onADExpose 3001:onReward 3001:onVideoComplete 3001:onADClose",
				actions("RewardVideo"));
		JSONObject reward = new JSONObject(message("RewardVideo", 4));
		// The reward event adds ecpm, ecpmLevel and extra to the SDK's transId.
		assertTrue(reward.has("transId") && reward.has("ecpm") && reward.has("ecpmLevel") && reward.has("extra"));

		// Two calls before either ad has loaded: each ad is shown by its own load.
		gdt.rewardVideo(new JSONObject("{\"codeId\":\"3002\"}"), activity, callback);
		gdt.rewardVideo(new JSONObject("{\"codeId\":\"3003\"}"), activity, callback);
		String actions = actions("RewardVideo");
		// Each ad must reach onADShow; the order between them is not checked.
		assertTrue(actions, actions.contains("3002:onADShow") && actions.contains("3003:onADShow"));
	}

	@Test
	public void setChannelAnswersAndArgsThatDoNotFitGetNoAnswer() throws Exception {
		gdt.setChannel(new JSONObject("{\"channel\":7}"), activity, callback);
		assertEquals("channel 7", ShadowLog.getLogsForTag("GlobalSetting").get(0).msg);
		// A string channel and an array codeId do not fit their config classes, so neither call
		// answers and only the first 0 remains.
		gdt.setChannel(new JSONObject("{\"channel\":\"seven\"}"), activity, callback);
		gdt.interaction(new JSONObject("{\"codeId\":[1]}"), activity, callback);
		assertEquals(List.of(0), answers);
	}

	@Test
	public void downloadConfirmDialogAnswersTheSdk() {
		List<String> calls = new ArrayList<>();
		DownloadConfirmCallBack callBack = new DownloadConfirmCallBack() {
			@Override
			public void onConfirm() {
				calls.add("confirm");
			}

			@Override
			public void onCancel() {
				calls.add("cancel");
			}
		};
		// Each pass opens a fresh dialog and presses one button: positive confirms and negative
		// cancels.
		int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
		for (int button : buttons) {
			Gdt.downloadConfirmListener.onDownloadConfirm(activity, 0, "https://example.com/app", callBack);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// The dialog's view is the WebView showing the info URL.
			assertEquals("https://example.com/app", shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl());
			dialog.getButton(button).performClick();
			idle();
			assertFalse(dialog.isShowing());
		}
		Gdt.downloadConfirmListener.onDownloadConfirm(activity, 0, "https://example.com/app", callBack);
		// Back cancels the dialog, which the cancel listener reports as the third call.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertEquals(List.of("confirm", "cancel", "cancel"), calls);
	}
}
