package com.qq.e.comm.managers.setting;

import android.util.Log;

/** Stand-in for the GDT ad SDK: settings for all ad requests. */
public class GlobalSetting {
	private static int channel;

	public static void setChannel(int channel) {
		GlobalSetting.channel = channel;
		Log.i("GlobalSetting", "channel " + channel);
	}
}
