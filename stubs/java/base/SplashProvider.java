package base;

/** Stand-in for the host app's plug-in framework: the plug-in that shows the splash at app start. */
public interface SplashProvider {
	boolean showSplash(BaseActivity context);
}
