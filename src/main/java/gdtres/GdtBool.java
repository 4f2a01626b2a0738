package gdtres;

import com.lt.plugin.R;

/** Booleans of the gdt plugin. */
public final class GdtBool {
	public static final int splash_full_screen = R.bool.splash_full_screen;
}
