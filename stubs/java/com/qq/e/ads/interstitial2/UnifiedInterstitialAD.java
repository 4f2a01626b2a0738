package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT ad SDK: an interstitial ad, with no network. Any non-empty code id gets an
 * ad, valid until closed or destroyed; callbacks come on the main thread after the call returns.
 */
public class UnifiedInterstitialAD {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String codeId;
	private final UnifiedInterstitialADListener listener;
	private boolean valid;
	private DownloadConfirmListener downloadConfirmListener;

	public UnifiedInterstitialAD(Activity activity, String codeId, UnifiedInterstitialADListener listener) {
		this.codeId = codeId;
		this.listener = listener;
	}

	// The stand-in plays no video: its options are taken and not used.
	public void setVideoOption(VideoOption videoOption) {
	}

	public void setMinVideoDuration(int seconds) {
	}

	public void setMaxVideoDuration(int seconds) {
	}

	public void setDownloadConfirmListener(DownloadConfirmListener listener) {
		downloadConfirmListener = listener;
	}

	public void loadAD() {
		handler.post(() -> {
			if (TextUtils.isEmpty(codeId)) {
				listener.onNoAD(new AdError(4001, "no code id"));
			} else {
				valid = true;
				listener.onADReceive();
			}
		});
	}

	public void loadFullScreenAD() {
		loadAD();
	}

	public boolean isValid() {
		return valid;
	}

	public void show(Activity activity) {
		handler.post(() -> {
			listener.onADOpened();
			listener.onADExposure();
		});
	}

	public void showFullScreenAD(Activity activity) {
		show(activity);
	}

	public void close() {
		if (!valid) return;
		valid = false;
		handler.post(listener::onADClosed);
	}

	public void destroy() {
		valid = false;
	}
}
