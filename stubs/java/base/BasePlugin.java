package base;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the host app's plug-in framework: base class of plug-ins. An event goes to the
 * Android log as its data in JSON, under the event's tag.
 */
public class BasePlugin {
	protected void emitEvent(String tag, Map<String, Object> data) {
		Log.i(tag, JsonUtils.toJson(data));
	}
}
