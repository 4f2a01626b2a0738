package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/** Stand-in for the GDT ad SDK: what happens to a splash ad. */
public interface SplashADListener {
	void onADLoaded(long expireTimestamp);

	void onADPresent();

	void onADExposure();

	void onADTick(long millisUntilFinished);

	void onADClicked();

	void onADDismissed();

	void onNoAD(AdError error);
}
