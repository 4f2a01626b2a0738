package base;

import android.app.Activity;

/** Stand-in for the host app's plug-in framework: the Activity in which JS calls run. */
public class BaseActivity extends Activity {
}
