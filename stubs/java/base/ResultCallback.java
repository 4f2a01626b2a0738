package base;

/** Stand-in for the host app's plug-in framework: a result handed back to the caller. */
public interface ResultCallback<T> {
	void onResult(T result);
}
