/*
 * Shows a full-screen splash ad in the given container. A load or tick reports success to the base
 * class through onAdResult(true), and a failure reports false. Dismissing or clicking the ad
 * finishes the activity.
 */
package com.lt.plugin.gdt;

import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import base.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {

	@Override
	protected void showSplashAd(ViewGroup viewGroup, String id, int maxTime) {
		// The fetch delay is 0 once the SDK has reported a successful start and 1500 before that.
		final int fetchDelay = Gdt.sdkStarted ? 0 : 1500;
		SplashAD splashAd = new SplashAD(this, id, new SplashADListener() {
			@Override
			public void onADDismissed() {
				finish();
			}

			@Override
			public void onNoAD(AdError adError) {
				Log.e("YM_GDT_Splash", "onNoAD " + (adError != null ? adError.getErrorCode() + ": " + adError.getErrorMsg() : ""));
				onAdResult(false);
			}

			@Override
			public void onADPresent() {
			}

			@Override
			public void onADClicked() {
				finish();
			}

			@Override
			public void onADTick(long millisUntilFinished) {
				onAdResult(true);
			}

			@Override
			public void onADExposure() {
			}

			@Override
			public void onADLoaded(long expireTimestamp) {
				onAdResult(true);
			}
		}, fetchDelay);

		splashAd.showFullScreenAd(viewGroup);
	}
}
