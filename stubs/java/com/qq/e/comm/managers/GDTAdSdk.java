package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** Stand-in for the GDT ad SDK: its start succeeds when an app id was given. */
public class GDTAdSdk {
	private static String appId;

	public interface OnStartListener {
		void onStartSuccess();

		void onStartFailed(Exception e);
	}

	public static void initWithoutStart(Context context, String appId) {
		GDTAdSdk.appId = appId;
	}

	public static void start(OnStartListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (TextUtils.isEmpty(appId)) listener.onStartFailed(new IllegalStateException("no app id"));
			else listener.onStartSuccess();
		});
	}
}
