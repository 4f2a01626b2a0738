package base;

/** Stand-in for the host app's plug-in framework: the answer channel of one JS call. */
public interface JsCallback {
	void call(int code, String message);
}
