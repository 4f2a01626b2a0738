package com.lt.plugin;

import android.app.Application;

/** Stand-in for the host app's plug-in framework: a plug-in called at application start. */
public interface IPluginApplicationInit {
	void initSdk(Application context);
}
