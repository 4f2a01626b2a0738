package gdtres;

import com.lt.plugin.R;

/** Strings of the gdt plugin. */
public final class GdtString {
	public static final int app_id = R.string.app_id;
	public static final int splash_id = R.string.splash_id;
}
