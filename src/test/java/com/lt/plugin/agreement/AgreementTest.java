/*
 * Checks the consent plug-in under Robolectric, with a fresh BaseActivity per test. It covers the
 * consent dialog: shown once while open, not closed by back, two links, and Agree storing the
 * flag. It also covers the JS methods and the codes they answer, and the bottom-sheet page viewer:
 * pages chosen by locale, fallback to the bundled page on main-frame errors, popups handed to an
 * external viewer, and landscape sizing. Dialogs are found as ShadowDialog's latest shown dialog,
 * so each check reads the dialog the call just before it opened.
 */
package com.lt.plugin.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lt.plugin.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import base.BaseActivity;
import base.JsCallback;
import base.Utils;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
	private final Agreement agreement = new Agreement();
	private final List<Integer> answers = new ArrayList<>();
	/**
	 * Keeps only the answer code; messages are not checked here.
	 */
	private final JsCallback callback = (code, message) -> answers.add(code);
	private BaseActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	private static WebView sheetWebView() {
		// Whichever dialog opened last, so callers must have just opened the page sheet.
		return ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
	}

	private static String loadedUrl() {
		return shadowOf(sheetWebView()).getLastLoadedUrl();
	}

	private static ClickableSpan[] links(Dialog dialog) {
		// The consent text must be a Spanned carrying its links as ClickableSpans; the cast fails
		// otherwise.
		Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.content)).getText();
		return text.getSpans(0, text.length(), ClickableSpan.class);
	}

	@Test
	public void consentDialogShowsOnceUntilAgreeStoresTheFlag() {
		List<Boolean> results = new ArrayList<>();
		agreement.showAgreement(activity, results::add);
		// A second call while the first dialog is up opens nothing, hence one shown dialog.
		agreement.showAgreement(activity, results::add);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Welcome to Demo App. Please read the User Agreement and the Privacy Policy before you use Demo App.",
				((TextView) dialog.findViewById(R.id.content)).getText().toString());
		assertEquals(2, links(dialog).length);
		// Back does not close the consent dialog; only its buttons do.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.agree).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(List.of(true), results);
		assertTrue(Utils.isAgreed(activity));
		// Runs work posted by the close. After that, showAgreement opens a new dialog even though
		// the flag is now stored.
		shadowOf(Looper.getMainLooper()).idle();
		agreement.showAgreement(activity, results::add);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void jsAgreementAnswersZeroOnAgree() {
		agreement.agreement(new JSONObject(), activity, callback);
		ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
		// agreement() answers code 0 once Agree is pressed.
		assertEquals(List.of(0), answers);
	}

	@Test
	public void linksOpenTheMatchingPages() {
		agreement.showAgreement(activity, agreed -> {});
		ClickableSpan[] links = links(ShadowDialog.getLatestDialog());
		// The first link opens the user agreement and the second the privacy page, both in a
		// bottom sheet.
		links[0].onClick(null);
		assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
		assertEquals("file:///android_asset/agreement.html", loadedUrl());
		links[1].onClick(null);
		assertEquals("file:///android_asset/privacy.html", loadedUrl());
	}

	@Test
	public void agreedStoresTheFlagAndAnswersIt() throws Exception {
		agreement.agreed(new JSONObject("{\"agreed\":true}"), activity, callback);
		agreement.agreed(new JSONObject(), activity, callback);
		agreement.agreed(new JSONObject("{\"agreed\":\"yes\"}"), activity, callback);
		// A true flag and a missing flag are both answered with 0, while a string is rejected with
		// 1, and the stored flag ends up false.
		assertEquals(List.of(0, 0, 1), answers);
		assertFalse(Utils.isAgreed(activity));
	}

	@Test
	public void onAgreeAnswersOnceWhenConsentCloses() {
		agreement.onAgree(new JSONObject(), activity, callback);
		assertTrue(answers.isEmpty());
		// onAgree waits while consent is pending. The first close answers 1 for false, and the
		// later close answers nothing more.
		agreement.onAgreementClosed(false);
		agreement.onAgreementClosed(true);
		assertEquals(List.of(1), answers);
		Utils.setAgreed(activity, true);
		// With the flag already stored, onAgree answers 0 at once.
		agreement.onAgree(new JSONObject(), activity, callback);
		assertEquals(List.of(1, 0), answers);
	}

	@Test
	public void pagesFollowTheLocale() {
		// Each row gives resource qualifiers and the expected file suffix. For example, zh-rTW
		// gives agreement-zh-tw.html, and the default locale has no suffix.
		String[][] cases = {{"en-rUS", ""}, {"zh-rCN", "-zh"}, {"zh-rTW", "-zh-tw"}};
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			// A new activity is built so it picks up the qualifiers just set.
			activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
			agreement.userAgreement(new JSONObject(), activity, callback);
			assertEquals("file:///android_asset/agreement" + c[1] + ".html", loadedUrl());
			agreement.userPrivacy(new JSONObject(), activity, callback);
			assertEquals("file:///android_asset/privacy" + c[1] + ".html", loadedUrl());
		}
	}

	private static WebResourceRequest request(boolean mainFrame) {
		// The proxy answers isForMainFrame with the given flag and returns null for every other
		// method.
		return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : null);
	}

	@Test
	public void sheetFallsBackToTheBundledPageOnMainFrameErrorsAndCloses() {
		agreement.userPrivacy(new JSONObject(), activity, callback);
		WebView web = sheetWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		String remote = "https://example.com/privacy", bundled = "file:///android_asset/privacy.html";
		// The client loads the URL itself, so the last loaded URL becomes the remote page.
		client.shouldOverrideUrlLoading(web, remote);
		client.onReceivedError(web, request(false), null);
		client.onReceivedHttpError(web, request(false), null);
		// Errors on sub-resources leave the page as it is.
		assertEquals(remote, loadedUrl());
		client.onReceivedError(web, request(true), null);
		assertEquals(bundled, loadedUrl());
		client.shouldOverrideUrlLoading(web, remote);
		client.onReceivedHttpError(web, request(true), null);
		assertEquals(bundled, loadedUrl());
		client.shouldOverrideUrlLoading(web, remote);
		// An SSL error falls back as well, with no request to check.
		client.onReceivedSslError(web, null, null);
		assertEquals(bundled, loadedUrl());

		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.close).performClick();
		assertFalse(sheet.isShowing());
	}

	@Test
	public void windowOpenGoesToAnExternalViewer() {
		agreement.userAgreement(new JSONObject(), activity, callback);
		WebView web = sheetWebView();
		WebView.WebViewTransport transport = web.new WebViewTransport();
		// onCreateWindow expects the transport in message.obj, and the message needs a target
		// handler so it can be sent.
		Message message = Message.obtain(new Handler(Looper.getMainLooper()));
		message.obj = transport;
		assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
		WebView popup = transport.getWebView();
		// The popup's client hands the URL it is asked to load to an ACTION_VIEW intent.
		shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://example.com/more");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/more", intent.getDataString());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeWidensTheDialogAndExpandsTheSheet() {
		agreement.showAgreement(activity, agreed -> {});
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// In landscape the dialog width is 80% of the longer screen side, truncated; for example,
		// 1000 px gives 800.
		assertEquals((int) (Math.max(metrics.widthPixels, metrics.heightPixels) * 0.8F),
				ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
		agreement.userAgreement(new JSONObject(), activity, callback);
		// The page sheet opens fully expanded in landscape.
		assertEquals(BottomSheetBehavior.STATE_EXPANDED, ((BottomSheetDialog) ShadowDialog.getLatestDialog()).getBehavior().getState());
	}
}
