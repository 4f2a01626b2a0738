package base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Stand-in for the host app's plug-in framework: the splash screen. It finishes when
 * onAdResult(false) comes, or when no ad has come within maxTime.
 */
public abstract class BaseSplashActivity extends Activity {
	private static final String FULLSCREEN = "fullscreen", MAX_TIME = "maxTime", ID = "id";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean adShowing;

	public static void start(BaseActivity activity, Class<? extends BaseSplashActivity> type, boolean fullscreen, int maxTime, String id) {
		activity.startActivity(new Intent(activity, type).putExtra(FULLSCREEN, fullscreen).putExtra(MAX_TIME, maxTime).putExtra(ID, id));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.getBooleanExtra(FULLSCREEN, false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		FrameLayout container = new FrameLayout(this);
		setContentView(container);
		int maxTime = intent.getIntExtra(MAX_TIME, 0);
		handler.postDelayed(() -> {
			if (!adShowing) finish();
		}, maxTime);
		showSplashAd(container, intent.getStringExtra(ID), maxTime);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected abstract void showSplashAd(ViewGroup container, String id, int maxTime);

	/** true: an ad is showing; false: there is none, and the splash ends. */
	protected void onAdResult(boolean success) {
		adShowing = success;
		if (!success) finish();
	}
}
