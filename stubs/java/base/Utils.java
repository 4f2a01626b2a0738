package base;

import android.content.Context;

/** Stand-in for the host app's plug-in framework: answers to JS and the stored consent flag. */
public final class Utils {
	private static final String PREFERENCES = "plugin", AGREED = "agreed";

	public static void sendResult(int code, String message, JsCallback callback) {
		callback.call(code, message);
	}

	public static void setAgreed(Context context, boolean agreed) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(AGREED, agreed).apply();
	}

	public static boolean isAgreed(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(AGREED, false);
	}
}
