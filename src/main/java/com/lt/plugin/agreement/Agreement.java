/*
 * Shows a consent dialog whose HTML text comes from a string resource. Its links are rewritten so
 * they open the user agreement or the privacy policy in a bottom-sheet WebView instead of the
 * browser. The user's choice is stored through Utils.setAgreed and passed on to JS callbacks as
 * result code 0 (agreed) or 1 (not agreed). The dialog field keeps a second consent dialog from
 * opening while one is on screen, and the dialog's dismiss listener clears it. The callback field
 * holds a JS callback parked by onAgree until onAgreementClosed answers it. Web pages load from a
 * configured URL resource, and when loading fails they fall back to a locale-specific bundled
 * asset.
 */
package com.lt.plugin.agreement;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Locale;

import org.json.JSONObject;

import com.lt.plugin.R;

import base.AgreementHandler;
import base.BaseActivity;
import base.JsCallback;
import base.ResultCallback;
import base.Utils;

import dialog.AppDialog;

public class Agreement implements AgreementHandler {
	/**
	 * Consent dialog on screen; while it is non-null, showAgreement returns at once, and
	 * onDialogDismiss resets it to null.
	 */
	private Dialog dialog;
	/**
	 * JS callback parked by onAgree while consent is pending; onAgreementClosed answers it once
	 * and then clears it.
	 */
	private JsCallback callback;

	/**
	 * The Boolean is unboxed, so it must be non-null; true sends code 0 and false sends code 1,
	 * each with an empty message.
	 */
	private static void notifyCallback(JsCallback callback, Boolean agreed) {
		Utils.sendResult(agreed ? 0 : 1, "", callback);
	}

	private void onLinkClick(Context context, URLSpan span, View v) {
		String url = span.getURL();
		showWebAgreement(context, "agreement://".equals(url));
	}

	private void onDialogDismiss(DialogInterface dialog) {
		this.dialog = null;
	}

	/**
	 * Both buttons share this handler and are told apart by view id. Disagree ends the process
	 * through System.exit(0) without calling the callback. Agree stores consent first and then
	 * passes TRUE.
	 */
	private void onAgreeClick(ResultCallback<Boolean> callback, Context context, View v) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (v.getId() == R.id.disagree) {
			System.exit(0);
		} else {
			Utils.setAgreed(context, true);
			if (callback != null)
				callback.onResult(Boolean.TRUE);
		}
	}

	private static void dismissDialog(BottomSheetDialog dialog, View v) {
		dialog.dismiss();
	}

	/**
	 * Picks the bundled asset variant. Chinese with country CN gives "-zh"; Chinese with any other
	 * or no country (for example zh_TW) gives "-zh-tw"; any other language, or a missing locale,
	 * gives "", which selects agreement.html.
	 */
	private String localeSuffix(Context context) {
		String localeString = "";
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null)
			return localeString;
		String lang = locale.getLanguage();
		if (TextUtils.isEmpty(lang)) return localeString;

		if (lang.startsWith("zh")) {
			// 中文
			String country = locale.getCountry();
			if ("CN".equals(country)) {
				localeString = "-zh";
			} else {
				localeString = "-zh-tw";
			}
		}
		return localeString;
	}

	/**
	 * agreement true shows the user agreement and false shows the privacy policy, each in a bottom
	 * sheet holding a WebView.
	 */
	private void showWebAgreement(Context context, boolean agreement) {
		View rootView = View.inflate(context, R.layout.web_dialog, null);
		WebView web = rootView.findViewById(R.id.web_view);
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		String url;
		if (agreement) {
			// 用户协议
			String agreementUrl = context.getString(R.string.agreement_url);
			url = TextUtils.isEmpty(agreementUrl) ? "file:///android_asset/agreement" + localeSuffix(context) + ".html" : agreementUrl;
		} else {
			// 隐私协议
			String privacyUrl = context.getString(R.string.privacy_url);
			url = TextUtils.isEmpty(privacyUrl) ? "file:///android_asset/privacy" + localeSuffix(context) + ".html" : privacyUrl;
		}
		// With multiple windows enabled, a page that opens a new window gets a throwaway WebView.
		// That WebView's navigation is handed to an external app through ACTION_VIEW, so the popup
		// never renders inside the sheet.
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				if (null != resultMsg && resultMsg.obj instanceof WebView.WebViewTransport) {
					WebView popupWebView = new WebView(view.getContext());
					popupWebView.setWebViewClient(new WebViewClient() {
						private void openExternal(Uri uri) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							try {
								intent.setData(uri);
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView ignored, String url) {
							openExternal(Uri.parse(url));
							return true;
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView ignored, WebResourceRequest request) {
							openExternal(request.getUrl());
							return true;
						}
					});
					((WebView.WebViewTransport) resultMsg.obj).setWebView(popupWebView);
					resultMsg.sendToTarget();
				}
				return true;
			}
		});
		// Navigation in the same window stays inside this WebView.
		web.setWebViewClient(new WebViewClient() {
			// The fallback is always the bundled asset for the current locale, even when a remote
			// URL was configured.
			private void loadFallback(WebView view) {
				String fallback = (agreement ?
						"file:///android_asset/agreement" + localeSuffix(context) + ".html" :
						"file:///android_asset/privacy" + localeSuffix(context) + ".html");
				view.loadUrl(fallback);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				view.loadUrl(String.valueOf(request.getUrl()));
				return true;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only main-frame failures swap the page, so a broken image or script on a loaded
				// page leaves it in place.
				if (request.isForMainFrame()) {
					loadFallback(view);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// This older callback carries no frame information, so any error triggers the
				// fallback.
				loadFallback(view);
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				if (request.isForMainFrame()) {
					loadFallback(view);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error replaces the page with the bundled asset.
				loadFallback(view);
			}
		});
		web.loadUrl(url);

		BottomSheetDialog dialog = new BottomSheetDialog(context);
		dialog.setContentView(rootView);
		int orientation = context.getResources().getConfiguration().orientation;
		// In landscape the sheet opens fully expanded instead of at its default state.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
		}
		View close = rootView.findViewById(R.id.close);
		close.setOnClickListener((view) -> dismissDialog(dialog, view));
		dialog.show();
	}

	/**
	 * An optional boolean "agreed" in args overwrites the stored consent; a non-boolean value
	 * counts as false. The stored value is then reported. For example, {"agreed":true} stores true
	 * and sends 0, while null args only reports.
	 */
	public void agreed(JSONObject args, BaseActivity context, JsCallback callback) {
		if (args != null && args.has("agreed")) {
			Utils.setAgreed(context, args.optBoolean("agreed", false));
		}
		Utils.sendResult(Utils.isAgreed(context) ? 0 : 1, "", callback);
	}

	/**
	 * If a consent dialog is already showing, showAgreement returns and this callback is never
	 * called.
	 */
	public void agreement(JSONObject args, BaseActivity context, JsCallback callback) {
		showAgreement(context, ag -> notifyCallback(callback, ag));
	}

	/**
	 * When consent already exists, this answers 0 at once and drops any parked callback. Otherwise
	 * it parks the callback, and a second call before the answer replaces the first.
	 */
	public void onAgree(JSONObject args, BaseActivity context, JsCallback callback) {
		if (Utils.isAgreed(context)) {
			this.callback = null;
			Utils.sendResult(0, "", callback);
		} else {
			this.callback = callback;
		}
	}

	public void userAgreement(JSONObject args, BaseActivity context, JsCallback callback) {
		showWebAgreement(context, true);
	}

	public void userPrivacy(JSONObject args, BaseActivity context, JsCallback callback) {
		showWebAgreement(context, false);
	}

	@Override
	public synchronized void showAgreement(final Context context, final ResultCallback<Boolean> callback) {
		// Together with synchronized, this check lets concurrent callers build at most one dialog.
		if (dialog != null) return;

		View dialogView = View.inflate(context, R.layout.agreement_dialog, null);
		TextView text = dialogView.findViewById(R.id.content);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		String appName = context.getString(R.string.app_name);
		// The format string receives the app name twice.
		String htmlText = context.getString(R.string.agreement_content, appName, appName);
		text.setText(HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_COMPACT));
		CharSequence label = text.getText();
		// Each URLSpan keeps its range but is rebuilt as a CallbackSpan, so clicks go to
		// onLinkClick. clearSpans drops every span copied from the HTML, so other markup spans are
		// lost too.
		if (label instanceof Spannable) {
			Spannable spannable = (Spannable) label;
			int end = label.length();

			URLSpan[] spans = spannable.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(label);
			style.clearSpans();
			for (URLSpan span : spans) {
				CallbackSpan linkSpan = new CallbackSpan((view) -> onLinkClick(context, span, view));
				style.setSpan(linkSpan, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			text.setText(style);
		}
		// The dialog can't be cancelled or closed by an outside touch, so only the two buttons end
		// it.
		dialog = new AppDialog.Builder(context).cancelable(false).canceledOnTouchOutside(false).customView(dialogView, true).dismissListener((dia) -> onDialogDismiss(dia)).build();

		View.OnClickListener listener = (v) -> onAgreeClick(callback, context, v);
		dialogView.findViewById(R.id.disagree).setOnClickListener(listener);
		dialogView.findViewById(R.id.agree).setOnClickListener(listener);

		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Window window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams attributes = window.getAttributes();
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				// The width is 80% of the longer screen side; for example, 2400x1080 gives 1920
				// px.
				attributes.width = (int) (Math.max(dm.heightPixels, dm.widthPixels) * 0.8F);
				window.setAttributes(attributes);
			}
		}
		dialog.show();
	}

	@Override
	public void onAgreementClosed(boolean agreed) {
		// The null check and reset make sure a parked callback is answered at most once.
		if (callback != null) {
			Utils.sendResult(agreed ? 0 : 1, "", callback);
			callback = null;
		}
	}

	/**
	 * A ClickableSpan that forwards clicks to a listener; with a null listener, clicks do nothing.
	 */
	private static class CallbackSpan extends ClickableSpan {
		public interface OnSpanClickListener {
			void onSpanClick(View widget);
		}

		private OnSpanClickListener listener;

		public CallbackSpan(OnSpanClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(@NonNull View widget) {
			if (listener != null) {
				listener.onSpanClick(widget);
			}
		}
	}
}
