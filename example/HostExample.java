/*
 * Drives both plug-ins the way the host app would, under Robolectric, and prints each step. The ad
 * SDK starts first. The consent dialog is then answered with Agree, and its callback reports the
 * answer to the agreement plug-in and asks Gdt to start the splash. The splash runs on virtual
 * time until it finishes. Each JS call string is then split into plug-in name, method and JSON,
 * and the method is found by reflection on the plug-in object and invoked with the one shared
 * activity. Main-looper time moves only through runFor, so posted callbacks and timers fire only
 * when it is called.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lt.plugin.R;
import com.lt.plugin.agreement.Agreement;
import com.lt.plugin.gdt.Gdt;
import com.lt.plugin.gdt.SplashActivity;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import base.BaseActivity;
import base.JsCallback;

/**
 * Plays the host app under Robolectric: starts the plug-ins, asks for consent, shows the splash, then
 * makes the page's JS calls, given as -Dcalls='Plugin.method {json}; ...' or one of each by default.
 * Run it with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	/**
	 * Calls are separated by semicolons. Each is a plug-in name, a dot, a method name, a space and
	 * its JSON arguments.
	 */
	private static final String ALL_CALLS = "Agreement.agreed {\"agreed\":true}; Agreement.onAgree {}; Agreement.agreement {};"
			+ " Agreement.userAgreement {}; Agreement.userPrivacy {}; Gdt.setChannel {\"channel\":7};"
			+ " Gdt.interaction {\"codeId\":\"1001\"}; Gdt.interactionFullScreen {\"codeId\":\"1002\"};"
			+ " Gdt.rewardVideo {\"codeId\":\"1003\",\"volumeOn\":true,\"userId\":\"u1\",\"extraInfo\":\"e1\"}";

	private static void runFor(long millis) {
		// The paused main looper runs only what falls due within this span; 0 runs just what is
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Prints what a new dialog shows and closes it as a user would: Agree on the consent dialog. */
	private static void answerDialog(Dialog before) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Nothing to answer when the latest dialog is still the one passed in, or it has already
		// closed.
		if (dialog == null || dialog == before || !dialog.isShowing()) return;
		TextView content = dialog.findViewById(R.id.content);
		WebView web = dialog.findViewById(R.id.web_view);
		if (content != null) System.out.println("  consent: " + content.getText());
		if (web != null) System.out.println("  page: " + shadowOf(web).getLastLoadedUrl());
		View agree = dialog.findViewById(R.id.agree);
		// A dialog without an agree button, such as the page sheet, is just dismissed.
		if (agree != null) agree.performClick();
		else dialog.dismiss();
		runFor(0);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Application application = RuntimeEnvironment.getApplication();
		Agreement agreement = new Agreement();
		Gdt gdt = new Gdt();
		Map<String, Object> plugins = Map.of("Agreement", agreement, "Gdt", gdt);
		gdt.initSdk(application);
		runFor(0);

		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// This callback runs only when Agree is pressed, inside answerDialog below, so the splash
		// intent exists only after that.
		agreement.showAgreement(activity, agreed -> {
			System.out.println("consent: " + agreed);
			agreement.onAgreementClosed(agreed);
			System.out.println("showSplash: " + gdt.showSplash(activity));
		});
		answerDialog(null);
		// Null when showSplash started nothing.
		Intent splash = shadowOf(activity).getNextStartedActivity();
		if (splash != null) {
			ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, splash).setup();
			while (!controller.get().isFinishing()) runFor(500);
			System.out.println("splash finished");
			controller.destroy();
		}

		for (String call : System.getProperty("calls", ALL_CALLS).split(";")) {
			// With limit 3, the string splits at its first two dots or spaces. For example,
			// "Gdt.setChannel {\"channel\":7}" gives Gdt, setChannel and the JSON, and any dots or
			// spaces inside the JSON stay with it.
			String[] parts = call.trim().split("[. ]", 3);
			Object plugin = plugins.get(parts[0]);
			System.out.println("JS " + call.trim());
			JsCallback callback = (code, message) -> System.out.println("  answer: " + code + " " + message);
			// Remembered so answerDialog handles only a dialog this call opens.
			Dialog before = ShadowDialog.getLatestDialog();
			// Needs a public method taking exactly (JSONObject, BaseActivity, JsCallback);
			// otherwise getMethod throws NoSuchMethodException.
			plugin.getClass().getMethod(parts[1], JSONObject.class, BaseActivity.class, JsCallback.class)
					.invoke(plugin, new JSONObject(parts.length > 2 ? parts[2] : "{}"), activity, callback);
			// Five seconds of virtual time lets the stub ads' posted and delayed callbacks run.
			runFor(5000);
			answerDialog(before);
		}
	}
}
