/*
 * Answers showFullScreenAd only once the whole fetchDelay has passed, whereas the GDT SDK treats
 * fetchDelay as the longest a fetch may take.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT ad SDK: a splash ad, with no network. fetchDelay ms after
 * showFullScreenAd a plain view fills the container for three seconds, ticking each second.
 */
public class SplashAD {
	private static final long DURATION = 3000, TICK = 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final String id;
	private final SplashADListener listener;
	private final int fetchDelay;

	public SplashAD(Context context, String id, SplashADListener listener, int fetchDelay) {
		this.context = context;
		this.id = id;
		this.listener = listener;
		this.fetchDelay = fetchDelay;
	}

	public void showFullScreenAd(ViewGroup container) {
		handler.postDelayed(() -> {
			if (TextUtils.isEmpty(id)) {
				listener.onNoAD(new AdError(4001, "no splash id"));
				return;
			}
			listener.onADLoaded(SystemClock.elapsedRealtime() + DURATION);
			TextView ad = new TextView(context);
			ad.setText("AD");
			ad.setTextColor(Color.WHITE);
			ad.setBackgroundColor(Color.rgb(0x1e, 0x60, 0xc8));
			ad.setGravity(Gravity.CENTER);
			container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			listener.onADPresent();
			listener.onADExposure();
			tick(DURATION);
		}, fetchDelay);
	}

	private void tick(long left) {
		if (left <= 0) {
			listener.onADDismissed();
			return;
		}
		listener.onADTick(left);
		handler.postDelayed(() -> tick(left - TICK), TICK);
	}
}
